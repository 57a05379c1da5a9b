/*
 * Generates Java source files for model and DAO classes from JDBC database metadata. For each
 * table that DatabaseMetaData reports, optionally filtered by name, start reads the primary keys
 * and columns and builds the source text in StringBuffers. The output is an annotated base model
 * with fields and accessors, a base DAO extending ContextDao with column constants and static
 * query wrappers, and a thin subclass of each. The two halves depend on each other: the model's
 * @Table and @Column annotations name constants declared in the base DAO, and the DAO's wrappers
 * pass the model class. Helper methods turn table and column names into class, field and accessor
 * names and map JDBC type codes to Java types.
 */
package com.syrolor.db.tool;

import com.syrolor.util.DatetimeUtils;
import com.syrolor.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DBGenerator {
	/**
	 * Package of ContextDao; the generated base DAO imports it only when it lives in a different
	 * package.
	 */
	private static final String PACKAGE_DB = "com.syrolor.db";
	/**
	 * Package of the Key, Table and Column annotations; the generated base model imports them only
	 * when it is in another package.
	 */
	private static final String PACKAGE_DEFINE = "com.syrolor.db.define";
	
	/**
	 * When selectedTables is given, only the tables named in it are generated. Otherwise every table
	 * is.
	 */
	public static void start(DatabaseMetaData dbmd, String modelPackage, String daoPackage, String ...selectedTables) throws Exception {
		// Null catalog, schema and name patterns match every table, and the "TABLE" type filter
		// leaves out views and other object types.
		ResultSet tables = dbmd.getTables(null, null, null, new String[] {"TABLE"});
		while(tables.next()) {
			String tableName = tables.getString("TABLE_NAME");
			if(isSkipTable(tableName, selectedTables)) {
				continue;
			}
			// For example, table "user_order" gives UserOrderModel and BaseUserOrderModel in
			// modelPackage.base, and UserOrderDao and BaseUserOrderDao in daoPackage.base.
			String className = getClassName(tableName);
			String classModelName = className + "Model";
			String baseModelPackage = modelPackage + ".base";
			String classBaseModelName = "Base" + classModelName;
			String classDaoName = className + "Dao";
			String baseDaoPackage = daoPackage + ".base";
			String classBaseDaoName = "Base" + classDaoName;
			
			StringBuffer baseModelBuffer = new StringBuffer();
			baseModelBuffer.append("package " + baseModelPackage + ";");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("import java.io.Serializable;");
			baseModelBuffer.append("\n");
			
			baseModelBuffer.append("\n");
			// The import block and its trailing blank lines are written only when at least one
			// import is needed; each inner test adds just the imports for packages other than the
			// model's own.
			if(!baseModelPackage.equals(PACKAGE_DEFINE) || !baseModelPackage.equals(baseDaoPackage)) {
				if(!baseModelPackage.equals(PACKAGE_DEFINE)) {
					baseModelBuffer.append("import " + PACKAGE_DEFINE + ".Key;");
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import " + PACKAGE_DEFINE + ".Table;");
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import " + PACKAGE_DEFINE + ".Column;");
				}
				if(!baseModelPackage.equals(baseDaoPackage)) {
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import " + baseDaoPackage + "." + classBaseDaoName + ";");
				}
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\n");
			}
			// The table annotation refers to the TABLE_NAME constant emitted into the base DAO
			// below, so the two generated classes must be compiled together.
			baseModelBuffer.append("@Table(" + classBaseDaoName + ".TABLE_NAME)");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("public class " + classBaseModelName + " implements Serializable {");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\t");
			// The serial version is whatever DatetimeUtils.getTimeInMillis() returns at generation
			// time, so each regenerated base class gets a newly computed value.
			baseModelBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis()
					+ "L;");
			
			StringBuffer baseDaoBuffer = new StringBuffer();
			baseDaoBuffer.append("package " + baseDaoPackage + ";");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("import java.util.List;");
			baseDaoBuffer.append("\n");
			if(!baseDaoPackage.equals(PACKAGE_DB)) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("import " + PACKAGE_DB + ".ContextDao;");
			}
			// The model is imported from modelPackage itself, not its base subpackage, because the
			// DAO wrappers are typed on the editable subclass.
			if(!baseDaoPackage.equals(modelPackage)) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("import " + modelPackage + "." + classModelName + ";");
			}
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("public class " + classBaseDaoName + " extends ContextDao {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis()
					+ "L;");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static final String TABLE_NAME = \"" + tableName + "\";");
			
			StringBuffer methodBuffer = new StringBuffer();
			StringBuffer columnsBuffer = new StringBuffer();
			StringBuffer columnsWithoutBlobBuffer = new StringBuffer();
			// The prefix stays null here, so getFieldName below always takes its no-prefix path.
			String prefix = null;
			List<String> keyNames = new ArrayList<String>();
			// Primary key names are gathered before columns are read so each column can be checked
			// against them; a table with no key ends the whole run with an exception, and files
			// already written for earlier tables stay on disk.
			ResultSet keys = dbmd.getPrimaryKeys(null, null, tableName);
			while(keys.next()) {
				keyNames.add(keys.getString("COLUMN_NAME"));
			}
			keys.close();
			if(keyNames.isEmpty()) {
				tables.close();
				throw new Exception("数据表［" + tableName + "］未定义主键字段！");
			}
			// keyOrder numbers composite-key columns in the order getColumns returns them.
			// javaKeyName holds generated source text, the quoted literal "*", until a
			// single-column key replaces it with that column's constant name.
			int keyOrder = 0;
			String javaKeyName = "\"*\"";
			ResultSet columns = dbmd.getColumns(null, null, tableName, null);
			while (columns.next()) {
				String columnName = columns.getString("COLUMN_NAME");
				// The constant name is the upper-cased column name with at most one leading
				// underscore removed, e.g. "_type" becomes TYPE and "user_id" becomes USER_ID.
				String javaName = columnName.toUpperCase();
				if(javaName.startsWith("_")) {
					javaName = javaName.substring(1);
				}
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\t");
				if(keyNames.contains(columnName)) {
					baseModelBuffer.append("@Key");
					// Composite keys get @Key(order=n); a single key gets a bare @Key, or
					// @Key(isAutoIncrement=true) when the driver reports IS_AUTOINCREMENT as
					// "YES".
					if(keyNames.size() > 1) {
						keyOrder++;
						baseModelBuffer.append("(order=" + keyOrder);
						if(columns.getString("IS_AUTOINCREMENT").toUpperCase().equals("YES")) {
							baseModelBuffer.append(",isAutoIncrement=true");
						}
						baseModelBuffer.append(")");
					} else {
						if(javaKeyName.contains("*")) {
							javaKeyName = javaName;
						}
						if(columns.getString("IS_AUTOINCREMENT").toUpperCase().equals("YES")) {
							baseModelBuffer.append("(isAutoIncrement=true)");
						}
					}
					baseModelBuffer.append("\n");
					baseModelBuffer.append("\t");
				}
				String dataType = getDataType(columns);
				String fieldName = getFieldName(columnName, prefix);
				// Each field's @Column points at the DAO constant of the same name, whose value is
				// the qualified "table.column" string.
				baseModelBuffer.append("@Column(" + classBaseDaoName + "." + javaName + ")");
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\t");
				baseModelBuffer.append("private " + dataType + " " + fieldName + ";");
				// Accessors go into a separate buffer and are appended after the loop, so the
				// generated class lists all fields first and all getters and setters after them.
				String methodName = getMethodName(fieldName);
				methodBuffer.append("\n");
				methodBuffer.append("\n");
				methodBuffer.append("\t");
				methodBuffer.append("public " + dataType + " " + "get" + methodName + "() {");
				methodBuffer.append("\n");
				methodBuffer.append("\t\t");
				methodBuffer.append("return this." + fieldName + ";");
				methodBuffer.append("\n");
				methodBuffer.append("\t");
				methodBuffer.append("}");
				methodBuffer.append("\n");
				methodBuffer.append("\n");
				methodBuffer.append("\t");
				methodBuffer.append("public void set" + methodName + "(" + dataType + " " + fieldName + ") {");
				methodBuffer.append("\n");
				methodBuffer.append("\t\t");
				methodBuffer.append("this." + fieldName + " = " + fieldName + ";");
				methodBuffer.append("\n");
				methodBuffer.append("\t");
				methodBuffer.append("}");
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				// For table "user" and column "user_id" this emits USER_ID = "user.user_id".
				baseDaoBuffer.append("public static final String " + javaName + " = " + "\"" + tableName + "."
						+ columnName + "\";");
				// Builds source text rather than a value: two columns ID and NAME give
				// ID+","+NAME+","+, which the generated getColumns evaluates to a comma-separated
				// list.
				columnsBuffer.append(javaName + "+" + "\",\"" + "+");
				// Columns mapped to "byte []" (BLOB, LONGVARBINARY, VARBINARY) are left out of the
				// blob-free list.
				if(!dataType.contains("byte")) {
					columnsWithoutBlobBuffer.append(javaName + "+" + "\",\"" + "+");	
				}
			}
			columns.close();
			// Model fields and accessors are complete at this point, so the base model file can be
			// written before the DAO text is finished.
			baseModelBuffer.append(methodBuffer);
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("}");
			baseModelBuffer.append("\n");
			
			// Output paths are relative to the working directory: package a.b gives src/a/b/base
			// for base classes and src/a/b for subclasses.
			String modelDir = modelPackage.replaceAll("\\.", "/");
			File baseModelDirFile = new File("src/" + modelDir + "/base");
			if(!baseModelDirFile.exists()) {
				baseModelDirFile.mkdirs();
			}
			File baseModelFile = new File(baseModelDirFile, classBaseModelName + ".java");
			// The existing base file is deleted first, so the append-mode writer starts from an
			// empty file and base classes are fully regenerated on every run.
			if(baseModelFile.exists()) {
				baseModelFile.delete();
			}
			FileWriter baseModelWriter = new FileWriter(baseModelFile, true);
			baseModelWriter.write(baseModelBuffer.toString());
			baseModelWriter.flush();
			baseModelWriter.close();
			
			// The editable subclass is written only when absent, so code added to it survives
			// regeneration.
			File modelFile = new File("src/" + modelDir + "/" + classModelName + ".java");
			if(!modelFile.exists()) {
				StringBuffer modelBuffer = new StringBuffer();
				modelBuffer.append("package " + modelPackage + ";");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("import " + baseModelPackage + "." + classBaseModelName + ";");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("public class " + classModelName + " extends " + classBaseModelName + " {");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("\t");
				modelBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis()
						+ "L;");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("}");
				modelBuffer.append("\n");
				FileWriter modelWriter = new FileWriter(modelFile, true);
				modelWriter.write(modelBuffer.toString());
				modelWriter.flush();
				modelWriter.close();
			}
			
			// The last entry always ends with the five characters +","+ and removing them leaves a
			// valid expression, e.g. ID+","+NAME; any column with a non-empty name makes the
			// length exceed five.
			int columnsBufferLength = columnsBuffer.length();
			if(columnsBufferLength > 5) {
				columnsBuffer.delete(columnsBufferLength-5, columnsBufferLength);
			}
			
			int columnsWithoutBlobBufferLength = columnsWithoutBlobBuffer.length();
			if(columnsWithoutBlobBufferLength > 5) {
				columnsWithoutBlobBuffer.delete(columnsWithoutBlobBufferLength-5, columnsWithoutBlobBufferLength);
			}

			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static String getColumns() {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return " + columnsBuffer.toString() + ";");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			// The blob-free accessor is emitted only when at least one byte[] column made the two
			// lists differ.
			if(!columnsWithoutBlobBuffer.toString().equals(columnsBuffer.toString())) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				baseDaoBuffer.append("public static String getColumnsWithoutBlob() {");
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				baseDaoBuffer.append("\t");
				baseDaoBuffer.append("return " + columnsWithoutBlobBuffer.toString() + ";");
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				baseDaoBuffer.append("}");
			}
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static String getColumnsWithout(String ... excludeColumns) {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return getColumnsWithout(getColumns(), excludeColumns);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static int deleteByKey(Object ... keyValues) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return deleteByKey(" + classModelName + ".class, keyValues);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static " + classModelName + " queryByKey(Object ... keyValues) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return queryByKey(" + classModelName + ".class, keyValues);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static int queryRowCount(String condition, Object ... paramValues) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			// The first argument is either the single key's column constant or the literal "*"
			// when the key spans several columns.
			baseDaoBuffer.append("return queryRowCount(" + javaKeyName + ", TABLE_NAME, condition, paramValues);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static List<" + classModelName + "> queryList(String condition, Object ... params) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return queryList(" + classModelName + ".class, condition, params);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static List<" + classModelName + "> queryListBySQL(String sql, Object ... params) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return queryListBySQL(" + classModelName + ".class, sql, params);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			
			String daoDir = daoPackage.replaceAll("\\.", "/");
			File baseDaoDirFile = new File("src/" + daoDir + "/base");
			if(!baseDaoDirFile.exists()) {
				baseDaoDirFile.mkdirs();
			}
			File baseDaoFile = new File(baseDaoDirFile, classBaseDaoName + ".java");
			if(baseDaoFile.exists()) {
				baseDaoFile.delete();
			}
			FileWriter baseDaoWriter = new FileWriter(baseDaoFile, true);
			baseDaoWriter.write(baseDaoBuffer.toString());
			baseDaoWriter.flush();
			baseDaoWriter.close();
			
			// As with the model, the DAO subclass is created only when it does not already exist.
			File daoFile = new File("src/" + daoDir + "/" + classDaoName + ".java");
			if(!daoFile.exists()) {
				StringBuffer daoBuffer = new StringBuffer();
				daoBuffer.append("package " + daoPackage + ";");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("import " + baseDaoPackage + "." + classBaseDaoName + ";");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("public class " + classDaoName + " extends " + classBaseDaoName + " {");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis()
						+ "L;");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("}");
				daoBuffer.append("\n");
				FileWriter daoWriter = new FileWriter(daoFile, true);
				daoWriter.write(daoBuffer.toString());
				daoWriter.flush();
				daoWriter.close();
			}

		}
		tables.close();
	}

	/**
	 * Returns false for every table when no names are given; otherwise a table is skipped unless
	 * some selected name matches it case-insensitively, so "USER" selects table "user".
	 */
	private static boolean isSkipTable(String tableName, String ...selectedTables) {
		if(selectedTables == null || selectedTables.length == 0) {
			return false;
		}
		
		boolean isSkipTable = true;
		String table = tableName.toLowerCase();
		for(String selectedTable : selectedTables) {
			if(selectedTable.toLowerCase().equals(table)) {
				isSkipTable = false;
				break;
			}
		}
		return isSkipTable;
	}
	
	/**
	 * Reads DATA_TYPE from the current column row. INTEGER, BIGINT and DOUBLE map to primitives
	 * and the three binary types to "byte []"; every other code, such as VARCHAR, DATE or DECIMAL,
	 * becomes String.
	 */
	private static String getDataType(ResultSet columns) throws Exception {
		String type = "String";
		int dataType = columns.getInt("DATA_TYPE");
		switch (dataType) {
		case Types.INTEGER:
			type = "int";
			break;
		case Types.BIGINT:
			type = "long";
			break;
		case Types.DOUBLE:
			type = "double";
			break;
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			type = "byte []";
			break;
		default:
			type = "String";
		}
		return type;
	}
	
	/**
	 * Lower-cases the table name, removes each underscore while upper-casing the character after
	 * it, then capitalizes the first letter: "USER_ORDER" becomes "userOrder" and then
	 * "UserOrder".
	 */
	private static String getClassName(String tableName) {
		String className = tableName.toLowerCase();
		int start = className.indexOf("_");
		while(start >= 0) {
			String prefix = className.substring(0, start);
			String upper = className.substring(start+1, start+2).toUpperCase();
			String suffix = className.substring(start+2);
			className = prefix + upper + suffix;
			start = className.indexOf("_");
		}
		className = className.substring(0, 1).toUpperCase() + className.substring(1);
		return className;
	}
	
	/**
	 * Lower-cases the column name and camel-cases it after each underscore. For example, "USER_ID"
	 * becomes "userId". When the name starts with columnPrefix, everything up to the first
	 * underscore is dropped first.
	 */
	private static String getFieldName(String columnName, String columnPrefix) {
		String fieldName = null;
		if(!StringUtils.isEmpty(columnPrefix) && columnName.startsWith(columnPrefix)) {
			int start = columnName.indexOf("_") + 1;
			fieldName = columnName.substring(start).toLowerCase();
		} else {
			fieldName = columnName.toLowerCase();
		}
		// A name starting with an underscore only loses that underscore and is returned without
		// camel-casing the rest, so "_user_id" becomes "user_id".
		int start = fieldName.indexOf("_");
		if(start == 0) {
			fieldName = fieldName.substring(1);
			return fieldName;
		}
		// The loop runs only while an underscore sits after the first character, and each pass
		// removes the first remaining one.
		while(start > 0) {
			String prefix = fieldName.substring(0, start);
			String upper = fieldName.substring(start+1, start+2).toUpperCase();
			String suffix = fieldName.substring(start+2);
			fieldName = prefix + upper + suffix;
			start = fieldName.indexOf("_");
		}
		return fieldName;
	}
	
	/**
	 * Upper-cases the first character to build accessor names, e.g. field "userId" gives getUserId
	 * and setUserId.
	 */
	private static String getMethodName(String fieldName) {
		String upper = fieldName.substring(0, 1).toUpperCase();
		return upper + fieldName.substring(1);
	}
}
