/*
 * Validates and interprets string messages keyed by a four-letter type code. SYNR, AXTW and ACLW
 * messages must be 46 characters long, and every other type is checked against 96. A caller first
 * runs isMsgTypeOk, then isMsgContentOK, then processMsg. processMsg asks ProtocolParam for a
 * result code, but only for the 96-character types.
 */
package com.lorvetro.netty;

public class MesMsgUtils {
	/**
	 * Required length for the three short types. The length checks below read only this field and
	 * AQDW_LEN, not the other per-type fields.
	 */
	public static int SYNR_LEN = 46;

	public static int AXTW_LEN = 46;
	public static int ACLW_LEN = 46;
	public static int MCJW_LEN = 96;
	public static int AQDW_LEN =  96;
	public static int MBDW_LEN =  96;
	public static int MJBW_LEN = 96;
	public static int MQDW_LEN = 96;
	public static int MKSW_LEN = 96;
	public static int MSBW_LEN  = 96;
	public static int MCSW_LEN  = 96;
	public static int AQRW_LEN =  96;

	public static int[] FAULT_CODE  ={
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10
	};

	/**
	 * Entry i pairs with FAULT_CODE[i]. isMsgContentOK returns only 0, 1 or 2, which match the
	 * first three entries.
	 */
	public static String[] FAULT_MSG ={
		"                              "   ,//0
		"msg empty fault               " ,//1
		"msg length fault              " ,//2
		"msg format fault              " ,//3
		"msg type fault                " ,//4
		"                              " ,//5
		"                              " ,//6
		"                              " ,//7
		"                              " ,//8
		"                              " ,//9
		"                              "  //10


	};

	/**
	 * Allowed type codes for isMsgTypeOk, which compares them case-sensitively.
	 */
	public static String[] MSG_TYPE = {
		"SYNR",
		"AXTW",
		"ACLW",
		"MCJW",
		"AQDW",
		"MBDW",
		"MJBW",
		"MQDW",
		"MKSW",
		"MSBW",
		"MCSW",
		"AQRW"
	};

	//消息内容长度检查(成功返回:true  失败返回:false）
	public static boolean isMsgLenOK(String msg,String msg_type){
		boolean ret = false;
		if(null == msg || msg.equalsIgnoreCase("")) return false;
		int len = msg.length();
		// msg_type must not be null, because switching on a null String throws
		// NullPointerException. The length is that of the whole message: a 96-character MKSW
		// message passes, and a 46-character one fails.
		switch(msg_type){
			case "SYNR":
			case "AXTW":
			case "ACLW": if(len == SYNR_LEN) ret = true; else ret = false; break;
			default:     if(len == AQDW_LEN) ret = true; else ret = false; break;
		}
		return ret;
	}

	//消息内容格式检查(正确返回:0  为空返回:1  长度错误返回:2)
	public static int isMsgContentOK(String msg,String msg_type){
		int ret = 0;	
		// Null or empty input returns code 1 before the type is examined, so a null msg_type is
		// tolerated only in this case.
		if(null == msg || msg.equalsIgnoreCase("")) return 1;
		int len = msg.length();
		switch(msg_type){
			case "SYNR":
			case "AXTW":
			case "ACLW": if(len == SYNR_LEN) ret = 0; else ret = 2; break;
			// Any type outside the three short ones must be 96 characters long, including unknown
			// types, so unknown types need filtering with isMsgTypeOk first.
			default:     if(len == AQDW_LEN) ret = 0; else ret = 2; break;
		}
		return ret;
	}

	//消息类型错误(正确返回:true)
	public static boolean isMsgTypeOk(String msg_type){
		// Linear scan with a case-sensitive match. A null msg_type gives false, because
		// equals(null) is false.
		for (String str : MSG_TYPE) {
			if (str.equals(msg_type)) {
				return true;
			}
		}
		return false;
	}

	//消息内容处理(SYNR、AXTW、ACLW类型返回空串，其它类型取结果码)
	public static String processMsg(String msg,String msg_type){
		String processMsgRet = "";
		// Uses a case-insensitive comparison, unlike the switches above. msg_type must be non-null
		// here.
		if((!msg_type.equalsIgnoreCase("SYNR"))&&(!msg_type.equalsIgnoreCase("AXTW"))&&(!msg_type.equalsIgnoreCase("ACLW"))){
			processMsgRet = ProtocolParam.getResult(msg);
		}
		return processMsgRet;
	}
}
