/*
 * Parses one inbound frame, already stripped of its delimiter, into a MainProtocol. A fixed
 * 13-byte header is read field by field with a running offset, and the rest becomes the payload.
 * Multi-byte fields are little-endian, and single-byte fields are read as signed Java bytes.
 */
package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.enums.CompressEnum;
import com.ralroren.ralroren.enums.SDPEnum;
import com.ralroren.ralroren.enums.SerializeEnum;

/**
 * 读消息
 * 
 */
public final class Read {
    
	public static MainProtocol ReadBtye(byte[] data) throws Exception {
		
		int start = 0;
		
		MainProtocol mp = new MainProtocol();
		
        //Version
        int version = data[start];
        System.out.println("Version===========================" + version);
        mp.setVersion(version);
        start ++;
        
        //TotalLen
        byte[] buf = new byte[4];
        for(int i=0;i<4;i++){
        	buf[i] = data[start + i];
        }
        // TotalLen is stored but not checked against the array length.
        int totallen = ByteConverter.bytesToIntLittleEndian(buf);
        System.out.println("TotalLen===========================" + totallen);
        mp.setTotalLen(totallen);
        start += 4;
        
        //SessionId
        byte[] buf1 = new byte[4];
        for(int i=0;i<4;i++){
        	buf1[i] = data[start + i];
        }
        int sessionId = ByteConverter.bytesToIntLittleEndian(buf1);
        System.out.println("SessionId===========================" + sessionId);
        mp.setSessionID(sessionId);
        start += 4;
        
        //ServerId
        int serverId = data[start];
        System.out.println("ServerId===========================" + serverId);
        mp.setServiceID(serverId);
        start ++;
        
        //SDPType
        int sdptype = data[start];
        System.out.println("SDPType===========================" + sdptype);
        mp.setSdpType(SDPEnum.getSDPType(sdptype));
        start ++;
        
        //CompressType
        int compressType = data[start];
        System.out.println("CompressType===========================" + compressType);
        mp.setCompressType(CompressEnum.getCompressEnum(compressType));
        start ++;
        
        //SerializeType
        int serialType = data[start];
        System.out.println("SerializeType===========================" + serialType);
        mp.setSerializeType(SerializeEnum.getSerializeEnum(serialType));
        start ++;
        
        // The payload is everything after the 13-byte header (1+4+4+1+1+1+1), so a 20-byte frame
        // gives a 7-byte payload. A frame shorter than 13 bytes throws, either earlier on indexing
        // or here on a negative array size.
        byte[] dist = new byte[data.length-13];
        System.arraycopy(data, start, dist, 0, dist.length);  
        System.out.println("===========================" + new String(dist));
        
        mp.setData(dist);
        
        return mp;
        
    }
}
