/*
 * Runs table-scoped database operations for one system id, building SQL from class metadata
 * through SQLBuilder and mapping results into objects or a MemoryDataSet. Table names get the
 * partition prefix that ConnectionManager reports for the system id. Each public operation takes a
 * connection from ConnectionManager, closes its result set, statement and connection in nested
 * finally blocks, and prints the SQL, parameters and elapsed time when isDebugging is on. Metadata
 * built with the "set" prefix serves reading rows into objects, and metadata built with "get"
 * serves writing objects out.
 */
package com.syrolor.db2;

import com.syrolor.db.dataset.ListDataSetGenerator;
import com.syrolor.db.dataset.MemoryDataSet;
import com.syrolor.db.dataset.MemoryDataSetGenerator;
import com.syrolor.db.metadata.ColumnMetadata;
import com.syrolor.db.metadata.MetaDataGenerator;
import com.syrolor.db.metadata.SQLBuilder;
import com.syrolor.db.metadata.TableMetadata;
import com.syrolor.util.DatetimeUtils;
import com.syrolor.util.StringUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

public class ContextDao implements Serializable {

    // 输出SQL debug信息
    public static boolean isDebugging = true;// 是否打印sql
    private static final long serialVersionUID = 1362014699265L;

    /**
     * 显示执行的sql语句、参数以及响应时间。仅在isDebugging为true时打印
     *
     * @param sql
     * @param start
     * @param params
     */
    private static void logSql(String sql, long start, Object... params) {
        if (isDebugging) {
            // Example: 2350 ms gives second 2 and msec 350, so two bars are printed and the time
            // reads "2s.350ms". msec is not zero-padded, so 2050 ms prints as "2s.50ms".
            long ms = DatetimeUtils.getTimeInMillis() - start;
            long second = ms / 1000;
            long msec = ms % 1000;
            String bars = "";
            for (int i = 0; i < second; i++)
                bars += "■ ";
            String time = "ContextDAO " + DatetimeUtils.getCurrentTime();
            System.out.println("          ┌----------------------------------------------");
            System.out.println(time + " SQL    :" + sql);
            // The parameter line is printed only when at least one parameter was passed.
            if (params.length > 0)
                System.out.println(time + " Parmas: [" + StringUtils.join(params, " , ") + "]");
            System.out.println(
                    time + " UseTime:" + bars + " " + second + "s." + msec + "ms");
            System.out.println("          └-----------------------------------------------");
        }
    }

    public String systemId;
    public String partition;
    public String TABLE_NAME;

    /**
     * The partition is read once here, so a provider registered or changed later does not affect
     * this instance. Example: partition "p1_" and table "user" give TABLE_NAME "p1_user".
     */
    public ContextDao(String systemId, String tableName) {
        this.systemId = systemId;
        this.partition = ConnectionManager.getPartition(systemId);
        this.TABLE_NAME = partition + tableName;
    }

    /*
     * 基本操作
     */

    /**
     * 根据主键查询数据
     */
    protected <T> T queryByKey(Class<T> tc, Object... keyValues) throws Exception {
        // An absent or empty key returns null without touching the database.
        if (keyValues == null || keyValues.length <= 0)
            return null;

        TableMetadata tableMeta = generate(tc, "set");
        String sql = SQLBuilder.buildQueryByKeySQL(tableMeta);
        List<T> list = queryListBySQL(tableMeta, tc, sql, keyValues);

        // Only the first matching row is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public int queryRowCount(String fieldName, String condition, Object... paramValues) throws Exception {
        StringBuffer buffer = new StringBuffer();
        // fieldName, TABLE_NAME and condition become part of the SQL text, and only paramValues
        // are bound as parameters. This query uses TABLE_NAME, while the metadata-based queries
        // take the table name from the class.
        buffer.append("select count(" + fieldName + ") from " + TABLE_NAME);
        buffer.append(SQLBuilder.buildCondition(condition));
        MemoryDataSet mds = queryDataBySQL(buffer.toString(), paramValues);
        // A result with no row yields 0.
        return mds.next() ? mds.getInt(1) : 0;
    }

    /**
     * 根据自定义条件查询列表
     **/
    public <T> List<T> queryListByCondition(Class<T> tc, String condition, Object... paramValues) throws Exception {
        TableMetadata tableMeta = generate(tc, "set");
        String sql = SQLBuilder.buildQueryListSQL(tableMeta, condition);
        return queryListBySQL(tableMeta, tc, sql, paramValues);
    }

    /**
     * 根据SQL查询列表
     */
    public <T> List<T> queryListBySQL(Class<T> tc, String sql, Object... paramValues) throws Exception {
        TableMetadata tableMeta = generate(tc, "set");
        return queryListBySQL(tableMeta, tc, sql, paramValues);
    }

