/*
 * Tests the db2 variant, where connections come from an IDBProvider per system id and table names
 * get that system's partition prefix. A local provider maps every system to one prefix and to
 * direct connections. The tests cover the unregistered case, the instance DAO on the prefixed
 * table, and generated sources built on that DAO.
 */
package com.syrolor.db2;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolor.db.DbTestSupport;
import com.syrolor.db.dataset.MemoryDataSet;
import com.syrolor.db.define.Column;
import com.syrolor.db.define.Key;
import com.syrolor.db.define.Table;
import com.syrolor.db2.tool.DBGenerator;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * db2：按系统分区加表名前缀的 DAO 与其生成器（本机 MariaDB）
 */
public class Db2Test {

	/**
	 * The logical name; the DAO adds the prefix, so the real table is ab123_user.
	 */
	@Table("user")
	public static class User {
		@Key(isAutoIncrement = true)
		@Column("id")
		private long id;
		@Column("name")
		private String name;

		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** 调用方提供的 IDBProvider：系统 sys 的表都以 ab123_ 开头 */
	static class Provider implements IDBProvider {
		/**
		 * Every call opens a new direct connection.
		 */
		public Connection getConnection(String systemId) throws Exception {
			return DbTestSupport.newConnection();
		}

		/**
		 * Ignores the system id, so every system gets the same prefix.
		 */
		public String getPartition(String systemId) {
			return "ab123_";
		}
	}

	@BeforeAll
	static void createTable() throws Exception {
		DbTestSupport.cleanGenerated();
		// Only the prefixed table exists, so these tests fail unless the DAO adds the prefix.
		DbTestSupport.execute("drop table if exists ab123_user",
				"create table ab123_user (id bigint auto_increment primary key, name varchar(50))");
	}

	@AfterAll
	static void dropTable() throws Exception {
		DbTestSupport.execute("drop table ab123_user");
		DbTestSupport.cleanGenerated();
	}

	@Test
	void withoutProviderThereIsNoConnection() {
		// Registering null leaves an empty partition and no way to connect.
		ConnectionManager.register(null);
		assertEquals("", ConnectionManager.getPartition("sys"));
		assertThrows(SQLException.class, () -> ConnectionManager.newConnection("sys"));
	}

	@Test
	void daoWorksOnThePrefixedTable() throws Exception {
		ConnectionManager.register(new Provider());
		// The instance is bound to a system and a logical table; TABLE_NAME holds the prefixed
		// name.
		ContextDao dao = new ContextDao("sys", "user");
		assertEquals("ab123_user", dao.TABLE_NAME);
		// Clears rows first, since the generated-DAO test writes to the same table.
		dao.executeSQL("delete from ab123_user");

		User user = new User();
		user.setName("a");
		assertEquals(1, dao.insert(user));
		// insert writes the auto-increment key back into the object.
		assertTrue(user.getId() > 0);
		User other = new User();
		other.setName("b");
		dao.insert(other);
		// The two inserts are expected to get consecutive ids.
		assertEquals(other.getId(), user.getId() + 1);

		assertEquals("a", dao.queryByKey(User.class, user.getId()).getName());
		assertNull(dao.queryByKey(User.class));
		List<User> byName = dao.queryListByCondition(User.class, "name=?", "b");
		assertEquals(other.getId(), byName.get(0).getId());
		// Raw SQL must name the prefixed table itself, hence TABLE_NAME.
		assertEquals(2, dao.queryListBySQL(User.class, "select * from " + dao.TABLE_NAME).size());

		user.setName("a2");
		assertEquals(1, dao.update(user));
		MemoryDataSet mds = dao.queryDataBySQL("select name from ab123_user where id=?", user.getId());
		assertTrue(mds.next());
		assertEquals("a2", mds.getString("name"));
		// queryRowCount takes no table argument; the DAO's own table is used.
		assertEquals(1, dao.queryRowCount("*", "name=?", "a2"));

		assertEquals(1, dao.delete(user));
		assertEquals(1, dao.deleteByKey(User.class, other.getId()));
		assertEquals(0, dao.deleteByKey(User.class));
		assertEquals(0, dao.queryRowCount("id", null));
	}

	@Test
	void generatedDaoWorksThroughThePrefix() throws Exception {
		ConnectionManager.register(new Provider());
		try (Connection conn = DbTestSupport.newConnection()) {
			// This generator also takes a package for a constants interface, ahead of the model
			// and DAO packages.
			DBGenerator.start(conn.getMetaData(), "gen2.db", "gen2.model", "gen2.dao", "user");
		}
		ClassLoader loader = DbTestSupport.compileGenerated();
		// The constants keep the unprefixed name; the prefix is added per system at run time.
		assertEquals("user", loader.loadClass("gen2.db.IDBConst").getField("T_USER").get(null));

		Class<?> modelClass = loader.loadClass("gen2.model.UserModel");
		Class<?> daoClass = loader.loadClass("gen2.dao.UserDao");
		// getInstance returns the same DAO for the same system id, as assertSame checks.
		ContextDao dao = (ContextDao) daoClass.getMethod("getInstance", String.class).invoke(null, "sys");
		assertSame(dao, daoClass.getMethod("getInstance", String.class).invoke(null, "sys"));
		// ID is an instance field holding the qualified column name with the prefix.
		assertEquals("ab123_user.id", daoClass.getField("ID").get(dao));

		Object model = modelClass.getConstructor().newInstance();
		modelClass.getMethod("setName", String.class).invoke(model, "g");
		dao.insert(model);
		long id = (Long) modelClass.getMethod("getId").invoke(model);
		Method queryByKey = daoClass.getMethod("queryByKey", Object[].class);
		// These generated methods are instance methods, so dao is the invoke target, unlike the
		// static ones in the db generator test.
		assertEquals("g", modelClass.getMethod("getName").invoke(queryByKey.invoke(dao, (Object) new Object[] { id })));
		assertEquals(1, daoClass.getMethod("queryRowCount", String.class, Object[].class).invoke(dao, "id=?", new Object[] { id }));
		// Removes the inserted row, leaving the table empty again.
		assertEquals(1, daoClass.getMethod("deleteByKey", Object[].class).invoke(dao, (Object) new Object[] { id }));
	}
}
