/*
 * Runs S7connectorEnergy against S7PlcStub and EnergyServerStub: setup writes its settings line,
 * starts main and waits for the event thread. Before each test its timers are cancelled, so
 * background ticks do not overlap the calls a test makes. Private no-argument static methods are
 * reached by reflection through call. The station object under key 5050 is shared with the server,
 * so tests that change it clone it first and put the old values back.
 */
package com.brirovik.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson2.JSONObject;
import com.brirovik.util.DataFunctions;

import stubs.EnergyServerStub;
import stubs.S7PlcStub;

/** S7connectorEnergy 对 PLC 替身与能源服务器替身：设置、参数、采样上传、电池工作记录 */
public class S7connectorEnergyTest {

    private static S7PlcStub plc;
    private static EnergyServerStub energy;
    /**
     * The same object the server answers with, so a put here changes what getParameter receives
     * next.
     */
    private static JSONObject station;
    private static String config;

    @BeforeClass
    public static void start() throws Exception {
        plc = new S7PlcStub(102);
        plc.start();
        energy = new EnergyServerStub(0, "energy_uploads.txt");
        energy.start();
        station = energy.stations.getJSONObject("5050");
        // auto_monitor 0 leaves stop_monitor_bt disabled, the state the parameter test restores
        // and checks at its end.
        station.put("auto_monitor", "0");
        station.put("monitor_interval", "3600");
        // Seven comma-separated fields; the settings test expects the file to come back identical
        // except for the station name.
        config = "5050,Cube5:5050,127.0.0.1,http://127.0.0.1:" + energy.getPort() + "/energy,false,0,3600";
        DataFunctions.writeTxtFile(config, S7connectorEnergy.settingPath);
        S7connectorEnergy.main(new String[0]);
        EventQueue.invokeAndWait(() -> { });
    }

    @Before
    public void stopTimers() {
        S7connectorEnergy.read_plc_timer.cancel();
        if (S7connectorEnergy.readProductionTimer != null) {
            S7connectorEnergy.readProductionTimer.cancel();
        }
    }

    @AfterClass
    public static void stop() {
        S7connectorEnergy.frame.dispose();
        energy.stop();
        plc.stop();
    }

    private static void call(String method) throws Exception {
        // getDeclaredMethod with no parameter types finds only no-argument methods; invoke(null)
        // needs them static, and setAccessible opens private ones.
        java.lang.reflect.Method m = S7connectorEnergy.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, then asserts once more, so a
        // condition met on the last wait still passes.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void settingsAreSavedAndLoadedBack() throws Exception {
        S7connectorEnergy.station_name_et.setText("Cube5:T1");
        call("saveSetting");
        assertEquals(config.replace("Cube5:5050", "Cube5:T1"), DataFunctions.readTxtFile(S7connectorEnergy.settingPath));
        S7connectorEnergy.station_name_et.setText("");
        call("initSetting");
        assertEquals("Cube5:T1", S7connectorEnergy.station_name_et.getText());
    }

    @Test
    public void getParameterAppliesIntervalAutoMonitorAndPositions() throws Exception {
        JSONObject saved = station.clone();
        station.put("monitor_interval", "120");
        station.put("auto_monitor", "1");
        // The position text splits into the int array 15501, 4, 420 and sets total_kwh_flag; an
        // empty iflowrate_pos leaves iflowrate_flag false.
        station.put("total_kwh_pos", "15501,4,420");
        station.put("iflowrate_pos", "");
        call("getParameter");
        assertEquals("120", S7connectorEnergy.monitor_interval_et.getText());
        assertTrue(S7connectorEnergy.stop_monitor_bt.isEnabled());
        assertArrayEquals(new int[] {15501, 4, 420}, S7connectorEnergy.total_kwh_pos);
        assertTrue(S7connectorEnergy.total_kwh_flag);
        assertFalse(S7connectorEnergy.iflowrate_flag);
        // 改过的工位号：参数按新工位取
        JSONObject other = station.clone();
        other.put("monitor_interval", "240");
        energy.stations.put("5051", other);
        S7connectorEnergy.station_id_et.setText("5051");
        call("getParameter");
        assertEquals("240", S7connectorEnergy.monitor_interval_et.getText());
        S7connectorEnergy.station_id_et.setText("5050");
        station.putAll(saved);
        call("getParameter");
        assertFalse(S7connectorEnergy.stop_monitor_bt.isEnabled());
    }

