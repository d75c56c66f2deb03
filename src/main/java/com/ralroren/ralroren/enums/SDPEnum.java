/*
 * Maps integer message-type codes to protocol constants and resolves a code back to its constant
 * by linear search.
 */
package com.ralroren.ralroren.enums;

/**
 * 通信协议枚举	<功能描述>
 */
public enum SDPEnum {
	/** 请求 */
	REQUEST(1),
	/** 响应 */
	RESPONSE(2),
	/** 修改设备 */
	CONFIG(3),
	/** 重置设备 */
	RESET(4),
	/** 异常 */
	EXCEPTION(99);
	
	private final int num;
	public int getNum() {
		return num;
	}
	SDPEnum(int num){
		this.num=num;
	}
	
	public static SDPEnum getSDPType(int num) throws Exception{
		for(SDPEnum sdpenum : SDPEnum.values()){
			if(sdpenum.getNum()==num){
				return sdpenum;
			}
		}
		// Codes outside 1-4 and 99 fail here, with the code in the message.
		throw new Exception("末知的SDP:"+num);
	}
}
