package com.syrolor.util;

/**
 * Base64 编解码，交由 java.util.Base64 完成
 */
public class Base64 {

	/**
	 * 编码为 Base64 文本的字节；lineSep 为 true 时每 76 个字符以 CRLF 换行
	 */
	public static byte[] encodeToByte(byte[] data, boolean lineSep) {
		return lineSep ? java.util.Base64.getMimeEncoder().encode(data) : java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * 解码 Base64 文本，可含换行
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
