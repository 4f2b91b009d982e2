/*
 * Passes hand-built MES reply frames through XDecoder and NettyClientHandler on an
 * EmbeddedChannel, then checks the static MesClient state and the messages Dialogs records. Setup
 * gives MesClient a Modbus link to a port with nothing listening and builds the frame on the event
 * thread.
 */
package com.lorvetro.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.github.xingshuangs.iot.protocol.modbus.service.ModbusTcp;
import com.lorvetro.ui.Dialogs;
import com.lorvetro.ui.MesClient;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/** What the client does with each MES reply, on the client's own pipeline (no link, no device). */
public class NettyClientHandlerTest {

    @BeforeClass
    public static void frame() throws Exception {
        // Port 0 picks a free port; closing the socket at the end of the try leaves that port with
        // no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            // a port of this machine with no device behind it: the enable writes fail
            MesClient.modbusTcp = new ModbusTcp(1, "127.0.0.1", s.getLocalPort());
        }
        SwingUtilities.invokeAndWait(() -> MesClient.mesClientFrame = new MesClient());
        Dialogs.start();
    }

    static void reply(String type, String lx, String result) {
        // Fields follow the marker: type, GW station, BGY padded with spaces, SN with the serial
        // left-justified in 36 characters, two-character lx, two-character result, then DA and ZT.
        String msg = "bbbbfffffARW" + type + "GWOP170BGY      SN" + String.format("%-36s", "SN1") + lx + result + "DA2024-01-02ZT08:00:00";
        // A new channel per reply, so no bytes stay buffered from the last one; ISO-8859-1 writes
        // one byte per character.
        new EmbeddedChannel(new XDecoder(), new NettyClientHandler()).writeInbound(Unpooled.copiedBuffer(msg, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aqdwRefusalsShowTheirMessage() {
        // Each case holds result, lx and expected message; lx 16 shows up in the message as OP160.
        String[][] cases = {{"OK", "  ", "该工件本工位已加工，结果：OK"}, {"NG", "  ", "该工件本工位已加工，结果：NG"},
                {"NE", "  ", "该工件未录入系统"}, {"NN", "  ", "该工件跳过该工位"}, {"QN", "16", "该工件OP160加工NG"},
                {"QD", "16", "该工件OP160未加工"}, {"NF", "  ", "该工件已合格下线"}, {"NR", "  ", "该工件离线返修中"},
                {"NB", "  ", "该工件已报废"}, {"ND", "  ", "该工件NG待处理"}, {"XX", "  ", "该工件本工位不可加工"}};
        for (String[] c : cases) {
            reply("AQDW", c[1], c[0]);
            assertEquals(c[2], Dialogs.last());
            assertEquals(c[2], MesClient.status_menu.getText());
            assertFalse(MesClient.check_quality_result);
            assertFalse(MesClient.finish_ok_bt.isEnabled());
            // upResult is 0 only for NE and NN among these cases.
            assertEquals(c[0].equals("NE") || c[0].equals("NN") ? 0 : 1, (int) MesClient.upResult);
        }
    }

    @Test
    public void aqdwUdAllowsWorkAndWarnsOfAnException() {
        // Reset here, since the run order of these tests is not fixed and other tests change
        // work_status.
        MesClient.work_status = 0;
        reply("AQDW", "YC", "UD");
        assertEquals("该工件可以加工", MesClient.status_menu.getText());
        assertTrue(MesClient.check_quality_result);
        assertEquals("该工件有异常提交记录", Dialogs.last());
    }

    @Test
    public void mkswStartsWorkMqdwResetsOrWarns() {
        MesClient.work_status = 0;
        reply("MKSW", "  ", "NG");
        assertEquals(0, (int) MesClient.work_status);
        reply("MKSW", "  ", "OK");
        assertEquals(1, (int) MesClient.work_status);
        assertEquals(1, (int) MesClient.tjFlag);
        assertFalse(MesClient.f_scan_data_bt_1.isEnabled());
        assertEquals(MesClient.tjFlagText5, MesClient.status_menu.getText());
        reply("MQDW", "  ", "NG");
        assertEquals(MesClient.tjFlagTextErr, Dialogs.last());
        assertEquals(1, (int) MesClient.work_status);
        // Count taken before the OK reply, so the sublist holds just the messages that reply
        // caused.
        int dialogs = Dialogs.seen.size();
        reply("MQDW", "  ", "OK");
        assertEquals(0, (int) MesClient.work_status);
        assertTrue(MesClient.f_scan_data_bt_1.isEnabled());
        // the next scan is asked for at once (cancelled here, then its message)
        assertEquals(List.of("请扫工件码", "请扫工件码"), Dialogs.seen.subList(dialogs, dialogs + 2));
    }
}
