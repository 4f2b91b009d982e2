/*
 * Starts S7PlcStub on port 102, seeds data-block bytes, runs S7connectorTest and checks both what
 * it prints and what it writes back into the stub's memory.
 */
package com.brirovik.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.S7PlcStub;

/** S7connectorTest 对 PLC 替身（127.0.0.1:102）的读写 */
public class S7ConsoleProgramTest {

    private static S7PlcStub plc;

    @BeforeClass
    public static void startPlc() {
        System.setProperty("plc.ip", "127.0.0.1");
        plc = new S7PlcStub(102);
        plc.start();
    }

    @AfterClass
    public static void stopPlc() {
        plc.stop();
    }

    /**
     * Swaps System.out for a UTF-8 buffer, needed for the Chinese labels, and restores it in
     * finally even if the run throws.
     */
    private static String printed(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void welderReadDecodesIntAndRealKeepingTheSign() {
        // Big-endian bytes: FF FE is the 16-bit int -2, bytes 48 and 49 give 0x012C = 300, and
        // ByteBuffer writes -5.25f and -300 in the same byte order.
        plc.write(1010, 0, new byte[] {(byte) 0xFF, (byte) 0xFE});
        plc.write(1010, 2, ByteBuffer.allocate(4).putFloat(-5.25f).array());
        plc.write(1010, 22, ByteBuffer.allocate(4).putInt(-300).array());
        plc.write(1010, 48, new byte[] {0x01, 0x2C});
        String out = printed(() -> S7connectorTest.main(new String[0]));
        // Each value must end its line, so -2 cannot match a longer number such as -25.
        String nl = System.lineSeparator();
        assertTrue(out, out.contains("焊机1_电压1:-2" + nl) && out.contains("焊机1_电压2:-5.25" + nl)
                && out.contains("焊机2_电压1:-300" + nl) && out.contains("焊机2_JOB号:300" + nl));
    }

    @Test
    public void stringWrittenToDb150IsReadBack() {
        S7connectorTest program = new S7connectorTest();
        String out = printed(() -> {
            program.testWritePlcStrData();
            program.testReadPlcStrData();
        });
        // S7 STRING layout: maximum length 8, actual length 2, then the characters 5 and 9,
        // followed by a zero byte.
        assertArrayEquals(new byte[] {8, 2, '5', '9', 0}, plc.read(150, 20, 5));
        assertTrue(out, out.contains("getStringData:59" + System.lineSeparator()));
    }
}