    /**
     * Shared by the public list queries. The result list is built before the result set, statement
     * and connection are closed in that order.
     */
    private <T> List<T> queryListBySQL(TableMetadata tableMeta, Class<T> tc, String sql, Object... paramValues)
            throws Exception {
        long start = DatetimeUtils.getTimeInMillis();
        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setCustomValues(pstmt, paramValues);
                ResultSet rs = pstmt.executeQuery();
                try {
                    return ListDataSetGenerator.generate(rs, tableMeta, tc);
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }
        } finally {
            conn.close();

            // Logging sits in the finally block, so failed queries are printed and timed too.
            logSql(sql, start, paramValues);
        }
    }

    /**
     * 根据SQL查询纯数据
     */
    public MemoryDataSet queryDataBySQL(String sql, Object... paramValues) throws Exception {
        long start = DatetimeUtils.getTimeInMillis();
        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setCustomValues(pstmt, paramValues);
                ResultSet rs = pstmt.executeQuery();
                try {
                    // The data set is generated before the finally blocks close rs, pstmt and
                    // conn, so everything it needs must be read here.
                    return MemoryDataSetGenerator.generate(rs);
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }
        } finally {
            conn.close();

            logSql(sql, start, paramValues);
        }
    }

    /*
     * DAO逻辑
     */

    /**
     * 插入一条数据
     */
    public int insert(Object obj) throws Exception {
        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            long start = DatetimeUtils.getTimeInMillis();

            // The "get" metadata supplies the values read from obj for the insert.
            TableMetadata tableMeta = generate(obj.getClass(), "get");
            boolean hasAutoIncrementColumn = (tableMeta.getAutoIncrementColumn() != null);

            String sql = SQLBuilder.buildInsertSQL(tableMeta);
            // Generated keys are requested only when the class has an auto-increment column.
            PreparedStatement pstmt = hasAutoIncrementColumn ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                    : conn.prepareStatement(sql);
            try {
                SQLBuilder.setInsertValues(pstmt, tableMeta, obj);
                if (hasAutoIncrementColumn)
                    return executeWithGeneratedKeys(pstmt, obj);
                else
                    return pstmt.executeUpdate();
            } finally {
                pstmt.close();

                // obj itself is logged as the single parameter.
                logSql(sql, start, obj);
            }
        } finally {
            conn.close();
        }
    }

    /**
     * Runs the update, and if a generated key comes back, writes its first column into obj's
     * auto-increment member. Only int and long field types are written; other types leave obj
     * unchanged. The count from executeUpdate is returned either way.
     */
    private int executeWithGeneratedKeys(PreparedStatement pstmt, Object obj) throws Exception {
        int count = pstmt.executeUpdate();
        ResultSet rs = pstmt.getGeneratedKeys();
        if (rs.next()) {
            // The insert used "get" metadata, so "set" metadata is built here for the method that
            // stores the key into obj.
            TableMetadata tableMeta = generate(obj.getClass(), "set");
            ColumnMetadata columnMeta = tableMeta.getAutoIncrementColumn();
            Class<?> type = columnMeta.getField().getType();
            if (type == int.class)
                columnMeta.getMethod().invoke(obj, rs.getInt(1));
            else if (type == long.class)
                columnMeta.getMethod().invoke(obj, rs.getLong(1));
        }
        return count;
    }

    /**
     * 更新一条数据
     */
    public int update(Object obj) throws Exception {
        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            long start = DatetimeUtils.getTimeInMillis();

            TableMetadata tableMeta = generate(obj.getClass(), "get");
            String sql = SQLBuilder.buildUpdateSQL(tableMeta);
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setUpdateValues(pstmt, tableMeta, obj);
                return pstmt.executeUpdate();
            } finally {
                pstmt.close();

                logSql(sql, start, obj);
            }
        } finally {
            conn.close();
        }
    }

    /**
     * 删除一条数据
     */
    public int delete(Object obj) throws Exception {
        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            long start = DatetimeUtils.getTimeInMillis();

            TableMetadata tableMeta = generate(obj.getClass(), "get");
            String sql = SQLBuilder.buildDeleteSQL(tableMeta);
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setDeleteValues(pstmt, tableMeta, obj);
                return pstmt.executeUpdate();
            } finally {
                pstmt.close();

                logSql(sql, start, obj);
            }
        } finally {
            conn.close();
        }
    }

    /**
     * 根据主键删除一条数据
     */
    protected <T> int deleteByKey(Class<T> tc, Object... keyValues) throws Exception {
        // An absent or empty key deletes nothing and returns 0 without opening a connection.
        if (keyValues == null || keyValues.length <= 0)
            return 0;

        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            long start = DatetimeUtils.getTimeInMillis();

            TableMetadata tableMeta = generate(tc, "get");
            // This is the same delete SQL as delete(obj), but the keys are bound positionally from
            // keyValues, so their order must match the placeholders SQLBuilder generates.
            String sql = SQLBuilder.buildDeleteSQL(tableMeta);
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setCustomValues(pstmt, keyValues);
                return pstmt.executeUpdate();
            } finally {
                pstmt.close();

                logSql(sql, start, keyValues);
            }
        } finally {
            conn.close();
        }
    }


    /**
     * 执行自定义SQL
     */
    public int executeSQL(String sql, Object... paramValues) throws Exception {
        // The timer starts before the connection is taken, so connection time counts toward the
        // logged duration.
        long start = DatetimeUtils.getTimeInMillis();

        Connection conn = ConnectionManager.getConnection(systemId);
        try {
            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                SQLBuilder.setCustomValues(pstmt, paramValues);
                return pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        } finally {
            conn.close();

            logSql(sql, start, paramValues);
        }
    }

    /*
     * Utils
     */

    private TableMetadata generate(Class<?> tc, String methodPrefix) throws Exception {
        // Prepends this instance's partition to the table name the metadata derives from the
        // class.
        TableMetadata tableMeta = MetaDataGenerator.generate(tc, methodPrefix);
        tableMeta.setName(partition + tableMeta.getName());
        return tableMeta;
    }

}
