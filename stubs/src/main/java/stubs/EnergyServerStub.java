package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 代替：能源服务器（HTTP，地址形如 http://host:88/energy）。
 * GET /energy/sys/cubeStructure/ionicGetParameter?part_id= 按 energy_stations.json 返回该工位的参数；
 * GET /energy/sys/energyData/ionicSaveEnergyData?... 与 .../ionicSaveWorkEnergyData?... 把上传的参数
 * 追加到上传文件（每行一个 JSON）并打印。只在 127.0.0.1 上监听。
 */
public class EnergyServerStub {

    /** 工位号 → 参数（monitor_interval、auto_monitor、各 *_pos） */
    public final JSONObject stations;
    /** 收到的上传，按顺序；每条含 path 与全部查询参数 */
    public final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    private final Path uploadFile;
    private final HttpServer server;

    public EnergyServerStub(int port, String uploadFile) throws IOException {
        try (InputStream in = EnergyServerStub.class.getResourceAsStream("/energy_stations.json")) {
            stations = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        this.uploadFile = Paths.get(uploadFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/energy/sys/", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject query = new JSONObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        JSONObject reply = new JSONObject();
        if (path.endsWith("/sys/cubeStructure/ionicGetParameter")) {
            JSONObject station = stations.getJSONObject(query.getString("part_id"));
            if (station == null) {
                status = 404;
                reply.put("success", false);
            } else {
                reply.put("success", true);
                reply.putAll(station);
            }
        } else if (path.endsWith("/ionicSaveEnergyData") || path.endsWith("/ionicSaveWorkEnergyData")) {
            JSONObject upload = new JSONObject();
            upload.put("path", path.substring(path.lastIndexOf('/') + 1));
            upload.putAll(query);
            uploads.add(upload);
            String line = upload.toJSONString();
            Files.write(uploadFile, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("upload " + line);
            reply.put("success", true);
        } else {
            status = 404;
            reply.put("success", false);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String file = args.length > 1 ? args[1] : "stubs/target/energy_uploads.txt";
        EnergyServerStub stub = new EnergyServerStub(port, file);
        stub.start();
        System.out.println("energy server stand-in on http://127.0.0.1:" + port + "/energy, stations "
                + stub.stations.keySet() + ", uploads to " + file);
    }
}
