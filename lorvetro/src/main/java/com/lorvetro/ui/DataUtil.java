/*
 * Wraps the MES HTTP calls the main window makes: each builds a URL from the configured server
 * address and station, sends it through HttpUtils and turns the reply into a JSONObject. Every
 * path ends in parse, so callers always get an object and test its result key, with a missing key
 * meaning no usable reply.
 */
package com.lorvetro.ui;

import com.alibaba.fastjson2.JSONObject;
import com.brirovik.util.DateLocalUtils;
import com.brirovik.util.HttpUtils;
import com.lorvetro.util.JdbcUtils;

/**
 * MES接口（HTTP），应答为 {result, message, data}；无应答时返回空JSONObject
 */
public class DataUtil {

    private static String baseUrl() {
        // Read on each call, so it follows mes_server_ip as set from the configuration.
        return "http://" + MesClient.mes_server_ip + ":8980/js/a/mes/";
    }

    /**
     * 质量结果报文，未提交成功时保存在submit_record，由startUpdateQualityTimer补传
     */
    private static JSONObject qualityRecord(String sn, String user, String result) {
        JSONObject record = new JSONObject();
        record.put("oprno", MesClient.mes_gw);
        record.put("lineSn", MesClient.mes_line_sn);
        record.put("sn", sn);
        record.put("user", user);
        record.put("result", result);
        // Timestamped when built, so a saved record keeps the time of the first attempt when it is
        // resent.
        record.put("recordTime", DateLocalUtils.getCurrentTime());
        return record;
    }

    /**
     * 提交OK结果
     */
    public static JSONObject createQuality(String sn, String user, String result) {
        String bw = qualityRecord(sn, user, result).toJSONString();
        JSONObject retObj = post("mesProductRecord/createQuality", bw);
        // Only a missing result, from no reply or an unreadable one, is saved for resending; an
        // explicit false is not, and sendQuality saves nothing.
        if (retObj.get("result") == null) {
            JdbcUtils.insertSubmitRecord(MesClient.mes_gw, sn, bw);
        }
        return retObj;
    }

    /**
     * 提交NG结果
     */
    public static JSONObject sendQuality(String sn, String result, String user) {
        return post("mesProductRecord/sendQuality", qualityRecord(sn, user, result).toJSONString());
    }

    /**
     * 工位绑定的物料
     */
    public static JSONObject getBindMaterail() {
        return parse(HttpUtils.sendRequest(baseUrl() + "mesBindMaterial/list?__ajax=json&oprno=" + MesClient.mes_gw
                + "&lineSn=" + MesClient.mes_line_sn));
    }

    /**
     * 绑定物料批次
     */
    public static JSONObject saveBindMaterail(String batchSn, String craft, String materialId, String type) {
        JSONObject obj = new JSONObject();
        obj.put("oprno", MesClient.mes_gw);
        obj.put("lineSn", MesClient.mes_line_sn);
        obj.put("batchSn", batchSn);
        obj.put("craft", craft);
        obj.put("materialId", materialId);
        obj.put("type", type);
        return post("mesBindMaterial/save", obj.toJSONString());
    }

    private static JSONObject post(String path, String json) {
        return parse(HttpUtils.sendPostRequestJson(baseUrl() + path + "?__ajax=json&__sid=" + MesClient.sessionid, json));
    }

    private static JSONObject parse(String s) {
        try {
            // NO_ANSWER and a null parse both become an empty object.
            JSONObject obj = HttpUtils.NO_ANSWER.equals(s) ? null : JSONObject.parseObject(s);
            return obj == null ? new JSONObject() : obj;
        } catch (Exception e) {
            MesClient.log.info("应答格式错误：" + s);
            return new JSONObject();
        }
    }
}
