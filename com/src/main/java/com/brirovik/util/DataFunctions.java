/*
 * Static helpers used elsewhere in the program: a timestamp formatter, UTF-8 text file read/write,
 * Windows shortcut creation through mslinks, and byte-to-char conversion that drops NUL bytes.
 * Each helper catches its own I/O failures and reports them through its return value: "", false or
 * an empty array.
 */
package com.brirovik.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import mslinks.ShellLink;

public class DataFunctions {

    /**
     * DateTimeFormatter 是不可变、线程安全的，两个定时器线程可以同时调用 getCurrentTime。
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss；调用方按前 10 位截取日期。
     */
    public static String getCurrentTime() {
        // Reads the system clock in the default time zone each call, e.g. "2024-01-05 08:03:09"
        // style with zero-padded fields.
        return LocalDateTime.now().format(TIME_FORMAT);
    }

    /**
     * 读取文本文件（UTF-8），去掉末尾的换行。
     * 文件不存在或读取失败时返回 ""，调用方据此跳过配置加载。
     */
    public static String readTxtFile(String path) {
        // Anything that is not a regular file, including a directory or a missing path, returns ""
        // without throwing.
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return "";
            }
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // 去掉末尾的 \n 或 \r\n
            while (content.endsWith("\n") || content.endsWith("\r")) {
                // Strips one character per pass, so every trailing CR and LF goes, not just one
                // line ending: "a\r\n\r\n" becomes "a".
                content = content.substring(0, content.length() - 1);
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 以 UTF-8 覆盖写入文本文件，父目录不存在时先创建。
     * 成功返回 true，失败返回 false。
     */
    public static boolean writeTxtFile(String content, String path) {
        try {
            File file = new File(path);
            // Resolving to the absolute file gives a parent even for a bare name such as
            // "cfg.txt". If mkdirs fails, the failure surfaces as an IOException from the write
            // below.
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A null content writes an empty file; Files.write with no options creates the file or
            // truncates an existing one.
            Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 在目录 dir 下创建指向 target 的 Windows 快捷方式，文件名为 name + ".lnk"
     * （name 已以 .lnk 结尾时不再追加）。dir 须以路径分隔符结尾，与调用方写法一致。
     * 目录不存在（例如在 Linux 上）或出现任何错误时返回 false。
     */
    public static boolean createLnk(String dir, String name, String target) {
        try {
            if (dir == null || name == null || target == null) {
                return false;
            }
            File folder = new File(dir);
            if (!folder.isDirectory()) {
                return false;
            }
            // The suffix test ignores case, so "Tool.LNK" is used as is while "Tool" becomes
            // "Tool.lnk".
            String linkName = name.toLowerCase().endsWith(".lnk") ? name : name + ".lnk";
            String linkPath = new File(folder, linkName).getPath();
            ShellLink.createLink(target, linkPath);
            // Success is judged by the link file existing afterwards rather than by the library
            // call returning.
            return new File(linkPath).isFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 字节逐个转为字符（按 0-255 取值），丢弃 NUL(0) 填充字节。
     * 传入 null 时返回空数组。
     */
    public static char[] byteToChar(byte[] bytes) {
        if (bytes == null) {
            return new char[0];
        }
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            if (b != 0) {
                // Masking with 0xFF maps each signed byte to 0-255 before the cast, so bytes {65,
                // 0, -23} become the chars 65 and 233.
                sb.append((char) (b & 0xFF));
            }
        }
        char[] chars = new char[sb.length()];
        sb.getChars(0, sb.length(), chars, 0);
        return chars;
    }
}
