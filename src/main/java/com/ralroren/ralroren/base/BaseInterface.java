/*
 * Declares page setup hooks, one given a view and its inflater, and a click hook that takes a view
 * id.
 */
package com.ralroren.ralroren.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 页面的基础接口：初始化界面与点击分发
 */
public interface BaseInterface {

    void initView();

    void initView(View v, LayoutInflater inflater);

    /** onClick 把 v.getId() 转给这里 */
    void pressEvent(int id);
}
