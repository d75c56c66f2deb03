/*
 * Declares a step that builds a guide and one that runs after it.
 */
package com.ralroren.ralroren.base;

/**
 * 新手引导的接口
 */
public interface GuideInterface {

    void generateGuide();

    void afterGuide();
}
