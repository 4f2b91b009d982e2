/*
 * Builds a Swing panel that plots two resistance line series, a green standard curve and a blue
 * measured curve, with JFreeChart. The constructor calls createContent. That calls createDataset,
 * which turns each x/y float array pair into a series through createSeries. It then styles the
 * resulting chart and wraps it in a ChartPanel that fills this panel.
 */
package com.brirovik.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * 电阻曲线：标准值（绿）与实测值（蓝）两条折线。
 * 状态都在实例中，每次重绘由调用方新建一个实例替换旧面板。
 */
public class ResistanceChart extends JPanel {

    /**
     * page_point_count 与其他曲线类的构造参数保持一致，本图不使用。
     */
    public ResistanceChart(int page_point_count, float[] data_x, float[] data_y,
                           float[] data_x_1, float[] data_y_1) {
        // BorderLayout lets the single chart panel added at CENTER take all of this panel's space.
        super(new BorderLayout());
        this.add(createContent(data_x, data_y, data_x_1, data_y_1), BorderLayout.CENTER);
    }

    /**
     * Gets its result by building the dataset first, then the chart from it, then applying the
     * theme, the series styling and the axis margins to that chart before wrapping it. The series
     * indexes used for styling depend on the order in which createDataset adds the series.
     */
    private JPanel createContent(float[] data_x, float[] data_y, float[] data_x_1, float[] data_y_1) {
        //创建数据集
        XYDataset dataset = createDataset(data_x, data_y, data_x_1, data_y_1);
        //创建图表
        JFreeChart chart = ChartFactory.createXYLineChart(
                "电阻曲线",                  //图表标题
                null,                       // x轴标题
                "单位:Ω",                   // y轴标题
                dataset,                    // 数据集
                PlotOrientation.VERTICAL,   // 图表方向：垂直
                true,                       // 显示图例
                true,                       // 显示提示
                false);                     // 是否生成超链接

        //中文字体主题，只作用于本图表，不修改 ChartFactory 的全局主题
        StandardChartTheme sct = new StandardChartTheme("CN");
        // The extra-large font is the bold one and goes to the chart title; the large and regular
        // fonts, all size 20, go to the legend, axis labels and tick labels.
        sct.setExtraLargeFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        sct.setLargeFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        sct.setRegularFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        sct.apply(chart);

        //设置线的颜色和样式，序列 0 为标准值，序列 1 为实测值
        XYPlot plot = (XYPlot) chart.getPlot();
        // The cast holds because createXYLineChart installs an XYLineAndShapeRenderer on an
        // XYPlot.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        // Index 0 is the first series added in createDataset ("标准值") and index 1 is the second
        // ("实测值"), so swapping the addSeries calls would swap the colours.
        renderer.setSeriesPaint(0, Color.green);
        renderer.setSeriesStroke(0, new BasicStroke(3.0f)); //设置曲线
        renderer.setSeriesPaint(1, Color.blue);
        renderer.setSeriesStroke(1, new BasicStroke(3.0f)); //设置曲线
        //显示数据点
        renderer.setDefaultShapesVisible(true);

        //设置X轴左右留白
        ValueAxis domainAxis = plot.getDomainAxis();
        // Margins are fractions of the data range: for x values from 0 to 100, the axis runs from
        // about -10 to 105.
        domainAxis.setLowerMargin(0.1);
        domainAxis.setUpperMargin(0.05);

        //创建图表区域对象
        ChartPanel chartPanel = new ChartPanel(chart);
        //设置绘图区边框
        chartPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1),
                BorderFactory.createLineBorder(Color.black)));
        return chartPanel;
    }

    /**
     * The series are added standard first, measured second, which fixes their indexes 0 and 1 for
     * the renderer styling.
     */
    private XYDataset createDataset(float[] data_x, float[] data_y, float[] data_x_1, float[] data_y_1) {
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        seriesCollection.addSeries(createSeries("标准值", data_x, data_y));
        seriesCollection.addSeries(createSeries("实测值", data_x_1, data_y_1));
        return seriesCollection;
    }

    /**
     * Pairs xs[i] with ys[i] for every index of xs, so ys must be at least as long as xs or an
     * ArrayIndexOutOfBoundsException is thrown; extra ys values are ignored. With the single-key
     * XYSeries constructor, points are kept sorted by x and duplicate x values are allowed.
     */
    private XYSeries createSeries(String name, float[] xs, float[] ys) {
        XYSeries series = new XYSeries(name);
        for (int i = 0; i < xs.length; i++) {
            series.add(xs[i], ys[i]);
        }
        return series;
    }
}
