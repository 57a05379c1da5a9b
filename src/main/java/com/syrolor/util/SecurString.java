/*
 * Encrypts and decrypts with DES, using a key that the constructor generates once from a caller
 * string. The byte[] encode and decode methods run the cipher. The String versions wrap them,
 * converting text with the given charset and carrying the ciphertext as Base64 text. The encode
 * and decode methods catch their exceptions, print the stack trace and return null in place of a
 * result.
 */
package com.syrolor.util;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Des算法加密解密，密钥key内部是用SecureRandom做的<br>
 * 密文传输，增加了Base64转化<br>
 */

public class SecurString {
    Key key;

    public SecurString(String key) {
        getKey(key);
    }

    /**
     * If key generation fails, the exception is printed and key stays null, so a later cipher init
     * throws and encode and decode return null.
     */
    private void getKey(String strKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DES");
            // 以 SHA1PRNG 用密钥串作种子，同一密钥串总得到同一密钥
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(strKey.getBytes());
            generator.init(random);
            this.key = generator.generateKey();
            generator = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encode(String strMing,String charSet) {
    	byte[] byteMi = null;
        byte[] byteMing = null;    
        String strMi = null; // 失败时返回 null，同 byte[] 的形式
        try {
        	byteMing = strMing.getBytes(charSet);
            byteMi = this.encode(byteMing);          
            // Ciphertext bytes are carried as Base64 text so they can be held in a String; the
            // String decode reverses this with Base64.decode before decrypting.
            strMi = new String(Base64.encodeToByte(byteMi, true));
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	byteMing = null;
            byteMi = null;
        }
        return strMi;
    }

    public String decode(String strMi,String charSet) {
    	byte[] byteMing = null;
        byte[] byteMi = null;    
        String strMing = null; // 失败时返回 null，同 byte[] 的形式
        try {
        	byteMi = Base64.decode(strMi);
            byteMing = this.decode(byteMi);           
            strMing = new String(byteMing,charSet);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	byteMing = null;
            byteMi = null;
        }
        return strMing;
    }

    public byte[] encode(byte[] byteS) {
        byte[] byteFina = null;
        Cipher cipher;
        try {
            // A bare "DES" lets the provider pick its default mode and padding; decode asks for
            // the same transformation, so the two sides match.
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, this.key);
            byteFina = cipher.doFinal(byteS);
            cipher = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cipher = null;
        }
        return byteFina;
    }

    public byte[] decode(byte[] byteD) {
        Cipher cipher;
        byte[] byteFina = null;
        try {
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, this.key);
            byteFina = cipher.doFinal(byteD);
            cipher = null;          
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cipher = null;
        }
        return byteFina;
    }

    /**
     * Demo round trip: encrypts "111111" with the key string "MYKEY" and decrypts it back, using
     * the platform default charset both ways.
     */
    public static void main(String[] args) {
        System.out.println("des demo");
        SecurString des = new SecurString("MYKEY");// 自定义密钥
        System.out.println("key=MYKEY");
        byte[] byteEnc = des.encode("111111".getBytes());// 加密字符串
        System.out.println("密文=" + byteEnc);
        String strDes = new String(des.decode(byteEnc));
        System.out.println("明文=" + strDes);
    }
}
