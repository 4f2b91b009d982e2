/*
 * Builds a Swing panel with a JFreeChart XY line chart of two curves given as float arrays, plus a
 * crosshair that a mouse click places at the clicked data coordinates. The constructor copies the
 * array references into static fields before createContent runs. createContent then turns them
 * into a dataset with createDataset, creates the chart with createChart, sets colours, point
 * shapes and x-axis margins, and attaches a crosshair overlay to a ChartPanel.
 * createDatasetCollection later puts a single index-based curve in place of both, pins the y axis
 * around it and calls resetOverlay. All shared state is static, so the update methods work on
 * whichever panel was constructed last.
 */
package com.brirovik.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Reacts to chart clicks by moving the crosshair; the dataset listener method only prints.
 */
public class InsulationChart extends JPanel implements ChartMouseListener, DatasetChangeListener {
    /**
     * Assigned in createContent and used by createDatasetCollection, so it is null until the first
     * instance exists.
     */
    public static JFreeChart channelChart = null;
    /*显示点数*/
    public static int total_point_count = 1024 ;
    /*1组曲线坐标*/
    public static float[] data_x = null ;
    /**
     * Index-paired with data_x; createDataset reads data_y[i] for each index of data_x, so it
     * needs at least that many values.
     */
    public static float[] data_y = null ;
    /*2组曲线坐标*/
    public static float[] data_x_1 = null ;
    /**
     * Second curve, paired with data_x_1 by index and turned into the second series by
     * createDataset.
     */
    public static float[] data_y_1 = null ;
    //图表面板
    public static ChartPanel channelChartPanel ;
    //十字线
    public static CrosshairOverlay crosshairOverlay ;
    /**
     * resetOverlay creates new crosshairs, so a click always moves the pair attached to the
     * overlay currently on the panel.
     */
    public static Crosshair xCrosshair ;
    public static Crosshair yCrosshair ;

    /**
     * None of the arrays may be null, since createDataset reads their lengths; they are held by
     * reference.
     */
    public InsulationChart(int page_point_count, float[] data_x, float[] data_y,
                           float[] data_x_1, float[] data_y_1) {
        super(new BorderLayout());
        // The static fields must be filled before createContent, which builds the dataset from
        // them.
        this.total_point_count = page_point_count ;
        this.data_x = data_x ;
        this.data_y = data_y ;
        this.data_x_1 = data_x_1 ;
        this.data_y_1 = data_y_1 ;
        // The ChartPanel returned by createContent takes the whole BorderLayout centre.
        this.add(createContent(), BorderLayout.CENTER);
    }

