/*
 * Registers a MariaDB connection from system properties with local defaults, rebuilds the example
 * table and inserts two User objects through the annotation-driven DAO. It then reads them back
 * sorted by id and prints the row count and each row.
 */
import com.syrolor.db.ConnectionManager;
import com.syrolor.db.ContextDao;
import com.syrolor.db.define.Column;
import com.syrolor.db.define.Key;
import com.syrolor.db.define.Table;

import java.util.List;

/**
 * 示例：向本机 MariaDB 存入两个对象，再读回并打印。
 * 设置：backend.jdbc.url、backend.jdbc.user、backend.jdbc.password（系统属性）
 */
public class Example {

	@Table("example_user")
	public static class User {
		/**
		 * Because the key is auto-increment, the unset id is left for the database to assign on
		 * insert.
		 */
		@Key(isAutoIncrement = true)
		@Column("id")
		private int id;
		@Column("name")
		private String name;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

	public static void main(String[] args) throws Exception {
		ConnectionManager.register(System.getProperty("backend.jdbc.url", "jdbc:mariadb://127.0.0.1:3306/backend_test"),
				System.getProperty("backend.jdbc.user", "backend"), System.getProperty("backend.jdbc.password", "backend"));
		// Dropping the table first lets the example run again on the same database.
		ContextDao.executeSQL("drop table if exists example_user");
		ContextDao.executeSQL("create table example_user (id int auto_increment primary key, name varchar(50))");
		for (String name : new String[] { "张三", "李四" }) {
			User user = new User();
			user.setName(name);
			ContextDao.insert(user);
		}
		// The second argument is the clause after the table; here it only orders, so every row
		// comes back.
		List<User> users = ContextDao.queryList(User.class, "order by id");
		// A null condition counts the whole table.
		System.out.println("rows: " + ContextDao.queryRowCount("*", "example_user", null));
		for (User user : users) {
			System.out.println(user.getId() + " " + user.getName());
		}
	}
}
