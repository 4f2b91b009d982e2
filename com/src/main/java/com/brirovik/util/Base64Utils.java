/*
 * Encodes a string's bytes, in the platform default charset, to Base64 text with Commons Codec,
 * then prints and returns the result.
 */
package com.brirovik.util;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {


    /**
     * Base64编码
     */
    public static String getBase64(String str) {
        byte [] bytes= str.getBytes();            //将字符串转换为byte数组
        String encoded= Base64.encodeBase64String(bytes);   //调用encodeBase64String方法进行编码
        System.out.println("Base64编码结果： "+ encoded);
        return encoded;
    }
}
