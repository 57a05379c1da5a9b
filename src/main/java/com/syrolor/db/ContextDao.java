package com.syrolor.db;

import com.syrolor.db.dataset.ListDataSetGenerator;
import com.syrolor.db.dataset.MemoryDataSet;
import com.syrolor.db.dataset.MemoryDataSetGenerator;
import com.syrolor.db.metadata.MetaDataGenerator;
import com.syrolor.db.metadata.SQLBuilder;
import com.syrolor.db.metadata.TableMetadata;
import com.syrolor.util.DatetimeUtils;
import com.syrolor.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * 数据上下文,简化操作
 */
public class ContextDao {

	/** 是否 DEBUG，打印 SQL */
	public static boolean isDebugging = false;
	
	/**
	 * DEBUG 打印SQL
	 * @param sql	SQL
	 * @param start	开始时间
	 * @param paramValues 参数
	 */
	private static void logSql(String sql,long start,Object... paramValues)
	{
		// Nothing is printed unless isDebugging is set.
		if(isDebugging==false)return;
		long ms=DatetimeUtils.getTimeInMillis()-start;
		long second=ms/1000;
		long msec=ms%1000;
		// One "■ " per whole elapsed second; 2350 ms prints "■ ■  2s.350ms".
		String bars="";
		for(int i=0;i<second;i++)
		{
			bars+="■ ";
		}
		String time="ContextDAO "+DatetimeUtils.getCurrentTime();
		System.out.println("          ┌----------------------------------------------");
		System.out.println(time+" SQL    :"+sql);
		// The Parmas line is omitted when the call had no parameters.
		if(paramValues.length>0) {
			System.out.println(time+" Parmas: ["+StringUtils.join(paramValues," , ")+"]");
		}
		System.out.println(time+" UseTime:"+bars+" "+second+"s."+msec+"ms");
		System.out.println("          └-----------------------------------------------");
	}
	/**
	 * 判断当前的列是否开启
	 * @param column	当前列名
	 * @param excludeColumns	排除的列名
	 * @return	true表示开启
	 */
	private static boolean isEnable(String column,String...excludeColumns){
		for(String excludeColumn : excludeColumns){
			// Matches the whole column, or its name after the "table." prefix, so excluding "id"
			// drops "t.id" but not "t.user_id".
			if(column.equals(excludeColumn) || column.endsWith("." + excludeColumn)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 获取数据库列字符串.其中某些列可以排除
	 * @param columns	全部列,用逗号分隔
	 * @param excludeColumns	需要排除的列			 
	 * @return
	 */
	public static String getColumnsWithout(String columns,String...excludeColumns){
		
		// Example: "a,b,c" without "b" gives "a,c"; if every column is excluded the result is an
		// empty string.
		StringBuffer buffer = new StringBuffer();
		
		for(String column : columns.split(",")){
			if(isEnable(column,excludeColumns)){
				buffer.append(column).append(",");
			}
		}
		
		// Removes the trailing comma left by the loop.
		if(buffer.length() > 0){
			buffer.deleteCharAt(buffer.length()-1);
		}
		
		return buffer.toString();
	}
	
	/**
	 * @param fieldName 记录数使用的字段名或*
	 * @param table		数据表名称
	 * @param condition 条件语句
	 * @param paramValues SQL参数值
	 * @return 表记录总数
	 * @throws Exception
	 */
	public static int queryRowCount(String fieldName, String table, String condition, Object... paramValues) throws Exception{

		StringBuffer buffer = new StringBuffer();
		buffer.append("select count(").append(fieldName).append(") from ").append(table);
		buffer.append(SQLBuilder.buildCondition(condition));
		MemoryDataSet mds = queryDataBySQL(buffer.toString(), paramValues);
		// A query returning no row counts as 0.
		return (mds.next()) ? mds.getInt(1) : 0;
	}
	
	/**
	 * 根据主键获得一个实体对象,id为一或多个主键值.如果查询到多行,只返回第一行, 找不到返回null.
	 * 
	 * @param tc       实体对象类型
	 * @param keyValues 主键值
	 * @return 实体对象
	 * @throws Exception
	 */
	public static <T> T queryByKey(Class<T> tc, Object... keyValues) throws Exception{
		
		// Null or empty keys return null without touching the database.
		if ((keyValues == null) || (keyValues.length <= 0)) {
			return null;
		}

		// Reads pass "set" to the generator while insert, update and delete pass "get".
		TableMetadata tableMeta = MetaDataGenerator.generate(tc, "set");
		String sql = SQLBuilder.buildQueryByKeySQL(tableMeta);
		List<T> list = queryList(tableMeta, tc, sql, keyValues);
		// Only the first matching row is returned.
		return (list.isEmpty()) ? null : list.get(0);
	}	
	
	/**
	 * 按条件获取实体对象.
	 * @param tc    	实体类型
	 * @param condition 条件语句
	 * @param paramValues    参数列表
	 * @return 实体列表
	 * @throws Exception
	 */
	public static <T> List<T> queryList(Class<T> tc, String condition, Object... paramValues) throws Exception{
		
		TableMetadata tableMeta = MetaDataGenerator.generate(tc, "set");
		String sql = SQLBuilder.buildQueryListSQL(tableMeta, condition);
		return queryList(tableMeta, tc, sql, paramValues);
	}	
	
	/**
	 * 获取实体对象,自定义SQL语句,参数值用?表示.
	 * 
	 * @param tc       实体类型
	 * @param sql      SQL语句
	 * @param paramValues   参数列表
	 * @return 数据列表
	 * @throws Exception
	 */
	public static <T> List<T> queryListBySQL(Class<T> tc, String sql, Object... paramValues) throws Exception{
		
		TableMetadata tableMeta = MetaDataGenerator.generate(tc, "set");
		return queryList(tableMeta, tc, sql, paramValues);
	}	
	
	/**
	 * 获取实体对象
	 * 
	 * @param tc       实体类型
	 * @param sql      SQL语句
	 * @param paramValues   参数列表
	 * @return 数据列表
	 * @throws Exception
	 */
	private static <T> List<T> queryList(TableMetadata tableMeta, Class<T> tc, String sql, Object... paramValues) throws Exception{
     
		List<T> list;

		// Result set, statement and connection are closed in reverse order of opening, each in its
		// own finally, so an earlier failure still closes the rest.
		Connection conn = ConnectionManager.getConnection();
		try {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {	
				SQLBuilder.setCustomValues(pstmt, paramValues);
				ResultSet rs = pstmt.executeQuery();
				try {
					list = ListDataSetGenerator.generate(rs, tableMeta, tc);
				} finally {
					rs.close();
				}
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
		}
		return list;
	}

	/**
	 * 执行SQL语句,返回离线记录集,参数值用?表示.
	 * @param sql SQL语句
	 * @param paramValues 参数列表
	 * @return 离线记录集
	 * @throws Exception
	 */
	public static MemoryDataSet queryDataBySQL(String sql, Object... paramValues) throws Exception{
		
		long t=DatetimeUtils.getTimeInMillis();
		Connection conn = ConnectionManager.getConnection();
		try {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				SQLBuilder.setCustomValues(pstmt, paramValues);
				ResultSet rs = pstmt.executeQuery();
				try {
					return MemoryDataSetGenerator.generate(rs);
				} finally {
					rs.close();
				}
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
			// Logging sits in finally, so failed statements are printed too, and the measured time
			// includes closing the connection.
			logSql(sql,t,paramValues);
		}
	}
	
	/**
	 * 插入实体对象,保存所有字段.
	 * 
	 * @return 插入记录条数
	 * @throws Exception
	 */
	public static int insert(Object obj) throws Exception{
     
		Connection conn = ConnectionManager.getConnection();
		try {
			
			// Metadata is built inside the try so the connection is closed even if building it
			// fails.
			TableMetadata tableMeta = MetaDataGenerator.generate(obj.getClass(), "get");
			String sql = SQLBuilder.buildInsertSQL(tableMeta);		
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
		    try {
		    	SQLBuilder.setInsertValues(pstmt, tableMeta, obj);
				return pstmt.executeUpdate();
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
		}
	}		
	
	/**
	 * 更新实体对象.
	 * 
	 * @param obj 要更新的实体对象
	 * @return 更新记录条数
	 * @throws Exception
	 */
	public static int update(Object obj) throws Exception{
        
		Connection conn = ConnectionManager.getConnection();
		try {
	
			TableMetadata tableMeta = MetaDataGenerator.generate(obj.getClass(), "get");
			String sql = SQLBuilder.buildUpdateSQL(tableMeta);
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				SQLBuilder.setUpdateValues(pstmt, tableMeta, obj);
				return pstmt.executeUpdate();
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
		}
	}		
	
	/**
	 * 删除实体对象.
	 * 
	 * @param obj 要删除的实体对象
	 * @return 删除记录条数
	 * @throws Exception
	 */
	public static int delete(Object obj) throws Exception{
       
		Connection conn = ConnectionManager.getConnection();
		try {
	
			TableMetadata tableMeta = MetaDataGenerator.generate(obj.getClass(), "get");
			String sql = SQLBuilder.buildDeleteSQL(tableMeta);
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				SQLBuilder.setDeleteValues(pstmt, tableMeta, obj);
				return pstmt.executeUpdate();
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
		}
	}	
	
	/**
	 * 根据键删除实体对象.
	 * 
	 * @param tc       实体类型
	 * @param keyValues 键值
	 * @return 删除记录条数
	 * @throws Exception
	 */
	public static <T> int deleteByKey(Class<T> tc, Object... keyValues) throws Exception{
		
		// Null or empty keys return 0 without opening a connection.
		if ((keyValues == null) || (keyValues.length <= 0)) {
			return 0;
		}

		Connection conn = ConnectionManager.getConnection();
		try {

			TableMetadata tableMeta = MetaDataGenerator.generate(tc, "get");
			String sql = SQLBuilder.buildDeleteSQL(tableMeta);
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				// Key values are bound positionally, so their order must match the placeholders of
				// the generated delete SQL.
				SQLBuilder.setCustomValues(pstmt, keyValues);
				return pstmt.executeUpdate();
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
		}
	}	
	
	/**
	 * 执行语句,参数值用?表示.
	 * 
	 * @param sql      SQL语句
	 * @param paramValues   参数列表
	 * @return 影响记录条数
	 * @throws Exception
	 */
	public static int executeSQL(String sql, Object... paramValues) throws Exception {
		
		long t=DatetimeUtils.getTimeInMillis();
		Connection conn = ConnectionManager.getConnection();
		try {

			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				SQLBuilder.setCustomValues(pstmt, paramValues);
				return pstmt.executeUpdate();
			}finally{
				pstmt.close();
			}
		} finally {
			conn.close();
			logSql(sql,t,paramValues);
		}
	}

}
