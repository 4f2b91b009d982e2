/*
 * Runs the DataManageActivity window on a newly created SQLite file and checks its tables, trees,
 * entry tables and charts through static fields and the instance main publishes. Setup runs once,
 * so all four tests share one window, one connection and one database, and each test builds on the
 * state the previous one left. Edits run on the event thread through invokeAndWait, so listeners
 * have finished before the charts are read.
 */
package com.brirovik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.brirovik.chart.InductanceChart;
import com.brirovik.chart.InsulationChart;

// 按名称顺序执行：a_ 先检查新库上的空树，d_ 才写入测量数据
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataManageActivityTest {

    /**
     * Instance that main stores in DataManageActivity.dataManageActivity; the table models and
     * resetTableValue are reached through it, the rest through static fields.
     */
    static DataManageActivity w;

    @BeforeClass
    public static void openOnFreshDatabase() throws Exception {
        // mkdirs first so the db folder exists; deleting the file then makes startup create
        // tree_structure and measure_data from scratch, which the empty-tree checks rely on.
        new File("db").mkdirs();
        new File("db/mes_db.db").delete();
        DataManageActivity.main(new String[0]);
        // An empty task waits until everything queued on the event thread before it has run, such
        // as window setup posted by main, so the static field is set when read.
        EventQueue.invokeAndWait(() -> { });
        w = DataManageActivity.dataManageActivity;
    }

    // 实测值曲线（序列 1）第 row 个点
    static double measured(JFreeChart chart, int row) {
        return chart.getXYPlot().getDataset().getYValue(1, row);
    }

    static JFreeChart resistanceChart() {
        return ((ChartPanel) DataManageActivity.resistanceChart.getComponent(0)).getChart();
    }

    @Test
    public void a_opensWithTablesAndEmptyTrees() throws Exception {
        assertNotNull(w);
        ResultSet rs = DataManageActivity.conn.createStatement().executeQuery(
                "select count(*) from sqlite_master where name in ('tree_structure','measure_data')");
        assertEquals(2, rs.getInt(1));
        assertEquals(0, DataManageActivity.root.getChildCount());
        assertEquals(0, DataManageActivity.data_root.getChildCount());
        // 取消选中根节点时清空设备信息
        EventQueue.invokeAndWait(() -> DataManageActivity.tree.clearSelection());
    }

    @Test
    public void b_enteredValueRedrawsItsChartAtOnce() throws Exception {
        // An array, since the lambda cannot assign locals; each size is read right after its own
        // edit, inside the same event-thread task.
        Dimension[] sizes = new Dimension[3];
        EventQueue.invokeAndWait(() -> {
            // Column 2 holds the measured value and column 1 the standard; editing row 3 here must
            // move item 3 of series 1 to 7.
            w.resistanceTableModel.setValueAt("7", 3, 2);
            sizes[0] = DataManageActivity.resistanceChart.getSize();
            w.inductanceTableModel.setValueAt("8", 3, 2);
            sizes[1] = DataManageActivity.inductanceChart.getSize();
            w.insulationTableModel.setValueAt("9", 3, 2);
            sizes[2] = DataManageActivity.insulationChart.getSize();
        });
        assertEquals(7, measured(resistanceChart(), 3), 0);
        assertEquals(8, measured(InductanceChart.channelChart, 3), 0);
        assertEquals(9, measured(InsulationChart.channelChart, 3), 0);
        for (Dimension d : sizes) {
            // A positive height shows the redrawn chart was laid out within the same task, not on
            // a later repaint.
            assertTrue("new chart laid out: " + d, d.height > 0);
        }
    }

    @Test
    public void c_resetClearsMeasuredColumnAndKeepsStandard() throws Exception {
        // Model t is reset by resetTableValue(t + 1): 1 resistance, 2 inductance, 3 insulation.
        DefaultTableModel[] models = { w.resistanceTableModel, w.inductanceTableModel, w.insulationTableModel };
        EventQueue.invokeAndWait(() -> {
            for (int t = 0; t < 3; t++) {
                models[t].setValueAt("5", 0, 2);
                w.resetTableValue(t + 1);
            }
        });
        for (DefaultTableModel m : models) {
            for (int i = 0; i < m.getRowCount(); i++) {
                // Cleared cells hold an empty string, not null, and series 1 then plots them as 0.
                assertEquals("", m.getValueAt(i, 2));
            }
        }
        assertEquals("0.01", w.resistanceTableModel.getValueAt(0, 1));
        assertEquals(0, measured(resistanceChart(), 0), 0);
        assertEquals(0.01, resistanceChart().getXYPlot().getDataset().getYValue(0, 0), 1e-6);
        // the standard curve (series 0) draws what the table shows
        for (int i = 0; i < w.inductanceTableModel.getRowCount(); i++) {
            // Math.round turns each point into a long, so a row with 10 and 20 must read "10=20";
            // the table cells must be whole-number text for this to match.
            assertEquals(w.inductanceTableModel.getValueAt(i, 0) + "=" + w.inductanceTableModel.getValueAt(i, 1),
                    Math.round(InductanceChart.channelChart.getXYPlot().getDataset().getXValue(0, i)) + "="
                            + Math.round(InductanceChart.channelChart.getXYPlot().getDataset().getYValue(0, i)));
        }
    }

    @Test
    public void d_queryDataTreeListsNewestFirstForLocationAndType() throws Exception {
        PreparedStatement ps = DataManageActivity.conn.prepareStatement(
                "insert into measure_data(function_location,data_item,measure_time,data_type) values (?,?,?,?)");
        // Inserted out of time order; only the three A-B-C rows of type 1 should appear, sorted by
        // measure_time newest first, while the other type and the other location are left out.
        Object[][] rows = { { "A-B-C", "old", "2024-01-01 08:00:00", 1 }, { "A-B-C", "new", "2024-03-01 08:00:00", 1 },
                { "A-B-C", "mid", "2024-02-01 08:00:00", 1 }, { "A-B-C", "other type", "2024-04-01 08:00:00", 2 },
                { "X-Y-Z", "other place", "2024-04-01 08:00:00", 1 } };
        for (Object[] r : rows) {
            for (int i = 0; i < 4; i++) {
                ps.setObject(i + 1, r[i]);
            }
            ps.executeUpdate();
        }
        EventQueue.invokeAndWait(() -> DataManageActivity.queryDataTree("A-B-C", 1));
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < DataManageActivity.data_root.getChildCount(); i++) {
            items.append(DataManageActivity.data_root.getChildAt(i)).append(';');
        }
        assertEquals("new;mid;old;", items.toString());
    }
}
