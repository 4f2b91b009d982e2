/*
 * Sends GET requests, or POST requests with a JSON body, through HttpURLConnection. Both public
 * methods share send, which opens the connection, applies the current timeout fields and writes
 * the optional body. It returns the UTF-8 response text or NO_ANSWER for any non-2xx status or
 * exception, and always disconnects in finally.
 */
package com.brirovik.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /**
     * 无应答（网络异常、服务未启动、非2xx状态）时返回的字符串，调用方据此判断
     */
    public static final String NO_ANSWER = "false";
    /**
     * Public and mutable; send reads both timeouts at each call, so a change takes effect on the
     * next request.
     */
    public static int CONNECT_TIMEOUT = 3000;
    public static int READ_TIMEOUT = 5000;

    /**
     * GET请求，返回应答内容
     */
    public static String sendRequest(String url) {
        // A null body tells send not to set the JSON content type or write output.
        return send(url, "GET", null);
    }

    /**
     * POST请求，提交JSON内容，返回应答内容
     */
    public static String sendPostRequestJson(String url, String json) {
        return send(url, "POST", json);
    }

    /**
     * The status check comes before reading the body, so callers get either the full body text or
     * NO_ANSWER and never an error body.
     */
    private static String send(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division groups statuses by hundreds: 201 gives 2 and passes, 404 gives 4
            // and returns NO_ANSWER.
            if (conn.getResponseCode() / 100 != 2) {
                return NO_ANSWER;
            }
            // Reads the whole stream into memory and decodes it as UTF-8 regardless of any charset
            // the server declares.
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                is.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A malformed URL, refused connection or timeout all land here and produce the same
            // NO_ANSWER.
            System.out.println("http请求失败：" + url + " " + e.getMessage());
            return NO_ANSWER;
        } finally {
            if (conn != null) {
                // The finally runs on every return, including the NO_ANSWER ones.
                conn.disconnect();
            }
        }
    }
}
