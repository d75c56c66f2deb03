package com.ralroren.ralroren.view;

/**
 * 轮叫点击的接口
 *
 */
public interface OnWheelClickedListener {
    
    /**
     * 调用轮叫点击已经被点击
     * @param wheel 轮叫
     * @param itemIndex 这个轮叫point
     * 索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
