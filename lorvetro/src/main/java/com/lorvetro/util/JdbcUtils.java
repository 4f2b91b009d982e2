/*
 * Keeps one shared SQLite connection in the static conn field and routes the application's local
 * storage through it. getConn replaces conn and creates the bw_record, submit_record and
 * client_config tables if they are absent. The insert, save and read helpers reopen conn through
 * openConnection only when it is null or closed, and do not create tables themselves. The helpers
 * report failure through a boolean, a default value or a log line rather than by throwing.
 */
package com.lorvetro.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.brirovik.util.DateLocalUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtils {
    public static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);
    // 配置信息
    public static Connection conn = null;
    public static String Drivde = "org.sqlite.JDBC";
    /**
     * A relative path, so the SQLite driver resolves the database file against the process's
     * working directory.
     */
    public static String DATABASE_URL = "jdbc:sqlite:mes_db.db";

    /**
     * Each call closes the earlier conn, opens a new one and ensures the tables exist. On failure the
     * error is printed and conn is returned as it stands, so callers may receive null or a closed
     * connection.
     */
    public static Connection getConn() {
        try {
            Class.forName(Drivde);
            // Closes the old connection before assigning the new one, so repeated calls do not
            // leave earlier connections open.
            close();
            conn = DriverManager.getConnection(DATABASE_URL);
            System.out.println("连接到SQLite数据库成功！");
            // Runs on every successful open; IF NOT EXISTS makes it change nothing when the tables
            // are already there.
            create_bw_record();
        } catch (Exception e) {
            close();
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Unlike getConn, this neither closes the previous conn nor creates tables; after an
     * SQLException it makes one more attempt through reconnect.
     */
    public static void openConnection() {
        try {
            Class.forName(Drivde);
            conn = DriverManager.getConnection(DATABASE_URL);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
            // 尝试重新连接
            reconnect();
        }
    }

    /**
     * Closes conn only if it is still open, then tries once more; if that attempt fails, the error
     * is printed and conn keeps whatever it held before.
     */
    private static void reconnect() {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
            conn = DriverManager.getConnection(DATABASE_URL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* 创建表 */
    public static void create_bw_record() throws SQLException {
        // Needs conn to be open already; runs the three CREATE statements in order on one
        // Statement.
        Statement statement = conn.createStatement();
        // 报文记录表
        String sqlEquipment = "CREATE TABLE if not exists bw_record(id INTEGER PRIMARY KEY AUTOINCREMENT,gw VARCHAR(20),gy VARCHAR(20),message_type VARCHAR(20),sn VARCHAR(48),bw VARCHAR(1000),record_time DATETIME,info_01 VARCHAR(200),info_02 VARCHAR(200),info_03 VARCHAR(200))";
        statement.executeUpdate(sqlEquipment);
        // 存提交的报文
        String submitRecord = "CREATE TABLE if not exists submit_record(\n" +
                "   id INTEGER PRIMARY KEY AUTOINCREMENT, -- 自增ID\n" +
                "   oprno VARCHAR(20),                    -- 工位号 \n" +
                "   sn VARCHAR(48),                       -- 二维码\n" +
                "   bw VARCHAR(1000),                     -- 报文 \n" +
                "   record_time DATETIME,                 -- 记录时间\n" +
                "   state CHAR(1)      -- 状态(0 ->未提交, 1 ->已提交)\n" +
                ")";
        statement.executeUpdate(submitRecord);

        // 本地配置表(选型结果等)
        String clientConfig = "CREATE TABLE if not exists client_config(" +
                "config_key VARCHAR(100) PRIMARY KEY," +
                "config_value VARCHAR(500)," +
                "update_time DATETIME)";
        // config_key is the primary key, and the ON CONFLICT clause in saveClientConfig relies on
        // that to overwrite a row instead of adding a duplicate.
        statement.executeUpdate(clientConfig);
        statement.close();
    }

    /**
     * 保存本地配置（如选型结果）
     */
    public static void saveClientConfig(String key, String value) {
        try {
            // The shared connection is reopened only when it is missing or closed, so back-to-back
            // calls reuse it.
            if (conn == null || conn.isClosed()) {
                openConnection();
            }
            // A new key inserts a row and an existing key replaces its value and time, so each key
            // has at most one row; saving "product_type_A1" as "ZJ" and then as "SJ" leaves a
            // single row holding "SJ".
            String sql = "INSERT INTO client_config (config_key, config_value, update_time) VALUES (?, ?, ?) "
                    + "ON CONFLICT(config_key) DO UPDATE SET config_value = excluded.config_value, update_time = excluded.update_time";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, key);
                ps.setString(2, value);
                ps.setString(3, DateLocalUtils.getCurrentTime());
                ps.executeUpdate();
            }
            // Failures are logged at info level and swallowed, so callers get no signal that the
            // value was not stored.
            log.info("保存本地配置: {}={}", key, value);
        } catch (SQLException e) {
            log.info("保存本地配置失败: {}", e.getMessage());
        }
    }

    /**
     * 读取本地配置，不存在时返回默认值
     */
    public static String getClientConfig(String key, String defaultValue) {
        try {
            if (conn == null || conn.isClosed()) {
                openConnection();
            }
            String sql = "SELECT config_value FROM client_config WHERE config_key = ?";
            // Closing ps also closes rs.
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, key);
                ResultSet rs = ps.executeQuery();
                // config_key is unique, so at most one row can match and only the first is read.
                if (rs.next()) {
                    return rs.getString("config_value");
                }
            }
        } catch (SQLException e) {
            log.info("读取本地配置失败: {}", e.getMessage());
        }
        // Reached both when the key is absent and when the query failed, so callers cannot tell
        // the two apart; a row whose stored value is NULL returns null, not the default.
        return defaultValue;
    }

    /**
     * 获取工位产线类型的本地SQLite缓存键
     * @param gw 工位号
     * @return 配置键
     */
    public static String getProductTypeConfigKey(String gw) {
        // For example gw "A1" gives "product_type_A1"; a null gw gives "product_type_null".
        return "product_type_" + gw;
    }

    /**
     * @param gw           工位
     * @param gy           工艺
     * @param bw           报文
     * @param message_type 报文类型
     * @param sn           二维码
     * @return True: 添加成功, False: 添加失败
     */
    public static boolean insertData(String gw, String gy, String bw, String message_type, String sn) {
        // Columns info_01 to info_03 are left NULL, and record_time is taken from DateLocalUtils
        // before the connection is checked.
        boolean ret = false;
        String record_time = DateLocalUtils.getCurrentTime();
        try {
            if (conn == null || conn.isClosed()) {
                openConnection();
            }

            try (PreparedStatement statement = conn.prepareStatement("INSERT INTO bw_record " + "(gw,gy,bw,record_time,message_type,sn) " +
                    "VALUES (?, ?, ?, ?, ?, ?)")) {
                statement.setString(1, gw);
                statement.setString(2, gy);
                statement.setString(3, bw);
                statement.setString(4, record_time);
                statement.setString(5, message_type);
                statement.setString(6, sn);
                statement.executeUpdate();
            }
            ret = true;

        } catch (SQLException e) {
            // Any SQLException yields false without being logged.
            ret = false;
        }

        return ret;
    }

    /**
     * 向submit_record表插入数据
     * @param oprno 工位号
     * @param sn 二维码
     * @param bw 报文
     * @return True: 添加成功, False: 添加失败
     */
    public static boolean insertSubmitRecord(String oprno, String sn, String bw) {
        boolean ret = false;
        String record_time = DateLocalUtils.getCurrentTime();
        try {
            if (conn == null || conn.isClosed()) {
                openConnection();
            }

            // 插入数据，state默认为0
            String insertSQL = "INSERT INTO submit_record " +
                    "(oprno, sn, bw, record_time, state)" +
                    "VALUES " +
                    "(?, ?, ?, ?, '0')";
            // state is always written as '0', the not-yet-submitted value in the table definition.
            try (PreparedStatement statement = conn.prepareStatement(insertSQL)) {
                statement.setString(1, oprno);
                statement.setString(2, sn);
                statement.setString(3, bw);
                statement.setString(4, record_time);
                statement.executeUpdate();
            }
            ret = true;
            // Logs the SQL text with placeholders, not the bound values.
            log.info("向submit_record表插入数据成功: {}", insertSQL);

        } catch (SQLException e) {
            ret = false;
            log.info("向submit_record表插入数据失败");
        }

        return ret;
    }

    /**
     * Closes conn but keeps the reference, so later helpers see it through isClosed and reopen it.
     */
    public static void close() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
