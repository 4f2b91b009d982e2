/*
 * Checks XDecoder framing with frames joined, split and surrounded by junk, the MesMsgUtils
 * length, type and content checks, and the field getters of ProtocolParam, all on two fixed
 * messages. The decoder emits each complete frame prefixed with OK: and each stretch of dropped
 * bytes prefixed with NG:.
 */
package com.lorvetro.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/** The framing of MES replies, their length and type checks and their fields. */
public class ProtocolRulesTest {
    /**
     * A full reply with craft CR0001, a 36-character serial, lx 16 and result QN.
     */
    static final String AQDW = "bbbbfffffARWAQDWGWOP170BGYCR0001SN" + String.format("%-36s", "SN20240002") + "16QN"
            + "DA2024-01-02ZT08:09:10";
    /**
     * A short reply with no craft, serial, lx or result.
     */
    static final String SYNR = "bbbbfffffARWSYNRGWOP170BDA2024-01-02ZT08:09:10";

    static void write(EmbeddedChannel ch, String s) {
        ch.writeInbound(Unpooled.copiedBuffer(s, StandardCharsets.ISO_8859_1));
    }

    /**
     * The timeout fails the test instead of hanging if the decoder loops.
     */
    @Test(timeout = 10000)
    public void decoderSplitsJoinsAndDropsJunk() {
        EmbeddedChannel ch = new EmbeddedChannel(new XDecoder());
        write(ch, AQDW + SYNR);
        assertEquals("OK:" + AQDW, ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
        // A partial frame emits nothing until the rest arrives, whether it is cut at 30 or at 60
        // characters.
        write(ch, AQDW.substring(0, 30));
        assertNull(ch.readInbound());
        write(ch, AQDW.substring(30));
        assertEquals("OK:" + AQDW, ch.readInbound());
        write(ch, AQDW.substring(0, 60));
        assertNull(ch.readInbound());
        write(ch, AQDW.substring(60));
        assertEquals("OK:" + AQDW, ch.readInbound());
        // A new marker before the first frame is complete ends it: its 60 characters come out as
        // NG, then SYNR as OK.
        write(ch, AQDW.substring(0, 60) + SYNR);
        assertEquals("NG:" + AQDW.substring(0, 60), ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
        write(ch, "junk" + SYNR);
        assertEquals("NG:junk", ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
        // an unknown type is dropped up to the next marker
        write(ch, SYNR.replace("SYNR", "XXXX") + SYNR);
        assertEquals("NG:" + SYNR.replace("SYNR", "XXXX"), ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
        // a marker directly followed by another is dropped
        write(ch, "bbbbfffffARW" + SYNR);
        assertEquals("NG:bbbbfffffARW", ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
        assertNull(ch.readInbound());
    }

    @Test
    public void decoderKeepsTheLast1000BytesWithoutMarker() {
        EmbeddedChannel ch = new EmbeddedChannel(new XDecoder());
        // 1200 bytes with no marker: the oldest 200 are dropped as NG at once and 1000 are kept,
        // which come out as NG when the next marker arrives.
        write(ch, "x".repeat(1200));
        assertEquals("NG:" + "x".repeat(200), ch.readInbound());
        assertNull(ch.readInbound());
        write(ch, SYNR);
        assertEquals("NG:" + "x".repeat(1000), ch.readInbound());
        assertEquals("OK:" + SYNR, ch.readInbound());
    }

    @Test
    public void lengthAndTypeChecks() {
        // 0 means the text fits its type, 2 a type mismatch and 1 an empty text.
        assertEquals(0, MesMsgUtils.isMsgContentOK(SYNR, "SYNR"));
        assertEquals(0, MesMsgUtils.isMsgContentOK(AQDW, "AQDW"));
        assertEquals(2, MesMsgUtils.isMsgContentOK(AQDW, "AXTW"));
        assertEquals(2, MesMsgUtils.isMsgContentOK(SYNR, "MQDW"));
        assertEquals(1, MesMsgUtils.isMsgContentOK("", "SYNR"));
        // SYNR's text passes the length check for ACLW, while one extra space fails it for AQDW.
        assertTrue(MesMsgUtils.isMsgLenOK(SYNR, "ACLW"));
        assertFalse(MesMsgUtils.isMsgLenOK(AQDW + " ", "AQDW"));
        assertTrue(MesMsgUtils.isMsgTypeOk("AQRW"));
        // Lower case is rejected, so the type check is case-sensitive.
        assertFalse(MesMsgUtils.isMsgTypeOk("aqdw"));
        assertEquals("", MesMsgUtils.processMsg(SYNR, "SYNR"));
        assertEquals("QN", MesMsgUtils.processMsg(AQDW, "AQDW"));
    }

    @Test
    public void replyFields() {
        assertEquals("AQDW", ProtocolParam.getMsgType(AQDW));
        assertEquals("OP170B", ProtocolParam.getOprno(AQDW));
        assertEquals("CR0001", ProtocolParam.getCraft(AQDW));
        assertEquals(String.format("%-36s", "SN20240002"), ProtocolParam.getSn(AQDW));
        assertEquals("16", ProtocolParam.getLx(AQDW));
        assertEquals("QN", ProtocolParam.getResult(AQDW));
        assertEquals("2024-01-02", ProtocolParam.getDay(AQDW));
        assertEquals("08:09:10", ProtocolParam.getTime(AQDW));
        // SYNR gives an empty lx and time, even though its text carries a time after ZT.
        assertEquals("", ProtocolParam.getLx(SYNR));
        assertEquals("", ProtocolParam.getTime(SYNR));
    }
}
