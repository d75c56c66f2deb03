/*
 * Holds one QQloginInfo in obj; unlike the other wrappers here, it extends no base class.
 */
package com.ralroren.babamaipatient.entity;

/**登陆
 * **/
public class loginEntity
{
	
	private QQloginInfo obj;

	public QQloginInfo getObj() {
		return obj;
	}

	public void setObj(QQloginInfo obj) {
		this.obj = obj;
	}
	
}
