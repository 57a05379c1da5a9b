/*
 * Shared helpers for the database tests. They read connection settings from system properties with
 * local defaults, reset ConnectionManager to URL registration, open direct DriverManager
 * connections that bypass ConnectionManager, and compile generated sources into a separate class
 * loader.
 */
package com.syrolor.db;

import com.syrolor.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * 测试用：本机 MariaDB 的连接设置，以及编译生成器写出的源文件
 */
public class DbTestSupport {
	public static final String URL = System.getProperty("backend.jdbc.url", "jdbc:mariadb://127.0.0.1:3306/backend_test");
	public static final String USER = System.getProperty("backend.jdbc.user", "backend");
	public static final String PASSWORD = System.getProperty("backend.jdbc.password", "backend");

	public static void register() {
		// Clears the provider, the DataSource and the no-sharing flag before registering the URL,
		// so nothing from an earlier test's setup survives.
		ConnectionManager.register((DataSourceProvider) null);
		ConnectionManager.dataSource = null;
		ConnectionManager.forbiddenThreadLocal(false);
		ConnectionManager.register(URL, USER, PASSWORD);
	}

	public static Connection newConnection() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	public static void execute(String... sqls) throws Exception {
		try (Connection conn = newConnection()) {
			for (String sql : sqls) {
				// Runs the statements in order and stops at the first one that throws.
				conn.createStatement().execute(sql);
			}
		}
	}

	/**
	 * 编译工作目录 src/ 下生成的全部源文件，返回能加载它们的类加载器
	 */
	public static ClassLoader compileGenerated() throws Exception {
		File src = new File("src");
		File classes = new File("generated-classes");
		// Old classes are removed first, so a class from an earlier generation cannot be loaded.
		FileUtil.delDir(classes.getPath());
		classes.mkdirs();
		List<String> args;
		try (Stream<Path> files = Files.walk(src.toPath())) {
			args = files.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList());
		}
		// The options go in front of the file list; the test class path lets generated code
		// compile against the library.
		args.addAll(0, List.of("-encoding", "UTF-8", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath()));
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler.run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new AssertionError("generated sources do not compile");
		}
		// The test's own loader is the parent, so generated classes see the same ContextDao and
		// annotations as the test rather than separate copies.
		return new URLClassLoader(new URL[] { classes.toURI().toURL() }, DbTestSupport.class.getClassLoader());
	}

	/**
	 * 删除生成的源文件和类
	 */
	public static void cleanGenerated() {
		// 生成器写在工作目录下：只在测试工作目录里删除，绝不删项目自己的 src/
		if (new File("pom.xml").exists()) {
			throw new IllegalStateException("the generator tests run in target/test-work");
		}
		FileUtil.delDir("src");
		FileUtil.delDir("generated-classes");
	}
}
