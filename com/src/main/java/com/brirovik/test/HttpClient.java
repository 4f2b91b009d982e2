/*
 * Issues synchronous HTTP GET requests through one shared OkHttpClient with 5-second connect, read
 * and write timeouts. OkHttpGet parses and validates the URL, runs the call on the calling thread
 * and turns every failure into null. It prints a line tagged with the caller's request type.
 */
package com.brirovik.test;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    /**
     * OkHttpClient 线程安全，共用一个实例（连接池、线程池共享）。
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * 同步 GET 请求，返回响应体字符串；任何失败（地址无法解析、连接/读取超时、非 2xx）返回 null。
     * request_type 由调用方标记请求类别（0 周期数据/参数，1 生产数据），只用于日志。
     * 查询串中未编码的空格等字符由 HttpUrl.parse 自动转义。
     */
    public static String OkHttpGet(String url, int request_type) {
        // A null URL returns null before anything is logged.
        if (url == null) {
            return null;
        }
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL, for
        // example a string with no scheme; the trimmed text is what gets parsed.
        HttpUrl httpUrl = HttpUrl.parse(url.trim());
        if (httpUrl == null) {
            System.out.println("OkHttpGet[" + request_type + "] invalid url:" + url);
            return null;
        }
        Request request = new Request.Builder().url(httpUrl).get().build();
        // try-with-resources closes the response, which releases its connection back to the shared
        // pool on every path, including the early non-2xx return.
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The status is checked before the body is read, so an error page's body is never
            // consumed as a result.
            if (!response.isSuccessful()) {
                System.out.println("OkHttpGet[" + request_type + "] http " + response.code() + ":" + httpUrl);
                return null;
            }
            // body.string() reads the whole body into memory; an exception while reading falls
            // into the catch below and yields null.
            return body == null ? null : body.string();
        } catch (Exception e) {
            System.out.println("OkHttpGet[" + request_type + "] failed:" + e);
            return null;
        }
    }
}
