/*
 * Connects to an S7 PLC over TCP with the s7connector library, then reads and writes raw bytes in
 * its data blocks and decodes them as big-endian numbers or length-prefixed strings. main replaces
 * the static connector and reads both welders' fields from DB 1010 through it. Each instance
 * method opens a separate connection via initConnect, does a single read or write against DB 150
 * or DB 6, prints the result, and closes the connection.
 */
package com.brirovik.test;

import com.github.s7connector.api.DaveArea;
import com.github.s7connector.api.S7Connector;
import com.github.s7connector.api.factory.S7ConnectorFactory;
import com.github.s7connector.api.factory.S7SerializerFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class S7connectorTest {

	/**
	 * Only main and testReadPlcIntData use this field. The instance methods declare a same-named
	 * local variable, so they never touch it.
	 */
	private  static S7Connector s7Connector = null;

	/**
	 * An existing connector is closed first so the field can be reassigned. testReadPlcIntData
	 * dereferences the field, so initConnect has to assign it before that call.
	 */
	public static void main(String[] args) {
		try {
			if (s7Connector!= null) {
				s7Connector.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		s7Connector = initConnect();
		testReadPlcIntData();
	}

	public static S7Connector initConnect() {
		// The host is taken from the plc.ip system property when it is set. Port 102 is the
		// ISO-on-TCP port used by S7, rack 0 and slot 1 address the CPU, and the timeout is 10000
		// ms.
		final String ipAddress = System.getProperty("plc.ip", "192.168.6.29");
		final int port = 102;
		final int rack = 0;
		final int slot = 1;
		final int timeout = 10000;
	    S7Connector s7connector = S7ConnectorFactory.buildTCPConnector().withHost(ipAddress).withPort(port).withRack(rack).withSlot(slot).withTimeout(timeout).build();
	    S7SerializerFactory.buildSerializer(s7connector);
		return s7connector;
	}


	/**
	 * Issues sixteen separate reads, each as read(area, block, byteCount, byteOffset). Welder 1
	 * spans bytes 0–21 and welder 2 spans bytes 22–49. BigInteger treats its bytes as signed
	 * big-endian, so {0x00,0x0F} gives 15 and {0xFF,0xFF} gives -1. ByteBuffer.getFloat reads an
	 * IEEE-754 float in its default big-endian order.
	 */
	public static void testReadPlcIntData(){//DB1010
		//-------------------------------1 焊机
		//焊机1_电压1   INT
		byte[] welder1_V1_Bytes=s7Connector.read(DaveArea.DB,1010,2, 0);
		int welder1_V1 =new BigInteger(welder1_V1_Bytes).intValue();
		System.out.println("焊机1_电压1:"+welder1_V1);

		//焊机1_电压2   REAL
		byte[] welder1_V2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 2);
		float welder1_V2 =ByteBuffer.wrap(welder1_V2_Bytes).getFloat();
		System.out.println("焊机1_电压2:"+welder1_V2);

		//焊机1_电流1   INT
		byte[] welder1_C1_Bytes=s7Connector.read(DaveArea.DB,1010,2, 6);
		int welder1_C1 =new BigInteger(welder1_C1_Bytes).intValue();
		System.out.println("焊机1_电流1:"+welder1_C1);

		//焊机1_电流2  REAL
		byte[] welder1_C2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 8);
		float welder1_C2 =ByteBuffer.wrap(welder1_C2_Bytes).getFloat();
		System.out.println("焊机1_电流2:"+welder1_C2);

		//焊机1_送丝1 INT
		byte[] welder1_SS1_Bytes=s7Connector.read(DaveArea.DB,1010,2, 12);
		int welder1_SS1 =new BigInteger(welder1_SS1_Bytes).intValue();
		System.out.println("焊机1_送丝1:"+welder1_SS1);

		//焊机1_送丝2
		byte[] welder1_SS2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 14);
		float welder1_SS2 =ByteBuffer.wrap(welder1_SS2_Bytes).getFloat();
		System.out.println("焊机1_送丝2:"+welder1_SS2);

		//焊机1_错误代码1
		byte[] welder1_CW1_Bytes=s7Connector.read(DaveArea.DB,1010,2, 18);
		int welder1_CW1 =new BigInteger(welder1_CW1_Bytes).intValue();
		System.out.println("焊机1_错误代码1:"+welder1_CW1);

		//焊机1_JOB号
		byte[] welder1_JOB_Bytes=s7Connector.read(DaveArea.DB,1010,2, 20);
		int welder1_JOB =new BigInteger(welder1_JOB_Bytes).intValue();
		System.out.println("焊机1_JOB号:"+welder1_JOB);


		System.out.println("");
		//-------------------------------2 焊机
		//焊机2_电压1
		byte[] welder2_V1_Bytes=s7Connector.read(DaveArea.DB,1010,4,22);
		int welder2_V1 =new BigInteger(welder2_V1_Bytes).intValue();
		System.out.println("焊机2_电压1:"+welder2_V1);
		//焊机2_电压2
		byte[] welder2_V2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 26);
		float welder2_V2 =ByteBuffer.wrap(welder2_V2_Bytes).getFloat();
		System.out.println("焊机2_电压2:"+welder2_V2);

		//焊机2_电流1
		byte[] welder2_C1_Bytes=s7Connector.read(DaveArea.DB,1010,4, 30);
		int welder2_C1 =new BigInteger(welder2_C1_Bytes).intValue();
		System.out.println("焊机2_电流1:"+welder2_C1);

		//焊机2_电流2
		byte[] welder2_C2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 34);
		float welder2_C2 =ByteBuffer.wrap(welder2_C2_Bytes).getFloat();
		System.out.println("焊机2_电流2:"+welder2_C2);

		//焊机2_送丝1
		byte[] welder2_SS1_Bytes=s7Connector.read(DaveArea.DB,1010,4, 38);
		int welder2_SS1 =new BigInteger(welder2_SS1_Bytes).intValue();
		System.out.println("焊机2_送丝1:"+welder2_SS1);

		//焊机2_送丝2
		byte[] welder2_SS2_Bytes=s7Connector.read(DaveArea.DB,1010,4, 42);
		float welder2_SS2 =ByteBuffer.wrap(welder2_SS2_Bytes).getFloat();
		System.out.println("焊机2_送丝2:"+welder2_SS2);

		//焊机2_错误代码1 INT
		byte[] welder2_CW1_Bytes=s7Connector.read(DaveArea.DB,1010,2, 46);
		int welder2_CW1 =new BigInteger(welder2_CW1_Bytes).intValue();
		System.out.println("焊机2_错误代码1:"+welder2_CW1);

		//焊机2_JOB号
		byte[] welder2_JOB_Bytes=s7Connector.read(DaveArea.DB,1010,2, 48);
		int welder2_JOB =new BigInteger(welder2_JOB_Bytes).intValue();
		System.out.println("焊机2_JOB号:"+welder2_JOB);

	}



	public void testWritePlcShortIntData() {
			S7Connector  s7Connector=initConnect();
		 // Write 16-bit Integer --------------------------------------  16-bit ------short
	     short data = 15;
	     // The short 15 is serialized big-endian as {0x00,0x0F}. The write signature places the
	     // offset before the data, unlike read's (count, offset) order.
	     byte[] bytes = ByteBuffer.allocate(2).putShort(data).array();
	     System.out.println("bytes length:"+bytes.length);
	     s7Connector.write(DaveArea.DB,150,0,bytes);
	     try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void testWritePlcIntData() {
			S7Connector  s7Connector=initConnect();
		 // Write 32-bit Integer --------------------------------------  32-bit ------Int
	     int data =  15;
	     // The int is serialized as four big-endian bytes and written at DB 6 byte 0, ahead of the
	     // double stored at byte 4.
	     byte[] bytes = ByteBuffer.allocate(4).putInt(data).array();
	     System.out.println("bytes length:"+bytes.length);
	     s7Connector.write(DaveArea.DB,6,0,bytes);
	     try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void testReadPlcStrData(){//DB150.DBSTRING20
			S7Connector  s7Connector=initConnect();
		// Fetches the 10-byte string area at DB 150 byte 20, where the header is the maximum
		// length followed by the current length.
		byte[] getBytes = s7Connector.read(DaveArea.DB,150,10,20);
        String retString = "";
        // Fewer than 3 bytes leaves no character after the header, so the raw bytes are decoded as
        // ASCII instead. A null reply keeps the empty string.
        if (getBytes != null && getBytes.length < 3) {
            retString = new String(getBytes, StandardCharsets.US_ASCII);
        } else if (getBytes != null) {
            // The copy count comes from header byte 1 alone, so {8,3,'a','b','c',0,...} gives
            // "abc".
            int charCount = Integer.valueOf(getBytes[1]);
            StringBuilder stringBuilder = new StringBuilder(charCount);
            for (int i = 0; i < charCount; i++) {
                stringBuilder.append((char) getBytes[i + 2]);
            }
            retString = stringBuilder.toString();

        }
		System.out.println("getStringData:"+retString);
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testWritePlcStrData(){//DB150.DBSTRING20
			S7Connector  s7Connector=initConnect();
		String str="59";
        int writeStrLength = 10;  //字符串占用字节数

        //给字符串的得到的字节数组，第一个字节存放的是最大字符数，第二个字节存放的是可用字节数
        byte[] writeBytes = new byte[writeStrLength];
        // Byte 0 holds the maximum length, the 8 characters that fit after the header. For "59"
        // the buffer becomes {8, 2, '5', '9', 0, 0, 0, 0, 0, 0}.
        writeBytes[0] = (byte) (writeStrLength - 2);

        // Trimming comes before the 8-character cap, and anything beyond 8 characters is dropped,
        // so "123456789" stores {8,8,'1',...,'8'}.
        str = str.trim();
        int availableEffectCharLength = 0;
        if (str.length() > writeStrLength - 2) {
            availableEffectCharLength = writeStrLength - 2;
        } else {
            availableEffectCharLength = str.length();
        }
        writeBytes[1] = (byte) availableEffectCharLength;//取字符串长度放入字节数组第二个字节
        byte[] strBytes = str.getBytes(StandardCharsets.US_ASCII);

        for (int i = 0; i < availableEffectCharLength; i++) {
            writeBytes[i + 2] = strBytes[i];
        }
		s7Connector.write(DaveArea.DB,150,20, writeBytes);
		// Prints all 10 bytes, header and padding included, decoded with the platform default
		// charset.
		System.out.println("write str:"+new String(writeBytes));
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testReadPlcRealData(){
			S7Connector  s7Connector=initConnect();
		// Reads back the float stored at DB 150 offset 64 by testWritePlcRealData.
		byte[] getBytes = s7Connector.read(DaveArea.DB,150,4,64);
		Float getValue = ByteBuffer.wrap(getBytes).getFloat();
		System.out.println("getFloatData:"+getValue);
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testReadPlcLRealData(){
			S7Connector  s7Connector=initConnect();
		// Reads back the 8-byte double stored at DB 6 offset 4 by testWritePlcLRealData.
		byte[] getBytes = s7Connector.read(DaveArea.DB,6,8,4);
		Double getValue = ByteBuffer.wrap(getBytes).getDouble();
		System.out.println("getDoubleData:"+getValue);
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void testWritePlcRealData(){
			S7Connector  s7Connector=initConnect();
		// Narrowing 5.54 to float stores its nearest float value, which can print with extra
		// digits once it is widened again.
		float data = new Float(5.54);
		byte[] bytes = ByteBuffer.allocate(4).putFloat(data).array();
		System.out.println("bytes length:"+bytes.length);
		s7Connector.write(DaveArea.DB,150,64,bytes);
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testWritePlcLRealData(){
			S7Connector  s7Connector=initConnect();
		// Widening 15.5 from float to double is exact, so the 8 bytes encode exactly 15.5.
		float data = new Float(15.5);
		byte[] bytes = ByteBuffer.allocate(8).putDouble(data).array();
		System.out.println("bytes length:"+bytes.length);
		s7Connector.write(DaveArea.DB,6,4,bytes);
		try {
			s7Connector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



}
