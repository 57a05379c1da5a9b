/*
 * Checks each utility against an independent reference where one exists: MD5 against
 * MessageDigest, order numbers against the system clock, SecurString against a second instance
 * with the same key, and the properties store against a fresh instance reading the same file.
 * ProcessStatManager is also checked for entries kept per thread under concurrent use.
 */
package com.syrolor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUID、MD5、订单号、处理过程信息、DES 字符串、where 子句、自动存储的属性
 */
public class UtilTest {

	@TempDir
	Path dir;

	@Test
	void newGuid() {
		String guid = GUIDUtil.newGuid();
		assertTrue(guid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), guid);
		assertNotEquals(guid, GUIDUtil.newGuid());
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// Zero-pads the unsigned digest to 32 lowercase hex digits, the form that hex_md5 is
		// compared with.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	void md5MatchesTheStandardDigest() throws Exception {
		for (String s : new String[] { "", "abc", "The quick brown fox jumps over the lazy dog, then over the lazy dog again and again", "中文" }) {
			assertEquals(md5(s), MD5.hex_md5(s));
		}
		// hex_md5_16 is hex digits 8 to 23 of the full digest, reversed.
		assertEquals(new StringBuilder(md5("abc").substring(8, 24)).reverse().toString(), MD5.hex_md5_16("abc"));
	}

	@Test
	void orderNumbersIncreaseInBase36() {
		String first = OrderGenerator.newOrder();
		String second = OrderGenerator.newOrder();
		assertTrue(first.matches("[0-9A-Z]+"), first);
		// Order numbers are the millisecond time in upper-case base 36, and two back-to-back calls
		// still increase.
		assertTrue(Long.parseLong(second, 36) > Long.parseLong(first, 36));
		assertEquals(System.currentTimeMillis(), Long.parseLong(first, 36), 5000);
	}

	@Test
	void processMessages() throws Exception {
		// Entries are keyed as name<thread name>, so the same name from different threads is kept
		// apart.
		String key = "job<" + Thread.currentThread().getName() + ">";
		ProcessStatManager.recordProcessMsg("job", "step 1");
		ProcessStatManager.recordProcessMsg("job", "step 2");
		// A later record replaces the message under the same key.
		assertEquals("step 2", ProcessStatManager.processStatMap.get(key).getMsg());
		assertTrue(ProcessStatManager.processStatMap.get(key).getMs() > 0);
		// overProcessMsg removes the calling thread's entry.
		ProcessStatManager.overProcessMsg("job");
		assertFalse(ProcessStatManager.processStatMap.containsKey(key));

		// 多个线程同时记录，一条也不丢
		int size = ProcessStatManager.processStatMap.size();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 5000; i++) {
					ProcessStatManager.recordProcessMsg("f" + i, "m");
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// Keys differ per thread, so 4 threads x 5000 names give 20000 new entries, none lost.
		assertEquals(size + 20000, ProcessStatManager.processStatMap.size());
	}

	@Test
	void securStringDecodesWhatAnotherInstanceWithTheSameKeyEncoded() throws Exception {
		String text = "密文传输测试，足够长的一段文字让 Base64 文本超过七十六个字符而换行";
		String encoded = new SecurString("k").encode(text, CharSet.UTF8);
		// The Base64 text is broken with CRLF once it passes 76 characters.
		assertTrue(encoded.contains("\r\n"), encoded);
		assertEquals(text, new SecurString("k").decode(encoded, CharSet.UTF8));
		assertNotEquals(encoded, new SecurString("other").encode(text, CharSet.UTF8));
		// Decoding with the wrong key returns null instead of throwing.
		assertNull(new SecurString("other").decode(encoded, CharSet.UTF8));

		byte[] bytes = new SecurString("MYKEY").encode("111111".getBytes());
		// The byte form round-trips as well.
		assertArrayEquals("111111".getBytes(), new SecurString("MYKEY").decode(bytes));
	}

	@Test
	void securStringMainPrints() throws Exception {
		// main must print 明文=111111 somewhere in its output.
		assertTrue(StdoutCapture.capture(() -> SecurString.main(new String[0])).contains("明文=111111"));
	}

	@Test
	void whereClauses() {
		SqlWhereStatment where = new SqlWhereStatment();
		// With no clauses the result is empty; clauses come out in order joined by AND, and the
		// expected string fixes the exact spacing.
		assertEquals("", where.toString());
		where.addClause(" a=1 ");
		where.addClause("b=2");
		assertEquals(" a=1  AND  b=2 ", where.toString());
	}

	@Test
	void storedPropertiesAreReadBack() {
		String tempDir = dir.toString();
		TmpFileAutoStoreProperties props = new TmpFileAutoStoreProperties(tempDir, "store");
		// A missing key reads as an empty string, not null.
		assertEquals("", props.getProperty("name"));
		props.setProperty("name", "值");
		// A null key causes no exception.
		props.setProperty(null, "ignored");
		assertTrue(dir.resolve("store.properties").toFile().exists());
		// A second instance on the same folder and name reads the value back, so setProperty
		// writes through to store.properties.
		TmpFileAutoStoreProperties again = new TmpFileAutoStoreProperties(tempDir, "store");
		assertEquals("值", again.getProperty("name"));
		assertEquals("", again.getProperty("missing"));
	}
}
