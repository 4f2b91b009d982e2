/*
 * Checks that a second MesClient process, started while this JVM holds the lock file, exits by
 * itself with status 0 within 30 seconds.
 */
package com.lorvetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * 单实例锁：本进程持锁时，再启动的客户端立即退出
 */
public class LockUtilTest {

    @Test
    public void secondClientQuitsWhileLockHeld() throws Exception {
        File dir = new File("lock").getAbsoluteFile();
        dir.mkdirs();
        LockUtil.LOCK_FILE = new File(dir, "mes_client.lock").getPath();
        assertFalse(LockUtil.getInstance().isAppActive());
        // A repeated check by the process that holds the lock must still report no other instance.
        assertFalse(LockUtil.getInstance().isAppActive());

        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + dir,
                "-cp", System.getProperty("java.class.path"), MesClient.class.getName()).inheritIO().start();
        boolean quit = second.waitFor(30, TimeUnit.SECONDS);
        // Kills a child that hung; if it had not quit, assertTrue fails before exitValue, which
        // would throw on a process still running.
        second.destroyForcibly();
        assertTrue(quit);
        assertEquals(0, second.exitValue());
    }
}
