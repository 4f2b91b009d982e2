package stubs;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in data of the MES server: users with their passwords, badges and station rights, the line's
 * station order and the pieces with their result per station. Loaded from a JSON file (mes-data.json
 * by default), changed by what the clients send, kept in memory.
 */
public class MesData {
    public final JSONObject users = new JSONObject();
    public final Map<String, List<String>> lines = new LinkedHashMap<>();
    /** sn -> station -> result */
    public final Map<String, Map<String, String>> pieces = new ConcurrentHashMap<>();
    /** sessionid -> user id */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** every record a client sent: time, station, sn, user, type, result */
    public final List<String[]> records = new ArrayList<>();

    public static MesData load(String file) throws IOException {
        JSONObject json;
        if (file == null) {
            try (InputStream in = MesData.class.getResourceAsStream("/mes-data.json")) {
                json = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } else {
            json = JSON.parseObject(Files.readString(Path.of(file)));
        }
        MesData data = new MesData();
        for (Object u : json.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            data.users.put(user.getString("id"), user);
        }
        json.getJSONObject("lines").forEach((line, ops) -> data.lines.put(line, ((com.alibaba.fastjson2.JSONArray) ops).toJavaList(String.class)));
        json.getJSONObject("pieces").forEach((sn, res) -> {
            Map<String, String> m = new ConcurrentHashMap<>();
            ((JSONObject) res).forEach((op, r) -> m.put(op, r.toString()));
            data.pieces.put(sn, m);
        });
        data.loadAssembly(json);
        return data;
    }

    /** user id of a password or badge login, null when refused */
    public String login(String id, String password, String badge) {
        for (Object o : users.values()) {
            JSONObject user = (JSONObject) o;
            boolean ok = badge != null ? badge.equals(user.getString("badge"))
                    : user.getString("id").equals(id) && user.getString("password").equals(password);
            if (ok) {
                return user.getString("id");
            }
        }
        return null;
    }

    public String newSession(String userId) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, userId);
        return sid;
    }

    /** right of a user on a station of a line: 0 none, 1 operator, 2 manager */
    public int auth(String userId, String line, String oprno) {
        JSONObject user = users.getJSONObject(userId);
        Integer auth = user == null ? null : user.getJSONObject("auth").getInteger(line + "/" + oprno);
        return auth == null ? 0 : auth;
    }

    public synchronized void record(String oprno, String sn, String user, String type, String result) {
        records.add(new String[]{LocalDateTime.now().withNano(0).toString().replace('T', ' '), oprno, sn, user, type, result});
        System.out.println("MES record: " + String.join(" | ", records.get(records.size() - 1)));
    }

    /** AQDW answer {lx, result} for a piece at a station: NE unknown, its result when done here,
     * QD/QN when the line's previous station is not done/NG (lx: that station without its last 0), else UD */
    public String[] check(String oprno, String sn) {
        Map<String, String> piece = pieces.get(sn);
        if (piece == null) {
            return new String[]{"", "NE"};
        }
        if (piece.containsKey(oprno)) {
            return new String[]{"", piece.get(oprno)};
        }
        for (List<String> ops : lines.values()) {
            int i = ops.indexOf(oprno);
            if (i > 0) {
                String prev = ops.get(i - 1);
                String digits = prev.replaceAll("\\D", "");
                String lx = digits.substring(0, Math.max(0, digits.length() - 1));
                if (!piece.containsKey(prev)) {
                    return new String[]{lx, "QD"};
                }
                if (!piece.get(prev).equals("OK")) {
                    return new String[]{lx, "QN"};
                }
            }
        }
        return new String[]{"", "UD"};
    }

    /** MQDW: the result code (OK/OC pass, NG/NO/NC fail) recorded, the piece done at the station */
    public void result(String oprno, String sn, String user, String code) {
        pieces.computeIfAbsent(sn, k -> new ConcurrentHashMap<>()).put(oprno, code.equals("OK") || code.equals("OC") ? "OK" : "NG");
        record(oprno, sn, user, "MQDW", code);
    }

    /** "line/oprno" -> the station's materials: materialId, materialTitle, craft, type, batchSn, lastTimes, batchTimes (uses of a new batch) */
    public final Map<String, List<JSONObject>> materials = new ConcurrentHashMap<>();
    /** "line/oprno" -> the items of the station's 开班点检 */
    public final Map<String, List<String>> spotChecks = new ConcurrentHashMap<>();

    private void loadAssembly(JSONObject json) {
        JSONObject m = json.getJSONObject("materials");
        if (m != null) {
            m.forEach((station, list) -> materials.put(station, new ArrayList<>(((com.alibaba.fastjson2.JSONArray) list).toJavaList(JSONObject.class))));
        }
        JSONObject c = json.getJSONObject("spotChecks");
        if (c != null) {
            c.forEach((station, list) -> spotChecks.put(station, ((com.alibaba.fastjson2.JSONArray) list).toJavaList(String.class)));
        }
    }

    /**
     * Result of a code at a station (assembly client): false when the code already has a result there;
     * otherwise kept, logged, and every bound material of the station counted down by one.
     */
    public synchronized boolean recordResult(String line, String oprno, String sn, String user, String type, String result) {
        Map<String, String> piece = pieces.computeIfAbsent(sn, k -> new ConcurrentHashMap<>());
        if (piece.containsKey(oprno)) {
            return false;
        }
        piece.put(oprno, result);
        record(oprno, sn, user, type, result);
        for (JSONObject mat : materials.getOrDefault(line + "/" + oprno, List.of())) {
            if (mat.getIntValue("lastTimes") > 0) {
                mat.put("lastTimes", mat.getIntValue("lastTimes") - 1);
            }
        }
        return true;
    }

    /** binds a batch to a material of the station; false when the station has no such material */
    public synchronized boolean bindBatch(String line, String oprno, String materialId, String batchSn) {
        for (JSONObject mat : materials.getOrDefault(line + "/" + oprno, List.of())) {
            if (mat.getString("materialId").equals(materialId)) {
                mat.put("batchSn", batchSn);
                mat.put("lastTimes", mat.getIntValue("batchTimes"));
                System.out.println("MES bind: " + line + "/" + oprno + " " + materialId + " <- " + batchSn);
                return true;
            }
        }
        return false;
    }
}
