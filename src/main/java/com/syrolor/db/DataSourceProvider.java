package com.syrolor.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * 数据源提供者
 */
public abstract class DataSourceProvider {
	
	/**
	 * 获取数据源
	 * @return
	 * @throws SQLException
	 */
	public abstract DataSource getDataSource() throws SQLException;
	
	/**
	 * 可通过userid做个取模器计算该用户的在哪个分库
	 * @param userId
	 * @return
	 */
	public String getPartition(String userId){
		return "";
	}
	
	/**
	 * 获得分页语句
	 * @param start
	 * @param length
	 * @return
	 */
	public String getLimitStatement(int start,int length){			
		// Example: start 20, length 10 gives " OFFSET 20 LIMIT 10 "; the surrounding spaces let it
		// be appended directly.
		return " OFFSET " + start + " LIMIT " + length + " ";	
	}
	
	/**
	 * 获得分表编码
	 * @return
	 */
	public List<String> getAllPartitionSuffix(){
		
		List<String> suffixs = new ArrayList<String>();
		// A single empty suffix means one unpartitioned table.
		suffixs.add("");
		return suffixs;
	}
}
