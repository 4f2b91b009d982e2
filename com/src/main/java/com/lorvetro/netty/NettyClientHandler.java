/*
 * Handles server replies. Each read is stripped by formatResult and must carry the header prefix.
 * MesMsgUtils then checks its type and length, and the reply is dispatched on its four-letter
 * type. MKSW, AQDW and MQDW replies update MesClient's static widgets and work-state fields, and
 * may send follow-up requests through DataUtil. MJBW only sets a flag. Removing the handler marks
 * the link down and refreshes the status, and exceptions close the channel.
 */
package com.lorvetro.netty;

import com.lorvetro.ui.DataUtil;
import com.lorvetro.ui.MesClient;
import com.lorvetro.ui.ModbusUitl;
import com.lorvetro.ui.MyDialog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NettyClientHandler extends ChannelInboundHandlerAdapter {

	/**
	 * SimpleDateFormat is not thread-safe. One instance per handler works here because each
	 * channel's initializer creates its own handler, which Netty drives from that channel's event
	 * loop.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		System.out.println("建立MES连接时：" + sdf.format(new Date()));
	}

	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		// 断开连接时给出提示
		System.err.println("有客户端与服务器断开连接。客户端地址：" + channel.remoteAddress());
		// Runs when the handler leaves the pipeline, for example when the channel closes. It drops
		// the connection flag and refreshes the displayed status.
		MesClient.tcp_connect_flag = false;
		MesClient.setTcpStatus();
		channel.close();
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

		String mes_msg = "";
		System.out.println("客户端收到服务端返回的消息：" + msg);
		// 对接收到的msg信息处理
		mes_msg = formatResult(msg.toString());
		// 消息内容不为空
		if ((null != mes_msg) && !(mes_msg.isEmpty())) {
			// 消息内容格式校验
			if (mes_msg.startsWith("bbbbfffff") && mes_msg.length() >= 24) {
				// Characters 12 to 15 of the stripped message hold the type code. The length check
				// of at least 24 keeps both this substring and substring(18, 24) in range.
				String msg_type = mes_msg.substring(12, 16);
				System.out.println("msg_type=" + msg_type);
				boolean isMsgTypeOk = MesMsgUtils.isMsgTypeOk(msg_type);
				if (!isMsgTypeOk) {			
					System.out.println("报文类型不正确：" + msg_type);
					return;
				}
				String bodyMsg = mes_msg.substring(18, 24);
				// Checks the whole stripped message against 46 characters for SYNR, AXTW and ACLW,
				// and 96 for the rest. Code 1 cannot occur here, because emptiness was already
				// ruled out.
				int isMsgContentOKRet = MesMsgUtils.isMsgContentOK(mes_msg
						, msg_type);
				System.out.println("isMsgContentOKRet=" + isMsgContentOKRet);				
				switch (isMsgContentOKRet) {
				case 0: // 消息格式正确
					break;
				case 1: // 消息内容为空
					return;
				case 2: // 消息长度错误
					return;
				}
				// Returns an empty string for the three short types, so the result comparisons
				// below can only match for 96-character types.
				String processMsgRet = MesMsgUtils.processMsg(mes_msg
						, msg_type);
				System.out.println("processMsgRet=" + processMsgRet);
				switch (msg_type) {
				case "SYNR":
					break;
				case "MKSW":
					// An OK reply sets work_status to 1, disables the scan button, and binds the
					// scanned barcode to the current user. It also updates the status text and
					// calls ModbusUitl.changeEnable with 0.
					if (processMsgRet.equalsIgnoreCase("OK")){
						MesClient.work_status = 1;
						MesClient.f_scan_data_bt_1.setEnabled(false);
						String sn = MesClient.getBarcode(MesClient.product_sn.getText());
						MesClient.getUser();
						DataUtil.bindUser(MesClient.nettyClient, sn,
								MesClient.user20);		
						
						MesClient.tjFlag = 1;
						MesClient.tjStatus = 0;
						
						MesClient.status_menu.setText(MesClient.tjFlagText5);
						
						ModbusUitl.changeEnable(MesClient.modbusTcp, 0);
					}
					break;
				case "AQDW":// 询问是否可以加工

					// Sets the flag, the stored result and upResult before the code is examined.
					// upResult is later reset to 0 only for NE and NN.
					MesClient.AQDW_flg = true;
					MesClient.productCheckRet = processMsgRet;
					MesClient.upResult = 1;
					if (processMsgRet.equalsIgnoreCase("UD")) {
						MesClient.status_menu.setForeground(Color.GREEN);
						MesClient.check_quality_result = true;
						MesClient.status_menu.setText("该工件可以加工");
						// A start request is sent only when work_status is 0. An OK reply to MKSW
						// later sets it to 1.
						if (MesClient.work_status == 0) {
							String sn = MesClient.getBarcode(MesClient.product_sn.getText());
							MesClient.getUser();
							DataUtil.startWork(MesClient.nettyClient, sn,
									MesClient.user20);
						}
					    // ProtocolParam.getLx reads a further field of the message. The value YC
					    // opens a notice dialog.
					    String lx = ProtocolParam.getLx(mes_msg);
						if (lx.equals("YC")) {
							new MyDialog(MesClient.mesClientFrame, "提示",
									"该工件有异常提交记录");
						}
					} else {
						MesClient.check_quality_result = false;
						String lmsg = "该工件本工位不可加工";
						// Each recognised rejection code gets its own status text. An unrecognised
						// code keeps the default text saying the part cannot be processed here.
						if (processMsgRet.equalsIgnoreCase("OK") || processMsgRet.equalsIgnoreCase("NG")) {			
							lmsg = "该工件本工位已加工，结果：" + processMsgRet;
						} else if (processMsgRet.equalsIgnoreCase("NE")) {
							lmsg = "该工件未录入系统";
							MesClient.upResult = 0;
						} else if (processMsgRet.equalsIgnoreCase("NN")) {
							lmsg = "该工件跳过该工位";
							MesClient.upResult = 0;
						} else if (processMsgRet.equalsIgnoreCase("QN")) {
							String lx = ProtocolParam.getLx(mes_msg);
							// lx is placed between OP and 0, so an lx of 2 produces OP20.
							lmsg = "该工件OP" + lx + "0加工NG";
						} else if (processMsgRet.equalsIgnoreCase("QD")) {
							String lx = ProtocolParam.getLx(mes_msg);
							lmsg = "该工件OP" + lx + "0未加工";
						} else if (processMsgRet.equalsIgnoreCase("NF")) {
							lmsg = "该工件已合格下线";
						} else if (processMsgRet.equalsIgnoreCase("NR")) {
							lmsg = "该工件离线返修中";
						} else if (processMsgRet.equalsIgnoreCase("NB")) {
							lmsg = "该工件已报废";
						} else if (processMsgRet.equalsIgnoreCase("ND")) {
							lmsg = "该工件NG待处理";
						}
						MesClient.status_menu.setText(lmsg);
						new MyDialog(MesClient.mesClientFrame, "提示", lmsg);
					}
					// The finish buttons are enabled only when the check passed and work is
					// already in progress. A passing check with work_status 0 keeps them disabled.
					if (MesClient.check_quality_result) {
						if (MesClient.work_status == 0) {
							MesClient.finish_ok_bt.setEnabled(false);
							MesClient.finish_ng_bt.setEnabled(false);
						} else {
							MesClient.finish_ok_bt.setEnabled(true);
							MesClient.finish_ng_bt.setEnabled(true);
						}
					} else {
						MesClient.finish_ok_bt.setEnabled(false);
						MesClient.finish_ng_bt.setEnabled(false);
					}
					
					break;
				case "MJBW":
					// Only records that this reply arrived.
					MesClient.MJBW_flg = true;
					break;
				case "MCJW":
					break;
				case "AXTW":
					break;
				case "ACLW":
					break;
				case "MBDW":
					if (processMsgRet.equalsIgnoreCase("OK")) {
					}
					break;
				case "MQDW":
					// On OK, the scan state is reset, scan_type is set to 1 and a new scan starts.
					// Any other result shows an error dialog.
					if (processMsgRet.equalsIgnoreCase("OK")) {
						MesClient.resetScanA();					
						MesClient.status_menu.setText(MesClient.tjFlagText4);
						MesClient.scan_type = 1;
						MesClient.scanBarcode();
						
					} else {
						new MyDialog(MesClient.mesClientFrame, MesClient.tcTitle, MesClient.tjFlagTextErr);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Any pipeline exception is printed and closes the connection. No reconnect is scheduled
		// here.
		cause.printStackTrace();
		ctx.close();
	}

	/**
	 * Serializes the object with Java serialization into a byte array. The finally block closes
	 * the streams even if writeObject throws.
	 */
	public static byte[] objectToBytes(Serializable object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
			return baos.toByteArray();
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	// 以"OK"开头的消息去掉前3个字符后返回，其它消息返回空串
	private String formatResult(String msg) {
		System.err.println("解包长度：" + msg.length() + " 内容：" + msg);
		// msg needs at least two characters, and at least three when it starts with OK, or
		// substring throws StringIndexOutOfBoundsException. For example, "OK,abc" yields "abc":
		// the two-letter code and one separator character are dropped.
		String retType = msg.substring(0, 2).trim();
		String result = "";
		if (retType.equals("OK")) {
			result = msg.substring(3, msg.length());
		}
		return result;
	}
	public static byte[] responseByte;
}
