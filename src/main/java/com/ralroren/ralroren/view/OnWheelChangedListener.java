package com.ralroren.ralroren.view;

/**
 * 若要显示的信息发生改变，实现该接口会得到通知
 *
 */
public interface OnWheelChangedListener {
	
	/**
	 * 与文字变化可以确认轮叫被改变 
	 * @param wheel wheel view whose value has changed
	 * @param oldValue old wheel value
	 * @param newValue new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
