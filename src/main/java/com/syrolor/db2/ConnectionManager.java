/*
 * Hands out JDBC connections for a system id through the registered IDBProvider, and also asks
 * that provider for the table-name partition of a system id. register must run before any
 * connection is requested, because without a provider newConnection throws and getPartition
 * returns an empty prefix. Unless thread-local use is forbidden, getConnection caches one
 * DBConnection wrapper per thread in poolRef and hands the same wrapper back to later calls on
 * that thread.
 */
package com.syrolor.db2;

import com.syrolor.db.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionManager {

	public static boolean isThreadLocalForbidden; // 是否禁止使用ThreadLocal线程池
	private static IDBProvider dbProvider;

	public static void register(IDBProvider provider) {
		dbProvider = provider;
	}

	public static String getPartition(String systemId) {
		if (dbProvider != null)
			return dbProvider.getPartition(systemId);

		return "";
	}

	/**
	 * 禁止使用ThreadLocal线程池
	 */
	public static void forbiddenThreadLocal(boolean isForbidden) {
		isThreadLocalForbidden = isForbidden;
	}

	// Connection Pool
	private static final ThreadLocal<DBConnection> poolRef = new ThreadLocal<DBConnection>();

	public static Connection getConnection(String systemId) throws Exception {
		// When forbidden, each call gets a fresh provider connection, and poolRef is neither read
		// nor written.
		if (isThreadLocalForbidden)
			return newConnection(systemId);

		DBConnection conn = poolRef.get();
		// A missing or closed cached wrapper is replaced by a new one, while an open one is
		// returned again with its refCount raised by one.
		if (conn == null || conn.isClosed()) {
			conn = new DBConnection(newConnection(systemId));
			poolRef.set(conn);
		} else {
			// 复用当前线程的连接，增加引用计数
			conn.refCount++;
		}
		return conn;
	}

	/**
	 * 获取一个新的连接
	 */
	public static Connection newConnection(String systemId) throws Exception {
		if (dbProvider != null)
			return dbProvider.getConnection(systemId);

		// With no provider registered this always throws rather than returning null.
		throw new SQLException("没有注册数据库资源提供器");
	}

}
