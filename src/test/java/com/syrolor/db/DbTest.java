/*
 * Integration tests for the db package against a live MariaDB table. They cover per-thread
 * connection sharing, registration by URL or by DataSourceProvider, annotation-driven insert,
 * query, update and delete, raw SQL read through MemoryDataSet, debug logging and transactions.
 * Each test starts with a fresh registration and an empty table, which undoes the global
 * ConnectionManager changes earlier tests make and keeps results independent of order.
 */
package com.syrolor.db;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolor.db.dataset.MemoryDataSet;
import com.syrolor.db.define.Column;
import com.syrolor.db.define.Key;
import com.syrolor.db.define.Table;
import com.syrolor.util.StdoutCapture;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * db 包：连接、实体增删改查、SQL 与数据集、事务（本机 MariaDB）
 */
public class DbTest {

	/**
	 * Field types cover int, long, double, String, Date and byte[], each mapped to a db_item
	 * column.
	 */
	@Table("db_item")
	public static class Item {
		@Key(isAutoIncrement = true)
		@Column("id")
		private int id;
		@Column("name")
		private String name;
		@Column("amount")
		private long amount;
		@Column("price")
		private double price;
		@Column("qty")
		private int qty;
		@Column("created")
		private Date created;
		@Column("data")
		private byte[] data;
		private String note; // 无 @Column：不读写

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public long getAmount() { return amount; }
		public void setAmount(long amount) { this.amount = amount; }
		public double getPrice() { return price; }
		public void setPrice(double price) { this.price = price; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public Date getCreated() { return created; }
		public void setCreated(Date created) { this.created = created; }
		public byte[] getData() { return data; }
		public void setData(byte[] data) { this.data = data; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
	}

	@BeforeAll
	static void createTable() throws Exception {
		DbTestSupport.execute("drop table if exists db_item",
				"create table db_item (id int auto_increment primary key, name varchar(50), amount bigint, price double,"
						+ " qty int, created datetime, data blob)");
	}

	@AfterAll
	static void dropTable() throws Exception {
		DbTestSupport.execute("drop table if exists db_item");
		// Restores the URL registration after tests that replaced it.
		DbTestSupport.register();
	}

	@BeforeEach
	void register() throws Exception {
		// register also turns thread-local sharing back on and drops any DataSourceProvider,
		// undoing what single tests change.
		DbTestSupport.register();
		ContextDao.executeSQL("delete from db_item");
	}

	private static Item item(String name) {
		Item item = new Item();
		item.setName(name);
		// Above the int range, so it checks that the bigint column keeps every digit.
		item.setAmount(10000000000L);
		item.setPrice(2.5);
		item.setQty(3);
		// A whole number of seconds, so the datetime column holds it without rounding and the
		// milliseconds compare exactly.
		item.setCreated(new Date(1700000000000L));
		item.setData(new byte[] { 1, 2, 3 });
		item.setNote("not stored");
		return item;
	}

	@Test
	void connectSharesOneConnectionPerThreadUntilForbidden() throws Exception {
		// In one thread the second call returns the same object, which then needs one close per
		// call before it really closes.
		Connection first = ConnectionManager.getConnection();
		Connection second = ConnectionManager.getConnection();
		assertSame(first, second);
		second.close();
		assertFalse(first.isClosed());
		first.close();
		assertTrue(first.isClosed());

		// With sharing forbidden, each call gives its own connection; try-with-resources closes
		// both.
		ConnectionManager.forbiddenThreadLocal(true);
		try (Connection a = ConnectionManager.getConnection(); Connection b = ConnectionManager.getConnection()) {
			assertNotSame(a, b);
		}
	}

	@Test
	void connectWithoutRegistrationThrows() {
		// A null URL leaves no source, so newConnection fails with a fixed message.
		ConnectionManager.register(null, "x", "x");
		SQLException e = assertThrows(SQLException.class, ConnectionManager::newConnection);
		assertEquals("没有注册数据库资源", e.getMessage());
	}

	@Test
	void connectThroughDataSourceProvider() throws Exception {
		ConnectionManager.register(null, "x", "x");
		// Without a provider the partition is empty, and the suffix list holds a single empty
		// string; the limit clause puts OFFSET before LIMIT.
		assertEquals("", ConnectionManager.getPartition("u1"));
		assertEquals(List.of(""), ConnectionManager.getAllPartitionSuffix());
		assertEquals(" OFFSET 20 LIMIT 10 ", ConnectionManager.getLimitStatement(20, 10));
		// The provider overrides getPartition only, so the suffix list is still expected to be a
		// single empty string.
		ConnectionManager.register(new DataSourceProvider() {
			public DataSource getDataSource() throws SQLException {
				MariaDbDataSource ds = new MariaDbDataSource(DbTestSupport.URL);
				ds.setUser(DbTestSupport.USER);
				ds.setPassword(DbTestSupport.PASSWORD);
				return ds;
			}

			public String getPartition(String userId) {
				return "_" + userId;
			}
		});
		try (Connection conn = ConnectionManager.newConnection()) {
			assertTrue(conn.isValid(2));
		}
		assertEquals("_u1", ConnectionManager.getPartition("u1"));
		assertEquals(List.of(""), ConnectionManager.getAllPartitionSuffix());
		assertEquals(" OFFSET 20 LIMIT 10 ", ConnectionManager.getLimitStatement(20, 10));
	}

	@Test
	void providerWithoutDataSourceThrows() {
		ConnectionManager.register(new DataSourceProvider() {
			public DataSource getDataSource() {
				return null;
			}
		});
		// A provider that returns no DataSource must make newConnection throw rather than return.
		assertThrows(SQLException.class, ConnectionManager::newConnection);
	}

	@Test
	void entityCrud() throws Exception {
		assertEquals(1, ContextDao.insert(item("a")));
		assertEquals(1, ContextDao.insert(item("b")));
		List<Item> items = ContextDao.queryList(Item.class, "order by id");
		assertEquals(2, items.size());
		Item a = items.get(0);
		assertEquals("a", a.getName());
		assertEquals(10000000000L, a.getAmount());
		assertEquals(2.5, a.getPrice());
		assertEquals(3, a.getQty());
		assertEquals(1700000000000L, a.getCreated().getTime());
		assertArrayEquals(new byte[] { 1, 2, 3 }, a.getData());
		// note comes back null because it is not mapped.
		assertNull(a.getNote());

		Item byKey = ContextDao.queryByKey(Item.class, a.getId());
		assertEquals("a", byKey.getName());
		// Without key values, queryByKey yields null and deleteByKey yields 0 rather than
		// throwing.
		assertNull(ContextDao.queryByKey(Item.class));
		assertEquals(1, ContextDao.queryList(Item.class, "name=?", "b").size());
		// queryListBySQL maps the full rows of any select onto Item.
		assertEquals("b", ContextDao.queryListBySQL(Item.class, "select * from db_item where id>?", a.getId()).get(0).getName());

		a.setName("a2");
		a.setQty(7);
		// update writes the changed fields to the row chosen by the object's key.
		assertEquals(1, ContextDao.update(a));
		Item updated = ContextDao.queryByKey(Item.class, a.getId());
		assertEquals("a2", updated.getName());
		assertEquals(7, updated.getQty());

		assertEquals(1, ContextDao.delete(a));
		assertEquals(1, ContextDao.deleteByKey(Item.class, items.get(1).getId()));
		assertEquals(0, ContextDao.deleteByKey(Item.class));
		assertEquals(0, ContextDao.queryRowCount("*", "db_item", null));
	}

	@Test
	void modelWithoutKeyIsRejected() {
		// Object has no @Key field, so a query on it is rejected before any SQL runs.
		Exception e = assertThrows(Exception.class, () -> ContextDao.queryList(Object.class, null));
		assertEquals("模型类未定义主键属性", e.getMessage());
	}

	@Test
	void sqlAndDataSets() throws Exception {
		Item item = item("a");
		// The first row stores null data and created, so null reads can be checked.
		item.setData(null);
		item.setCreated(null);
		ContextDao.insert(item);
		ContextDao.insert(item("b"));
		// The extra null column checks typed reads of SQL NULL.
		MemoryDataSet mds = ContextDao.queryDataBySQL("select name, qty, amount, price, created, data, null as nothing from db_item order by id");
		assertTrue(mds.next());
		assertEquals("a", mds.getString(1));
		// Lookup by name ignores case, as NAME and Qty show.
		assertEquals("a", mds.getString("NAME"));
		assertEquals(3, mds.getInt("Qty"));
		assertEquals(10000000000L, mds.getLong("amount"));
		assertEquals(2.5, mds.getDouble(4));
		assertNull(mds.getDate("created"));
		assertNull(mds.getBytes("data"));
		// NULL reads as 0 through getInt and as null through getString; an unknown column name
		// also reads 0 rather than throwing.
		assertEquals(0, mds.getInt("nothing"));
		assertNull(mds.getString("nothing"));
		assertEquals(0, mds.getInt("no_such_column"));
		assertTrue(mds.next());
		assertEquals(1700000000000L, mds.getDate("created").getTime());
		// Column indexes start at 1 as in JDBC, so 6 is data.
		assertArrayEquals(new byte[] { 1, 2, 3 }, mds.getBytes(6));
		assertFalse(mds.next());

		// executeSQL returns the number of changed rows, here both rows.
		assertEquals(2, ContextDao.executeSQL("update db_item set qty=?", 9));
		// An empty condition string counts every row, the same as null.
		assertEquals(2, ContextDao.queryRowCount("*", "db_item", ""));
		assertEquals(1, ContextDao.queryRowCount("id", "db_item", "name=?", "b"));
		assertEquals("a,c", ContextDao.getColumnsWithout("a,b,c", "b"));
		// Removal matches the name after any table prefix, so id removes t.id but keeps t.user_id.
		assertEquals("t.user_id", ContextDao.getColumnsWithout("t.id,t.user_id", "id"));
	}

	@Test
	void debuggingLogsSqlAndParameters() throws Exception {
		// isDebugging is a global flag; it is reset in finally so a failed capture cannot leave
		// logging on for other tests.
		ContextDao.isDebugging = true;
		String log;
		try {
			log = StdoutCapture.capture(() -> ContextDao.queryRowCount("*", "db_item", "name=?", "zz"));
		} finally {
			ContextDao.isDebugging = false;
		}
		assertTrue(log.contains("SQL    :select count(*) from db_item where name=?"), log);
		// The parameters are logged as a bracketed list after the SQL line.
		assertTrue(log.contains("Parmas: [zz]"), log);
	}

	@Test
	void transactionCommitKeepsAndCloseRollsBack() throws Exception {
		// open registers the transaction in the global list, and close removes it.
		Transaction tran = TransactionManager.open();
		tran.begin();
		ContextDao.insert(item("kept"));
		assertTrue(TransactionManager.getTransactions().contains(tran));
		tran.commit();
		tran.close();
		assertFalse(TransactionManager.getTransactions().contains(tran));
		assertEquals(1, ContextDao.queryRowCount("*", "db_item", "name=?", "kept"));

		tran = TransactionManager.open();
		tran.begin();
		ContextDao.insert(item("dropped"));
		// Closing without commit rolls the insert back.
		tran.close();
		assertEquals(0, ContextDao.queryRowCount("*", "db_item", "name=?", "dropped"));

		// 多个线程同时开、关事务，列表不乱
		Thread[] threads = new Thread[4];
		Exception[] failure = new Exception[1];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				// 线程自己先占住连接，事务用的都是它
				try (Connection held = ConnectionManager.getConnection()) {
					for (int i = 0; i < 50000; i++) {
						// Each open is closed at once, so once all threads have joined the shared
						// list must be empty. Any exception from a thread is kept in failure and
						// checked after the joins.
						TransactionManager.open().close();
					}
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertNull(failure[0]);
		assertTrue(TransactionManager.getTransactions().isEmpty());
	}
}
