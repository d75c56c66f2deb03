/*
 * Each byte is masked with 0xff before shifting to stop sign extension; 0x12345678 maps to {0x78,
 * 0x56, 0x34, 0x12}, and only the first four bytes are read.
 */
package com.ralroren.ralroren.socket;

/**
 * int 与小端字节序的互转（协议头使用小端）
 */
public class ByteConverter {

    public static int bytesToIntLittleEndian(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static byte[] intToBytesLittleEndian(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
}
