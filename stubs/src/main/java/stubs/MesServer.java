package stubs;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the MES server (sign-in service and the server that commands the stations), for this
 * machine only: HTTP on 8980 (log-in, station rights, work-record page). Its answers come from the data
 * file (users, rights, pieces) and from what the clients sent.
 * Start: java -cp ... stubs.MesServer [httpPort [dataFile]]
 * (and [tcpPort]: main also starts MesTcpServer, the stations' TCP protocol, on 3000)
 */
public class MesServer {
    public final MesData data;
    public final HttpServer http;

    public MesServer(MesData data, int httpPort) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/js/a/login", ex -> {
            Map<String, String> q = query(ex);
            String user = data.login(base64(q.get("username")), base64(q.get("password")), null);
            reply(ex, loginAnswer(user));
        });
        http.createContext("/js/a/mes/mesLogin/login", ex -> reply(ex, loginAnswer(data.login(null, null, query(ex).get("username")))));
        http.createContext("/js/a/mes/mesLineProcess/userAuth", ex -> {
            Map<String, String> q = query(ex);
            String user = data.sessions.get(String.valueOf(q.get("__sid")));
            JSONObject ret = new JSONObject();
            if (user == null) {
                ret.put("result", "false");
                ret.put("message", "未登录或登录已超时");
            } else {
                ret.put("result", "true");
                ret.put("data", JSONObject.of("auth", String.valueOf(data.auth(user, q.get("lineSn"), q.get("oprno")))));
            }
            reply(ex, ret.toJSONString());
        });
        http.createContext("/js/a/mes/mesProductRecord/work", ex -> reply(ex, recordPage(query(ex).get("oprno"))));
        MesAssemblyApi.register(http, data);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private String loginAnswer(String user) {
        JSONObject ret = new JSONObject();
        if (user == null) {
            ret.put("result", "false");
            ret.put("message", "账号或密码错误");
        } else {
            ret.put("result", "true");
            ret.put("sessionid", data.newSession(user));
            ret.put("user", JSONObject.of("id", user));
        }
        return ret.toJSONString();
    }

    /** HTML page of one station's records */
    public String recordPage(String oprno) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset='UTF-8'></head><body><h3>" + oprno
                + " 工作记录</h3><table border='1'><tr><th>时间</th><th>工件码</th><th>用户</th><th>报文</th><th>结果</th></tr>");
        synchronized (data) {
            for (String[] r : data.records) {
                if (r[1].equals(oprno)) {
                    sb.append("<tr><td>").append(r[0]).append("</td><td>").append(r[2]).append("</td><td>").append(r[3])
                            .append("</td><td>").append(r[4]).append("</td><td>").append(r[5]).append("</td></tr>");
                }
            }
        }
        return sb.append("</table></body></html>").toString();
    }

    /** query parameters; '+' stays '+' (the clients send base64 unencoded) */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                map.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String base64(String s) {
        try {
            return s == null ? null : new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8980;
        MesServer server = new MesServer(MesData.load(args.length > 1 ? args[1] : null), httpPort);
        server.start();
        int tcpPort = args.length > 2 ? Integer.parseInt(args[2]) : 3000;
        new MesTcpServer(server.data, tcpPort).start();
        System.out.println("MES stand-in: http://127.0.0.1:" + httpPort + ", tcp 127.0.0.1:" + tcpPort);
    }
}
