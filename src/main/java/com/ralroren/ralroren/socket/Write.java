/*
 * Frames an outgoing JSON string as the 13-byte header that Read parses, then the payload bytes,
 * then the "9527" delimiter the pipeline's frame decoder splits on, and writes the result to the
 * channel. The header fields are fixed: version 1, session 1, server 1, SDP type 1, compress 0,
 * serialize 1.
 */
package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.util.ULog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

/**
 * 写消息
 * 
 */
public final class Write {

	public static ByteBuf[] END = new ByteBuf[]{
		Unpooled.wrappedBuffer(new byte[]{'9','5','2','7'})  
	};
	
	public static int PROTOCOL_LEN = 13;
	
    public static void writeJson(Channel channel, String message)
			throws Exception {

		byte[] sdpData = message.getBytes();

		// The buffer holds the header plus the "9527" trailer. A 2-byte message "{}" gives 19
		// bytes, with TotalLen 15 because the trailer is not counted.
		byte[] data = new byte[sdpData.length + PROTOCOL_LEN + 4];

		int start = 0;

		// Version
		data[start ++] = 1;

		// TotalLen
        System.arraycopy(ByteConverter.intToBytesLittleEndian(sdpData.length + PROTOCOL_LEN), 0, data,
                start, 4);
        start += 4;

		// SessionId
        System.arraycopy(ByteConverter.intToBytesLittleEndian(1), 0, data, start, 4);
        
        start += 4;

		// ServerId
		data[start ++] = (byte) 1;

		// SDPType
		data[start ++] = (byte) 1;

		// CompressType
		data[start ++] = (byte) 0;

		// SerializeType
		data[start ++] = (byte) 1;

        System.arraycopy(sdpData, 0, data, start, sdpData.length);
        
        start = sdpData.length + 13;

        System.arraycopy("9527".getBytes(), 0, data, start, "9527".getBytes().length);
        
        // 消息里可能带有token，只记录长度
        ULog.d("writeJson", "sendMessage length:" + data.length);     
        
        channel.writeAndFlush(data);
	}
}
