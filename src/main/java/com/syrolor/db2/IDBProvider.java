/*
 * Supplies connections and partition prefixes per system id to ConnectionManager.
 */
package com.syrolor.db2;

import java.sql.Connection;

public interface IDBProvider {

	Connection getConnection(String systemId) throws Exception;

	String getPartition(String systemId);

}
