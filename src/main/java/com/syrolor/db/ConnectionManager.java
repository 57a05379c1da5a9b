package com.syrolor.db;

import com.syrolor.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 数据库连接管理器
 */
public class ConnectionManager {

	private static String dbUrl;//数据库连接字串
    private static Properties info; //数据库帐号信息

	// 数据源提供者
	private static DataSourceProvider dsProvider;
	// 数据源
	public static DataSource dataSource;
	
	/**
	 * 是否强制禁止使用 ThreadLocal，默认使用 ThreadLocal
	 */
	public static boolean isThreadLocalForbidden;
    private static final ThreadLocal<DBConnection> poolRef = new ThreadLocal<DBConnection>(); // Connection池引用
    
	/**
	 * 注册数据库连接池提供者
	 * 
	 * @param provider	数据库连接提供者
	 */
	public static void register(DataSourceProvider provider) {
		dsProvider = provider;
	}
	
	/**
	 * Credentials go into the Properties passed to DriverManager; this URL is used only while no
	 * DataSourceProvider is registered.
	 */
	public static void register(String url, String account, String password) {
		dbUrl = url;
        info = new Properties();
        info.setProperty("user", account);
        info.setProperty("password", password);
	}	

	/*
	 * 获取分区信息供生成SQL
	 */
	public static String getPartition(String userId){
		if(dsProvider != null){
			return dsProvider.getPartition(userId);
		}	
		// Without a provider there is no partition, so an empty suffix is returned.
		return "";
	}
	
	/**
	 * 获取所有分区后缀
	 * @return
	 */
	public static List<String> getAllPartitionSuffix(){
		if(dsProvider != null){
			return dsProvider.getAllPartitionSuffix();
		}	
		// Without a provider, as in the provider's default, one empty suffix means one
		// unpartitioned table.
		List<String> suffixs = new ArrayList<String>();
		suffixs.add("");
		return suffixs;
	}
	
	public static void destroy(){
	}

	/**
	 * 是否禁止 ThreadLocal 连接池
	 * @param isForbidden	true 禁止，false 不禁止
	 */
	public static void forbiddenThreadLocal(boolean isForbidden){
		isThreadLocalForbidden = isForbidden;
	}
	
    /**
     * 取得一个数据库连接
     * 
     * @return 数据库连接对象
     * @throws SQLException
     */
    public static Connection getConnection() throws SQLException {
    	
    	// When forbidden, every call opens a separate connection and nothing is kept per thread.
    	if(isThreadLocalForbidden){
    		return newConnection();
    	}
    	
		DBConnection conn = poolRef.get();
        // The same thread reuses its open connection and increments refCount; a closed or absent
        // one is replaced.
        if (conn != null && !conn.isClosed()){
            conn.refCount++;
        } else {
        	conn = new DBConnection(newConnection());
			poolRef.set(conn);
		}
        return conn;
    }
	
   
	
	/**
	 * 获取新建的连接
	 * @return
	 * @throws SQLException
	 */
    public static Connection newConnection() throws SQLException{
    	
    	// A registered provider takes precedence over the URL from register(url, account,
    	// password).
    	if(dsProvider == null){
            if (StringUtils.isEmpty(dbUrl)) {
            	throw new SQLException("没有注册数据库资源");
            }
            return DriverManager.getConnection(dbUrl, info);
    	}
    	ensureDataSource();
    	return dataSource.getConnection();
    }

    
    private static void ensureDataSource()  throws SQLException{
    	// The first non-null DataSource is cached, and the provider is not asked again afterwards.
    	if(dataSource == null){
    		dataSource = dsProvider.getDataSource();
    	}
    	if(dataSource == null){
    		throw new SQLException("找不到数据源，或者数据源提供器未实现！");
    	}
    }
    
	/**
	 * 获取分页语句
	 * @param start
	 * @param length
	 * @return
	 */
	public static String getLimitStatement (int start,int length) {
		if(dsProvider != null){
			return dsProvider.getLimitStatement(start,length);
		}
		// Without a provider, the provider's default statement.
		return " OFFSET " + start + " LIMIT " + length + " ";
	}	
}