    @Test
    public void failedTickKeepsTheTimerRunning() throws Exception {
        JSONObject saved = station.clone();
        station.remove("monitor_interval");
        S7connectorEnergy.doTimer();
        Thread.sleep(1500);
        // Timer.schedule throws IllegalStateException once its timer is cancelled or its thread
        // has died from a task's exception, so getting past this call shows read_plc_timer
        // survived the failed tick.
        S7connectorEnergy.read_plc_timer.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0);
        S7connectorEnergy.read_plc_timer.cancel();
        station.putAll(saved);
    }

    @Test
    public void tickUploadsWithHourAndDayRollOver() {
        int n = energy.uploads.size();
        // An empty hour marker gives type 1 with zeros; hour 99 then forces an hour roll-over,
        // type 2: 102.5 - 100 = 2.5 kWh and 53 - 50 = 3 flow.
        S7connectorEnergy.current_hour = "";
        tick(100.0, 50);
        S7connectorEnergy.current_hour = "99";
        tick(102.5, 53);
        // Day 99 forces a day roll-over, type 3: hour 105 - 102.5 = 2.5 and 60 - 53 = 7, day 105 -
        // 100 = 5.0 and 60 - 50 = 10; the repeated tick is type 1 with the same figures.
        S7connectorEnergy.current_day = "99";
        tick(105.0, 60);
        tick(105.0, 60);
        StringBuilder got = new StringBuilder();
        for (JSONObject u : energy.uploads.subList(n, energy.uploads.size())) {
            got.append(u.getString("upload_type")).append(' ').append(u.getString("hour_kwh_consumption")).append(' ')
                    .append(u.getString("day_kwh_consumption")).append(' ').append(u.getString("hour_flow_consumption"))
                    .append(' ').append(u.getString("day_flow_consumption")).append('|');
        }
        assertEquals("1 0.0 0.0 0.0 0.0|2 2.5 0.0 3.0 0.0|3 2.5 5.0 7.0 10.0|1 2.5 5.0 7.0 10.0|", got.toString());
    }

    private static void tick(double totalKwh, int consumption) {
        plc.setValue("DB15501.412", totalKwh);
        plc.setValue("DB20030.6", consumption);
        S7connectorEnergy.testReadPlcIntData();
    }

    @Test
    public void batteryStartAndEndUploadTheDifference() throws Exception {
        List<JSONObject> uploads = energy.uploads;
        int n = uploads.size();
        plc.setValue("DB15501.412", 200.0);
        plc.setValue("DB20030.6", 70);
        call("readProductionTask");
        plc.setWork(true, "BAT-T-001");
        // Polled because the work start is picked up asynchronously; the start flow 70 is the
        // counter set above.
        waitFor(() -> S7connectorEnergy.start_work_flow == 70);
        plc.setValue("DB15501.412", 203.5);
        plc.setValue("DB20030.6", 75);
        plc.setWork(false, null);
        waitFor(() -> uploads.size() > n);
        JSONObject u = uploads.get(n);
        // Expected differences: 203.5 - 200.0 = 3.5 kWh in column_05 and 75 - 70 = 5.0 flow in
        // column_06.
        assertEquals("ionicSaveWorkEnergyData BAT-T-001 200.0 203.5 3.5 5.0", u.getString("path") + " "
                + u.getString("column_07") + " " + u.getString("column_08") + " " + u.getString("column_09") + " "
                + u.getString("column_05") + " " + u.getString("column_06"));
    }
}
