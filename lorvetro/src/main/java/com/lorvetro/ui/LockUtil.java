/*
 * Keeps one client per machine by holding an exclusive lock on a file in the temp directory for
 * the life of the process.
 */
package com.lorvetro.ui;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 单实例锁：本机已有客户端运行时不再启动
 */
public class LockUtil {
    private static final LockUtil instance = new LockUtil();
    public static String LOCK_FILE = System.getProperty("java.io.tmpdir") + File.separator + "mes_client.lock";
    /**
     * 锁在进程结束前一直持有
     */
    private FileLock lock;

    public static LockUtil getInstance() {
        return instance;
    }

    /**
     * true：已有实例在运行
     */
    public synchronized boolean isAppActive() {
        // Already holding the lock means this process is the running instance.
        if (lock != null && lock.isValid()) {
            return false;
        }
        try {
            FileChannel channel = new RandomAccessFile(LOCK_FILE, "rw").getChannel();
            lock = channel.tryLock();
            if (lock == null) {
                // Another process holds the lock, so the channel is closed; on success it stays
                // open, since closing it would release the lock.
                channel.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            // 同一进程内重复加锁或无法加锁，视为已在运行
            MesClient.log.info("加锁失败：" + e.getMessage());
            return true;
        }
    }
}
