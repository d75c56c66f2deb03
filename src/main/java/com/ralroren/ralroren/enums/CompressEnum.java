/*
 * Maps integer codes to compression formats, with a lookup that turns a received code back into
 * its constant.
 */
package com.ralroren.ralroren.enums;

/**
 * <功能描述>压缩算法格式枚举
 */
public enum CompressEnum {
	/** 未压缩 */
	UNCOMPRESS(0),
	/** 7z */
	SEVENZIP(1),
	/** DES */
	DES(2);

	private final int num;

	public int getNum() {
		return num;
	}

	CompressEnum(int num){
		this.num = num;
	}
	
	public static CompressEnum getCompressEnum(int num) throws Exception{
		for(CompressEnum type : CompressEnum.values()){
			if(type.getNum()==num){
				return type;
			}
		}
		// Unmatched codes, such as 3, end here.
		throw new Exception("末知的压缩格式");
	}
}
