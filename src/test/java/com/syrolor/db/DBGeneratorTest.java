/*
 * Integration test for the code generator against a live MariaDB. It creates tables with a single
 * auto-increment key, a two-column key, a blob column and no key. Sources are generated into the
 * working directory, compiled with the system compiler and loaded through a fresh class loader.
 * Because the generated classes do not exist at compile time, they are driven only by reflection.
 * Setup and teardown clear the generated directories, so runs do not see each other's output.
 */
package com.syrolor.db;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolor.db.tool.DBGenerator;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * db.tool.DBGenerator：生成的模型与 DAO 能编译，DAO 能存取
 */
public class DBGeneratorTest {

	@BeforeAll
	static void createTables() throws Exception {
		// Cleared before anything is generated, so a leftover tree cannot be compiled in;
		// cleanGenerated also refuses to run in the project root.
		DbTestSupport.cleanGenerated();
		DbTestSupport.register();
		DbTestSupport.execute("drop table if exists gen_single", "drop table if exists gen_multi",
				"drop table if exists gen_blob", "drop table if exists gen_nokey",
				"create table gen_single (id int auto_increment primary key, user_name varchar(50), created datetime)",
				"create table gen_multi (a int, b varchar(20), c double, primary key (a, b))",
				"create table gen_blob (id bigint primary key, data blob)",
				"create table gen_nokey (x int)");
	}

	@AfterAll
	static void dropTables() throws Exception {
		DbTestSupport.execute("drop table gen_single", "drop table gen_multi", "drop table gen_blob", "drop table gen_nokey");
		DbTestSupport.cleanGenerated();
	}

	@Test
	void generatedSourcesCompileAndTheirDaoWorks() throws Exception {
		try (Connection conn = DbTestSupport.newConnection()) {
			// gen_nokey is left out because it makes generation fail, which the other test checks.
			// The metadata connection closes right after generation.
			DBGenerator.start(conn.getMetaData(), "gen.model", "gen.dao", "gen_single", "gen_multi", "gen_blob");
		}
		// The generator writes a base class into a base subpackage; the path is relative to the
		// working directory.
		assertTrue(new File("src/gen/model/base/BaseGenSingleModel.java").exists());
		ClassLoader loader = DbTestSupport.compileGenerated();

		Class<?> modelClass = loader.loadClass("gen.model.GenSingleModel");
		Class<?> daoClass = loader.loadClass("gen.dao.GenSingleDao");
		Object model = modelClass.getConstructor().newInstance();
		modelClass.getMethod("setUserName", String.class).invoke(model, "张三");
		// created is a datetime column, yet the generated setter takes a String, and the same text
		// is expected back below.
		modelClass.getMethod("setCreated", String.class).invoke(model, "2024-01-02 03:04:05");
		// ContextDao.insert takes the generated model as a plain Object; 1 is the number of rows
		// inserted.
		assertEquals(1, ContextDao.insert(model));

		// These generated DAO methods are static, so invoke gets null as the target; the Object[]
		// is the varargs array.
		Method queryList = daoClass.getMethod("queryList", String.class, Object[].class);
		List<?> rows = (List<?>) queryList.invoke(null, "user_name=?", new Object[] { "张三" });
		assertEquals(1, rows.size());
		int id = (Integer) modelClass.getMethod("getId").invoke(rows.get(0));
		// The cast to Object makes invoke pass the array as the single varargs argument instead of
		// spreading it into separate arguments.
		Object byKey = daoClass.getMethod("queryByKey", Object[].class).invoke(null, (Object) new Object[] { id });
		assertEquals("2024-01-02 03:04:05", modelClass.getMethod("getCreated").invoke(byKey));
		// With a null condition the count covers the whole table, which holds one row at this
		// point.
		assertEquals(1, daoClass.getMethod("queryRowCount", String.class, Object[].class).invoke(null, null, new Object[0]));
		// Expected: the remaining columns, qualified with the table name and in table column
		// order.
		assertEquals("gen_single.id,gen_single.created", daoClass.getMethod("getColumnsWithout", String[].class)
				.invoke(null, (Object) new String[] { "user_name" }));
		assertEquals(1, daoClass.getMethod("deleteByKey", Object[].class).invoke(null, (Object) new Object[] { id }));

		Class<?> multiModel = loader.loadClass("gen.model.GenMultiModel");
		Object multi = multiModel.getConstructor().newInstance();
		multiModel.getMethod("setA", int.class).invoke(multi, 1);
		multiModel.getMethod("setB", String.class).invoke(multi, "x");
		multiModel.getMethod("setC", double.class).invoke(multi, 1.5);
		// The composite key needs both values, given in key order a then b.
		ContextDao.insert(multi);
		Object multiByKey = loader.loadClass("gen.dao.GenMultiDao").getMethod("queryByKey", Object[].class).invoke(null,
				(Object) new Object[] { 1, "x" });
		assertEquals(1.5, multiModel.getMethod("getC").invoke(multiByKey));

		Class<?> blobDao = loader.loadClass("gen.dao.GenBlobDao");
		// The blob column is left out, leaving only the key column.
		assertEquals("gen_blob.id", blobDao.getMethod("getColumnsWithoutBlob").invoke(null));
		Class<?> blobModel = loader.loadClass("gen.model.GenBlobModel");
		Object blob = blobModel.getConstructor().newInstance();
		blobModel.getMethod("setId", long.class).invoke(blob, 5L);
		blobModel.getMethod("setData", byte[].class).invoke(blob, (Object) new byte[] { 9, 8 });
		ContextDao.insert(blob);
		Object blobByKey = blobDao.getMethod("queryByKey", Object[].class).invoke(null, (Object) new Object[] { 5L });
		assertArrayEquals(new byte[] { 9, 8 }, (byte[]) blobModel.getMethod("getData").invoke(blobByKey));
	}

	@Test
	void tableWithoutPrimaryKeyThrows() throws Exception {
		try (Connection conn = DbTestSupport.newConnection()) {
			// A table without a primary key stops generation with an exception whose message names
			// the table.
			Exception e = assertThrows(Exception.class, () -> DBGenerator.start(conn.getMetaData(), "gen.model", "gen.dao", "gen_nokey"));
			assertEquals("数据表［gen_nokey］未定义主键字段！", e.getMessage());
		}
	}
}
