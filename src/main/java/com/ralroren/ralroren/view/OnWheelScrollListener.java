package com.ralroren.ralroren.view;

/**
 * 轮叫滚屏的接口
 *
 */
public interface OnWheelScrollListener {
    
    /**
     * 滚屏开始后
     * Scrolling begins
     * @param wheel 被触屏的轮叫
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚屏结束后
     * Scrolling ends
     * @param wheel 被触屏的轮叫
     */
    void onScrollingFinished(WheelView wheel);
}
