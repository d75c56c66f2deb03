/*
 * Value object for one decoded frame of the long-lived connection. The header fields have setters
 * only, so this class never hands them back; data is the one field with both getter and setter.
 * The enum fields hold the frame's type, compression and serialization choices.
 */
package com.ralroren.ralroren.entity;

import com.ralroren.ralroren.enums.CompressEnum;
import com.ralroren.ralroren.enums.SDPEnum;
import com.ralroren.ralroren.enums.SerializeEnum;

/**
 * 长连接的一帧: 13 字节头 (由 Read 填入) 加消息体 data.
 */
public class MainProtocol {
	private int version;
	private int totalLen;
	private int sessionID;
	private int serviceID;
	private SDPEnum sdpType;
	private CompressEnum compressType;
	private SerializeEnum serializeType;
	/**
	 * Stored as given, not copied; getData returns that same array, so a caller's changes are seen
	 * by every holder.
	 */
	private byte[] data;

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public void setSdpType(SDPEnum sdpType) {
		this.sdpType = sdpType;
	}

	public void setCompressType(CompressEnum compressType) {
		this.compressType = compressType;
	}

	public void setSerializeType(SerializeEnum serializeType) {
		this.serializeType = serializeType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
