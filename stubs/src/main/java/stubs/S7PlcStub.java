/*
 * Imitates an S7 PLC by holding data blocks in an S7PLCServer whose start(port) binds its socket
 * to the loopback address instead of all interfaces. The constructor reads addresses, types, start
 * values and optional per-second increments from s7plc_data.txt and writes them big-endian into
 * the data blocks. Unlike a real PLC, no program drives the values: main calls tick once a second,
 * which adds each increment and toggles a work bit every half period. When tick sets the bit, it
 * first writes a numbered battery code.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.github.xingshuangs.iot.protocol.s7.service.S7PLCServer;

/**
 * 代替：西门子 S7 PLC（s7connector 连接的 ISO-on-TCP 端口 102）。
 * 用 iot-communication 的 S7PLCServer，只在 127.0.0.1 上监听；DB 区及初值来自 s7plc_data.txt。
 * 带增量的值（电能总量、气体总量）每秒累加；工作位按半周期亮灭，亮起时写入新的电池码。
 */
public class S7PlcStub extends S7PLCServer {

    /** 数据文件中的一行：地址、类型、当前值、每秒增量 */
    private static class Item {
        int db, offset;
        String type;
        double value, step;
    }

    private final List<Item> items = new ArrayList<>();
    /** 工作位 DBn.byte.bit、电池码 DBn.offset(48 字节)、半周期秒数、电池码前缀 */
    private int[] workBit, batteryId;
    private int workHalfPeriod = 10, seconds, batteryCount;
    private String batteryPrefix = "BAT";

    public S7PlcStub(int port) {
        super(port);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                S7PlcStub.class.getResourceAsStream("/s7plc_data.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].isEmpty() || f[0].startsWith("#")) {
                    continue;
                }
                if (f[0].equals("WORK")) {
                    workBit = address(f[1]);
                    batteryId = address(f[2]);
                    workHalfPeriod = Integer.parseInt(f[3]);
                    batteryPrefix = f[4];
                    addDBArea(workBit[0], batteryId[0]);
                    continue;
                }
                Item item = new Item();
                int[] a = address(f[0]);
                item.db = a[0];
                item.offset = a[1];
                item.type = f[1];
                item.value = Double.parseDouble(f[2]);
                item.step = f.length > 3 ? Double.parseDouble(f[3]) : 0;
                items.add(item);
                addDBArea(item.db);
                put(item);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "DB1010.22" 或 "DB13000.8.0" → {db, 字节偏移[, 位]} */
    private static int[] address(String s) {
        String[] p = s.substring(2).split("\\.");
        int[] a = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            a[i] = Integer.parseInt(p[i]);
        }
        return a;
    }

    /** 与 TcpServerBasic.start 相同，但只绑定本机回环地址，每个连接一个线程 */
    @Override
    public void start(int port) {
        this.port = port;
        stop();
        setExecutorService(Executors.newCachedThreadPool());
        try {
            setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread thread = new Thread(this::waitForClients);
        thread.setDaemon(true);
        thread.start();
    }

    /** 按类型写入大端字节：INT 2 字节，DINT 4 字节，REAL 4 字节浮点 */
    private void put(Item item) {
        ByteBuffer buf;
        switch (item.type) {
            case "INT": buf = ByteBuffer.allocate(2).putShort((short) item.value); break;
            case "DINT": buf = ByteBuffer.allocate(4).putInt((int) item.value); break;
            default: buf = ByteBuffer.allocate(4).putFloat((float) item.value); break;
        }
        write(item.db, item.offset, buf.array());
    }

    public void write(int db, int offset, byte[] bytes) {
        System.arraycopy(bytes, 0, dataMap.get("DB" + db), offset, bytes.length);
    }

    public byte[] read(int db, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(dataMap.get("DB" + db), offset, bytes, 0, length);
        return bytes;
    }

    /** 设置数据文件中某地址的当前值，例如 setValue("DB15501.412", 100.0) */
    public void setValue(String address, double value) {
        int[] a = address(address);
        for (Item item : items) {
            if (item.db == a[0] && item.offset == a[1]) {
                item.value = value;
                put(item);
            }
        }
    }

    /** 工作位置位或复位；置位时写入电池码（48 字节，不足补 0） */
    public void setWork(boolean on, String battery) {
        if (on) {
            byte[] id = new byte[48];
            byte[] b = battery.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(b, 0, id, 0, Math.min(b.length, id.length));
            write(batteryId[0], batteryId[1], id);
        }
        byte[] area = dataMap.get("DB" + workBit[0]);
        int mask = 1 << workBit[2];
        area[workBit[1]] = (byte) (on ? area[workBit[1]] | mask : area[workBit[1]] & ~mask);
    }

    /** 每秒一次：累加总量；每个半周期翻转工作位 */
    public void tick() {
        for (Item item : items) {
            if (item.step != 0) {
                item.value += item.step;
                put(item);
            }
        }
        seconds++;
        if (workBit != null && seconds % workHalfPeriod == 0) {
            boolean on = (seconds / workHalfPeriod) % 2 == 1;
            String battery = batteryPrefix + String.format("%04d", on ? ++batteryCount : batteryCount);
            setWork(on, battery);
            System.out.println((on ? "work start " : "work end ") + battery);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 102;
        S7PlcStub plc = new S7PlcStub(port);
        plc.start();
        System.out.println("S7 PLC stand-in on 127.0.0.1:" + port + ", areas " + plc.getAvailableAreas());
        while (true) {
            Thread.sleep(1000);
            plc.tick();
        }
    }
}
