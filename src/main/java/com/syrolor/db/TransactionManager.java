package com.syrolor.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 事务管理器
 */
public class TransactionManager {
	
    private final static List<Transaction> trans = Collections.synchronizedList(new ArrayList<Transaction>());

    /**
     * 启动一个事务
     * @return	返回事务实例
     * @throws SQLException	异常
     */
	public static Transaction open() throws SQLException {
	
	    // The connection comes from getConnection, so it may be the thread's shared one.
	    return new JDBCTransaction(ConnectionManager.getConnection());
    }
	
	/**
	 * 注册事务
	 * @param tran	事务
	 */
	public static void register(Transaction tran) {

	    trans.add(tran);
	}
	
	/**
	 * 注销事务
	 * @param tran	事务
	 */
	public static void unregister(Transaction tran) {

	    // Removal uses equals and drops only the first matching entry.
	    trans.remove(tran);
	}
	
	/**
	 * 获取当前事务列表
	 * @return	事务列表
	 */
	public static List<Transaction> getTransactions() {
	    // Returns the live shared list, not a copy; iterating it needs synchronized (list).
	    return trans;
	}
}
