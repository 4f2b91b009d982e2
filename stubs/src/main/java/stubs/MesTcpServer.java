package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in of the MES server's fixed-length TCP protocol (the server that commands the CNC stations), for
 * this machine only: on mes.tcp_port (3000), started with MesServer. Requests start with aaaabbbbbABW:
 * type(4) GW+station(6) [SN+code(36) US+user(20) [JG+result(2) P1..P5+value(10), MQDW only]] DA+date ZT+time.
 * Each is answered with a reply of the same type: bbbbfffffARW type GW+station GY+craft(6) SN+code lx(2)
 * result(2) DA+date ZT+time (96 chars; SYNR, AXTW, ACLW: bbbbfffffARW type GW+station DA+date ZT+time, 46).
 * AQDW is answered from the piece's history in MesData, MKSW/MBDW/MQDW are recorded there.
 */
public class MesTcpServer {
    public static final String REQUEST = "aaaabbbbbABW";
    public static final String REPLY = "bbbbfffffARW";
    private final MesData data;
    private final ServerSocket server;

    public MesTcpServer(MesData data, int port) throws IOException {
        this.data = data;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "mes-tcp-" + s.getPort()).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mes-tcp");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        System.out.println("MES tcp: station connected " + s.getRemoteSocketAddress());
        StringBuilder buf = new StringBuilder();
        byte[] b = new byte[1024];
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int n;
            while ((n = in.read(b)) > 0) {
                buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
                String req;
                while ((req = next(buf)) != null) {
                    String ans = answer(req);
                    System.out.println("MES tcp: " + req + " -> " + ans);
                    if (ans != null) {
                        out.write(ans.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("MES tcp: " + e);
        }
        System.out.println("MES tcp: station disconnected " + s.getRemoteSocketAddress());
    }

    /** the next whole request in buf (removed from it), or null; bytes before a marker are dropped */
    private static String next(StringBuilder buf) {
        while (true) {
            int i = buf.indexOf(REQUEST);
            if (i < 0) {
                buf.delete(0, Math.max(0, buf.length() - REQUEST.length() + 1));
                return null;
            }
            buf.delete(0, i);
            if (buf.length() < 16) {
                return null;
            }
            String type = buf.substring(12, 16);
            int len = type.equals("SYNR") || type.equals("AXTW") || type.equals("ACLW") ? 46 : type.equals("MQDW") ? 170 : 106;
            int nextMarker = buf.indexOf(REQUEST, 1);
            if (nextMarker > 0 && nextMarker < len) {
                buf.delete(0, nextMarker);
                continue;
            }
            if (buf.length() < len) {
                return null;
            }
            String req = buf.substring(0, len);
            buf.delete(0, len);
            return req;
        }
    }

    /** the reply to one request, null for a type this server does not take */
    String answer(String req) {
        String type = req.substring(12, 16);
        String op = req.substring(18, 24).trim();
        LocalDateTime now = LocalDateTime.now();
        String end = "DA" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "ZT" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if (type.equals("SYNR") || type.equals("AXTW") || type.equals("ACLW")) {
            return REPLY + type + "GW" + pad(op, 6) + end;
        }
        String sn = req.substring(26, 62).trim();
        String user = req.substring(64, 84).trim();
        String[] ret;
        switch (type) {
            case "AQDW":
                ret = data.check(op, sn);
                break;
            case "MKSW":
            case "MBDW":
                data.record(op, sn, user, type, "OK");
                ret = new String[]{"", "OK"};
                break;
            case "MQDW":
                data.result(op, sn, user, req.substring(86, 88));
                ret = new String[]{"", "OK"};
                break;
            default:
                return null;
        }
        return REPLY + type + "GW" + pad(op, 6) + "GY" + pad("", 6) + "SN" + pad(sn, 36) + pad(ret[0], 2) + pad(ret[1], 2) + end;
    }

    private static String pad(String s, int n) {
        return String.format("%-" + n + "s", s);
    }
}
