/*
 * Runs the station client end to end against local MesServer, MesTcpServer and ModbusDevice
 * instances sharing one MesData, with Dialogs closing every modal dialog. Tests run in name order
 * and build on each other: a logs in, b checks the TCP link, c starts work with a scan, d and da
 * finish cycles, e covers OK/NG, f reads tool life and g logs off. Progress is watched through
 * MesClient statics, mes.records, recorded dialog texts and console output, mostly by polling with
 * await.
 */
package com.lorvetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lorvetro.netty.NettyClient;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;

import stubs.MesData;
import stubs.MesServer;
import stubs.MesTcpServer;
import stubs.ModbusDevice;

/** The CNC station client from log-in to log-off, with the MES and Modbus device stand-ins as peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MesClientTest {
    static MesData mes;
    static ModbusDevice device;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        new File("db").mkdirs();
        PrintStream console = System.out;
        // Tees System.out into out while still printing to the console; write is synchronized
        // because several threads print.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                out.write(b);
            }
        }, true));
        mes = MesData.load(null);
        // Port 8980 is fixed because the client builds its HTTP URLs with it.
        new MesServer(mes, 8980).start();
        int tcpPort;
        // Picks a free port by binding port 0 and closing the socket; the TCP server then binds
        // that port.
        try (ServerSocket s = new ServerSocket(0)) {
            tcpPort = s.getLocalPort();
        }
        new MesTcpServer(mes, tcpPort).start();
        device = new ModbusDevice(502, 2500);
        device.start();
        MesClient.main(new String[0]);
        // main queues the startup with invokeLater; this empty task returns only after the startup
        // has run, since the event queue is FIFO.
        SwingUtilities.invokeAndWait(() -> { });
        MesClient.mes_tcp_port = tcpPort;
        Dialogs.start();
    }

    /**
     * Polls every 50 ms for up to 200 tries, about 10 s, then asserts the condition once more so a
     * late success still passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Searches the top-level menu at index menu of the frame's bar for an item with exactly this
     * text, and fails the test if there is none.
     */
    static JMenuItem menuItem(int menu, String text) {
        JMenu m = MesClient.mesClientFrame.getJMenuBar().getMenu(menu);
        for (int i = 0; i < m.getItemCount(); i++) {
            if (m.getItem(i).getText().equals(text)) {
                return m.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** the menu items act on mouse press */
    static void press(JMenuItem item) throws Exception {
        // A MOUSE_PRESSED event reaches the item's mousePressed listeners directly, on the event
        // thread.
        onEdt(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
    }

    static String[] lastRecord() {
        return mes.records.get(mes.records.size() - 1);
    }

    /**
     * The click runs inside invokeAndWait, so any dialog the login opens has already been closed
     * by Dialogs, and its text recorded, when this returns.
     */
    static void login(String user, String password) throws Exception {
        onEdt(() -> {
            MesClient.userNameTxt.setText(user);
            MesClient.userPasswordTxt.setText(password);
            MesClient.loginButton.doClick();
        });
    }

    @Test
    public void a_loginRefusedThenAccepted() throws Exception {
        login("worker", "wrong");
        assertEquals("登录失败,用户名或密码错误", Dialogs.last());
        login("visitor", "visitor123");
        assertEquals("您无权登录该工位", Dialogs.last());
        assertFalse(MesClient.mesClientFrame.isVisible());
        login("worker", "worker123");
        assertTrue(MesClient.mesClientFrame.isVisible());
        assertFalse(MesClient.welcomeWin.isVisible());
        assertEquals("worker", MesClient.user_menu.getText());
    }

    @Test
    public void b_tcpLinkAnsweredAndReconnectedFromMenu() throws Exception {
        // Waits for the link to come up and for its answer line in the client's console output.
        await(() -> MesClient.tcp_connect_flag && console().contains("OK:bbbbfffffARWSYNRGWOP170B"));
        // Captured to show that reconnecting reuses the same event loop group.
        EventLoopGroup group = NettyClient.future.channel().eventLoop().parent();
        press(menuItem(1, "重连MES"));
        await(() -> !MesClient.tcp_connect_flag);
        // Splitting on the answer prefix gives 3 pieces once it has been printed twice: before,
        // between and after.
        await(() -> MesClient.tcp_connect_flag && console().split("OK:bbbbfffffARWSYNR").length == 3);
        assertEquals("已连接MES服务器", MesClient.status_menu.getText());
        assertSame(group, NettyClient.future.channel().eventLoop().parent());
    }

    @Test
    public void c_scanUdStartsWork() throws Exception {
        // Queued before the click, so the scan's input dialog takes it.
        Dialogs.answers.add("SN20240002");
        onEdt(() -> MesClient.f_scan_data_bt_1.doClick());
        await(() -> MesClient.work_status == 1 && MesClient.tjFlag == 1);
        // MKSW is recorded first and MBDW second; the second carries the scanned code at index 2
        // and the user at index 3.
        await(() -> mes.records.size() == 2);
        assertEquals("MKSW", mes.records.get(0)[4]);
        assertEquals("MBDW", mes.records.get(1)[4]);
        assertEquals("SN20240002", mes.records.get(1)[2]);
        assertEquals("worker", mes.records.get(1)[3]);
    }

    @Test
    public void d_deviceCycleSubmits() throws Exception {
        int dialogs = Dialogs.seen.size();
        // Waits for tjFlag 2 with param1 showing tool 0's remaining life from the device.
        await(() -> MesClient.tjFlag == 2 && life(0).equals(MesClient.param1.getText()));
        // the link's event loop is held until the flag leaves 2, so the MQDW answer can't reset it unseen
        List<Integer> next = new CopyOnWriteArrayList<>();
        NettyClient.future.channel().eventLoop().execute(() -> {
            while (MesClient.tjFlag == 2) {
                sleep(5);
            }
            next.add(MesClient.tjFlag);
        });
        await(() -> mes.records.size() == 3);
        assertEquals(List.of(3), next);
        assertEquals("MQDW", lastRecord()[4]);
        assertEquals("OK", lastRecord()[5]);
        // mes.pieces holds OK as this piece's OP170B result.
        assertEquals("OK", mes.pieces.get("SN20240002").get("OP170B"));
        // answered OK: reset, and the next scan asked for (cancelled here, then its message)
        await(() -> MesClient.tjFlag == 0 && Dialogs.seen.size() == dialogs + 2);
        assertEquals(List.of("请扫工件码", "请扫工件码"), Dialogs.seen.subList(dialogs, dialogs + 2));
    }

    /**
     * Runs after d_deviceCycleSubmits, because '_' sorts before 'a' in the name order.
     */
    @Test
    public void da_allowWorkOnUnknownCodeSubmitsAtCycleEnd() throws Exception {
        int n = mes.records.size();
        int dialogs = Dialogs.seen.size();
        // Sets up a piece with upResult 0 and a code no earlier test scanned.
        onEdt(() -> {
            MesClient.upResult = 0;
            MesClient.product_sn.setText("SN20249999");
        });
        // Taken by the first input dialog the menu action opens.
        Dialogs.answers.add("mes321");
        press(menuItem(1, "允许工作"));
        await(() -> mes.records.size() == n + 1);
        assertEquals("MQDW", lastRecord()[4]);
        await(() -> MesClient.tjFlag == 0 && Dialogs.seen.size() == dialogs + 3);
    }

    @Test
    public void e_okNgAfterQualityCheck() throws Exception {
        // the last piece is not checked: the check before it must not carry over
        String[][] cases = {{"OK", "OK", "OC"}, {"OK", "NG", "NO"}, {"NG", "NG", "NC"}, {null, "NG", "NG"}};
        // Each case is {quality check choice or null for none, finish button, expected record
        // result}; for example {"OK","NG","NO"} passes the check, presses NG and expects NO.
        for (String[] c : cases) {
            int n = mes.records.size();
            int dialogs = Dialogs.seen.size();
            // Puts the client straight into the scanned state without going through a scan.
            onEdt(() -> {
                MesClient.work_status = 1;
                MesClient.check_quality_result = true;
                MesClient.product_sn.setText("SN20240004");
            });
            if (c[0] == null) {
                onEdt(() -> MesClient.finish_ng_bt.setEnabled(true));
            } else {
                press(menuItem(1, "质量检查"));
                assertTrue(MesClient.tcframe.isVisible());
                onEdt(() -> button(MesClient.tcframe.getContentPane(), c[0]).doClick());
                assertEquals(c[0].equals("OK"), MesClient.finish_ok_bt.isEnabled());
            }
            onEdt(() -> (c[1].equals("OK") ? MesClient.finish_ok_bt : MesClient.finish_ng_bt).doClick());
            // Each finish adds one record, returns work_status to 0 and opens two dialogs.
            await(() -> mes.records.size() == n + 1 && MesClient.work_status == 0 && Dialogs.seen.size() == dialogs + 2);
            assertEquals(c[2], lastRecord()[5]);
        }
    }

    /**
     * Depth-first search for the first button whose text equals text; null when none matches.
     */
    static AbstractButton button(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof AbstractButton && ((AbstractButton) child).getText().equals(text)) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton b = button((java.awt.Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void f_toolLifeBatch() {
        MesClient.getDjsm();
        assertEquals(life(0), MesClient.param1.getText());
        assertEquals(life(5), MesClient.param6.getText());
    }

    @Test
    public void g_logoff() throws Exception {
        Channel channel = NettyClient.future.channel();
        press(menuItem(0, "退出"));
        assertTrue(MesClient.welcomeWin.isVisible());
        assertFalse(MesClient.mesClientFrame.isVisible());
        assertFalse(MesClient.tcp_connect_flag);
        await(() -> !channel.isOpen());
    }

    static String life(int tool) {
        // Remaining life of a tool on the device: its life minus its use.
        return String.valueOf(device.life[tool] - device.used[tool]);
    }

    static String console() {
        // Decodes the whole captured output on each call, so searches see everything printed so
        // far.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
