/*
 * Static helpers that slice fixed character ranges out of one decoded message string. Each returns
 * an empty string when the message is too short to hold its field, so substring never throws.
 * XDecoder passes the marker plus the following text to getMsgType.
 */
package com.lorvetro.netty;

public class ProtocolParam {
    /**
     * Full message length in characters. getTime's field ends exactly here, and XDecoder consumes
     * this many characters for types without their own length.
     */
    public static Integer fixedLength=96;
    public static String getMsgType(String msg){
        System.out.print(msg);
        if(msg.length()<16) return "";
        return msg.substring(12,16);
    }
    public static String getOprno(String msg){
        if(msg.length()<24) return "";
        return msg.substring(18,24);
    }public static String getCraft(String msg){
        if(msg.length()<32) return "";
        return msg.substring(26,32);
    }
    public static String getSn(String msg){
        if(msg.length()<70) return "";
        return msg.substring(34,70);
    }
    public static String getLx(String msg){
        if(msg.length()<72) return "";
        return msg.substring(70,72);
    }
    public static String getResult(String msg){
        if(msg.length()<74) return "";
        return msg.substring(72,74);
    }
    public static String getDay(String msg){
        if(msg.length()<86) return "";
        return msg.substring(76,86);
    }
    public static String getTime(String msg){
        if(msg.length()<96) return "";
        return msg.substring(88,96);
    }


}
