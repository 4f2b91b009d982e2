package com.lorvetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.MesServer;

/**
 * 登录窗口（空密码、无工位权限、登录成功）与交班规则（心跳定时器检查，跨班次即退出登录）
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginShiftTest {
    static MesServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Ui.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_login() throws Exception {
        Ui.login("worker", "");
        assertEquals("用户名或密码不能为空", Ui.answer(null));
        Ui.login("visitor", "visitor123");
        assertEquals("您无权登录该工位", Ui.answer(null));
        assertFalse(MesClient.mesClientFrame.isShowing());

        Ui.login("worker", "worker123");
        Ui.await(() -> MesClient.mesClientFrame.isShowing());
        assertFalse(MesClient.welcomeWin.isShowing());
        assertEquals("worker", MesClient.user_menu.getText());
        // The session id the client holds must map to worker in the stub's sessions, which shows
        // the login went through the MES.
        assertEquals("worker", server.data.sessions.get(MesClient.sessionid));
        assertEquals("绑定物料", MesClient.tabbedPane.getTitleAt(MesClient.tabbedPane.getTabCount() - 1));
    }

    /** 白班(8-20点)登录到20点、夜班登录到8点即退出；按当前时间选同班次和另一班次的登录时刻 */
    @Test
    public void b_shiftChangeLogsOff() throws Exception {
        int h = LocalDateTime.now().getHour();
        boolean day = h >= 8 && h < 20;
        // Sets the login hour to the start of the current shift, e.g. 8 at 14:00, so 1.5 s of
        // heartbeat checks must leave the frame showing.
        MesClient.userLoginHours = day ? 8 : 20;
        Thread.sleep(1500);
        assertTrue(MesClient.mesClientFrame.isShowing());

        // Sets the other shift's start, e.g. 20 at 14:00, which counts as a shift change, so the
        // frame must close and the welcome window return.
        MesClient.userLoginHours = day ? 20 : 8;
        Ui.await(() -> !MesClient.mesClientFrame.isShowing() && MesClient.welcomeWin.isShowing());
    }
}
