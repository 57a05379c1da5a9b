/*
 * Computes the MD5 digest of a string and returns it as hex text. hex_md5 first turns the string
 * into one char per UTF-8 byte. str2bin packs those chars into little-endian 32-bit words keyed by
 * word index. core_md5 pads the words, appends the bit length and runs four rounds of 16 steps
 * over each 64-byte block, and bin2hex prints the four result words. hex_md5_16 derives a 16-char
 * form from the 32-char result; the static chrsz and hexcase settings are read on every call.
 */
package com.syrolor.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MD5 {

	/**
	 * Bits taken from each char; str2bin masks every char to its low 8 bits, so after the UTF-8
	 * step each char must hold exactly one byte.
	 */
	private static int chrsz = 8;  
	/**
	 * Selects the alphabet in bin2hex: 1 gives uppercase hex digits, any other value gives
	 * lowercase.
	 */
	private static int hexcase = 0;  
	  
	/**
	 * Adds the low and high 16-bit halves separately, carrying from the low half, so the result
	 * equals int addition wrapping mod 2^32; for example 0xFFFFFFFF plus 1 gives 0.
	 */
	private static int safe_add(int x, int y) {  
	    int lsw = (x & 0xffff) + (y & 0xffff);  
	    int msw = (x >> 16) + (y >> 16) + (lsw >> 16);  
	    return (msw << 16) | (lsw & 0xffff);  
	}  
	
	/**
	 * Rotates left by cnt bits; the unsigned shift brings the high bits in at the bottom without
	 * sign fill, so cnt must lie in 1..31, as every caller here passes.
	 */
	private static int bit_rol(int num, int cnt) {  
	    return (num << cnt) | (num >>> (32 - cnt));  
	}  
	
	/**
	 * Shared step of all rounds: adds a, the round's mixed value q, message word x and constant t,
	 * rotates the sum left by s, then adds b.
	 */
	private static int md5_cmn(int q, int a, int b, int x, int s, int t) {  
	    return safe_add(bit_rol(safe_add(safe_add(a, q), safe_add(x, t)), s),b);  
	}  
	
	/**
	 * The four round helpers differ only in the bitwise mix of b, c and d handed to md5_cmn as q;
	 * the callers rotate the order of a, b, c and d from step to step.
	 */
	private static int md5_ff(int a, int b, int c, int d, int x, int s, int t) {  
	    return md5_cmn((b & c) | ((~b) & d), a, b, x, s, t);  
	}  
	
	private static int md5_gg(int a, int b, int c, int d, int x, int s, int t) {  
	    return md5_cmn((b & d) | (c & (~d)), a, b, x, s, t);  
	}  
	
	private static int md5_hh(int a, int b, int c, int d, int x, int s, int t) {  
	    return md5_cmn(b ^ c ^ d, a, b, x, s, t);  
	}  
	
	private static int md5_ii(int a, int b, int c, int d, int x, int s, int t) {  
	    return md5_cmn(c ^ (b | (~d)), a, b, x, s, t);  
	}  
	
	/**
	 * Builds the reversed string one char at a time; only hex_md5_16 calls it.
	 */
	private static String reverse(String s){
		String result = "";
		for(int i = s.length()-1;i>=0;i--){
			result += s.charAt(i);
		}
		
		return result;
	}
	
	/**
	 * Packs four chars into each 32-bit word, with the first char in the lowest byte, under the
	 * word index i>>5. For "ab", 'a' (0x61) lands in bits 0-7 and 'b' (0x62) in bits 8-15, giving
	 * word 0 = 0x6261. An empty string gives an empty map.
	 */
	private static Map<Integer,Integer> str2bin(String str){  
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();  
	    int mask = (1 << chrsz) - 1;  
	    for(int i = 0; i < str.length() * chrsz; i += chrsz) {  
	        addValue(map,i>>5,(str.charAt(i / chrsz) & mask) << (i%32));  
	    }  
	    return map;  
	}  
	
	/**
	 * ORs into any word already stored, so several bytes and the padding byte can share one key
	 * without overwriting each other.
	 */
	private static void addValue(Map<Integer,Integer> map,int key,int plus){
		int value = 0;
		if(map.containsKey(key)){
			value = map.get(key);
		}
		map.put(key, value | plus);
	}
	
	/**
	 * Turns the sparse map into an array sized by its largest key; keys never set stay 0.
	 */
	private static int[] getArray(Map<Integer,Integer> map){
		int max = 0;
		for(int key : map.keySet()){
			if(key>max){
				max = key;
			}
		}
		
		int[] bin = new int[max+1];
		for(Map.Entry<Integer,Integer> entry: map.entrySet()){
			bin[entry.getKey()]=entry.getValue();
		}
		
		return bin;
	}
	
	/**
	 * Reads past the end of the array as 0, which fills out the last 16-word block.
	 */
	private static int getValue(int[] x,int i){
		if(i>=x.length)return 0;
		return x[i];
	}
	
	/**
	 * len is the message length in bits; the padding steps change the caller's map in place before
	 * it is flattened.
	 */
	private static int[] core_md5(Map<Integer,Integer> map, int len){
		
	    // Sets the 0x80 padding byte right after the last message byte; for len 16 (two chars) it
	    // goes into word 0 at bit 16.
	    addValue(map,len >> 5, 0x80 << ((len)%32));   
	    // Writes the bit length into word 14 of the final 64-byte block; + binds before >>>, so
	    // the index is ((len+64)>>>9)*16+14. For len 16 that is word 14, a single block; for len
	    // 448 (56 chars) it is word 30, a second block, because the padding no longer fits in the
	    // first.
	    map.put(((len + 64 >>> 9) << 4) + 14, len);    
	
	    int[] x = getArray(map);  
	    // State words a to d start from fixed values and are carried from block to block.
	    int a =  1732584193;  
	    int b = -271733879;  
	    int c = -1732584194;  
	    int d =  271733878;  
	  
	    int olda,oldb,oldc,oldd;  
	    // One iteration per 16-word block; x.length need not be a multiple of 16, because getValue
	    // supplies the zeros.
	    for (int i = 0; i < x.length; i += 16) {  
	        olda = a;  
	        oldb = b;  
	        oldc = c;  
	        oldd = d;  
	  
	        a = md5_ff(a, b, c, d, getValue(x, i+ 0), 7 , -680876936);  
	        d = md5_ff(d, a, b, c, getValue(x, i+ 1), 12, -389564586);  
	        c = md5_ff(c, d, a, b, getValue(x, i+ 2), 17,  606105819);  
	        b = md5_ff(b, c, d, a, getValue(x, i+ 3), 22, -1044525330);  
	        a = md5_ff(a, b, c, d, getValue(x, i+ 4), 7 , -176418897);  
	        d = md5_ff(d, a, b, c, getValue(x, i+ 5), 12,  1200080426);  
	        c = md5_ff(c, d, a, b, getValue(x, i+ 6), 17, -1473231341);  
	        b = md5_ff(b, c, d, a, getValue(x, i+ 7), 22, -45705983);  
	        a = md5_ff(a, b, c, d, getValue(x, i+ 8), 7 ,  1770035416);  
	        d = md5_ff(d, a, b, c, getValue(x, i+ 9), 12, -1958414417);  
	        c = md5_ff(c, d, a, b, getValue(x, i+10), 17, -42063);  
	        b = md5_ff(b, c, d, a, getValue(x, i+11), 22, -1990404162);  
	        a = md5_ff(a, b, c, d, getValue(x, i+12), 7 ,  1804603682);  
	        d = md5_ff(d, a, b, c, getValue(x, i+13), 12, -40341101);  
	        c = md5_ff(c, d, a, b, getValue(x, i+14), 17, -1502002290);  
	        b = md5_ff(b, c, d, a, getValue(x, i+15), 22,  1236535329);   
	  
	        a = md5_gg(a, b, c, d, getValue(x, i+ 1), 5 , -165796510);  
	        d = md5_gg(d, a, b, c, getValue(x, i+ 6), 9 , -1069501632);  
	        c = md5_gg(c, d, a, b, getValue(x, i+11), 14,  643717713);  
	        b = md5_gg(b, c, d, a, getValue(x, i+ 0), 20, -373897302);  
	        a = md5_gg(a, b, c, d, getValue(x, i+ 5), 5 , -701558691);  
	        d = md5_gg(d, a, b, c, getValue(x, i+10), 9 ,  38016083);  
	        c = md5_gg(c, d, a, b, getValue(x, i+15), 14, -660478335);  
	        b = md5_gg(b, c, d, a, getValue(x, i+ 4), 20, -405537848);  
	        a = md5_gg(a, b, c, d, getValue(x, i+ 9), 5 ,  568446438);  
	        d = md5_gg(d, a, b, c, getValue(x, i+14), 9 , -1019803690);  
	        c = md5_gg(c, d, a, b, getValue(x, i+ 3), 14, -187363961);  
	        b = md5_gg(b, c, d, a, getValue(x, i+ 8), 20,  1163531501);  
	        a = md5_gg(a, b, c, d, getValue(x, i+13), 5 , -1444681467);  
	        d = md5_gg(d, a, b, c, getValue(x, i+ 2), 9 , -51403784);  
	        c = md5_gg(c, d, a, b, getValue(x, i+ 7), 14,  1735328473);  
	        b = md5_gg(b, c, d, a, getValue(x, i+12), 20, -1926607734);  
	  
	        a = md5_hh(a, b, c, d, getValue(x, i+ 5), 4 , -378558);  
	        d = md5_hh(d, a, b, c, getValue(x, i+ 8), 11, -2022574463);  
	        c = md5_hh(c, d, a, b, getValue(x, i+11), 16,  1839030562);  
	        b = md5_hh(b, c, d, a, getValue(x, i+14), 23, -35309556);  
	        a = md5_hh(a, b, c, d, getValue(x, i+ 1), 4 , -1530992060);  
	        d = md5_hh(d, a, b, c, getValue(x, i+ 4), 11,  1272893353);  
	        c = md5_hh(c, d, a, b, getValue(x, i+ 7), 16, -155497632);  
	        b = md5_hh(b, c, d, a, getValue(x, i+10), 23, -1094730640);  
	        a = md5_hh(a, b, c, d, getValue(x, i+13), 4 ,  681279174);  
	        d = md5_hh(d, a, b, c, getValue(x, i+ 0), 11, -358537222);  
	        c = md5_hh(c, d, a, b, getValue(x, i+ 3), 16, -722521979);  
	        b = md5_hh(b, c, d, a, getValue(x, i+ 6), 23,  76029189);  
	        a = md5_hh(a, b, c, d, getValue(x, i+ 9), 4 , -640364487);  
	        d = md5_hh(d, a, b, c, getValue(x, i+12), 11, -421815835);  
	        c = md5_hh(c, d, a, b, getValue(x, i+15), 16,  530742520);  
	        b = md5_hh(b, c, d, a, getValue(x, i+ 2), 23, -995338651);  
	  
	        a = md5_ii(a, b, c, d, getValue(x, i+ 0), 6 , -198630844);  
	        d = md5_ii(d, a, b, c, getValue(x, i+ 7), 10,  1126891415);  
	        c = md5_ii(c, d, a, b, getValue(x, i+14), 15, -1416354905);  
	        b = md5_ii(b, c, d, a, getValue(x, i+ 5), 21, -57434055);  
	        a = md5_ii(a, b, c, d, getValue(x, i+12), 6 ,  1700485571);  
	        d = md5_ii(d, a, b, c, getValue(x, i+ 3), 10, -1894986606);  
	        c = md5_ii(c, d, a, b, getValue(x, i+10), 15, -1051523);  
	        b = md5_ii(b, c, d, a, getValue(x, i+ 1), 21, -2054922799);  
	        a = md5_ii(a, b, c, d, getValue(x, i+ 8), 6 ,  1873313359);  
	        d = md5_ii(d, a, b, c, getValue(x, i+15), 10, -30611744);  
	        c = md5_ii(c, d, a, b, getValue(x, i+ 6), 15, -1560198380);  
	        b = md5_ii(b, c, d, a, getValue(x, i+13), 21,  1309151649);  
	        a = md5_ii(a, b, c, d, getValue(x, i+ 4), 6 , -145523070);  
	        d = md5_ii(d, a, b, c, getValue(x, i+11), 10, -1120210379);  
	        c = md5_ii(c, d, a, b, getValue(x, i+ 2), 15,  718787259);  
	        b = md5_ii(b, c, d, a, getValue(x, i+ 9), 21, -343485551);  
	  
	        // Adds the block's output to the state the block started from, chaining each block
	        // into the next.
	        a = safe_add(a, olda);  
	        b = safe_add(b, oldb);  
	        c = safe_add(c, oldc);  
	        d = safe_add(d, oldd);  
	    }  
	    return new int[]{a, b, c, d};  
	  
	}  
	
	/**
	 * Prints each word low byte first and each byte as high then low nibble, so 0x12345678 becomes
	 * "78563412"; four words give 32 hex chars. The & 0xF drops sign bits brought in by >>.
	 */
	private static String bin2hex(int[] binarray){  
	    String hex_tab = hexcase == 1 ? "0123456789ABCDEF" : "0123456789abcdef";  
	    String str = "";  
	    for(int i = 0; i < binarray.length * 4; i++) {  
	        str += String.valueOf(hex_tab.charAt((binarray[i>>2] >> ((i%4)*8+4)) & 0xF))  
	            +   String.valueOf(hex_tab.charAt((binarray[i>>2] >> ((i%4)*8  )) & 0xF));  
	    }  
	    return str; 
	}  
	
	/** 
	* 计算字符串的32位md5值，返回字符串 
	*/  
	public static String hex_md5(String s){
		// 先按 UTF-8 编码，每个字节作一个字符
		s = new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		// After the conversion every char is one byte, so the length in bits is the char count
		// times chrsz.
		return bin2hex(core_md5(str2bin(s), s.length() * chrsz));  
	}  
	
	/** 
	* 计算字符串的16位md5值，返回字符串 
	*/
	public static String hex_md5_16(String s){
		// Keeps hex chars 8 through 23 of the 32-char digest and returns them in reverse order.
		String m32 = hex_md5(s);
		m32 = m32.substring(8,24);
		return reverse(m32);
	}
	
}
