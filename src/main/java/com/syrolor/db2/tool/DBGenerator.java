/*
 * Generates Java source from live JDBC metadata. It writes one constants interface, IDBConst,
 * holding a table-name constant and column-name constants for every selected table. For each table
 * it also writes a base model with annotated fields and accessors, a base DAO extending
 * ContextDao, and thin model and DAO subclasses. start walks the tables ResultSet once, reading
 * each table's primary keys and then its columns, and fills several StringBuffers in a single
 * column pass before writing. Base classes are deleted and rewritten on every run, while
 * subclasses are written only when absent, and all output paths are relative to a src directory
 * under the working directory.
 */
package com.syrolor.db2.tool;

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
	 * Package of ContextDao; when the base DAO package equals it, the ContextDao import is left
	 * out since the class is then in the same package.
	 */
	private static final String PACKAGE_DB2 = "com.syrolor.db2";
	/**
	 * Package of the Key, Table and Column annotations; the base model omits importing them when
	 * it is generated into this package.
	 */
	private static final String PACKAGE_DEFINE = "com.syrolor.db.define";

	/**
	 * Generates IDBConst, and for each table a base model, model, base DAO and DAO source file.
	 * selectedTables restricts which tables are generated.
	 */
	public static void start(DatabaseMetaData metaData, String dbConstPackage, String modelPackage, String daoPackage, 
			String ... selectedTables) throws Exception {
		// Dots become slashes, so "com.app.db" is written to src/com/app/db/IDBConst.java.
		String dbDir = dbConstPackage.replaceAll("\\.", "/");
		File dbDirFile = new File("src/" + dbDir);
		if(!dbDirFile.exists()) {
			dbDirFile.mkdirs();
		}
		// Only the File is created here; the interface text is built in dbConstBuffer across the
		// whole loop and written after it.
		File dbConstFile = new File(dbDirFile, "IDBConst.java");
		
		// Null catalog, schema and name patterns ask the driver for every table of type TABLE;
		// other table types are not requested.
		ResultSet tables = metaData.getTables(null, null, null, new String[]{"TABLE"});
		StringBuffer dbConstBuffer = new StringBuffer();
		dbConstBuffer.append("package " + dbConstPackage + ";");
		dbConstBuffer.append("\n");
		dbConstBuffer.append("\n");
		dbConstBuffer.append("public interface IDBConst {");
		while(tables.next()) {
			String tableName = tables.getString("TABLE_NAME");
			
			// The trimmed name is what selection, the T_ constants, class names and file names
			// use, while the metadata lookups below keep the raw tableName.
			String trimTableName = trimTableName(tableName);
			
			// Matching uses the trimmed name, so selectedTables must name tables without the
			// letters-and-digits prefix.
			if(isSkipTable(trimTableName, selectedTables)) {
				continue;
			}
			// Example: raw "ab123_user_info" trims to "user_info", giving constant T_USER_INFO
			// with value "user_info".
			String upperTableName = trimTableName.toUpperCase();
			String fullTableName = "T_" + upperTableName;
			
			dbConstBuffer.append("\n");
			dbConstBuffer.append("\n");
			dbConstBuffer.append("\t");
			dbConstBuffer.append("public static final String " + fullTableName + " = \"" + trimTableName + "\";");
			
			//BaseModel
			String baseModelPackage = modelPackage + ".base";
			StringBuffer baseModelBuffer = new StringBuffer();
			baseModelBuffer.append("package " + baseModelPackage + ";");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("import java.io.Serializable;");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			// Annotation imports are emitted unless the base model lives in the annotation
			// package, and the IDBConst import unless it lives in dbConstPackage; the two closing
			// blank lines are skipped only when baseModelPackage equals both.
			if(!baseModelPackage.equals(PACKAGE_DEFINE) || !baseModelPackage.equals(dbConstPackage)) {
				if(!baseModelPackage.equals(PACKAGE_DEFINE)) {
					baseModelBuffer.append("import com.syrolor.db.define.Key;");
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import com.syrolor.db.define.Table;");
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import com.syrolor.db.define.Column;");
				}
				if(!baseModelPackage.equals(dbConstPackage)) {
					baseModelBuffer.append("\n");
					baseModelBuffer.append("import " + dbConstPackage + ".IDBConst;");
				}
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\n");
			}
			// The annotation refers to the generated constant rather than a literal, so the model
			// compiles only together with the IDBConst written at the end of this run.
			baseModelBuffer.append("@Table(IDBConst." + fullTableName + ")");
			baseModelBuffer.append("\n");
			// Class names come from the trimmed name, e.g. "user_info" gives UserInfoModel,
			// BaseUserInfoModel, UserInfoDao and BaseUserInfoDao.
			String className = getClassName(trimTableName);
			String classModelName = className + "Model";
			baseModelBuffer.append("public class Base" + classModelName + " implements Serializable {");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\t");
			// The UID is whatever DatetimeUtils.getTimeInMillis() returns at generation time.
			baseModelBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis() + "L;");
			
			//BaseDao
			String classDaoName = className + "Dao";
			String baseDaoPackage = daoPackage + ".base";
			StringBuffer baseDaoBuffer = new StringBuffer();
			baseDaoBuffer.append("package " + baseDaoPackage + ";");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("import java.util.List;");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("import java.util.Map;");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("import java.util.HashMap;");
			baseDaoBuffer.append("\n");
			if(!baseDaoPackage.equals(PACKAGE_DB2)) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("import com.syrolor.db2.ContextDao;");
			}
			if(!baseDaoPackage.equals(dbConstPackage)) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("import " + dbConstPackage + ".IDBConst;");
			}
			baseDaoBuffer.append("\n");
			// The base DAO imports its own subclass because daoMap and getInstance are typed by
			// it.
			baseDaoBuffer.append("import " + daoPackage + "." + classDaoName + ";");
			if(!baseDaoPackage.equals(modelPackage)) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("import " + modelPackage + "." + classModelName + ";");
			}
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("public class Base" + classDaoName + " extends ContextDao {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis() + "L;");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			// The generated map caches one DAO per systemId; getInstance below fills it.
			baseDaoBuffer.append("private static Map<String, " + classDaoName + "> daoMap = new HashMap<String, " + classDaoName + ">();");
			baseDaoBuffer.append("\n");
			
			// Accessors, constructor assignments and both column lists are gathered in separate
			// buffers during the column pass and spliced in afterwards, so all field declarations
			// come first in the generated text.
			StringBuffer methodBuffer = new StringBuffer();
			StringBuffer daoInitBuffer = new StringBuffer();
			StringBuffer columnsBuffer = new StringBuffer();
			StringBuffer columnsWithoutBlobBuffer = new StringBuffer();
			
			String prefix = null;
			List<String> keyNames = new ArrayList<String>();
			// getPrimaryKeys returns the key columns of this one table; their names are used only
			// to tag fields with @Key in the column loop.
			ResultSet keys = metaData.getPrimaryKeys(null, null, tableName);
			while(keys.next()) {
				keyNames.add(keys.getString("COLUMN_NAME"));
			}
			keys.close();
			// A table without a primary key stops the whole run; model and DAO files of earlier
			// tables are already written by this point.
			if(keyNames.isEmpty()) {
				tables.close();
				throw new Exception("\u6570\u636e\u8868\uff3b" + tableName + "\uff3d\u672a\u5b9a\u4e49\u4e3b\u952e\u5b57\u6bb5\uff01");
			}
			
			// Counts key columns in getColumns order, so a composite key's columns get
			// @Key(order=1), order=2 and so on.
			int keyOrder = 0;
			// Holds the quoted literal "*" until the first key column replaces it with that
			// column's DAO field name, which later becomes the first argument of queryRowCount.
			String javaKeyName = "\"*\"";

			// Columns are emitted in the order the driver returns them, which sets field, accessor
			// and column-list order.
			ResultSet columns = metaData.getColumns(null, null, tableName, null);
			while(columns.next()) {
				String columnName = columns.getString("COLUMN_NAME");
				// Upper-cased column name with one leading underscore removed, e.g. "_id" becomes
				// ID; it names the DAO field and ends the F_ constant.
				String javaName = columnName.toUpperCase();
				if(javaName.startsWith("_")) {
					javaName = javaName.substring(1);
				}
				// Example: table "user_info" and column "user_id" give F_USER_INFO_USER_ID.
				String upperFieldName = "F_" + upperTableName + "_" + javaName;

				baseModelBuffer.append("\n");
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\t");
				// The match is case-sensitive, comparing names exactly as getColumns and
				// getPrimaryKeys report them.
				if(keyNames.contains(columnName)) {
					baseModelBuffer.append("@Key");
					// With a single key column no order is written, only isAutoIncrement when the
					// driver reports YES.
					if(keyNames.size() > 1) {
						keyOrder++;
						baseModelBuffer.append("(order=" + keyOrder);
						// IS_AUTOINCREMENT is the JDBC metadata flag, "YES", "NO" or empty; only
						// YES adds the attribute.
						if(columns.getString("IS_AUTOINCREMENT").toUpperCase().equals("YES")) {
							baseModelBuffer.append(",isAutoIncrement=true");
						}
						baseModelBuffer.append(")");
					} else if(columns.getString("IS_AUTOINCREMENT").toUpperCase().equals("YES")) {
						baseModelBuffer.append("(isAutoIncrement=true)");
					}
					// Only the first key column seen is kept, because after replacement the value
					// no longer contains "*".
					if(javaKeyName.contains("*")) {
						javaKeyName = javaName;
					}
					baseModelBuffer.append("\n");
					baseModelBuffer.append("\t");
				}

				dbConstBuffer.append("\n");
				dbConstBuffer.append("\t");
				// The column constant holds the raw column name, including any leading underscore.
				dbConstBuffer.append("public static final String " + upperFieldName + " = \"" + columnName + "\";");
				
				//BaseModel
				String dataType = getDataType(columns);
				// Field names are lower camel case, e.g. "user_id" gives userId, while "_user_id"
				// only loses its leading underscore and gives user_id.
				String fieldName = getFieldName(columnName, prefix);
				baseModelBuffer.append("@Column(IDBConst." + upperFieldName + ")");
				baseModelBuffer.append("\n");
				baseModelBuffer.append("\t");
				baseModelBuffer.append("private " + dataType + " " + fieldName + ";");
				// The accessor suffix capitalizes the field name, e.g. userId gives getUserId and
				// setUserId.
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
				
				//BaseDao
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				// Each column becomes a public String field on the DAO, named by javaName, e.g.
				// USER_ID.
				baseDaoBuffer.append("public String " + javaName + ";");
				daoInitBuffer.append("\n");
				daoInitBuffer.append("\t");
				daoInitBuffer.append("\t");
				// At construction each field is set to TABLE_NAME, a dot and the column constant,
				// giving a table-qualified column reference.
				daoInitBuffer.append("this." + javaName + " = TABLE_NAME+\".\"+IDBConst." + upperFieldName + ";");
				// Builds a Java expression, not a string: for columns ID and NAME it accumulates
				// ID+","+NAME+","+, whose trailing five characters are cut after the loop.
				columnsBuffer.append(javaName + "+" + "\",\"" + "+");
				// Columns typed byte [] by getDataType, that is BLOB, VARBINARY and LONGVARBINARY,
				// are left out of the without-blob list.
				if(!dataType.contains("byte")) {
					columnsWithoutBlobBuffer.append(javaName + "+" + "\",\"" + "+");
				}
			}
			columns.close();
			// Getters and setters follow all field declarations in the generated class.
			baseModelBuffer.append(methodBuffer);
			baseModelBuffer.append("\n");
			baseModelBuffer.append("\n");
			baseModelBuffer.append("}");
			baseModelBuffer.append("\n");
			
			String modelDir = modelPackage.replaceAll("\\.", "/");
			File baseModelDirFile = new File("src/" + modelDir + "/base");
			if(!baseModelDirFile.exists()) {
				baseModelDirFile.mkdirs();
			}
			File baseModelFile = new File(baseModelDirFile, "Base" + classModelName + ".java");
			// The base model is regenerated every run; deleting first means the appending
			// FileWriter below starts on an empty file instead of adding to old content.
			if(baseModelFile.exists()) {
				baseModelFile.delete();
			}
			// FileWriter writes with the platform default charset.
			FileWriter baseModelWriter = new FileWriter(baseModelFile, true);
			baseModelWriter.write(baseModelBuffer.toString());
			baseModelWriter.flush();
			baseModelWriter.close();
			
			//Model
			File modelFile = new File("src/" + modelDir + "/" + classModelName + ".java");
			// The model subclass is written only when missing, so code added to it survives later
			// runs.
			if(!modelFile.exists()) {
				StringBuffer modelBuffer = new StringBuffer();
				modelBuffer.append("package " + modelPackage + ";");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("import " + baseModelPackage + ".Base" + classModelName + ";");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("public class " + classModelName + " extends Base" + classModelName + " {");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("\t");
				modelBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis() + "L;");
				modelBuffer.append("\n");
				modelBuffer.append("\n");
				modelBuffer.append("}");
				modelBuffer.append("\n");
				FileWriter modelWriter = new FileWriter(modelFile, true);
				modelWriter.write(modelBuffer.toString());
				modelWriter.flush();
				modelWriter.close();
			}
			
			// strip the trailing +","+ from the column lists
			int columnsBufferLength = columnsBuffer.length();
			// Five is the length of +","+ so the example ID+","+NAME+","+ becomes ID+","+NAME; an
			// empty buffer stays empty.
			if(columnsBufferLength > 5) {
				columnsBuffer.delete(columnsBufferLength - 5, columnsBufferLength);
			}
			int columnsWithoutBlobBufferLength = columnsWithoutBlobBuffer.length();
			if(columnsWithoutBlobBufferLength > 5) {
				columnsWithoutBlobBuffer.delete(columnsWithoutBlobBufferLength - 5, columnsWithoutBlobBufferLength);
			}
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public Base" + classDaoName + "(String systemId) {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			// The generated constructor passes the table constant up to ContextDao, then runs the
			// per-column assignments gathered in daoInitBuffer.
			baseDaoBuffer.append("super(systemId, IDBConst." + fullTableName + ");");
			baseDaoBuffer.append(daoInitBuffer.toString());
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public String getColumns() {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return " + columnsBuffer.toString() + ";");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			// getColumnsWithoutBlob is generated only when the two lists differ, which happens
			// when the table has at least one binary column.
			if(!columnsWithoutBlobBuffer.toString().equals(columnsBuffer.toString())) {
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\n");
				baseDaoBuffer.append("\t");
				baseDaoBuffer.append("public String getColumnsWithoutBlob() {");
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
			// Each generated wrapper passes the model class to the inherited method of the same
			// name, so callers name neither the class nor the cast.
			baseDaoBuffer.append("public int deleteByKey(Object ... keyValues) throws Exception {");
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
			baseDaoBuffer.append("public " + classModelName + " queryByKey(Object ... keyValues) throws Exception {");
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
			baseDaoBuffer.append("public int queryRowCount(String condition, Object ... paramValues) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			// javaKeyName is emitted unquoted, so the generated call passes the key column's DAO
			// field, e.g. queryRowCount(ID, ...), or the literal "*" if no key column was matched.
			baseDaoBuffer.append("return queryRowCount(" + javaKeyName + ", condition, paramValues);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public List<" + classModelName + "> queryListByCondition(String condition, Object ... params) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return queryListByCondition(" + classModelName + ".class, condition, params);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public List<" + classModelName + "> queryListBySQL(String sql, Object ... params) throws Exception {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return queryListBySQL(" + classModelName + ".class, sql, params);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			// getInstance calls the subclass constructor, which the generated DAO marks
			// @Deprecated, hence the suppression.
			baseDaoBuffer.append("@SuppressWarnings(\"deprecation\")");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("public static " + classDaoName + " getInstance(String systemId) {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			// The first call for a systemId builds and stores a DAO; later calls with the same
			// systemId return the stored one.
			baseDaoBuffer.append(classDaoName + " dao = daoMap.get(systemId);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("if(dao == null) {");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("dao = new " + classDaoName + "(systemId);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("daoMap.put(systemId, dao);");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("}");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\n");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("\t");
			baseDaoBuffer.append("return dao;");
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
			File baseDaoFile = new File(baseDaoDirFile, "Base" + classDaoName + ".java");
			// Same delete-then-append pattern as the base model: the base DAO is rewritten every
			// run.
			if(baseDaoFile.exists()) {
				baseDaoFile.delete();
			}
			FileWriter baseDaoWriter = new FileWriter(baseDaoFile, true);
			baseDaoWriter.write(baseDaoBuffer.toString());
			baseDaoWriter.flush();
			baseDaoWriter.close();
			
			//Dao
			File daoFile = new File("src/" + daoDir + "/" + classDaoName + ".java");
			// Like the model, the DAO subclass is created only once and never overwritten here.
			if(!daoFile.exists()) {
				StringBuffer daoBuffer = new StringBuffer();
				daoBuffer.append("package " + daoPackage + ";");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("import " + baseDaoPackage + ".Base" + classDaoName + ";");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("public class " + classDaoName + " extends Base" + classDaoName + " {");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("private static final long serialVersionUID = " + DatetimeUtils.getTimeInMillis() + "L;");
				daoBuffer.append("\n");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("/**");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				// The generated constructor's Javadoc links callers to getInstance(String); the
				// surrounding text is given as Unicode escapes.
				daoBuffer.append(" * @deprecated \u4f7f\u7528{@link " + classDaoName + "#getInstance(String)}\u4ee3\u66ff");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append(" */");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("@Deprecated");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("public " + classDaoName + "(String systemId) {");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("\t");
				daoBuffer.append("super(systemId);");
				daoBuffer.append("\n");
				daoBuffer.append("\t");
				daoBuffer.append("}");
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
		dbConstBuffer.append("\n");
		dbConstBuffer.append("\n");
		dbConstBuffer.append("}");
		dbConstBuffer.append("\n");
		// Closing tables here follows the loop; the no-key exception path closes it itself before
		// throwing.
		tables.close();
		// IDBConst.java is deleted only now, after every table succeeded, so a table that throws,
		// for example because it has no primary key, leaves the old file in place.
		if(dbConstFile.exists()) {
			dbConstFile.delete();
		}
		FileWriter writer = new FileWriter(dbConstFile, true);
		writer.write(dbConstBuffer.toString());
		writer.flush();
		writer.close();
	}
	
	
	/**
	 * Strips a prefix of two letters, three digits and an underscore (e.g. "ab123_") from the table name.
	 * 
	 * @param tableName
	 * @return
	 */
	private static String trimTableName(String tableName) {
		// Characters are checked from index 5 down to 0; a length above 6 ensures at least one
		// character remains, so "ab123_" alone is returned unchanged.
		if(tableName.length() > 6 && tableName.charAt(5) == '_' 
				&& isNumber(tableName.charAt(4)) && isNumber(tableName.charAt(3)) 
				&& isNumber(tableName.charAt(2)) && isCharacter(tableName.charAt(1)) 
				&& isCharacter(tableName.charAt(0))) {

			// Example: "ab123_user_info" returns "user_info"; "abc12_user" fails the digit test at
			// index 2 and is returned whole.
			return tableName.substring(6);
		}
		return tableName;
	}
	
	/**
	 * Only ASCII digits 0 to 9 are accepted.
	 */
	private static boolean isNumber(char c) {
		if('0' <= c && c <= '9')  {
			return true;
		}
		return false;
	}
	
	/**
	 * Only ASCII letters are accepted.
	 */
	private static boolean isCharacter(char c) {
		if(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
			return true;
		}
		return false;
	}
	
	private static boolean isSkipTable(String tableName, String ... selectedTables) {
		// No selection means every table is generated.
		if(selectedTables == null || selectedTables.length == 0) {
			return false;
		}
		// Comparison is case-insensitive: "USER_INFO" in selectedTables selects trimmed table
		// "user_info".
		String table = tableName.toLowerCase();
		for (String selectedTable : selectedTables) {
			if(selectedTable.toLowerCase().equals(table)) {
				return false;
			}
		}
		return true;
	}
	
	private static String getDataType(ResultSet columns) throws Exception {
		// DATA_TYPE is the java.sql.Types code from getColumns.
		int type = columns.getInt("DATA_TYPE");
		switch (type) {
		case Types.BIGINT:
			return "long";
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BLOB:
			// This exact string, space included, goes into generated declarations, and the blob
			// filter in start looks for "byte" in it.
			return "byte []";
		case Types.INTEGER:
			return "int";
		case Types.DOUBLE:
			return "double";
		default:
			// Every other type, including dates, decimals, smallint and character types, maps to
			// String.
			return "String";
		}
	}
	
	/**
	 * Converts an underscore-separated table name to an upper camel case class name.
	 * 
	 * @param tableName
	 * @return
	 */
	private static String getClassName(String tableName) {
		// Example: "user_info" gives "userInfo" after the loop and "UserInfo" after the final
		// capitalization.
		String className = tableName.toLowerCase();
		int start = className.indexOf("_");
		while(start >= 0) {
			String prefix = className.substring(0, start);
			// Each pass removes one underscore and upper-cases the next character; an underscore
			// at the very end makes substring throw StringIndexOutOfBoundsException, as does an
			// empty name at the final substring.
			String upper = className.substring(start + 1, start + 2).toUpperCase();
			String suffix = className.substring(start + 2);
			className = prefix + upper + suffix;
			start = className.indexOf("_");
		}
		
		return className.substring(0, 1).toUpperCase() + className.substring(1);
	}
	
	private static String getFieldName(String columnName, String columnPrefix) {
		String fieldName = null;
		// When columnPrefix is non-empty and the name starts with it, everything up to the first
		// underscore is dropped, e.g. prefix "u" and "u_name" give "name".
		if(!StringUtils.isEmpty(columnPrefix) && columnName.startsWith(columnPrefix)) {
			int start = columnName.indexOf("_") + 1;
			fieldName = columnName.substring(start).toLowerCase();
		} else {
			fieldName = columnName.toLowerCase();
		}

		// A leading underscore is only stripped; the camel-case loop is skipped, so later
		// underscores in that name remain.
		int start = fieldName.indexOf("_");
		if(start == 0) {//_tableName _TABLE_NAME
			fieldName = fieldName.substring(1);
		} else {
			// Same conversion as getClassName without the final capitalization: "user_id" becomes
			// "userId".
			while(start > 0) {
				String prefix = fieldName.substring(0, start);
				String upper = fieldName.substring(start + 1, start + 2).toUpperCase();
				String suffix = fieldName.substring(start + 2);
				fieldName = prefix + upper + suffix;
				start = fieldName.indexOf("_");
			}
		}
		
		return fieldName;
	}
	
	private static String getMethodName(String fieldName) {
		// Throws on an empty field name, since substring(0, 1) needs one character.
		String upper = fieldName.substring(0, 1).toUpperCase();
		return upper + fieldName.substring(1);
	}

}
