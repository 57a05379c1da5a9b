/*
 * Builds the text of an SQL WHERE condition by joining clauses with AND; toString gives "" before
 * any clause is added.
 */
package com.syrolor.util;

/**
 * where条件句组合 
 * 
 */
public class SqlWhereStatment {
	
	private StringBuffer sqlBuf; //the sql where statment
	
	public SqlWhereStatment(){
		this.sqlBuf = null;
	}

	/**
	 * 追加子句，通过 And连接
	 * @param sta : 子句
	 */
	public void addClause(String sta){
		// The buffer is created on first use, and " AND " goes only between clauses, so "a=1"
		// followed by "b=2" yields " a=1  AND  b=2 ".
		if(this.sqlBuf == null){
			this.sqlBuf = new StringBuffer();
		}
		if(this.sqlBuf.length()>0){
			this.sqlBuf.append(" AND ");
		}
		this.sqlBuf.append(" "+sta.trim()+" ");
	}
	
	@Override
	public String toString(){
		if(this.sqlBuf==null) return "";
		return sqlBuf.toString();
	}
	
}
