/*
 * Wraps one JDBC connection as a transaction that registers with TransactionManager when built and
 * unregisters on close. Call begin to turn off auto-commit, then commit; close rolls back work
 * that was never committed.
 */
package com.syrolor.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 实现 JDBC 事务操作
 */
final class JDBCTransaction implements Transaction {
    private Connection conn;//当前操作事务的连接对象
    private boolean hasCommit;//是否已经提交

    public JDBCTransaction(Connection conn) {
        this.conn = conn;
        TransactionManager.register(this);
    }

    // 获取当前事务操作的数据库连接
    public Connection getConnection() {
        return conn;
    }

    // 开始事务
    public void begin() throws SQLException {
        conn.setAutoCommit(false);
    }

    // 提交事务
    public void commit() throws SQLException {
        conn.commit();
        hasCommit = true;
    }

    // 关闭事务
    public void close() throws SQLException {
        try {
        	 if (!conn.getAutoCommit() && !hasCommit) {
                 conn.rollback();
             }   
        } finally {
        	// Runs from finally, so the connection is closed and the transaction unregistered even
        	// if rollback throws.
        	conn.close();
            TransactionManager.unregister(this);
        }       
    }
}
