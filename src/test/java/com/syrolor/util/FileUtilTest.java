/*
 * Tests FileUtil's reading and writing, charset guessing, extension extraction and recursive
 * delete inside a JUnit temporary folder. With guessing on, getFileContent picks UTF-8 or GBK from
 * the bytes; otherwise it decodes with the given charset. guessEncoding reads only up to a byte
 * limit from a stream, honours UTF-8 and UTF-16 byte order marks, and falls back to the default it
 * is passed.
 */
package com.syrolor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileUtil：读写文件、编码猜测、扩展名、删除目录
 */
public class FileUtilTest {

	/**
	 * Mixes Chinese and ASCII over two lines so that the UTF-8 and GBK bytes differ.
	 */
	private static final String TEXT = "中文内容，第二行\nline 2";

	@TempDir
	Path dir;

	/**
	 * Writes through FileUtil itself and fails the test if the write reports false.
	 */
	private File file(String name, byte[] data) {
		File file = dir.resolve(name).toFile();
		assertTrue(FileUtil.writeByte2File(file, data));
		return file;
	}

	@Test
	void fileContentWithAndWithoutEncodingGuess() throws Exception {
		File utf8 = file("utf8.txt", TEXT.getBytes(StandardCharsets.UTF_8));
		File gbk = file("gbk.txt", TEXT.getBytes("GBK"));
		// With guessing on, both files decode correctly under a GBK default; with it off, GBK
		// bytes read as UTF-8 come out wrong.
		assertEquals(TEXT, FileUtil.getFileContent(utf8.getPath(), CharSet.GBK, true));
		assertEquals(TEXT, FileUtil.getFileContent(gbk.getPath(), CharSet.GBK, true));
		assertEquals(TEXT, FileUtil.getFileContent(gbk.getPath(), CharSet.GBK, false));
		assertNotEquals(TEXT, FileUtil.getFileContent(gbk.getPath(), CharSet.UTF8, false));
		// A missing file gives an empty string rather than an exception.
		assertEquals("", FileUtil.getFileContent(dir.resolve("missing").toString(), CharSet.UTF8, true));
	}

	@Test
	void guessEncodingOfStreams() throws Exception {
		assertEquals(StandardCharsets.UTF_8, guess(TEXT.getBytes(StandardCharsets.UTF_8)));
		assertEquals(Charset.forName("GBK"), guess(TEXT.getBytes("GBK")));
		// Pure ASCII is valid in both charsets, so the GBK default wins.
		assertEquals(Charset.forName("GBK"), guess("ascii only".getBytes()));
		assertEquals(StandardCharsets.UTF_8, guess(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' }));
		assertEquals(StandardCharsets.UTF_16LE, guess(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }));
		assertEquals(StandardCharsets.UTF_16BE, guess(new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 'a' }));
		// 只看开头：截在多字节字符中间仍是 UTF-8
		assertEquals(StandardCharsets.UTF_8, FileUtil.guessEncoding(new ByteArrayInputStream("中文".getBytes(StandardCharsets.UTF_8)), 4, CharSet.GBK));
	}

	/**
	 * The 1024-byte window covers every sample here, and GBK is the fallback.
	 */
	private static Charset guess(byte[] data) throws Exception {
		return FileUtil.guessEncoding(new ByteArrayInputStream(data), 1024, CharSet.GBK);
	}

	@Test
	void readWriteAndSizes() throws Exception {
		File txt = dir.resolve("a.txt").toFile();
		assertTrue(FileUtil.writeTxt2File(txt, "hello"));
		assertEquals("hello", FileUtil.readStreamContent(new java.io.FileInputStream(txt), CharSet.UTF8));
		// The size is in bytes: "hello" is 5.
		assertEquals(5, FileUtil.getFileSize(txt.getPath()));
		byte[] data = new byte[10000];
		data[9999] = 7;
		// 10000 bytes with a marker in the last byte checks that the whole file is read.
		assertArrayEquals(data, FileUtil.getFileData(file("b.bin", data).getPath()));
		// Writing into a folder that does not exist returns false, and no parent folders are
		// created.
		assertFalse(FileUtil.writeByte2File(dir.resolve("no/such/dir").toFile(), data));
		assertFalse(FileUtil.writeTxt2File(dir.resolve("no/such/dir").toFile(), "x"));
	}

	@Test
	void fileExtName() {
		// The extension is lower-cased and taken after the last dot; a name that only starts with
		// a dot, or has no dot, gives an empty string.
		assertEquals("gz", FileUtil.getFileExtName("a.tar.GZ"));
		assertEquals("", FileUtil.getFileExtName(".bashrc"));
		assertEquals("", FileUtil.getFileExtName("README"));
	}

	@Test
	void delDirRemovesTheTree() {
		File root = dir.resolve("tree").toFile();
		new File(root, "x/y").mkdirs();
		file("tree/x/y/f.txt", new byte[] { 1 });
		file("tree/g.txt", new byte[] { 1 });
		assertTrue(FileUtil.delDir(root.getPath()));
		assertFalse(root.exists());
		// Deleting a directory that is already gone also reports true.
		assertTrue(FileUtil.delDir(root.getPath()));
	}
}
