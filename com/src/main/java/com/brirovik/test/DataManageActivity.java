/*
 * Provides a desktop window for entering three kinds of readings against items chosen from a tree
 * of up to four levels read from the tree_structure table, and for storing, listing and deleting
 * those readings in the measure_data table. Each kind is a fixed list of reference values with one
 * editable entry per row. main opens the shared JDBC connection and runs the JdbcUtils setup
 * before building the frame, because construction already queries the database through initTree
 * and queryTree. Selecting a three-part node in the upper tree sets the static selected_path and
 * selected_level, and queryDataTree then lists that item's stored readings of the current kind in
 * the lower tree. Each tab keeps a string table model and a float array in step: edits in column 2
 * refill the array and redraw the tab's chart, and save_data writes column 2 of the array as one
 * row. functionSelection, set by the tab listener, decides which kind is listed and which table
 * the toolbar save uses.
 */
package com.brirovik.test;

import com.brirovik.chart.InductanceChart;
import com.brirovik.chart.InsulationChart;
import com.brirovik.chart.ResistanceChart;
import com.brirovik.util.JdbcUtils;
import com.brirovik.util.MyDataTreeCellRenderer;
import com.brirovik.util.MyTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Full-screen Swing frame. Most fields are static so that the static query methods (queryTree,
 * queryDataTree, setTree) and the anonymous listeners share one set of trees, paths and the
 * connection. A second instance would therefore replace the shared trees, panels and charts of the
 * first.
 */
public class DataManageActivity extends JFrame {

    private JPanel contentPane;
    private JTextField cmd_txt;
    JComboBox functionSelectionCb;
    /**
     * Current measurement kind, 1 to 3, equal to the selected tab index plus one. The tab listener
     * and the hidden combo box set it. It is passed as data_type to queryDataTree, and to
     * save_data by the toolbar save button, so it must match the visible tab when those run.
     */
    public static int functionSelection = 1;
    /**
     * Pattern for the time stamp in save_data. The same formatted text is stored as both
     * measure_time and data_item, and it becomes the label of a lower-tree node. Two saves of one
     * item within the same second therefore produce identical data_item text. The fields are
     * zero-padded and run from year down to second, so sorting these strings also sorts them by
     * time.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
    SimpleDateFormat df_report = new SimpleDateFormat("");// 设置日期格式

    public static JPanel tree_panel;
    public static JPanel data_tree_panel;
    public static JButton AddBtn;
    public static JButton ChangeBtn;
    public static JTree tree;
    /**
     * Last path reported by the upper tree's selection listener. It starts as the root path, and
     * queryTree and setTree expand it after adding nodes.
     */
    public static TreePath path;
    public static DefaultMutableTreeNode treeNode;
    public static DefaultMutableTreeNode root;
    /**
     * Number of '-'-separated parts in the selected upper-tree node text, for example 3 for
     * "A-B-C". The save and delete handlers refuse to act unless it is 3. queryTree resets it to
     * 0, and so does a selection that fails the listener's text check.
     */
    public static int selected_level = 0;
    /**
     * Text of the selected upper-tree node. It is the function_location key used to list and
     * delete measure_data rows. queryTree resets it before rebuilding the tree.
     */
    public static String selected_path = "";

    public static JTree data_tree;
    public static TreePath data_path;
    /**
     * Text of the selected lower-tree node, which is a data_item value from measure_data.
     * deleteData uses it together with selected_path to pick the rows to remove.
     */
    public static String data_selected_path = "";
    public static DefaultMutableTreeNode data_treeNode;
    public static DefaultMutableTreeNode data_root;

    JTabbedPane tabbedPane;
    JScrollPane resistanceScrollPane;
    JPanel inductanceTab;
    JPanel insulationTab;

    String[] resistanceColumnNames = { "", "", "" }; // 设置列标题
    String[] inductanceColumnNames = { "", "", "" };
    String[] insulationColumnNames = { "", "","" };

    /**
     * Initial cells of the first tab. Column 0 is a row number, column 1 a fixed reference value,
     * and column 2 the entry the user types. The table model is built from this array, and
     * resetTableValue later blanks column 2 both here and in the model.
     */
    String[][] resistanceTableVales = { { "1", "0.01", "" }, { "2", "0.5", "" },
            { "3", "1", "" }, { "4", "50", "" }, { "5", "100", "" },
            { "6", "130", "" }, { "7", "150", "" }, { "8", "200", "" },
            { "9", "300", "" }, { "10", "999", "" } };

    /**
     * Numeric twin of the first table. Columns 0 and 1 repeat the fixed numbers, and column 2
     * holds the parsed entries, kept current by the model listener and the save handlers.
     * drawResistanceChart plots columns 1 and 2 against column 0, and save_data writes column 2 of
     * rows 0-9 to data_01-data_10. Both arrays are indexed by the same row number, so their row
     * order must stay aligned.
     */
    float[][] resistanceTableValesFloat = { { 1, (float) 0.01, 0 },
            { 2, (float) 0.5, 0 }, { 3, 1, 0 }, { 4, 50, 0 }, { 5, 100, 0 },
            { 6, 130, 0 }, { 7, 150, 0 }, { 8, 200, 0 }, { 9, 300, 0 },
            { 10, 999, 0 } };


    /**
     * Second tab's initial cells: fifteen rows with the same three-column layout as the first
     * table.
     */
    String[][] inductanceTableVales = { { "1", "1", "" }, { "2", "5", "" },
            { "3", "15", "" }, { "4", "25", "" }, { "5", "45", "" },
            { "6", "60", "" }, { "7", "80", "" }, { "8", "100", "" },
            { "9", "150", "" }, { "10", "200", "" }, { "11", "250", "" },
            { "12", "500", "" }, { "13", "1000", "" }, { "14", "5000", "" },
            { "15", "9999", "" } };

    /**
     * Numeric twin of the fifteen-row table. save_data writes column 2 of rows 0-14 to
     * data_01-data_15, which is why every entry loop for this kind runs to 15.
     */
    float[][] inductanceTableValesFloat = { { 1, 1, 0 }, { 2, 5, 0 },
            { 3, 15, 0 }, { 4, 25, 0 }, { 5, 45, 0 }, { 6, 60, 0 },
            { 7, 80, 0 }, { 8, 100, 0 }, { 9, 150, 0 }, { 10, 200, 0 },
            { 11, 250, 0 }, { 12, 500, 0 }, { 13, 1000, 0 }, { 14, 5000, 0 },
            { 15, 9999, 0 }, };

    /**
     * Third tab's initial cells: ten rows laid out like the first table.
     */
    String[][] insulationTableVales = { { "1", "1", "" }, { "2", "2", "" },
            { "3", "5", "" }, { "4", "10", "" }, { "5", "20", "" },
            { "6", "50", "" }, { "7", "100", "" }, { "8", "200", "" },
            { "9", "500", "" }, { "10", "1000", "" } };

    /**
     * Numeric twin of the third table. save_data writes its ten entries to data_01-data_10 and
     * zeros the remaining ten slots.
     */
    float[][] insulationTableValesFloat = { { 1, 1, 0 }, { 2, 2, 0 },
            { 3, 5, 0 }, { 4, 10, 0 }, { 5, 20, 0 }, { 6, 50, 0 },
            { 7, 100, 0 }, { 8, 200, 0 }, { 9, 500, 0 }, { 10, 1000, 0 } };

    JTable resistanceTable;
    JScrollPane resistanceTableScroll;
    /**
     * Model for the first table. isCellEditable returns true only for column 2, so users can
     * change the entry column but never the row number or reference value. The listener registered
     * later relies on this when it reacts only to column-2 updates.
     */
    DefaultTableModel resistanceTableModel = new DefaultTableModel(
            resistanceTableVales, resistanceColumnNames) {
        public boolean isCellEditable(int row, int column) {
            if (column == 2)
                return true;
            else
                return false;
        }
    };

    JTable inductanceTable;
    JScrollPane inductanceTableScroll;
    /**
     * Same editing rule as the first model: only the entry column 2 accepts input.
     */
    DefaultTableModel inductanceTableModel = new DefaultTableModel(
            inductanceTableVales, inductanceColumnNames) {
        public boolean isCellEditable(int row, int column) {
            if (column == 2)
                return true;
            else
                return false;
        }
    };

    JTable insulationTable;
    JScrollPane insulationTableScroll;
    /**
     * Same editing rule as the other two models: only column 2 is editable.
     */
    DefaultTableModel insulationTableModel = new DefaultTableModel(
            insulationTableVales, insulationColumnNames) {
        public boolean isCellEditable(int row, int column) {
            if (column == 2)
                return true;
            else
                return false;
        }
    };

    JPanel resistanceChartPanel;
    JPanel inductanceChartPanel;
    JPanel insulationChartPanel;
    /**
     * The chart currently inside each tab's chart panel. Each draw method removes the old instance
     * before adding a new one, so the panel's 1x1 GridLayout holds at most one chart at a time.
     */
    public static ResistanceChart resistanceChart;
    public static InductanceChart inductanceChart;
    public static InsulationChart insulationChart;

    /**
     * Toolbar button whose text save_data reads as function_location. The upper-tree listener sets
     * it to the selected path for level-3 nodes and resets it for other selections.
     */
    JButton selected_equipment_menu;
    JButton selected_data_item_menu;

    /**
     * Set when a level-3 node is selected: selected_company gets the first path segment, and the
     * four info fields get the first four values queryInfo returns for that node. They always
     * reflect the latest level-3 selection.
     */
    public String  selected_company = "";
    public String  selected_equipment_info_01 = "";
    public String  selected_equipment_info_02 = "";
    public String  selected_equipment_info_03 = "";
    public String  selected_equipment_info_04 = "";

    public static int function_location_count= 1;
    public static int description_count      = 2;
    public static int sup_fl_count           = 3;
    public static int level_count            = 4;
    public static int isleaf_count           = 5;

    private JTable table;

    private static JTextField company_txt = new JTextField();
    private static JTextField address_txt;
    private static JTextField contact_person_txt;
    private static JTextField tel_txt;

    private static JTextField company_txt_1 = new JTextField();
    private static JTextField department_txt_1 = new JTextField();
    private static JTextField address_txt_1;
    private static JTextField contact_person_txt_1;
    private static JTextField tel_txt_1;

