/*
 * Reads one properties file from the classpath once and serves its values for the rest of the run.
 * loadProperties tries the CONFIG_PATHS entries in order, reads the first one found as UTF-8, and
 * caches it. getProperty wraps loadProperties and turns a load failure into an unchecked
 * exception.
 */
package com.lorvetro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置工具类
 */
public class ConfigUtil {
    private static final Logger log = LoggerFactory.getLogger(ConfigUtil.class);
    private static final String ENCODING = "UTF-8";
    /** 配置文件查找路径，靠前者优先 */
    private static final String[] CONFIG_PATHS = {
            "resources/config/config.properties",
            "config/config.properties"
    };

    /**
     * Set by the first load that succeeds and returned unchanged by every later call. It is never
     * cleared here.
     */
    private static Properties properties;

    /**
     * 加载配置文件（UTF-8 读取），按 CONFIG_PATHS 顺序使用第一个找到的路径。
     */
    public static synchronized Properties loadProperties() throws IOException {
        // Because the method is synchronized, two threads making the first call do not both read
        // the file.
        if (properties != null) {
            return properties;
        }

        ClassLoader classLoader = ConfigUtil.class.getClassLoader();
        InputStream inputStream = null;
        String loadedFrom = null;
        for (String path : CONFIG_PATHS) {
            inputStream = classLoader.getResourceAsStream(path);
            if (inputStream != null) {
                loadedFrom = path;
                break;
            }
        }
        // When no path resolves, properties stays null, so the next call searches all paths again.
        if (inputStream == null) {
            throw new IOException("未找到配置文件，已尝试: " + String.join(", ", CONFIG_PATHS));
        }

        Properties loaded = new Properties();
        // Reading through a Reader makes non-ASCII values decode as UTF-8 rather than the
        // ISO-8859-1 that Properties.load(InputStream) assumes; the try also closes the underlying
        // stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING))) {
            loaded.load(reader);
        }
        properties = loaded;
        log.info("加载配置文件: {}, mes.server_ip={}", loadedFrom, properties.getProperty("mes.server_ip"));
        return properties;
    }

    /**
     * 获取配置项
     */
    public static String getProperty(String key) {
        try {
            // Returns null for a key that the file does not define.
            return loadProperties().getProperty(key);
        } catch (IOException e) {
            throw new RuntimeException("加载配置失败", e);
        }
    }
}
