package com.ralroren.ralroren.view;

/**
 * 滚轮适配器的接口
 *
 */
public interface WheelAdapter {
    
    /**
     * 获取轮叫的项目数
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 根据索引项目返回文本
     * @param index the item index 
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * 返回一个项目的最大最大长度
     * @return the maximum length of wheel item text
     */
    public int getMaximumLength();
}