    private static JTextField company_txt_2 = new JTextField();
    private static JTextField department_txt_2 = new JTextField();
    private static JTextField equipment_txt_2 = new JTextField();
    private static JTextField type_no_txt_2;
    private static JTextField series_no_txt_2;
    private static JTextField purchase_date_txt_2;

    int winWidth = 1200;
    int winHeight = 800;
    /**
     * Replaced in the constructor by the bottom screen inset. It is subtracted from the screen
     * height when sizing the frame, and from the window height when the resize listener sizes the
     * chart panels.
     */
    int taskBarHeight = 50;

    /**
     * Shared JDBC connection, assigned in main before the frame is built. Every query, insert and
     * delete uses it. initTree queries through queryTree during construction, so building the
     * frame before it is set fails on the first database call.
     */
    public static Connection conn;
    /**
     * The frame built by main. The delete menu uses it as the parent of its message dialogs.
     */
    public static DataManageActivity dataManageActivity;
    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Runs setup and construction on the event dispatch thread, where Swing components are
        // meant to be built. The order matters: the connection and the two JdbcUtils calls come
        // before the constructor, because the constructor already reads tree_structure and
        // measure_data while filling the trees.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    conn = JdbcUtils.getConn();
                    JdbcUtils.create_tree_structure();
                    JdbcUtils.create_measure_data();
                    // Assigned only after the constructor returns, so any code that runs during
                    // construction sees this field as null.
                    dataManageActivity = new DataManageActivity();
                    dataManageActivity.setVisible(true);
                } catch (Exception e) {
                    // Any failure is only printed. If it happens before setVisible, the window is
                    // never shown and the event thread carries on.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the menu bar, the toolbar, the two stacked trees on the left and three tabs on the
     * right. Each tab is set up in the same order: label, centred table, column-2 listener, chart
     * panel, save and reset buttons, then a first draw from the initial float array, so a chart
     * exists before any edit arrives. A resize listener registered last keeps the tables and chart
     * panels sized to the window.
     */
    public DataManageActivity() {
        setFont(new Font("", Font.PLAIN, 22));
        setIconImage(Toolkit.getDefaultToolkit().getImage(DataManageActivity.class.getResource("/bg/ic_launcher.png")));
        setTitle("");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // 获取系统任务栏高度
        Insets screenInsets = Toolkit.getDefaultToolkit()
                .getScreenInsets(        //获根据参数配置获取任务栏信息
                        GraphicsEnvironment
                                .getLocalGraphicsEnvironment()
                                .getDefaultScreenDevice()
                                .getDefaultConfiguration());
        // The bottom inset is the strip the desktop reserves along the lower screen edge, usually
        // the task bar. It is 0 when nothing is reserved there.
        taskBarHeight = screenInsets.bottom; // 获取系统任务栏高度

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Fills the screen minus that strip. For example, a 1920x1080 screen with a 40-pixel
        // bottom inset gives a 1920x1040 frame at the origin.
        setBounds(0, 0, d.width, d.height - taskBarHeight);

        // Menu创建
        final JMenuBar menuBar = new JMenuBar();
        menuBar.setFont(new Font("", Font.PLAIN, 26));
        setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu("");
        fileMenu.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/menu_file.png")));
        fileMenu.setFont(new Font("", Font.PLAIN, 22));
        menuBar.add(fileMenu);

        JMenuItem exitMenuItem = new JMenuItem("");
        exitMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/close_bt.png")));
        exitMenuItem.setFont(new Font("", Font.PLAIN, 22));
        fileMenu.add(exitMenuItem);
        // The item acts on mouse press. The super call reaches MouseAdapter's empty mouseClicked,
        // so only dispose has an effect. Because no action listener is attached, choosing the item
        // from the keyboard does not run this code.
        exitMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                dispose();
            }
        });

        // Menu创建
        JMenu settingMenu = new JMenu("");
        settingMenu.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/menu_setting.png")));
        settingMenu.setFont(new Font("", Font.PLAIN, 22));
        menuBar.add(settingMenu);

        JMenuItem companyMenuItem = new JMenuItem("");
        companyMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/company_setting_logo.png")));
        companyMenuItem.setFont(new Font("", Font.PLAIN, 22));
        settingMenu.add(companyMenuItem);
        companyMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
            }
        });

        JMenuItem departmentMenuItem = new JMenuItem("");
        departmentMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/department_setting_logo.png")));
        departmentMenuItem.setFont(new Font("", Font.PLAIN, 22));
        settingMenu.add(departmentMenuItem);
        departmentMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
            }
        });

        JMenuItem equipmentMenuItem = new JMenuItem("");
        equipmentMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/equipment_setting_logo.png")));
        equipmentMenuItem.setFont(new Font("", Font.PLAIN, 22));
        settingMenu.add(equipmentMenuItem);
        equipmentMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
            }
        });

        JMenuItem refreshMenuItem = new JMenuItem("");
        refreshMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/refresh.png")));
        refreshMenuItem.setFont(new Font("", Font.PLAIN, 22));
        settingMenu.add(refreshMenuItem);
        // Rebuilds the upper tree from tree_structure. queryTree also resets selected_level to 0
        // and clears selected_path, so saves and deletes are refused until a level-3 node is
        // picked again.
        refreshMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                queryTree();
            }
        });

        JMenuItem deleteDataMenuItem = new JMenuItem("");
        deleteDataMenuItem.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/delete.png")));
        deleteDataMenuItem.setFont(new Font("", Font.PLAIN, 22));
        settingMenu.add(deleteDataMenuItem);
        // Deletes the selected stored reading. It first checks the data-item button text, then
        // requires a level-3 upper-tree selection, showing a message and returning if either check
        // fails. It then asks for confirmation, removes the matching measure_data rows through
        // deleteData, and relists the lower tree for the current kind.
        deleteDataMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                if(selected_data_item_menu.getText().contains("")){
                    JOptionPane.showMessageDialog(dataManageActivity,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }else if(selected_level != 3){
                    JOptionPane.showMessageDialog(dataManageActivity,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The confirmation text wraps data_selected_path. The switch picks its wording by
                // functionSelection, and any value outside 1-3 leaves the initial text.
                String message = "";
                switch (functionSelection){
                case 1:
                    message = "" + data_selected_path+ "";
                    break;
                case 2:
                    message = "" + data_selected_path+ "";
                    break;
                case 3:
                    message = "" + data_selected_path+ "";
                    break;
                }
                // The dialog has no parent frame, so it is centred on the screen rather than on
                // this window.
                int option = JOptionPane.showConfirmDialog(null, message, "",
                        JOptionPane.YES_NO_OPTION
                );
                // Deletion and relisting happen only on YES. Choosing NO or closing the dialog
                // leaves the stored data unchanged.
                if(option == JOptionPane.YES_OPTION){
                    deleteData(selected_path,data_selected_path);
                    queryDataTree(selected_path,functionSelection);
                }
            }
        });

        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout(0, 0));

        JToolBar toolBar = new JToolBar();
        contentPane.add(toolBar, BorderLayout.NORTH);

        JLabel space_2 = new JLabel("  ");
        toolBar.add(space_2);

        JLabel wave_statu_label = new JLabel("");
        wave_statu_label.setHorizontalAlignment(SwingConstants.CENTER);
        wave_statu_label.setFont(new Font("", Font.PLAIN, 22));
        wave_statu_label.setForeground(new Color(0, 0, 0));
        wave_statu_label.setBackground(Color.lightGray);
        toolBar.add(wave_statu_label);

        // The kind selector is hidden but still takes part. Its listener moves the tabs, and the
        // tab listener sets its index, so the selector, the visible tab and functionSelection stay
        // in step.
        functionSelectionCb = new JComboBox();
        functionSelectionCb.setVisible(false);
        functionSelectionCb.setFont(new Font("", Font.PLAIN, 22));
        functionSelectionCb.setModel(new DefaultComboBoxModel<String>(new String[] {
                "", "","" }));
        toolBar.add(functionSelectionCb);
        // Compares the chosen item's text with the item labels in order and maps the first match
        // to a tab index (0-2) and a functionSelection value (1-3).
        functionSelectionCb.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        String selectedFunction = (String) functionSelectionCb.getSelectedItem();
                        if (selectedFunction.equalsIgnoreCase("")) {
                            tabbedPane.setSelectedIndex(0);
                            functionSelection = 1;
                        } else if (selectedFunction.equalsIgnoreCase("")) {
                            tabbedPane.setSelectedIndex(1);
                            functionSelection = 2;
                        } else if (selectedFunction.equalsIgnoreCase("")) {
                            tabbedPane.setSelectedIndex(2);
                            functionSelection = 3;
                        }
                    }
                }
        );

        JLabel space_3 = new JLabel("  ");
        toolBar.add(space_3);

        // Shows the current level-3 item. save_data reads this label, not selected_path, as
        // function_location, so the two must agree when a save runs. The upper-tree listener sets
        // both in the same step.
        selected_equipment_menu = new JButton("");
        selected_equipment_menu.setFont(new Font("", Font.PLAIN, 22));
        selected_equipment_menu.setForeground(Color.GREEN);
        selected_equipment_menu.setBackground(Color.BLACK);
        toolBar.add(selected_equipment_menu);

        JLabel space = new JLabel("  ");
        toolBar.add(space);

        JLabel selected_data_lable = new JLabel("");
        selected_data_lable.setFont(new Font("", Font.PLAIN, 22));
        toolBar.add(selected_data_lable);

        // Shows the selected lower-tree entry. The upper-tree listener resets it on each
        // selection, the lower-tree listener fills it, and the delete menu checks it before
        // deleting.
        selected_data_item_menu = new JButton("");
        selected_data_item_menu.setForeground(Color.GREEN);
        selected_data_item_menu.setBackground(Color.BLACK);
        selected_data_item_menu.setFont(new Font("", Font.PLAIN, 22));
        toolBar.add(selected_data_item_menu);

        JLabel space_4 = new JLabel("  ");
        toolBar.add(space_4);
        JButton save_data_bt_all = new JButton("");

        // Toolbar save for whichever kind functionSelection names. The three branches differ only
        // in the table, the float array and the row count (10, 15 and 10). Each branch checks
        // every entry cell, parsing it into the float array as it goes, then checks the item
        // selection, and only then saves and relists the lower tree.
        save_data_bt_all.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                boolean available_flag = true;

                switch (functionSelection){

                case 1:
                    // Stops at the first blank cell. Rows before it have already been parsed into
                    // the float array, but nothing is saved. A non-numeric entry makes
                    // Float.parseFloat throw NumberFormatException, which ends the handler before
                    // the save.
                    for(int i = 0; i < 10; i++){
                        // The null test comes first so that toString is never called on a null
                        // cell.
                        if( (resistanceTableModel.getValueAt(i,2) == null) || (resistanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                            available_flag = false;
                            break;
                        }else{
                            resistanceTableValesFloat[i][2] = Float.parseFloat(resistanceTableModel.getValueAt(i,2).toString());
                        }
                    }
                    // Refuses the save with a message when any entry is blank. Every row must be
                    // filled, zeros included.
                    if(!available_flag){
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // This check runs after the entry check, so a blank cell is reported before a
                    // missing item. It rejects any selection that does not have exactly three path
                    // parts.
                    if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // The save comes before the relist so that the new time stamp appears as a
                    // node in the lower tree.
                    save_data(functionSelection);
                    queryDataTree(selected_path,functionSelection);
                    break;
                // Same steps as case 1 for the fifteen-row table, so all fifteen entries must be
                // filled.
                case 2:
                    for(int i = 0; i < 15; i++){
                        if( (inductanceTableModel.getValueAt(i,2) == null) || (inductanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                            available_flag = false;
                            break;
                        }else{
                            inductanceTableValesFloat[i][2] = Float.parseFloat(inductanceTableModel.getValueAt(i,2).toString());
                        }
                    }
                    if(!available_flag){
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    save_data(functionSelection);
                    queryDataTree(selected_path,functionSelection);
                    break;
                // Same steps as case 1 for the ten-row third table.
                case 3:
                    for(int i = 0; i < 10; i++){
                        if( (insulationTableModel.getValueAt(i,2) == null) || (insulationTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                            available_flag = false;
                            break;
                        }else{
                            insulationTableValesFloat[i][2] = Float.parseFloat(insulationTableModel.getValueAt(i,2).toString());
                        }
                    }
                    if(!available_flag){
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                        JOptionPane.showMessageDialog(null,
                                "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    save_data(functionSelection);
                    queryDataTree(selected_path,functionSelection);
                    break;
                }
            }
        });
        save_data_bt_all.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/save_bg.png")));
        save_data_bt_all.setFont(new Font("", Font.PLAIN, 22));
        toolBar.add(save_data_bt_all);

        JLabel space_3_1_5_1 = new JLabel("  ");
        toolBar.add(space_3_1_5_1);


        JLabel vertical_label_1 = new JLabel("");
        vertical_label_1.setVisible(false);
        vertical_label_1.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/vertical_line.png")));
        toolBar.add(vertical_label_1);

        JLabel space_4_1 = new JLabel("  ");
        toolBar.add(space_4_1);

        JLabel cmd_label = new JLabel("");
        cmd_label.setVisible(false);
        cmd_label.setHorizontalAlignment(SwingConstants.CENTER);
        cmd_label.setForeground(Color.BLACK);
        cmd_label.setFont(new Font("", Font.PLAIN, 22));
        cmd_label.setBackground(Color.LIGHT_GRAY);
        toolBar.add(cmd_label);

        cmd_txt = new JTextField();
        cmd_txt.setVisible(false);
        cmd_txt.setFont(new Font("", Font.PLAIN, 22));
        toolBar.add(cmd_txt);
        cmd_txt.setColumns(10);

        JLabel space_3_2 = new JLabel("  ");
        toolBar.add(space_3_2);

        JButton btnNewButton_7_1_1 = new JButton("");
        btnNewButton_7_1_1.setVisible(false);
        btnNewButton_7_1_1.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/menu_data_preprocess.png")));
        btnNewButton_7_1_1.setFont(new Font("", Font.PLAIN, 22));

        toolBar.add(btnNewButton_7_1_1);

        JLabel space_3_1_5_1_1 = new JLabel("  ");
        toolBar.add(space_3_1_5_1_1);

        JButton btnNewButton_10_1 = new JButton("\u7035\u714e\u56ad\u93b6\u30e5\u61a1");
        btnNewButton_10_1.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/bar_cmd_go.png")));
        btnNewButton_10_1.setFont(new Font("", Font.PLAIN, 22));
        toolBar.add(btnNewButton_10_1);
        btnNewButton_10_1.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                    }
                }
        );

        JLabel space_3_2_1 = new JLabel("  ");
        toolBar.add(space_3_2_1);

        // Upper panel: a titled border around a GridBagLayout with a single 300-pixel column of
        // weight 1.0, which holds the tree's scroll pane.
        tree_panel = new JPanel();
        tree_panel
                .setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.BLACK, 2), "",
                        TitledBorder.CENTER, TitledBorder.TOP, new Font("",
                                Font.PLAIN, 22)));
        tree_panel.setBackground(Color.WHITE);

        GridBagLayout gbl_tree_panel = new GridBagLayout();
        gbl_tree_panel.columnWidths = new int[] { 300 };
        gbl_tree_panel.rowHeights = new int[] { 0 };
        gbl_tree_panel.columnWeights = new double[] { 1.0 };
        gbl_tree_panel.rowWeights = new double[] { Double.MIN_VALUE };
        tree_panel.setLayout(gbl_tree_panel);

        data_tree_panel = new JPanel();
        data_tree_panel
                .setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.BLACK, 2), "",
                        TitledBorder.CENTER, TitledBorder.TOP, new Font("",
                                Font.PLAIN, 22)));

        // One column and a first row, both of weight 1.0. The data tree's scroll pane is added
        // with fill BOTH, so it grows with the panel in both directions.
        GridBagLayout gbl_data_tree_panel = new GridBagLayout();
        gbl_data_tree_panel.columnWidths = new int[] { 300 };
        gbl_data_tree_panel.rowHeights = new int[] { 0, 0 };
        gbl_data_tree_panel.columnWeights = new double[] { 1.0 };
        gbl_data_tree_panel.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
        data_tree_panel.setLayout(gbl_data_tree_panel);

        // Must run after both tree panels exist, because it adds a scroll pane to each. It must
        // also run after the two toolbar buttons exist, because its selection listeners write
        // their text. It then fills the upper tree through queryTree.
        initTree();

        // 创建主分隔面板  垂直布局 上下放置两个树面板
        JSplitPane vSplitPane =  new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        // 设置初始化分界线位置
        vSplitPane.setDividerLocation(350);
        // 设置分界线宽度
        vSplitPane.setDividerSize(8);
        // 设置控点是否可以伸缩
        vSplitPane.setOneTouchExpandable(true);
        // 设置拖动是否连续展开
        vSplitPane.setContinuousLayout(true);
        // On a vertical split the left component goes on top and the right one below, so the item
        // tree sits above the list of stored readings.
        vSplitPane.setLeftComponent(tree_panel);
        vSplitPane.setRightComponent(data_tree_panel);

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setFont(new Font("", Font.BOLD, 22));

        // Each tab change sets the combo index and functionSelection for that tab, then relists
        // the lower tree for the selected item and the new kind. The listener is added before any
        // tab exists, so adding the first tab, which selects it, already runs the listener.
        // data_tree must exist by then, which the earlier initTree call ensures.
        tabbedPane.addChangeListener(
                new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        switch(tabbedPane.getSelectedIndex()){
                        case 0:
                            functionSelectionCb.setSelectedIndex(0);
                            functionSelection = 1;
                            queryDataTree(selected_path,functionSelection);
                            break;
                        case 1:
                            functionSelectionCb.setSelectedIndex(1);
                            functionSelection = 2;
                            queryDataTree(selected_path,functionSelection);
                            break;
                        case 2:
                            functionSelectionCb.setSelectedIndex(2);
                            functionSelection = 3;
                            queryDataTree(selected_path,functionSelection);
                            break;
                        default:
                            break;
                        }
                    }
                }
        );

        // The left side holds both trees and the right side the tabs. The divider starts 350
        // pixels from the left.
        JSplitPane hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vSplitPane, tabbedPane);
        hSplitPane.setOneTouchExpandable(true);
        hSplitPane.setDividerLocation(350);

        // These minimum sizes stop the divider from shrinking the tree panel or the tabs below 400
        // pixels wide.
        Dimension minimumSize = new Dimension(400, 50);
        tree_panel.setMinimumSize(minimumSize);
        tabbedPane.setMinimumSize(minimumSize);
        contentPane.add(hSplitPane);

        // Only this tab is wrapped in a scroll pane; the other two tabs are added to the tabbed
        // pane directly.
        JPanel resistanceTab = new JPanel();
        resistanceScrollPane = new JScrollPane(resistanceTab);

        // Null layout: every child of this tab is placed by its own setBounds call, so the fixed
        // coordinates below define the layout.
        resistanceTab.setLayout(null);
        tabbedPane.addTab("",
                new ImageIcon(DataManageActivity.class.getResource("/bg/resistance_logo.png")), resistanceScrollPane, null);

        JLabel resistanceLabel = new JLabel("");
        resistanceLabel.setFont(new Font("", Font.PLAIN, 20));
        resistanceLabel.setBounds(25,15,234,33);
        resistanceTab.add(resistanceLabel);

        // Overrides getCellRenderer to centre text in every cell. Swing's default cell renderers
        // extend JLabel, so the cast applies to them. Setting the alignment on each call keeps
        // text centred whichever renderer a column uses.
        resistanceTable = new JTable(resistanceTableModel){
            public TableCellRenderer getCellRenderer(int row, int column) {
                //这里设置表格内容居中显示
                TableCellRenderer renderer = super.getCellRenderer(row, column);
                if (renderer instanceof JLabel) {
                    ((JLabel) renderer).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return renderer;
            }
        };

        resistanceTable.getTableHeader().setFont(new Font("", Font.PLAIN, 18)); // 设置表头名称字体样式
        resistanceTable.setFont(new Font("Menu.font", Font.PLAIN, 18)); // 设置表格内容字体样式
        TableColumn column_00_resistance = resistanceTable.getColumnModel().getColumn(0);
        column_00_resistance.setPreferredWidth(50); // 第一列的列宽
        TableColumn column_01_resistance = resistanceTable.getColumnModel().getColumn(1);
        column_01_resistance.setPreferredWidth(105); // 第二列的列宽
        TableColumn column_02_resistance = resistanceTable.getColumnModel().getColumn(2);
        column_02_resistance.setPreferredWidth(105); // 第三列的列宽

        resistanceTable.setRowHeight(25);

        resistanceTableScroll = new JScrollPane(resistanceTable);
        resistanceTableScroll.setBounds(20,120,260,330);
        resistanceTab.add(resistanceTableScroll, BorderLayout.CENTER);

        // Redraws the chart as the user edits. Only UPDATE events on column 2 are handled; these
        // come from cell edits and from resetTableValue's setValueAt calls. All ten rows are
        // re-read, blanks count as 0, and the chart is rebuilt. For example, typing 0.02 into row
        // 1 with the rest blank gives entries {0.02, 0, ..., 0}, plotted beside the reference
        // values {0.01, 0.5, ...} at x = 1 to 10.
        resistanceTableModel.addTableModelListener(
                new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        if (e.getType() == TableModelEvent.UPDATE && e.getColumn()==2) {
                            System.out.println( "==>" + e.getFirstRow() +
                                    "-->"+e.getLastRow());
                            // For a single-cell edit the first and last rows are the same. The
                            // value is only printed, because the loop below re-reads every row
                            // anyway.
                            String newvalue =
                                    resistanceTableModel.getValueAt(e.getLastRow(), e.getColumn()).toString();
                            System.out.println(newvalue );

                            for(int i = 0; i < 10; i++){
                                if( (resistanceTableModel.getValueAt(i,2) == null)
                                        || (resistanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                                    // Blank cells count as 0 here, whereas the save handlers
                                    // reject blanks. A non-numeric cell makes the else branch
                                    // throw NumberFormatException, and the chart is then not
                                    // redrawn.
                                    resistanceTableValesFloat[i][2] = 0;
                                }else{
                                    resistanceTableValesFloat[i][2] = Float.parseFloat(resistanceTableModel.getValueAt(i,2).toString());
                                }
                            }
                            drawResistanceChart();
                        }
                    }
                }
        );

        // Fixed starting bounds. The resize listener later sets the width and height from the
        // window size.
        resistanceChartPanel = new JPanel();
        resistanceChartPanel.setBounds(290,20,1150,674);
        resistanceTab.add(resistanceChartPanel);
        resistanceChartPanel.setBackground(Color.BLACK);
        // The 1x1 grid makes the single chart fill the whole panel.
        resistanceChartPanel.setLayout(new GridLayout(1, 1, 0, 0));

        JButton save_data_bt = new JButton("");

        // Per-tab save with the kind fixed at 1. It relists the lower tree using
        // functionSelection, which equals 1 whenever this tab is on display, as it must be for its
        // button to be clicked.
        save_data_bt.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                boolean available_flag = true;
                for(int i = 0; i < 10; i++){
                    if( (resistanceTableModel.getValueAt(i,2) == null) || (resistanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                        available_flag = false;
                        break;
                    }else{
                        resistanceTableValesFloat[i][2] = Float.parseFloat(resistanceTableModel.getValueAt(i,2).toString());
                    }
                }
                if(!available_flag){
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The kind is passed explicitly rather than read from functionSelection, so this
                // button stores the first table's entries.
                int data_type = 1;
                save_data(data_type);
                queryDataTree(selected_path,functionSelection);

            }
        });
        save_data_bt.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/save_bg.png")));
        save_data_bt.setFont(new Font("", Font.PLAIN, 22));

        save_data_bt.setBounds(20,60,120,40);
        resistanceTab.add(save_data_bt);

        JButton reset_data_bt = new JButton("");

        // Asks for confirmation, then blanks every entry in the first table and its float array.
        // The chart is redrawn through the model listener.
        reset_data_bt.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String message = "";
                message = "";

                int option = JOptionPane.showConfirmDialog(null, message, "",
                        JOptionPane.YES_NO_OPTION
                );
                if(option == JOptionPane.YES_OPTION){
                    int data_type = 1;
                    resetTableValue(data_type);
                }
            }
        });
        reset_data_bt.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/reset_logo.png")));
        reset_data_bt.setFont(new Font("", Font.PLAIN, 22));

        reset_data_bt.setBounds(160,60,120,40);
        resistanceTab.add(reset_data_bt);

        // The first draw uses the initial float array, so the entry series starts as all zeros.
        drawResistanceChart();

        // Second tab: same structure as the first, but with fifteen rows and no surrounding scroll
        // pane.
        inductanceTab = new JPanel();
        tabbedPane.addTab("",
                new ImageIcon(DataManageActivity.class.getResource("/bg/inductance_logo.png")), inductanceTab, null);
        inductanceTab.setLayout(null);

        JLabel inductanceLabel = new JLabel("");
        inductanceLabel.setFont(new Font("", Font.PLAIN, 20));
        inductanceLabel.setBounds(25,15,234,33);
        inductanceTab.add(inductanceLabel);

        inductanceTable = new JTable(inductanceTableModel){
            public TableCellRenderer getCellRenderer(int row, int column) {
                //这里设置表格内容居中显示
                TableCellRenderer renderer = super.getCellRenderer(row, column);
                if (renderer instanceof JLabel) {
                    ((JLabel) renderer).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return renderer;
            }
        };

        inductanceTable.getTableHeader().setFont(new Font("", Font.PLAIN, 18)); // 设置表头名称字体样式
        inductanceTable.setFont(new Font("Menu.font", Font.PLAIN, 18)); // 设置表格内容字体样式
        TableColumn column_00_inductance = inductanceTable.getColumnModel().getColumn(0);
        column_00_inductance.setPreferredWidth(50); // 第一列的列宽
        TableColumn column_01_inductance = inductanceTable.getColumnModel().getColumn(1);
        column_01_inductance.setPreferredWidth(105); // 第二列的列宽
        TableColumn column_02_inductance = inductanceTable.getColumnModel().getColumn(2);
        column_02_inductance.setPreferredWidth(105); // 第三列的列宽

        inductanceTable.setRowHeight(24);

        inductanceTableScroll = new JScrollPane(inductanceTable);
        inductanceTableScroll.setBounds(20,120,260,475);
        inductanceTab.add(inductanceTableScroll, BorderLayout.CENTER);

        // Same redraw logic as the first table's listener, looping over all fifteen rows.
        inductanceTableModel.addTableModelListener(
                new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        if (e.getType() == TableModelEvent.UPDATE && e.getColumn()==2) {
                            System.out.println( "==>" + e.getFirstRow() +
                                    "-->"+e.getLastRow());
                            String newvalue =
                                    inductanceTableModel.getValueAt(e.getLastRow(), e.getColumn()).toString();
                            System.out.println(newvalue );

                            for(int i = 0; i < 15; i++){
                                if( (inductanceTableModel.getValueAt(i,2) == null)
                                        || (inductanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                                    inductanceTableValesFloat[i][2] = 0;
                                }else{
                                    inductanceTableValesFloat[i][2] = Float.parseFloat(inductanceTableModel.getValueAt(i,2).toString());
                                }
                            }
                            drawInductanceChart();
                        }
                    }
                }
        );

        inductanceChartPanel = new JPanel();
        inductanceChartPanel.setBounds(290,20,1150,674);
        inductanceTab.add(inductanceChartPanel);
        inductanceChartPanel.setBackground(Color.BLACK);
        inductanceChartPanel.setLayout(new GridLayout(1, 1, 0, 0));

        JButton save_data_bt_1 = new JButton("");

        // Per-tab save with the kind fixed at 2. Like the toolbar save, it requires all fifteen
        // entries and a level-3 selection.
        save_data_bt_1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                boolean available_flag = true;
                for(int i = 0; i < 15; i++){
                    if( (inductanceTableModel.getValueAt(i,2) == null) || (inductanceTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                        available_flag = false;
                        break;
                    }else{
                        inductanceTableValesFloat[i][2] = Float.parseFloat(inductanceTableModel.getValueAt(i,2).toString());
                    }
                }
                if(!available_flag){
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                int data_type = 2;
                save_data(data_type);
                queryDataTree(selected_path,functionSelection);
            }
        });
        save_data_bt_1.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/save_bg.png")));
        save_data_bt_1.setFont(new Font("", Font.PLAIN, 22));

        save_data_bt_1.setBounds(20,60,120,40);
        inductanceTab.add(save_data_bt_1);

        JButton reset_data_bt_1 = new JButton("");

        reset_data_bt_1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String message = "";
                message = "";

                int option = JOptionPane.showConfirmDialog(null, message, "",
                        JOptionPane.YES_NO_OPTION
                );
                if(option == JOptionPane.YES_OPTION){
                    int data_type = 2;
                    resetTableValue(data_type);
                }
            }
        });
        reset_data_bt_1.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/reset_logo.png")));
        reset_data_bt_1.setFont(new Font("", Font.PLAIN, 22));

        reset_data_bt_1.setBounds(160,60,120,40);
        inductanceTab.add(reset_data_bt_1);

        // First draw of the second chart from the initial fifteen-row float array.
        drawInductanceChart();

        // Third tab: same pieces as the second, with ten rows.
        insulationTab = new JPanel();
        tabbedPane.addTab("",
                new ImageIcon(DataManageActivity.class.getResource("/bg/insulation_logo.png")), insulationTab, null);

        JLabel insulationLabel = new JLabel("");
        insulationLabel.setFont(new Font("", Font.PLAIN, 20));
        insulationLabel.setBounds(7,15,260,33);
        insulationTab.add(insulationLabel);

        insulationTable = new JTable(insulationTableModel){
            public TableCellRenderer getCellRenderer(int row, int column) {
                //这里设置表格内容居中显示
                TableCellRenderer renderer = super.getCellRenderer(row, column);
                if (renderer instanceof JLabel) {
                    ((JLabel) renderer).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return renderer;
            }
        };
        insulationTable.getTableHeader().setFont(new Font("", Font.PLAIN, 18)); // 设置表头名称字体样式
        insulationTable.setFont(new Font("Menu.font", Font.PLAIN, 18)); // 设置表格内容字体样式

        TableColumn column_00_insulation = insulationTable.getColumnModel().getColumn(0);
        column_00_insulation.setPreferredWidth(50); // 第一列的列宽
        TableColumn column_01_insulation = insulationTable.getColumnModel().getColumn(1);
        column_01_insulation.setPreferredWidth(105); // 第二列的列宽
        TableColumn column_02_insulation = insulationTable.getColumnModel().getColumn(2);
        column_02_insulation.setPreferredWidth(105); // 第三列的列宽

        insulationTab.setLayout(null);

        insulationTable.setRowHeight(25);
        insulationTableScroll = new JScrollPane(insulationTable);
        insulationTableScroll.setBounds(20,120,260,330);
        insulationTab.add(insulationTableScroll);

        // Same redraw logic as the first table's listener, over ten rows.
        insulationTableModel.addTableModelListener(
                new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        if (e.getType() == TableModelEvent.UPDATE && e.getColumn()==2) {
                            System.out.println( "==>" + e.getFirstRow() +
                                    "-->"+e.getLastRow());
                            String newvalue =
                                    insulationTableModel.getValueAt(e.getLastRow(), e.getColumn()).toString();
                            System.out.println(newvalue );

                            for(int i = 0; i < 10; i++){
                                if( (insulationTableModel.getValueAt(i,2) == null)
                                        || (insulationTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                                    insulationTableValesFloat[i][2] = 0;
                                }else{
                                    insulationTableValesFloat[i][2] = Float.parseFloat(insulationTableModel.getValueAt(i,2).toString());
                                }
                            }
                            drawInsulationChart();
                        }
                    }
                }
        );

        insulationChartPanel = new JPanel();
        insulationChartPanel.setBounds(290,20,1150,674);
        insulationTab.add(insulationChartPanel);
        insulationChartPanel.setBackground(Color.BLACK);
        insulationChartPanel.setLayout(new GridLayout(1, 1, 0, 0));

        JButton save_data_bt_2 = new JButton("");

        // Per-tab save with the kind fixed at 3, applying the same checks over ten rows.
        save_data_bt_2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                boolean available_flag = true;
                for(int i = 0; i < 10; i++){
                    if( (insulationTableModel.getValueAt(i,2) == null) || (insulationTableModel.getValueAt(i,2).toString().equalsIgnoreCase(""))){
                        available_flag = false;
                        break;
                    }else{
                        insulationTableValesFloat[i][2] = Float.parseFloat(insulationTableModel.getValueAt(i,2).toString());
                    }
                }
                if(!available_flag){
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if( selected_equipment_menu.getText().toString().contains("") || (selected_level != 3) ) {
                    JOptionPane.showMessageDialog(null,
                            "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                int data_type = 3;
                save_data(data_type);
                queryDataTree(selected_path,functionSelection);
            }
        });
        save_data_bt_2.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/save_bg.png")));
        save_data_bt_2.setFont(new Font("", Font.PLAIN, 22));

        save_data_bt_2.setBounds(20,60,120,40);
        insulationTab.add(save_data_bt_2);

        JButton reset_data_bt_2 = new JButton("");

        reset_data_bt_2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String message = "";
                message = "";

                int option = JOptionPane.showConfirmDialog(null, message, "",
                        JOptionPane.YES_NO_OPTION
                );
                if(option == JOptionPane.YES_OPTION){
                    int data_type = 3;
                    resetTableValue(data_type);
                }
            }
        });
        reset_data_bt_2.setIcon(new ImageIcon(DataManageActivity.class.getResource("/bg/reset_logo.png")));
        reset_data_bt_2.setFont(new Font("", Font.PLAIN, 22));

        reset_data_bt_2.setBounds(160,60,120,40);
        insulationTab.add(reset_data_bt_2);

        drawInsulationChart();

        // Resizes the tables and charts when the frame changes size. The table scroll panes get
        // fixed heights. The chart panels take the window width minus 700 and the window height
        // minus the inset and 205. For example, a 1920x1040 frame with a 40-pixel inset gives
        // chart panels of 1220x795 at (290, 20).
        this.addComponentListener(
                new ComponentAdapter(){
                    @Override
                    public void componentResized(ComponentEvent e) {
                        // Stored in the fields so the latest size is available outside this
                        // listener as well.
                        winWidth = getWidth();
                        winHeight = getHeight();
                        System.out.println("winWidth=" + winWidth);
                        System.out.println("winHeight=" + winHeight);

                        // On the first resize event these heights replace the ones set at
                        // construction (330, 475 and 330).
                        resistanceTableScroll.setBounds(20,120,260, 281);
                        inductanceTableScroll.setBounds(20,120,260, 391);
                        insulationTableScroll.setBounds(20,120,260, 281);

                        resistanceChartPanel.setBounds(290,20,winWidth-700, winHeight - taskBarHeight - 205);
                        inductanceChartPanel.setBounds(290,20,winWidth-700, winHeight - taskBarHeight - 205);
                        insulationChartPanel.setBounds(290,20,winWidth-700, winHeight - taskBarHeight - 205);
                    }
                }
        );
    }

    /**
     * Builds two series from the float array, reference values from column 1 and entries from
     * column 2, both plotted against column 0. It then swaps a new ResistanceChart into the panel.
     * The leading 10 is passed to the chart constructor as given.
     */
    public void drawResistanceChart(){
        float[] data_x = new float[resistanceTableValesFloat.length];
        float[] data_y = new float[resistanceTableValesFloat.length];

        for(int i = 0; i < resistanceTableValesFloat.length; i++){
            data_x[i] = resistanceTableValesFloat[i][0];
            data_y[i] = resistanceTableValesFloat[i][1];
        }

        // The same x values as above, paired with the entry column.
        float[] data_x_1 = new float[resistanceTableValesFloat.length];
        float[] data_y_1 = new float[resistanceTableValesFloat.length];

        for(int i = 0; i < resistanceTableValesFloat.length; i++){
            data_x_1[i] = resistanceTableValesFloat[i][0];
            data_y_1[i] = resistanceTableValesFloat[i][2];
        }

        // Removes the previous chart first so the one-cell grid holds only the new one. The field
        // is null only before the first draw.
        if(resistanceChart != null) {
            resistanceChartPanel.remove(resistanceChart);
        }
        resistanceChart = new ResistanceChart(10,data_x,data_y,data_x_1,data_y_1);
        resistanceChartPanel.add(resistanceChart);
        // validate lays out the newly added chart, and repaint then redraws the frame so the chart
        // appears.
        resistanceChartPanel.validate();

        repaint();

    }

    /**
     * Same steps as drawResistanceChart for the fifteen-row table, filling all four arrays in one
     * loop. The 15 is passed to the chart constructor as given.
     */
    public void drawInductanceChart(){
        float[] data_x_inductance = new float[inductanceTableValesFloat.length];
        float[] data_y_inductance = new float[inductanceTableValesFloat.length];
        float[] data_x_inductance_1 = new float[inductanceTableValesFloat.length];
        float[] data_y_inductance_1 = new float[inductanceTableValesFloat.length];

        for(int i = 0; i < inductanceTableValesFloat.length ; i++){
            data_x_inductance[i] = inductanceTableValesFloat[i][0];
            data_y_inductance[i] = inductanceTableValesFloat[i][1];
            data_x_inductance_1[i] = inductanceTableValesFloat[i][0];
            data_y_inductance_1[i] = inductanceTableValesFloat[i][2];
        }
        if(inductanceChart != null) {
            inductanceChartPanel.remove(inductanceChart);
        }
        inductanceChart = new InductanceChart(15,data_x_inductance,data_y_inductance,
                data_x_inductance_1,data_y_inductance_1);
        inductanceChartPanel.add(inductanceChart);
        inductanceChartPanel.validate();
        repaint();
    }

    /**
     * Same steps as drawResistanceChart for the ten-row third table.
     */
    public void drawInsulationChart(){
        float[] data_x_insulation = new float[insulationTableValesFloat.length];
        float[] data_y_insulation = new float[insulationTableValesFloat.length];
        float[] data_x_insulation_1 = new float[insulationTableValesFloat.length];
        float[] data_y_insulation_1 = new float[insulationTableValesFloat.length];

        for(int i = 0; i < insulationTableValesFloat.length ; i++){
            data_x_insulation[i] = insulationTableValesFloat[i][0];
            data_y_insulation[i] = insulationTableValesFloat[i][1];

            data_x_insulation_1[i] = insulationTableValesFloat[i][0];
            data_y_insulation_1[i] = insulationTableValesFloat[i][2];
        }
        if(insulationChart != null) {
            insulationChartPanel.remove(insulationChart);
        }
        insulationChart = new InsulationChart(15,data_x_insulation,data_y_insulation,data_x_insulation_1,data_y_insulation_1);
        insulationChartPanel.add(insulationChart);
        insulationChartPanel.validate();
        repaint();
    }

    /**
     * Builds both trees the same way: single selection, a custom renderer, 40-pixel rows, and a
     * toggle click count of 50. It wires their selection listeners, wraps each tree in a scroll
     * pane added to its panel, and then fills the upper tree through queryTree. Nodes hold plain
     * strings, and the listeners work from each node's text.
     */
    public void initTree(){
        JTextField textField = new JTextField();
        textField.setBounds(300, 20, 90, 30);
        JTextField textedField = new JTextField();
        textedField.setBounds(300, 80, 90, 30);

        // Root node of the upper tree. queryTree clears and refills its children.
        root = new DefaultMutableTreeNode("");
        tree = new JTree(root);
        tree.setBackground(Color.WHITE);

        tree.setFont(new Font("", Font.PLAIN, 12));
        tree.setRowHeight(40);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.setCellRenderer(new MyTreeCellRenderer());
        // With 50 clicks needed to toggle a node, ordinary clicks select nodes without expanding
        // or collapsing them. Expansion is done by expandTree.
        tree.setToggleClickCount(50);
        path = new TreePath(root);
        tree.setSelectionPath(path);
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBackground(new Color(135, 206, 235));

        // Turns a selection into the current item. The node text is split on '-' and the part
        // count becomes the level, so "A-B-C" is level 3. Only level 3 sets the item button to the
        // full text, loads its info with queryInfo and lists its stored readings. Levels 1 and 2
        // just reset the button. A node failing the text check resets the level, the button and
        // the shared text fields.
        tree.addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        path = e.getPath();
                        System.out.println(path.getLastPathComponent());
                        // 获取节点名称
                        selected_path = path.getLastPathComponent().toString();
                        if(selected_path != null &&  !selected_path.contains("")){
                            // String.split never returns null and drops trailing empty parts.
                            // "A-B-C" gives 3 parts and "A-B-" gives 2, while a text made only of
                            // dashes gives 0 and lands in the else branch.
                            String[] selected_path_arr = selected_path.split("-");
                            if(selected_path_arr != null && selected_path_arr.length > 0){
                                selected_level = selected_path_arr.length;
                                // Any new selection in the upper tree clears the shown
                                // stored-reading choice, since that choice belonged to the
                                // previous item.
                                selected_data_item_menu.setText("");
                                switch (selected_level){
                                case 1:
                                    selected_equipment_menu.setText("");
                                    break;
                                case 2:
                                    selected_equipment_menu.setText("");
                                    break;
                                case 3:
                                    selected_equipment_menu.setText(selected_path);

                                    // With exactly three parts, rejoining them with '-' rebuilds
                                    // the original text, so the lookup key equals selected_path.
                                    String[] equipmentInfo = queryInfo(selected_path_arr[0]+"-"+selected_path_arr[1]+"-"+
                                                                       selected_path_arr[2],3);

                                    // queryInfo returns six strings even when nothing matches, so
                                    // indexes 0-3 are present here.
                                    selected_company = selected_path_arr[0];
                                    selected_equipment_info_01 = equipmentInfo[0];
                                    selected_equipment_info_02 = equipmentInfo[1];
                                    selected_equipment_info_03 = equipmentInfo[2];
                                    selected_equipment_info_04 = equipmentInfo[3];

                                    // Lists this item's stored readings of the current kind in the
                                    // lower tree.
                                    queryDataTree(selected_path,functionSelection);
                                    break;
                                default:
                                    break;
                                }
                            }else{
                                selected_level = 0;
                            }
                        }else{
                            // Clears the current item and the shared text fields so no text from
                            // an earlier selection stays in them.
                            selected_level = 0;
                            selected_equipment_menu.setText("");

                            company_txt.setText("");
                            company_txt_1.setText("");
                            company_txt_2.setText("");
                            department_txt_1.setText("");
                            department_txt_2.setText("");
                            equipment_txt_2.setText("");
                        }
                    }
                });
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        tree_panel.add(scrollPane, gbc_scrollPane);

        // Lower tree: a flat list of data_item values under one root, rebuilt by queryDataTree.
        data_root = new DefaultMutableTreeNode("");
        data_tree = new JTree(data_root);
        data_tree.setBackground(Color.WHITE);

        data_tree.setFont(new Font("", Font.PLAIN, 12));
        data_tree.setRowHeight(40);
        data_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        data_tree.setCellRenderer(new MyDataTreeCellRenderer());
        data_tree.setToggleClickCount(50);
        data_path = new TreePath(data_root);
        data_tree.setSelectionPath(data_path);

        JScrollPane data_scrollPane = new JScrollPane(data_tree);
        data_scrollPane.setBackground(new Color(135, 206, 235));

        // Records the chosen stored reading. The text is shown on the data-item button, which the
        // delete menu checks, and is kept in data_selected_path for deleteData.
        data_tree.addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        data_path = e.getPath();
                        System.out.println(data_path.getLastPathComponent());
                        // 获取节点名称

                        data_selected_path = data_path.getLastPathComponent().toString();

                        if(data_selected_path != null &&  !data_selected_path.contains("")){

                            selected_data_item_menu.setText(data_selected_path);

                        }else{
                            selected_data_item_menu.setText("");
                        }
                    }
                });

        GridBagConstraints gbc_data_scrollPane = new GridBagConstraints();
        gbc_data_scrollPane.fill = GridBagConstraints.BOTH;
        data_tree_panel.add(data_scrollPane, gbc_data_scrollPane);

        // Fills the upper tree last, once both tree and root exist.
        queryTree();
    }

    /**
     * Rebuilds the upper tree from tree_structure. Level-1 rows are read first, then each one's
     * level-2 children, their level-3 children, and those nodes' level-4 children. Each child is
     * matched on sup_fl equal to the parent's function_location and on the level number. Each
     * node's subtree is complete before it joins its parent, and all nodes are expanded at the
     * end.
     */
    public static void queryTree()
    {
        // Resets the selection state first. Until a level-3 node is picked again, saves and
        // deletes are refused.
        selected_level = 0;
        selected_path = "";

        // Removing children directly from root fires no model events, so updateUI is called to
        // make the tree re-read its model.
        root.removeAllChildren();
        tree.updateUI();

        String[] function_location_arr_1 = null;

        /*
         * 获取第一层节点
         */
        for(int i = 1; i <= 1; i++){
            // The loop runs once with i = 1, so only level 1 is queried. Because i is an int, the
            // concatenated SQL contains no outside text.
            String sql = "select id,function_location,description,sup_fl,level,isleaf from tree_structure where level = " + i + " order by function_location asc";
            System.out.println("sql=" + sql);

            Statement stmt = null;
            Statement stmt1 = null;
            ResultSet ret = null;
            ResultSet ret1 = null;

            try {
                // statement用来执行SQL语句
                stmt = conn.createStatement();
                // 结果集
                ret = stmt.executeQuery(sql);

                // The first pass only counts rows to size the array. The same SQL then runs again
                // on a new statement to read the values.
                int function_location_count_1 = 0;
                while (ret.next()) {
                    function_location_count_1 += 1;
                }
                ret.close();
                stmt.close();

                System.out.println("function_location_count_1=" + function_location_count_1);

                stmt1 = conn.createStatement();
                ret1 = stmt1.executeQuery(sql);

                // The array is sized by the first pass, so the second pass must not return more
                // rows than the first. Each row fills the next slot, in ascending
                // function_location order.
                function_location_arr_1 = new String[function_location_count_1];

                function_location_count_1  = 0;

                while (ret1.next()) {

                    String function_location = "";
                    String description = "";
                    String sup_fl = "";
                    int level = 0;
                    int isleaf = 0;

                    if (ret1.getString("function_location") != null)
                    {
                        function_location = ret1.getString("function_location");
                    }

                    if (ret1.getString("description") != null)
                    {
                        description = ret1.getString("description");
                    }

                    if (ret1.getString("") != null)
                    {
                        sup_fl = ret1.getString("");
                    }

                    if (ret1.getString("level") != null)
                    {
                        level = ret1.getInt("level");
                    }

                    if (ret1.getString("isleaf") != null)
                    {
                        isleaf = ret1.getInt("isleaf");
                    }

                    function_location_arr_1[function_location_count_1] = function_location;

                    function_location_count_1 += 1;

                    System.out.println("function_location=" + function_location);
                    System.out.println("description=" + description);
                    System.out.println("" + sup_fl);
                    System.out.println("level=" + level);
                    System.out.println("isleaf=" + isleaf);
                }
                ret1.close();
            } catch (SQLException e1) {
                // On an SQL error the exception is printed. The finally block closes both
                // statements, which also closes their result sets.
                e1.printStackTrace();
            } finally {
                try {
                    if (stmt != null) stmt.close();
                    if (stmt1 != null) stmt1.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // 循环加载树结构
        for(int i = 0; i < function_location_arr_1.length; i++){
            if(!function_location_arr_1[i].contains("")) {
                System.out.println("function_location_arr_1[i]=" + function_location_arr_1[i]);

                // Each level-1 name becomes a node, and its whole subtree is built before the node
                // is added to root.
                DefaultMutableTreeNode treeNodeLevel1 = new DefaultMutableTreeNode(function_location_arr_1[i]);

                // 第二层
                String[] function_location_arr_2 = queryLeaf2(treeNodeLevel1, function_location_arr_1[i], 2);
                
                // queryLeaf2 and queryLeaf3 return null when no child rows match, so each level is
                // checked for null before looping.
                if(function_location_arr_2 != null) {
                    for(int j = 0; j < function_location_arr_2.length; j++) {
    
                        DefaultMutableTreeNode treeNodeLevel2 = new DefaultMutableTreeNode(function_location_arr_2[j]);
                        treeNodeLevel1.add(treeNodeLevel2);

                        //第2层作为父节点，查询子节点
                        // 第三层
                        String[] function_location_arr_3 = queryLeaf3(treeNodeLevel2, function_location_arr_2[j], 3);
    
                        if(function_location_arr_3 != null) {
                            for(int k = 0; k < function_location_arr_3.length; k++) {
    
                                DefaultMutableTreeNode treeNodeLevel3 = new DefaultMutableTreeNode(function_location_arr_3[k]);
                                treeNodeLevel2.add(treeNodeLevel3);

                                /**第3层作为父节点，查询子节点**/
                                String[] function_location_arr_4 = queryLeaf3(treeNodeLevel2, function_location_arr_3[k], 4);
                                // Level-4 lookups pass the level-3 name as sup_fl together with
                                // level 4.
                                if(function_location_arr_4 != null) {
                                    for(int m = 0; m < function_location_arr_4.length; m++) {
    
                                        DefaultMutableTreeNode treeNodeLevel4 = new DefaultMutableTreeNode(function_location_arr_4[m]);
                                        treeNodeLevel3.add(treeNodeLevel4);
                                    }
                                }

                            }
                        }
                    }
                }
                // The stored path is expanded and updateUI called once per level-1 node. The full
                // expansion happens afterwards in expandTree.
                root.add(treeNodeLevel1);

                tree.expandPath(path);
                tree.updateUI();
            }
        }
        // Expands every node so all four levels are visible after a rebuild.
        expandTree(tree);

    }

    /**
     * Returns the function_location values of rows whose sup_fl and level both match, in ascending
     * order, or null when none match. The prepared query runs twice on separate statements: the
     * first pass counts rows to size the array, and the second fills it. Values are bound as
     * parameters, so names containing quotes need no escaping.
     */
    public static String[] queryLeaf2(DefaultMutableTreeNode treeNodeLevel1, String search_sup_fl, int search_level)
    {

        String strRet[] = null;

        String sql = "select id,function_location,description,sup_fl,level,isleaf from tree_structure where sup_fl = ? and level = ? order by function_location asc";
        System.out.println("sql=" + sql);

        PreparedStatement stmt = null;
        ResultSet ret = null;
        PreparedStatement stmt1 = null;
        ResultSet ret1 = null;

        try {
            // statement用来执行SQL语句
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, search_sup_fl);
            stmt.setInt(2, search_level);
            // 结果集
            ret = stmt.executeQuery();

            int count = 0;
            while (ret.next()) {
                count += 1;
            }

            // The early return still runs the finally block, which closes the first statement and,
            // with it, its open result set.
            if(count == 0)
            {
                return null;
            }

            strRet = new String[count];


            count   = 0;

            stmt1 = conn.prepareStatement(sql);
            stmt1.setString(1, search_sup_fl);
            stmt1.setInt(2, search_level);
            ret1 = stmt1.executeQuery();

            while (ret1.next()) {

                String function_location = "";
                String description = "";
                String sup_fl = "";
                int level = 0;
                int isleaf = 0;

                if (ret1.getString("function_location") != null)
                {
                    function_location = ret1.getString("function_location");
                }

                if (ret1.getString("description") != null)
                {
                    description = ret1.getString("description");
                }

                if (ret1.getString("") != null)
                {
                    sup_fl = ret1.getString("");
                }

                if (ret1.getString("level") != null)
                {
                    level = ret1.getInt("level");
                }

                if (ret1.getString("isleaf") != null)
                {
                    isleaf = ret1.getInt("isleaf");
                }

                System.out.println("function_location=" + function_location);
                System.out.println("description=" + description);
                System.out.println("" + sup_fl);
                System.out.println("level=" + level);
                System.out.println("isleaf=" + isleaf);

                // A null function_location is replaced by empty text above, so every slot filled
                // here is non-null.
                strRet[count] = function_location;
                count += 1;


            }

            ret.close();
            ret1.close();
        } catch (SQLException e1) {
            // On an SQL error the method returns whatever strRet holds at that point: null, or an
            // array whose unfilled slots are null.
            e1.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt1 != null) stmt1.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return strRet;
    }

    /**
     * Same query and two-pass counting as queryLeaf2. queryTree uses it for both level-3 and
     * level-4 children.
     */
    public static String[] queryLeaf3(DefaultMutableTreeNode treeNodeLevel2, String search_sup_fl, int search_level)
    {

        String strRet[] = null;
        String sql = "select id,function_location,description,sup_fl,level,isleaf from tree_structure where sup_fl = ? and level = ? order by function_location asc";
        System.out.println("sql=" + sql);

        PreparedStatement stmt = null;
        ResultSet ret = null;
        PreparedStatement stmt1 = null;
        ResultSet ret1 = null;

        try {
            // statement用来执行SQL语句
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, search_sup_fl);
            stmt.setInt(2, search_level);
            // 结果集
            ret = stmt.executeQuery();

            int count = 0;
            while (ret.next()) {
                count += 1;
            }

            if(count == 0)
            {
                return null;
            }

            strRet = new String[count];

            count   = 0;

            stmt1 = conn.prepareStatement(sql);
            stmt1.setString(1, search_sup_fl);
            stmt1.setInt(2, search_level);
            ret1 = stmt1.executeQuery();

            while (ret1.next()) {

                String function_location = "";
                String description = "";
                String sup_fl = "";
                int level = 0;
                int isleaf = 0;

                if (ret1.getString("function_location") != null)
                {
                    function_location = ret1.getString("function_location");
                }

                if (ret1.getString("description") != null)
                {
                    description = ret1.getString("description");
                }

                if (ret1.getString("") != null)
                {
                    sup_fl = ret1.getString("");
                }

                if (ret1.getString("level") != null)
                {
                    level = ret1.getInt("level");
                }

                if (ret1.getString("isleaf") != null)
                {
                    isleaf = ret1.getInt("isleaf");
                }

                System.out.println("function_location=" + function_location);
                System.out.println("description=" + description);
                System.out.println("" + sup_fl);
                System.out.println("level=" + level);
                System.out.println("isleaf=" + isleaf);

                strRet[count] = function_location;
                count += 1;

            }

            ret.close();
            ret1.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt1 != null) stmt1.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return strRet;
    }

    /**
     * Like queryLeaf2, but orders by the first character of function_location and then by the rest
     * of it read as a signed number. For example, "A2" sorts before "A10" here, while plain text
     * order puts "A10" first. left, substr and convert(..., SIGNED) are MySQL functions.
     */
    public static String[] queryLeaf4(DefaultMutableTreeNode treeNodeLevel3, String search_sup_fl, int search_level){

        String strRet[] = null;

        String sql = "select id,function_location,description,sup_fl,level,isleaf from tree_structure where sup_fl = ? and level = ? " +
                "order by left(function_location,1),convert(substr(function_location,2,length(function_location)-1),SIGNED) asc";
        System.out.println("sql=" + sql);

        PreparedStatement stmt = null;
        ResultSet ret = null;
        PreparedStatement stmt1 = null;
        ResultSet ret1 = null;

        try {
            // statement用来执行SQL语句
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, search_sup_fl);
            stmt.setInt(2, search_level);
            // 结果集
            ret = stmt.executeQuery();

            int count = 0;
            while (ret.next()) {
                count += 1;
            }

            if(count == 0)
            {
                return null;
            }

            strRet = new String[count];

            count   = 0;

            stmt1 = conn.prepareStatement(sql);
            stmt1.setString(1, search_sup_fl);
            stmt1.setInt(2, search_level);
            ret1 = stmt1.executeQuery();

            while (ret1.next()) {

                String function_location = "";
                String description = "";
                String sup_fl = "";
                int level = 0;
                int isleaf = 0;

                if (ret1.getString("function_location") != null)
                {
                    function_location = ret1.getString("function_location");
                }

                if (ret1.getString("description") != null)
                {
                    description = ret1.getString("description");
                }

                if (ret1.getString("") != null)
                {
                    sup_fl = ret1.getString("");
                }

                if (ret1.getString("level") != null)
                {
                    level = ret1.getInt("level");
                }

                if (ret1.getString("isleaf") != null)
                {
                    isleaf = ret1.getInt("isleaf");
                }

                System.out.println("function_location=" + function_location);
                System.out.println("description=" + description);
                System.out.println("" + sup_fl);
                System.out.println("level=" + level);
                System.out.println("isleaf=" + isleaf);

                strRet[count] = function_location;
                count += 1;

            }

            ret.close();
            ret1.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt1 != null) stmt1.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return strRet;
    }

    // 添加子节点
    public static void setTree(String function_location, String sup_fl, int search_level)
    {
        // Adds a node to the upper tree without touching the database. Level 1 adds the node under
        // root. A higher level adds a new node labelled sup_fl directly under root, with the new
        // node as its only child.
        System.out.println("" + function_location + "," + sup_fl + "," + search_level);
        if (search_level == 1)
        {
            DefaultMutableTreeNode treeNodeLevel1 = new DefaultMutableTreeNode(function_location);
            root.add(treeNodeLevel1);
            tree.expandPath(path);
            tree.updateUI();
        }
        else if(search_level > 1)
        {
            System.out.println("");
            treeNode = new DefaultMutableTreeNode(sup_fl);
            treeNode.add(new DefaultMutableTreeNode(function_location));
            root.add(treeNode);

            DefaultTreeModel dt=new DefaultTreeModel(root);
            dt.reload();

            tree.expandPath(path);
            tree.updateUI();
        }
    }

    /**
     * Starts the recursive expansion from the model's root.
     */
    private static void expandTree(JTree tree){
        TreeNode node = (TreeNode)tree.getModel().getRoot();
        expandAll(tree, new TreePath(node), true);
    }

    /**
     * Visits all children before acting on the parent, so leaves are reached first. expandPath
     * also makes a path's ancestors visible, so with expand true every level ends up open. With
     * expand false, the same walk collapses the paths instead.
     */
    private static void expandAll(JTree tree, TreePath parent, boolean expand){
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if(node.getChildCount() > 0){
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }
        if(expand){
            tree.expandPath(parent);
        }else{
            tree.collapsePath(parent);
        }
    }

    /**
     * Writes one tree_structure row with REPLACE INTO. In MySQL this first deletes any row that
     * clashes on a primary or unique key and then inserts; the table decides which columns form
     * that key. Values are bound as parameters. The success message appears only after the update
     * returns.
     */
    public static void insert(String function_location,String description,String sup_fl
            ,int level,int isleaf
            ,String info_01,String info_02,String info_03,String info_04,String info_05,String info_06)
                    throws SQLException {

        PreparedStatement stmt = null;
        try {
            String sql = "replace into tree_structure(function_location,description,sup_fl,level,isleaf,"
                         +"info_01,info_02,info_03,info_04,info_05,info_06)"
                         +"  values (?,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(sql);

            stmt.setString(1 ,function_location);
            stmt.setString(2 ,description);
            stmt.setString(3 ,sup_fl);
            stmt.setInt(4 ,level);
            stmt.setInt(5 ,isleaf);
            stmt.setString(6 ,info_01);
            stmt.setString(7 ,info_02);
            stmt.setString(8 ,info_03);
            stmt.setString(9 ,info_04);
            stmt.setString(10 ,info_05);
            stmt.setString(11 ,info_06);

            stmt.executeUpdate();
            JOptionPane.showMessageDialog(null,
                    "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
            System.out.println("");
        } catch (Exception e) {
            // Errors from preparing or executing are printed, not rethrown. The declared
            // SQLException can only come from closing the statement in the finally block.
            e.printStackTrace();
        } finally {
            stmt.close();
        }
    }

    public static void resetCompanyInfo(){
        address_txt.setText("");
        contact_person_txt.setText("");
        tel_txt.setText("");
    }

    public static void resetDepartmentInfo(){
        address_txt_1.setText("");
        contact_person_txt_1.setText("");
        tel_txt_1.setText("");
    }

    public static void resetEquipmentInfo(){
        type_no_txt_2.setText("");
        series_no_txt_2.setText("");
        purchase_date_txt_2.setText("");
    }

    /**
     * Returns info_01 to info_06 for the first row matching both function_location and level,
     * using limit 0,1. The result array has six entries whatever happens: an entry keeps its
     * initial value when its column is null, when nothing matches, or on an SQL error. Callers may
     * therefore index 0-5 without checks.
     */
    public static String[] queryInfo(String function_location, int level) {
        String info_01="";
        String info_02="";
        String info_03="";
        String info_04="";
        String info_05="";
        String info_06="";

        String  ret[] = {info_01, info_02, info_03, info_04, info_05, info_06};

        try {
            // 要执行的SQL语句
            String sql = "select id,function_location,info_01,info_02,info_03,info_04,info_05,info_06 from tree_structure where function_location = ?"
                             + " and level = ? limit 0,1";
            System.out.println("sql=" + sql);

            // statement用来执行SQL语句
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, function_location);
            statement.setInt(2, level);

            // 结果集
            ResultSet rSet = statement.executeQuery();

            while (rSet.next()) {

                if(rSet.getString("info_01") != null ){
                    info_01 = rSet.getString("info_01");
                }

                if(rSet.getString("info_02") != null ){
                    info_02 = rSet.getString("info_02");
                }

                if(rSet.getString("info_03") != null ){
                    info_03 = rSet.getString("info_03");
                }

                if(rSet.getString("info_04") != null ){
                    info_04 = rSet.getString("info_04");
                }

                if(rSet.getString("info_05") != null ){
                    info_05 = rSet.getString("info_05");
                }

                if(rSet.getString("info_06") != null ){
                    info_06 = rSet.getString("info_06");
                }

                System.out.println("info_01=" + info_01);
                System.out.println("info_02=" + info_02);
                System.out.println("info_03=" + info_03);

                // Copies the values after each row. With limit 1 at most one row arrives, so these
                // are the values of the first match.
                ret[0] = info_01;
                ret[1] = info_02;
                ret[2] = info_03;
                ret[3] = info_04;
                ret[4] = info_05;
                ret[5] = info_06;

            }
            rSet.close();
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 删除
     * @param selected_level
     * @param selected_path
     */
    public void deletePath(int selected_level, String selected_path) {
        // Deletes tree_structure rows whose function_location and level both match. Rows that name
        // this node in sup_fl are not part of this statement. Errors are printed and not rethrown.
        try {
            // 要执行的SQL语句
            String sql = "delete from tree_structure where function_location = ?"
                           + " and level = ?";

            System.out.println("sql=" + sql);

            // statement用来执行SQL语句
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, selected_path);
            statement.setInt(2, selected_level);
            statement.executeUpdate();

            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     * @param selected_path
     * @param data_selected_path
     */
    public void deleteData(String selected_path, String data_selected_path) {
        // Deletes measure_data rows for one item and one data_item, with no data_type condition.
        // Entries of every kind that share that data_item for the item are removed together.
        // Errors are printed.
        try {
            // 要执行的SQL语句
            String sql = "delete from measure_data where function_location = ?"
                    + " and data_item = ?";

            System.out.println("sql=" + sql);

            // statement用来执行SQL语句
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, selected_path);
            statement.setString(2, data_selected_path);
            statement.executeUpdate();

            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 修改数据
    public void save_data(int data_type){

        // Builds one measure_data row for the current item. The equipment button text fills
        // function_location and description. The formatted current time fills data_item and
        // measure_time, and data_item is what the lower tree lists. Only the float arrays are read
        // here, so callers must parse every entry into them first.
        String function_location = selected_equipment_menu.getText().toString();
        String measure_time = df.format(new Date());// new Date()为获取当前系统时间）

        PreparedStatement stmt = null;
        try {
            // Twenty-five parameters: five header fields and twenty readings. Under MySQL, REPLACE
            // INTO replaces a row that clashes on a key instead of failing.
            String sql = "replace into measure_data(function_location,description,data_item,measure_time,data_type,"
                    +"data_01,data_02,data_03,data_04,data_05,data_06,data_07,data_08,data_09,data_10,"
                    +"data_11,data_12,data_13,data_14,data_15,data_16,data_17,data_18,data_19,data_20)"
                    +"  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1 ,function_location);
            stmt.setString(2 ,function_location);
            stmt.setString(3 ,measure_time);
            stmt.setString(4 ,measure_time);
            stmt.setInt(5, data_type);
            // Readings fill data_01 onward from column 2 of the chosen array, and the remaining
            // slots get 0. Kinds 1 and 3 use ten slots; kind 2 uses fifteen.
            switch (data_type){
            case 1:
                stmt.setFloat(6 ,resistanceTableValesFloat[0][2]);
                stmt.setFloat(7 ,resistanceTableValesFloat[1][2]);
                stmt.setFloat(8 ,resistanceTableValesFloat[2][2]);
                stmt.setFloat(9 ,resistanceTableValesFloat[3][2]);
                stmt.setFloat(10 ,resistanceTableValesFloat[4][2]);
                stmt.setFloat(11 ,resistanceTableValesFloat[5][2]);
                stmt.setFloat(12 ,resistanceTableValesFloat[6][2]);
                stmt.setFloat(13 ,resistanceTableValesFloat[7][2]);
                stmt.setFloat(14 ,resistanceTableValesFloat[8][2]);
                stmt.setFloat(15 ,resistanceTableValesFloat[9][2]);
                stmt.setFloat(16 ,0);
                stmt.setFloat(17 ,0);
                stmt.setFloat(18 ,0);
                stmt.setFloat(19 ,0);
                stmt.setFloat(20 ,0);
                stmt.setFloat(21 ,0);
                stmt.setFloat(22 ,0);
                stmt.setFloat(23 ,0);
                stmt.setFloat(24 ,0);
                stmt.setFloat(25 ,0);
                break;
            case 2:
                stmt.setFloat(6 ,inductanceTableValesFloat[0][2]);
                stmt.setFloat(7 ,inductanceTableValesFloat[1][2]);
                stmt.setFloat(8 ,inductanceTableValesFloat[2][2]);
                stmt.setFloat(9 ,inductanceTableValesFloat[3][2]);
                stmt.setFloat(10 ,inductanceTableValesFloat[4][2]);
                stmt.setFloat(11 ,inductanceTableValesFloat[5][2]);
                stmt.setFloat(12 ,inductanceTableValesFloat[6][2]);
                stmt.setFloat(13 ,inductanceTableValesFloat[7][2]);
                stmt.setFloat(14 ,inductanceTableValesFloat[8][2]);
                stmt.setFloat(15 ,inductanceTableValesFloat[9][2]);
                stmt.setFloat(16 ,inductanceTableValesFloat[10][2]);
                stmt.setFloat(17 ,inductanceTableValesFloat[11][2]);
                stmt.setFloat(18 ,inductanceTableValesFloat[12][2]);
                stmt.setFloat(19 ,inductanceTableValesFloat[13][2]);
                stmt.setFloat(20 ,inductanceTableValesFloat[14][2]);
                stmt.setFloat(21 ,0);
                stmt.setFloat(22 ,0);
                stmt.setFloat(23 ,0);
                stmt.setFloat(24 ,0);
                stmt.setFloat(25 ,0);
                break;
            case 3:
                stmt.setFloat(6 ,insulationTableValesFloat[0][2]);
                stmt.setFloat(7 ,insulationTableValesFloat[1][2]);
                stmt.setFloat(8 ,insulationTableValesFloat[2][2]);
                stmt.setFloat(9 ,insulationTableValesFloat[3][2]);
                stmt.setFloat(10 ,insulationTableValesFloat[4][2]);
                stmt.setFloat(11 ,insulationTableValesFloat[5][2]);
                stmt.setFloat(12 ,insulationTableValesFloat[6][2]);
                stmt.setFloat(13 ,insulationTableValesFloat[7][2]);
                stmt.setFloat(14 ,insulationTableValesFloat[8][2]);
                stmt.setFloat(15 ,insulationTableValesFloat[9][2]);
                stmt.setFloat(16 ,0);
                stmt.setFloat(17 ,0);
                stmt.setFloat(18 ,0);
                stmt.setFloat(19 ,0);
                stmt.setFloat(20 ,0);
                stmt.setFloat(21 ,0);
                stmt.setFloat(22 ,0);
                stmt.setFloat(23 ,0);
                stmt.setFloat(24 ,0);
                stmt.setFloat(25 ,0);
                break;
            // Any other data_type leaves parameters 6-25 unbound. The callers shown pass only 1 to
            // 3.
            default:
                break;
            }
            stmt.executeUpdate();

            // The message appears only after a successful update. On failure, only the stack trace
            // is printed.
            JOptionPane.showMessageDialog(null,
                    "","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
            System.out.println("");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the lower tree and adds one node per measure_data row for the item and kind, newest
     * first, each labelled with its data_item. Rows with a null data_item are skipped. An item
     * with no matching rows leaves the list empty.
     */
    public static void queryDataTree(String function_location, int functionSelection)
    {
        data_root.removeAllChildren();
        data_tree.updateUI();

        String[] function_location_arr_1 = null;

        // The loop runs exactly once and only scopes the statement variables.
        for(int i = 1; i <= 1; i++){
            // Sorting measure_time in descending order puts the latest save first. The zero-padded
            // pattern in df makes text order match time order.
            String sql = "select * from measure_data where function_location = ?"
                    + " and data_type = ?"
                    + " order by measure_time desc";
            System.out.println("sql=" + sql);

            PreparedStatement stmt = null;
            ResultSet ret = null;

            try {
                // statement用来执行SQL语句
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, function_location);
                stmt.setInt(2, functionSelection);
                // 结果集
                ret = stmt.executeQuery();

                // 解析得到的结果
                while (ret.next()) {
                    String data_item = "";
                    if (ret.getString("data_item") != null)
                    {
                        data_item = ret.getString("data_item");
                        DefaultMutableTreeNode treeNodeLevel1 = new DefaultMutableTreeNode(data_item);
                        data_root.add(treeNodeLevel1);

                    }
                }

                // Expands the stored path here; expandTree below then opens every node.
                data_tree.expandPath(data_path);
                data_tree.updateUI();

                ret.close();
                stmt.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        expandTree(data_tree);
    }

    // 重置Table
    public void resetTableValue(int data_type){
        // Blanks column 2 of the chosen kind, row by row, in the source array, the float array and
        // the model. Each setValueAt fires the model listener, which re-reads all rows (blanks
        // count as 0) and redraws the chart. A ten-row reset therefore rebuilds the chart ten
        // times and ends with an all-zero entry series. Other data_type values change nothing.
        switch (data_type){
        case 1:
            for(int i = 0 ; i < 10 ; i++){
                resistanceTableVales[i][2] = "";
                resistanceTableValesFloat[i][2] = 0;
                // Writing the blank into the model is what fires the redraw. The two array writes
                // above only keep the arrays in step with the model.
                resistanceTableModel.setValueAt(resistanceTableVales[i][2],i, 2);
            }
            break;
        case 2:
            for(int i = 0 ; i < 15 ; i++){
                inductanceTableVales[i][2] = "";
                inductanceTableValesFloat[i][2] = 0;
                inductanceTableModel.setValueAt(inductanceTableVales[i][2],i, 2);
            }
            break;
        case 3:
            for(int i = 0 ; i < 10 ; i++){
                insulationTableVales[i][2] = "";
                insulationTableValesFloat[i][2] = 0;
                insulationTableModel.setValueAt(insulationTableVales[i][2],i, 2);
            }
            break;
        default:
            break;
        }
    }
}
