/*
 * Assembles the fixed-width text messages sent to the MES server over the Netty channel. The four
 * public request methods share send, which checks the channel, and builds the header and trailer
 * around an optional body. It logs the message to SQLite through JdbcUtils and writes it. rightPad
 * provides the fixed field widths, and MesClient.mes_gw supplies the station field, so that static
 * must be loaded before any message is built.
 */
package com.lorvetro.ui;

import com.brirovik.util.DateLocalUtils;
import com.brirovik.util.JdbcUtils;
import com.lorvetro.netty.NettyClient;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

/**
 * 组装并发送MES报文。请求格式（定长）：
 * aaaabbbbbABW + 类型(4) + GW+工位(6) + SN+工件码(36) + US+用户(20)
 * [+ JG+结果(2) + P1..P5+刀具寿命(各10)，仅MQDW] + DA+日期(10) + ZT+时间(8)
 */
public class DataUtil {
    /**
     * Twelve-character prefix that starts every message built here and in MesClient.
     */
    public static final String START = "aaaabbbbbABW";
    public static final int SN_LEN = 36;
    public static final int USER_LEN = 20;
    public static final int PARAM_LEN = 10;

    /**
     * 右补空格到n位，超过n位时不截断
     */
    public static String rightPad(String s, int n) {
        // A null input is treated as "", so rightPad(null, 20) yields 20 spaces.
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * AQDW：询问工件是否可以加工
     */
    public static Boolean checkQuality(NettyClient nettyClient, String sn, String user) {
        // Passes an empty body, so the message goes straight from the user field to the date
        // field.
        return send(nettyClient, "AQDW", sn, user, "");
    }

    /**
     * MKSW：开始工作
     */
    public static Boolean startWork(NettyClient nettyClient, String sn, String user) {
        return send(nettyClient, "MKSW", sn, user, "");
    }

    /**
     * MBDW：绑定加工用户
     */
    public static Boolean bindUser(NettyClient nettyClient, String sn, String user) {
        return send(nettyClient, "MBDW", sn, user, "");
    }

    /**
     * MQDW：提交加工结果及刀具寿命
     */
    public static Boolean sendQuality(NettyClient nettyClient, String sn, String result, String user,
                                      String p1, String p2, String p3, String p4, String p5) {
        // With no field over its width this body is 64 characters: "JG" plus 2, then five blocks
        // of "P"n plus 10.
        String body = "JG" + rightPad(result, 2)
                + "P1" + rightPad(p1, PARAM_LEN) + "P2" + rightPad(p2, PARAM_LEN) + "P3" + rightPad(p3, PARAM_LEN)
                + "P4" + rightPad(p4, PARAM_LEN) + "P5" + rightPad(p5, PARAM_LEN);
        return send(nettyClient, "MQDW", sn, user, body);
    }

    /**
     * Returns false without logging anything when there is no usable channel. Otherwise the
     * message is logged and written, and the result depends on which thread is calling.
     */
    private static Boolean send(NettyClient nettyClient, String msgType, String sn, String user, String body) {
        // The channel comes from the static NettyClient.future; the nettyClient argument is only
        // null-checked, so any non-null instance leads to the same channel.
        Channel channel = (nettyClient == null || NettyClient.future == null) ? null : NettyClient.future.channel();
        if (channel == null || !channel.isActive()) {
            return false;
        }
        // Always 8 characters for a station code up to 6 long, e.g. "GW" + "OP170B".
        String gw = "GW" + rightPad(MesClient.mes_gw, 6);
        String sn36 = rightPad(sn, SN_LEN);
        // Using the 10-character date and 8-character time given in the header comment, an AQDW
        // message with in-width fields is 106 characters: 12 + 4 + 8 + 38 + 22 + 12 + 10. An MQDW
        // message adds the 64-character body for 170.
        String msg = START + msgType + gw + "SN" + sn36 + "US" + rightPad(user, USER_LEN) + body
                + "DA" + DateLocalUtils.getCurrentDate() + "ZT" + DateLocalUtils.getCurrentTimeHMS();
        //入库
        JdbcUtils.insertData(gw, "", msg, msgType, sn36);
        // The row is inserted before the write, so a message shows up in bw_record even if the
        // write then fails.
        ChannelFuture write = channel.writeAndFlush(msg);
        // 在netty线程（收到应答后继续发送）中不能等待写完成
        if (channel.eventLoop().inEventLoop()) {
            return true;
        }
        // From any other thread this waits up to 3000 ms and returns false on timeout or on a
        // failed write.
        return write.awaitUninterruptibly(3000) && write.isSuccess();
    }
}
