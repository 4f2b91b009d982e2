/*
 * Frames an inbound byte stream into text messages by locating a fixed marker. Each piece is
 * emitted as a string prefixed "OK:" for a complete message of a known type, or "NG:" for bytes it
 * discards. decode renders the readable bytes as one char per byte, splits on the marker and
 * consumes bytes by the matching char counts, with checkResultSize supplying the expected length
 * per type. Bytes left after a pass move into tempMsg and are prepended on the next call.
 */
package com.lorvetro.netty;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class XDecoder extends ByteToMessageDecoder {

    public XDecoder() {
        tempMsg = Unpooled.buffer();
    }
    /**
     * If fewer bytes than this are readable, the loop ends and keeps them for the next call.
     */
    static final int PACKET_SIZE = 46;
    /**
     * 保留原先没有读完的数据
     */
    ByteBuf tempMsg = null;

    /**
     * With no marker in the buffer and more than this many bytes, all but the last 1000 bytes are
     * dropped as NG; for example, 1200 bytes drop 200.
     */
    static final  int PACKET_MAX_SIZE=1000;
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        System.out.println(Thread.currentThread() + "\u93c0\u8dfa\u57cc\u6d5c\u55d5\u7af4\u5a06\u2103\u669f\u93b9\ue1bc\u5bd8\u951b\u5c84\u66b1\u6434\ufe3d\u69f8\u951b\ufffd"+in.readableBytes());
        hexStringToAscii(ByteBufUtil.hexDump(in));
        System.out.println("\u93ba\u30e6\u6579\u9356\u546d\u5534\u7039\u7678\u7d30"+hexStringToAscii(ByteBufUtil.hexDump(in)));
        ByteBuf  message = null;

        //判断上次保存的数据
        int tmpMsgSize = tempMsg.readableBytes();
        // Leftovers come first so that a message split across reads is rejoined. Copying both
        // buffers drains tempMsg and in.
        if (tmpMsgSize > 0) {
            message = Unpooled.buffer();
            message.writeBytes(tempMsg);
            message.writeBytes(in);
            System.out.println("\u935a\u581d\u82df\u951b\u6c2b\u7b02\u6d93\ufffd\u93c1\u7248\u5d41\u9356\u546c\u7d91\u6d93\u5b2c\u6b91\u95c0\u57ae\u5bb3\u6d93\u7334\u7d30"+tmpMsgSize+",\u935a\u581d\u82df\u935a\u5ea8\u66b1\u6434\ufe3f\u8d1f:"+message.readableBytes());
            System.out.println("\u935a\u581d\u82df\u935a\u5ea1\u5bd8\u9350\u546d\ue190\u951b\ufffd"+hexStringToAscii(ByteBufUtil.hexDump(message)));
        } else {
            message = in;
        }

        int size=0;
        // Its length of 12 is counted as bytes, since hexStringToAscii maps each byte to one char.
        String split="bbbbfffffARW";
        while (true) {
            //判断大小是否足
            size = message.readableBytes();
            if (size < PACKET_SIZE) {
                break;
            }
            String retType="NG:";
            //切割消息
            int qcsize = 0;
            byte[] request = null;
            // Char offsets in str equal byte offsets in message, which is why split part lengths
            // can be used as read sizes.
            String str=hexStringToAscii(ByteBufUtil.hexDump(message));
            // The -1 limit keeps trailing empty parts, so a buffer of markers alone still has
            // lists[0].
            String[] lists=str.split(split, -1);
            if(lists.length==1 && size>PACKET_MAX_SIZE){
                request = new byte[size-PACKET_MAX_SIZE];
                message.readBytes(request);
                out.add(retType+ hexStringToAscii(ByteBufUtil.hexDump(Unpooled.copiedBuffer(request))));
                break;
            }
            // Bytes before the first marker are dropped as NG, so the next pass starts on a
            // marker. With no marker and up to 1000 bytes, this drops the whole buffer.
            if(lists[0].length()>0){
                request = new byte[lists[0].length()];
                message.readBytes(request);
                out.add(retType+ hexStringToAscii(ByteBufUtil.hexDump(Unpooled.copiedBuffer(request))));
            }else{
                if (lists.length > 1) {
                    String ss = lists[1];
                    if (ss.length()<=4) {
                        // Too short for a type: the marker and the part are consumed as NG.
                        qcsize=qcsize+split.length()+ss.length();
                    }else {
                        // Prefixing the marker lets getMsgType read the four characters right
                        // after it, at indexes 12 to 15.
                        String msgType=ProtocolParam.getMsgType(split+ss);
                        //不满足消息，舍弃
                        if (!MesMsgUtils.isMsgTypeOk(msgType)) {
                            qcsize=qcsize+split.length()+ss.length();
                        }else{
                            //判断消息是否足够
                            Integer ppsize= checkResultSize(ss,msgType,split);
                            // A full message is available, so exactly its length is read and any
                            // trailing bytes stay for the next pass.
                            if (ppsize>0){
                                qcsize=ppsize;
                                retType="OK:";
                            }else if (lists.length==2 && !str.endsWith(split)){
                                // Not complete yet and no marker follows: wait in tempMsg for the
                                // rest.
                                break;
                            }else{
                                // Another marker follows before the expected length is reached, so
                                // the short piece is discarded.
                                qcsize=qcsize+split.length()+ss.length();
                            }
                        }
                    }

                }
            }
            if (qcsize > 0) {
                request = new byte[qcsize];
                message.readBytes(request);
                out.add(retType+ hexStringToAscii(ByteBufUtil.hexDump(Unpooled.copiedBuffer(request))));
            }
        }
                //剩余数据保存
                size = message.readableBytes();
                // Moving the rest out of message also empties in, so Netty's own cumulation holds
                // nothing and tempMsg alone carries the remainder.
                if (size != 0) {
                    System.out.println("\u6fb6\u6c2b\u7d91\u9428\u52ec\u669f\u93b9\ue1c0\u66b1\u6434\ufe3c\u7d30"+size);
                    tempMsg.clear();
                    tempMsg.writeBytes(message, size);
                }

    }
    /**
     * Returns the expected length for the type when the marker plus text is at least that long,
     * else 0. For example, an unlisted type with 100 chars yields 96, and with 80 chars yields 0.
     */
    private Integer checkResultSize(String str,String msg_type,String split){
        str=split+str;
        Integer tpsize=0;
        switch (msg_type){
            case "SYNR":
                if(str.length()>=MesMsgUtils.SYNR_LEN){
                    tpsize=MesMsgUtils.SYNR_LEN;
                }
                break;
            case "AXTW":
                if(str.length()>=MesMsgUtils.AXTW_LEN){
                    tpsize=MesMsgUtils.AXTW_LEN;
                }
                break;
            case "ACLW":
                if(str.length()>=MesMsgUtils.ACLW_LEN){
                    tpsize=MesMsgUtils.ACLW_LEN;
                }
                break;
            case "MCJW":
            case "AQDW":
            case "MBDW":
            case "MJBW":
            case "MQDW":
            case "MKSW":
            case "MSBW":
            case "MCSW":
            case "AQRW":
            default:
                if(str.length()>=ProtocolParam.fixedLength){
                    tpsize=ProtocolParam.fixedLength;
                }
                break;
        }
        return tpsize;

    }
    /**
     * Turns a hex dump into a string of chars 0 to 255, one per byte; for example, "4f4b" becomes
     * "OK". The input must have even length.
     */
    private String hexStringToAscii(String hexString){
        StringBuilder sbuilder=new StringBuilder();
        for(int i=0;i<hexString.length();i+=2){
            String hexByte=hexString.substring(i,i+2);
            int byteValue=Integer.parseInt(hexByte,16);
            char c=(char) byteValue;
            sbuilder.append(c);
        }
        return  sbuilder.toString();
    }
}
