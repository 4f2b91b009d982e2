/*
 * Keeps one static SQLite connection in conn and runs table setup and inserts on it. getConn loads
 * the driver, opens db/mes_db.db and rebuilds bw_record, so it must run before insertData or the
 * create_ methods; each call replaces conn and empties bw_record. insertData reports failure as
 * false, while the create_ methods throw SQLException to their caller. close releases the shared
 * connection, and getConn also calls it when setup fails.
 */
package com.brirovik.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcUtils {

    /**
     * Shared by every method here; it is null until getConn succeeds, and insertData returns false
     * while it is null.
     */
    public static Connection conn = null;
    /**
     * Loaded by getConn so the SQLite JDBC driver registers itself before DriverManager is asked
     * for a jdbc:sqlite URL.
     */
    public static String Drivde="org.sqlite.JDBC";    //驱动类名

    /**
     * 获取数据连接
     */
    public static Connection getConn() {
        try {
            Class.forName(Drivde);
            // The path is relative, so the file is looked up in db/ under the process working
            // directory; SQLite creates the file if it does not exist yet.
            conn = DriverManager.getConnection("jdbc:sqlite:db/mes_db.db");     //连接对应数据库

            // Prints a status message once the connection is open.
            System.out.println("\u6769\u70b4\u5e34\u9352\u765dQLite\u93c1\u7248\u5d41\u6434\u64b4\u579a\u9354\u71c2\u7d12");
            //创建数据表
            create_bw_record();
        } catch (Exception e) {
            // Any failure, including one thrown by create_bw_record, closes conn, yet conn is
            // still returned, so a caller may get null or a closed connection.
            close();
            e.printStackTrace();        //打印错误信息
        }
        return conn;
    }

    //创建bw_record表
    public static void create_bw_record() throws SQLException {
        // Needs conn opened by getConn; with a null conn this line throws NullPointerException.
        Statement statement = conn.createStatement();       //获得statement对象
        // Because the table is dropped before this runs, if not exists never skips creation here
        // and every call discards the earlier rows; info_01 to info_03 stay NULL since insertData
        // never sets them.
        String sqlEquipment = "CREATE TABLE if not exists bw_record(" +                 //数据表名称
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +           //序号
                "gw VARCHAR(20)," +
                "gy VARCHAR(20)," +

                "message_type VARCHAR(20)," +   //数据报类型
                "sn VARCHAR(48)," +
                "bw VARCHAR(1000)," +
                "record_time DATETIME," +       //记录时间
                "info_01 VARCHAR(200)," +
                "info_02 VARCHAR(200)," +
                "info_03 VARCHAR(200)" +
                ")";

        //查询是否已经存在表，如果存在，就删除
        statement.executeUpdate("drop table if exists bw_record");

        // 创建
        statement.executeUpdate(sqlEquipment);       //创建数据表
        // Prints a status message after the table is created.
        System.out.println("\u741b\u3125\u57b1\u5be4\u70d8\u579a\u9354\u71c2\u7d12");
        statement.close();
    }

    /**
     * 增加数据
     *
     */
    public static boolean insertData(String gw,String gy,String bw,String message_type,String sn) {
        boolean ret = false;
        // Text from DateLocalUtils in yyyy-MM-dd HH:mm:ss form, stored as a string in the DATETIME
        // column.
        String record_time = DateLocalUtils.getCurrentTime();
        // Without a connection nothing is written and false is returned.
        if(conn == null){
            ret =  false;

        }else{
            try {
                // Parameters bind by position, so the setString indices must follow the column
                // list written here, not the table order: index 3 is bw and index 5 is
                // message_type.
                try (PreparedStatement statement = conn.prepareStatement("INSERT INTO bw_record (gw,gy,bw,record_time,message_type,sn) " +
                        "VALUES (?, ?, ?, ?, ?, ?)")) {       //获得statement对象
                    statement.setString(1, gw);
                    statement.setString(2, gy);
                    statement.setString(3, bw);
                    statement.setString(4, record_time);
                    statement.setString(5, message_type);
                    statement.setString(6, sn);

                    statement.executeUpdate();
                }
                // Reached only when executeUpdate returns without throwing; any SQLException, such
                // as one from a closed connection, yields false with nothing logged.
                ret = true;
            } catch (SQLException e) {
                ret = false;
            }
        }

        return ret;
    }

    //创建measure_data表
    public static void create_measure_data() throws SQLException {
        // Unlike create_bw_record it issues no drop, so existing measure_data rows survive;
        // getConn does not call it, so callers run it themselves after getConn.
        Statement statement = conn.createStatement();       //获得statement对象
        // SQLite ignores the sizes in double(30) and INT(3) and gives these columns REAL and
        // INTEGER affinity.
        String sqlEquipment = "CREATE TABLE if not exists measure_data(" +                 //数据表名称
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +           //序号
                "function_location VARCHAR(200)," +            //功能位置
                "description VARCHAR(200)," +
                "data_item VARCHAR(100)," +
                "measure_time DATETIME," +       //测量时间

                "data_type INT(3)," +
                "data_01 double(30)," +       //数据1
                "data_02 double(30)," +        //数据2
                "data_03 double(30)," +        //数据3
                "data_04 double(30)," +        //数据4

                "data_05 double(30)," +        //数据5
                "data_06 double(30)," +        //数据6
                "data_07 double(30)," +        //数据7
                "data_08 double(30)," +        //数据8
                "data_09 double(30)," +        //数据9

                "data_10 double(30)," +
                "data_11 double(30)," +
                "data_12 double(30)," +
                "data_13 double(30)," +
                "data_14 double(30)," +

                "data_15 double(30)," +
                "data_16 double(30)," +
                "data_17 double(30)," +
                "data_18 double(30)," +
                "data_19 double(30)," +

                "data_20 double(30)" +
                ")";

        //创建
        statement.executeUpdate(sqlEquipment);       //创建数据表
        statement.close();
    }

    //创建tree_structure表
    public static void create_tree_structure() throws SQLException {
        Statement statement = conn.createStatement();       //获得statement对象
        // UNIQUE on function_location makes an insert that repeats an existing location fail with
        // a constraint error.
        String sqlEquipment = "CREATE TABLE if not exists tree_structure(" +                 //数据表名称
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +           //序号
                "function_location VARCHAR(200) UNIQUE," +            //功能位置
                "description VARCHAR(200)," +
                "sup_fl VARCHAR(200)," +         //上级功能位置
                "level INT(3)," +
                "isleaf INT(3)," +

                "info_01 VARCHAR(200)," +
                "info_02 VARCHAR(200)," +
                "info_03 VARCHAR(200)," +
                "info_04 VARCHAR(200)," +
                "info_05 VARCHAR(200)," +
                "info_06 VARCHAR(200)" +
                ")";

        //创建
        statement.executeUpdate(sqlEquipment);       //创建数据表
        statement.close();
    }




    /**
     * Prints its message even when conn is null; conn is not reset to null afterwards, so a later
     * insertData still gets past its null check and returns false through a SQLException.
     */
    public static void close() {
        System.out.println("SQLite\u93c1\u7248\u5d41\u6434\u64b9\u7e5b\u93ba\u30e5\u53e7\u95c2\ue168\u7d12");
        try {
            if(conn!=null) conn.close();

        } catch (SQLException e) {
            // Close failures are only printed and never reach the caller.
            e.printStackTrace();
        }
    }
}
