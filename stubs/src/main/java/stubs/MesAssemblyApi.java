package stubs;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the MES server's HTTP calls of the assembly station client (lorvetro): quality results (OK, NG,
 * re-sent ones), the station's bound materials and their binding, and the 开班点检 page. Answers come
 * from the data file (materials, check items) and from what the clients sent. Registered by MesServer.
 */
public class MesAssemblyApi {

    public static void register(HttpServer http, MesData data) {
        http.createContext("/js/a/mes/mesProductRecord/createQuality", ex -> quality(ex, data, "createQuality"));
        http.createContext("/js/a/mes/mesProductRecord/sendQuality", ex -> quality(ex, data, "sendQuality"));
        http.createContext("/js/a/mes/mesProductRecord/updateQualityByTiming", ex -> {
            JSONObject q = body(ex);
            boolean ok = data.recordResult(q.getString("lineSn"), q.getString("oprno"), q.getString("sn"), q.getString("user"),
                    "updateQualityByTiming", q.getString("result"));
            // a re-sent result the station already holds counts as done
            ok = ok || q.getString("result").equals(data.pieces.get(q.getString("sn")).get(q.getString("oprno")));
            MesServer.reply(ex, JSONObject.of("result", ok).toJSONString());
        });
        http.createContext("/js/a/mes/mesBindMaterial/list", ex -> {
            Map<String, String> q = MesServer.query(ex);
            JSONArray list = new JSONArray();
            synchronized (data) {
                for (JSONObject m : data.materials.getOrDefault(q.get("lineSn") + "/" + q.get("oprno"), List.of())) {
                    JSONObject row = new JSONObject();
                    for (String k : new String[]{"materialTitle", "batchSn", "lastTimes", "craft", "materialId", "type"}) {
                        row.put(k, m.get(k));
                    }
                    list.add(row);
                }
            }
            JSONObject ret = JSONObject.of("result", "true");
            ret.put("data", list);
            MesServer.reply(ex, ret.toJSONString());
        });
        http.createContext("/js/a/mes/mesBindMaterial/save", ex -> {
            JSONObject q = body(ex);
            String user = data.sessions.get(String.valueOf(MesServer.query(ex).get("__sid")));
            if (user == null) {
                MesServer.reply(ex, answer(false, "未登录或登录已超时"));
            } else if (data.bindBatch(q.getString("lineSn"), q.getString("oprno"), q.getString("materialId"), q.getString("batchSn"))) {
                MesServer.reply(ex, answer(true, "批次" + q.getString("batchSn") + "绑定成功"));
            } else {
                MesServer.reply(ex, answer(false, "工位" + q.getString("oprno") + "无物料" + q.getString("materialId")));
            }
        });
        http.createContext("/js/a/mes/mesSpotCheck/work", ex -> {
            Map<String, String> q = MesServer.query(ex);
            StringBuilder sb = new StringBuilder("<html><head><meta charset='UTF-8'></head><body><h3>" + q.get("oprno") + " 开班点检 "
                    + LocalDate.now() + " " + data.sessions.getOrDefault(String.valueOf(q.get("__sid")), "") + "</h3><table border='1'><tr><th>序号</th><th>点检项目</th><th>结果</th></tr>");
            List<String> items = data.spotChecks.getOrDefault(q.get("lineSn") + "/" + q.get("oprno"), List.of());
            for (int i = 0; i < items.size(); i++) {
                sb.append("<tr><td>").append(i + 1).append("</td><td>").append(items.get(i)).append("</td><td><input type='checkbox'></td></tr>");
            }
            MesServer.reply(ex, sb.append("</table></body></html>").toString());
        });
    }

    /** OK (createQuality) and NG (sendQuality): one result per code and station */
    private static void quality(HttpExchange ex, MesData data, String type) throws IOException {
        JSONObject q = body(ex);
        String sn = q.getString("sn");
        String oprno = q.getString("oprno");
        if (data.sessions.get(String.valueOf(MesServer.query(ex).get("__sid"))) == null) {
            MesServer.reply(ex, answer(false, "未登录或登录已超时"));
        } else if (data.recordResult(q.getString("lineSn"), oprno, sn, q.getString("user"), type, q.getString("result"))) {
            MesServer.reply(ex, answer(true, "工件" + sn + "结果" + q.getString("result") + "已提交"));
        } else {
            MesServer.reply(ex, answer(false, "工件" + sn + "在" + oprno + "已有结果" + data.pieces.get(sn).get(oprno)));
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        return JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String answer(boolean ok, String message) {
        return JSONObject.of("result", String.valueOf(ok), "message", message).toJSONString();
    }
}
