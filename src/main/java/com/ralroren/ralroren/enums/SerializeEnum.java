/*
 * Maps integer codes 1-3 to serialization formats and resolves a code back to its constant.
 */
package com.ralroren.ralroren.enums;

/**
 * 业务数据序列化方式枚举	<功能描述>
 */

public enum SerializeEnum {
	/** JSON */
	JSON(1),
	/** JAVA二进制 */
	JAVABinary(2),
	/** XML */
	XML(3);
	
	private final int num;
	public int getNum() {
		return num;
	}
	SerializeEnum(int num){
		this.num=num;
	}
	
	public static SerializeEnum getSerializeEnum(int num){
		for(SerializeEnum serializeEnum : SerializeEnum.values()){
			if(serializeEnum.getNum()==num){
				return serializeEnum;
			}
		}
		// An unknown code, such as 0, yields null rather than an exception, so callers must check
		// the result.
		return null;
	}
}
