package com.syrolor.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 事务抽象
 */
public interface Transaction {

    /**
	 * 开始事务
	 * @throws SQLException	异常
	 */
	public void begin() throws SQLException;
	
	/**
	 * 提交事务
	 * @throws SQLException	异常
	 */
	public void commit() throws SQLException;
	
    /**
     * 关闭事务
     * @throws SQLException	异常
     */
    public void close() throws SQLException;
    
    /**
     * 获取事务的连接对象
     * @return	Connection对象
     * @throws SQLException	异常
     */
    public Connection getConnection() throws SQLException;    
}
