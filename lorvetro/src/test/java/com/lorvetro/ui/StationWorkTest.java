package com.lorvetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lorvetro.util.JdbcUtils;

import stubs.MesData;
import stubs.MesServer;

/**
 * 工作面板：生产类型按工位保存、扫码校验、OK/NG提交（成功、失败、无应答补传）、绑定物料
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StationWorkTest {
    /**
     * Each of A, B and C is the SJ prefix plus an 11-digit serial, which passes the 32-character
     * check in b_scanCheck. Each code gets its own OP210 result in the stub, so a code cannot be
     * reused for a second result.
     */
    static final String A = MesClient.PREFIX_SJ + "24060100001";
    static final String B = MesClient.PREFIX_SJ + "24060100002";
    static final String C = MesClient.PREFIX_SJ + "24060100003";
    static MesServer server;
    static int firstLastTimes;

    @BeforeClass
    public static void start() throws Exception {
        server = Ui.start();
        // Read before any submission; the stub counts every bound material of the station down by
        // one per recorded result, and d_materials checks the client shows that count.
        firstLastTimes = (Integer) MesClient.rowData[0][2];
        Ui.login("worker", "worker123");
        Ui.await(() -> MesClient.mesClientFrame.isShowing());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_productTypePerStation() throws Exception {
        JButton sj = (JButton) MesClient.productTypePanel.getComponent(1);
        Ui.click(sj);
        Ui.answer("123456");
        assertEquals("密码错误，无法切换生产类型", Ui.answer(null));
        // A wrong password leaves the type at ZJ.
        assertEquals("ZJ", MesClient.productTypePanel.getResult());

        Ui.click(sj);
        Ui.answer(MesClient.PRODUCT_TYPE_SWITCH_PASSWORD);
        assertEquals("SJ", JdbcUtils.getClientConfig(JdbcUtils.getProductTypeConfigKey("OP210"), null));
        // Reloading as OP220 still gives ZJ, so the SJ choice is stored per station; mes_gw must
        // go back to OP210 because later results are expected at OP210.
        MesClient.mes_gw = "OP220";
        // Runs on the event thread and waits, so the panel is updated before it is read.
        SwingUtilities.invokeAndWait(MesClient::loadProductTypeFromDb);
        assertEquals("ZJ", MesClient.productTypePanel.getResult());
        MesClient.mes_gw = "OP210";
        SwingUtilities.invokeAndWait(MesClient::loadProductTypeFromDb);
        assertEquals("SJ", MesClient.productTypePanel.getResult());
    }

    @Test
    public void b_scanCheck() throws Exception {
        scan("SHORT01");
        assertEquals("工件码长度须为32位，当前7位", MesClient.status_menu.getText());
        scan(MesClient.PREFIX_ZJ + "24060100001");
        // SJ was chosen in a_productTypePerStation, so a ZJ-prefixed code is refused and the piece
        // stays unscanned, with work_status 0 and OK disabled.
        assertEquals("工件码前缀与当前类型(尚界)不匹配，当前工件码为智界", MesClient.status_menu.getText());
        assertEquals(0, MesClient.work_status.intValue());
        assertFalse(MesClient.finish_ok_bt.isEnabled());

        // A valid code sets work_status to 1, enables both result buttons and locks the product
        // type for the piece in progress.
        scan(A);
        assertEquals(1, MesClient.work_status.intValue());
        assertTrue(MesClient.finish_ok_bt.isEnabled() && MesClient.finish_ng_bt.isEnabled());
        assertFalse(MesClient.productTypePanel.isEnabled());
    }

    @Test
    public void c_submitPaths() throws Exception {
        // OK成功：提示MES的消息并弹出下一件扫码；同一码再提交OK：MES拒绝，重置后再扫码
        Ui.click(MesClient.finish_ok_bt);
        // After a successful OK, the client opens the next scan dialog. Answering it with A scans
        // A again, and statusAtDialog holds the MES message shown at that moment.
        Ui.answer(A);
        assertEquals("工件" + A + "结果OK已提交", Ui.statusAtDialog);
        // The stub already holds OK for A at OP210, so recordResult refuses and its message names
        // that result; answering the next dialog with B scans B.
        Ui.click(MesClient.finish_ok_bt);
        Ui.answer(B);
        assertEquals("工件" + A + "在OP210已有结果OK", Ui.statusAtDialog);

        // NG成功后再扫同一码提交NG：MES拒绝，保持待提交
        Ui.click(MesClient.finish_ng_bt);
        Ui.answer(B);
        // After a successful NG, the status shows the client's own text, not the MES message.
        assertEquals("结果提交成功，请扫下一件", Ui.statusAtDialog);
        Ui.click(MesClient.finish_ng_bt);
        // A refused NG opens no dialog, so the test waits until the event thread has handled the
        // queued click; work_status stays 1 and B stays pending.
        Ui.flush();
        assertEquals("工件" + B + "在OP210已有结果NG", MesClient.status_menu.getText());
        assertEquals(1, MesClient.work_status.intValue());

        // MES无应答：OK结果存入submit_record，MES恢复后由定时任务补传
        SwingUtilities.invokeAndWait(MesClient::resetScanA);
        scan(C);
        // With the server down, the OK submit fails, the status shows 网络异常 and C is kept in
        // submit_record with state "0".
        server.stop();
        Ui.click(MesClient.finish_ok_bt);
        Ui.flush();
        assertEquals("网络异常", MesClient.status_menu.getText());
        assertEquals("0", state(C));
        // The restarted server shares the old MesData, so the resent result shows up in pieces and
        // the client's row for C then turns to state "1".
        server = new MesServer(server.data, 8980);
        server.start();
        Ui.await(() -> "OK".equals(server.data.pieces.getOrDefault(C, java.util.Map.of()).get("OP210")));
        Ui.await(() -> "1".equals(state(C)));
    }

    @Test
    public void d_materials() throws Exception {
        SwingUtilities.invokeAndWait(MesClient::resetScanA);
        // Example: A OK, B NG and the resent C OK make 3 records, so a first-row count of 100 must
        // now show 97.
        assertEquals(firstLastTimes - server.data.records.size(), MesClient.rowData[0][2]);

        // Opens the button editor in row 1, column 3; clicking it asks for the batch code of that
        // material.
        SwingUtilities.invokeAndWait(() -> MesClient.table.editCellAt(1, 3));
        Ui.click((JButton) MesClient.table.getEditorComponent());
        assertEquals("请扫物料:紧固螺栓", Ui.answer("LS20240602"));
        assertEquals("扫物料:紧固螺栓成功", MesClient.status_menu.getText());
        assertEquals("LS20240602", MesClient.rowData[1][1]);
        // bindBatch resets lastTimes to the material's batchTimes, so the row must show the stub's
        // batchTimes for the material at index 1.
        assertEquals(server.data.materials.get("LINE01/OP210").get(1).getInteger("batchTimes"), MesClient.rowData[1][2]);
    }

    @Test
    public void e_keptResultsResentInOneCycle() throws Exception {
        // MES无应答时存下的两条OK结果，MES恢复后在同一个补传周期（2秒）内都补传
        String d = MesClient.PREFIX_SJ + "24060100004";
        String e = MesClient.PREFIX_SJ + "24060100005";
        // Both codes are submitted while the server is down, so each is kept with state "0".
        server.stop();
        for (String code : new String[]{d, e}) {
            SwingUtilities.invokeAndWait(MesClient::resetScanA);
            scan(code);
            Ui.click(MesClient.finish_ok_bt);
            Ui.flush();
            assertEquals("0", state(code));
        }
        server = new MesServer(server.data, 8980);
        server.start();
        // The test waits until either code has been resent, then allows only 1 more second. That
        // is less than the 2-second cycle, so both must go in the same cycle.
        Ui.await(() -> "1".equals(state(d)) || "1".equals(state(e)));
        Thread.sleep(1000);
        assertEquals("1", state(d));
        assertEquals("1", state(e));
    }

    /**
     * Clicks the scan button, answers the dialog with the code and checks that the dialog asked
     * for a piece code.
     */
    private static void scan(String code) throws Exception {
        Ui.click(MesClient.f_scan_data_bt_1);
        assertEquals("请扫工件码", Ui.answer(code));
    }

    /**
     * Returns null when the code has no row, and returns the exception message instead of
     * throwing. Neither equals "1", so an await on it keeps polling.
     */
    private static String state(String sn) {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:mes_db.db");
             PreparedStatement ps = c.prepareStatement("SELECT state FROM submit_record WHERE sn = ?")) {
            ps.setString(1, sn);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