    private JPanel createContent() {
        //加载中文包
        StandardChartTheme sct = new StandardChartTheme("CN");
        //设置标题字体
        sct.setExtraLargeFont(new Font("\u699b\u621c\u7d8b", Font.PLAIN, 20));
        //设置轴向字体
        sct.setRegularFont(new Font("\u699b\u621c\u7d8b", Font.PLAIN, 20));
        //设置图例字体
        sct.setLargeFont(new Font("\u699b\u621c\u7d8b",Font.PLAIN,20));
        // Installs the theme for the whole process, so it also styles any chart ChartFactory
        // creates later.
        ChartFactory.setChartTheme(sct);
        //创建数据集
        XYDataset dataset = createDataset();
        //创建图表
        channelChart = createChart(dataset);
        //设置图形主题字体样式
        Font titleFont = new Font("\u699b\u621c\u7d8b", Font.BOLD, 20);
        //获取主题实例
        TextTitle textTitle = channelChart.getTitle();
        //设置字体样式
        textTitle.setFont(titleFont);
        //设置线的颜色和样式
        XYPlot plot = (XYPlot) channelChart.getPlot();
        // createXYLineChart supplies an XYLineAndShapeRenderer, which is why this cast holds.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        // Series 0 is the first curve and, after an update, the only one, so updated data is drawn
        // in green.
        renderer.setSeriesPaint(0, Color.green);
        renderer.setSeriesStroke(0, new BasicStroke(3.0f)); //设置曲线
        // Series 1 is the second curve, built from data_x_1 and data_y_1.
        renderer.setSeriesPaint(1, Color.blue);
        renderer.setSeriesStroke(1, new BasicStroke(3.0f)); //设置曲线
        //显示数据点
        renderer.setDefaultShapesVisible(true);

        // Points are drawn as red-filled shapes outlined in the series colour.
        renderer.setDrawOutlines(true);
        renderer.setUseFillPaint(true);
        renderer.setDefaultFillPaint(Color.red);
        //设置X轴坐标
        ValueAxis domainAxis = plot.getDomainAxis();
        //设置左右留白
        domainAxis.setLowerMargin(0.1);
        // When the axis ranges itself these fractions of the span are added: x data from 0 to 200
        // gives roughly -20 to 210.
        domainAxis.setUpperMargin(0.05);
        //设置X轴
        plot.setDomainAxis(domainAxis);

        //创建图表区域对象
        ChartPanel chartPanel = new ChartPanel(channelChart, true);
        //设置绘图区边框
        chartPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1),
                BorderFactory.createLineBorder(Color.black)));
        // The stored and returned panel is this one, so it is the one that gets mouse events and
        // the overlay, not the bordered panel above.
        channelChartPanel = new ChartPanel(channelChart);
        //设置监听
        channelChartPanel.addChartMouseListener(this);

        //设置十字线
        crosshairOverlay = new CrosshairOverlay();
        // With a NaN value the crosshair falls in no axis range and is not painted until the first
        // click.
        xCrosshair = new Crosshair(Double.NaN, Color.WHITE, new BasicStroke(1));
        xCrosshair.setLabelPaint(Color.WHITE);
        xCrosshair.setLabelVisible(true); //显示X轴上的label
        yCrosshair = new Crosshair(Double.NaN, Color.WHITE, new BasicStroke(1));
        yCrosshair.setLabelPaint(Color.WHITE);
        yCrosshair.setLabelVisible(true); //显示Y轴上的label
        // The domain crosshair draws a vertical line at an x value; the range crosshair draws a
        // horizontal line at a y value.
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);



        channelChartPanel.addOverlay(crosshairOverlay);

        return channelChartPanel;
    }

    //创建图表
    public static JFreeChart createChart(XYDataset dataset) {
        // The x-axis label is null, so the domain axis has no title; tooltips are on, URL
        // generation off.
        JFreeChart chart = ChartFactory.createXYLineChart(
                "\u7f01\u6fc8\u7d2d\u9422\u7538\u6a06\u7efe\u5321\u62f7?\u951f\u82a5\u5ad9\u935a\u581f\u724e\u9351\u55d8\u6d38\u951f\ufffd?", //图表标题
                null,                      // x轴标题
                "\u9357\u66da\u7d85:M\u60df", // y轴标题
                dataset,                  // 数据集
                PlotOrientation.VERTICAL, // 图表方向：垂直
                true,                     // 显示图例
                true,                     // 显示提示
                false);                    // 是否生成超链接

        return chart;

    }

    /**
     * By default XYSeries keeps points sorted by x and accepts duplicate x values, so the curve
     * plots in x order.
     */
    public static XYDataset createDataset() {
        //系列1：一个数据点集
        XYSeries series1 = new XYSeries("\u93cd\u56e7\u566f\u951f\ufffd?");
        // The bound comes from data_x alone, so surplus data_y entries never reach the series.
        for (int i = 0; i < data_x.length; i++) {
            series1.add(data_x[i], data_y[i]);
        }

        //系列2：一个数据点集
        XYSeries series2 = new XYSeries("\u7039\u70b4\u7974\u951f\ufffd?");
        for (int i = 0; i < data_x_1.length; i++) {
            series2.add(data_x_1[i], data_y_1[i]);
        }

        // Series indices 0 and 1 follow the adding order and line up with the renderer colours.
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        seriesCollection.addSeries(series1);
        seriesCollection.addSeries(series2);
        return seriesCollection;
    }

    //更新图表
    public static void createDatasetCollection(float[] collection_data) {
        // Swaps in a single curve with sample indexes as x: {1.0, 4.0, 2.0} plots (0, 1.0), (1,
        // 4.0), (2, 2.0).
        XYSeries series = new XYSeries("");

        // An empty array leaves both at 0, which the check below treats as having no spread.
        float max = 0 ;
        float min = 0 ;
        for (int i = 0; i < collection_data.length; i++) {
            // Seeding from the first sample keeps all-positive data such as {5, 8} from reporting
            // min 0.
            if( i == 0 ){
                max = collection_data[i] ;
                min = collection_data[i] ;
            }else{
                if(collection_data[i] >= max ){
                    max = collection_data[i] ;
                }
                if(collection_data[i] <= min){
                    min = collection_data[i] ;
                }
            }
            series.add(i, collection_data[i]);
        }
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        seriesCollection.addSeries(series);
        //设置y轴的显示范围
        XYPlot plot = channelChart.getXYPlot();
        ValueAxis y_range = plot.getRangeAxis();
        // Padding is a tenth of the spread on each side: values from 2 to 12 give an axis from 1
        // to 13. Setting a range turns auto-range off, so the axis stays fixed until the next
        // update. Flat or empty input has no spread, so the axis ranges itself.
        if (max > min) {
            y_range.setRange(min-(max-min)*0.1, max+(max-min)*0.1);
        } else {
            y_range.setAutoRange(true);
        }

        // Dataset 0 is replaced, so both construction-time curves disappear and the new series
        // reuses index 0's styling.
        channelChart.getXYPlot().setDataset(seriesCollection);


        // Removes any crosshair left from a click on the previous data.
        resetOverlay();
    }

    //重新设置Overlay
    public static void resetOverlay(){
        // Removing before adding keeps a single overlay on the panel; channelChartPanel must
        // already have been built.
        if(crosshairOverlay != null){
            channelChartPanel.removeOverlay(crosshairOverlay);
        }
        // New crosshairs begin at NaN, so nothing is marked until the next click.
        crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN, Color.WHITE, new BasicStroke(1));
        xCrosshair.setLabelPaint(Color.WHITE);
        xCrosshair.setLabelVisible(true); //显示X轴上的label
        yCrosshair = new Crosshair(Double.NaN, Color.WHITE, new BasicStroke(1));
        yCrosshair.setLabelPaint(Color.WHITE);
        yCrosshair.setLabelVisible(true); //显示Y轴上的label
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        channelChartPanel.addOverlay(crosshairOverlay);
    }
    //图表点击事件
    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        // The screen data area shares the mouse event's panel coordinates, which is what
        // java2DToValue needs to turn pixels into axis values.
        Rectangle2D dataArea = channelChartPanel.getScreenDataArea();   //绘图区域

        JFreeChart chart = event.getChart();
        XYPlot plot = (XYPlot) chart.getPlot();
        double chartX = 0;
        double chartY = 0;
        plot.getDomainAxis();

        // These values come from the event's mouse coordinates in the data area.
        chartX = plot.getDomainAxis().java2DToValue(event.getTrigger().getX(), dataArea, plot.getDomainAxisEdge());
        // The range axis edge accounts for screen y growing downward, so a click at the bottom of
        // the data area yields the axis lower bound.
        chartY = plot.getRangeAxis().java2DToValue(event.getTrigger().getY(), dataArea, plot.getRangeAxisEdge());

        System.out.println("click:x="+chartX + ";y="+chartY);

        // Setting the values repaints the crosshairs through the overlay, with labels showing the
        // clicked coordinates.
        xCrosshair.setValue(chartX);
        yCrosshair.setValue(chartY);
    }
    /**
     * Movement events are ignored; only clicks update the crosshair.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /**
     * Prints a line and changes nothing on the chart.
     */
    @Override
    public void datasetChanged(DatasetChangeEvent event) {
        System.out.println("click:");
    }
}
