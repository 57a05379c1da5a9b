/*
 * Guesses a text encoding from the first bytes of a file or stream. A byte order mark decides
 * first; otherwise the bytes are scanned as UTF-8, and any invalid lead or continuation byte falls
 * back to the caller's default. Both public overloads read up to bufferLength bytes and pass them
 * to one private check.
 */
package com.syrolor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 根据内容开头的字节猜测文本编码
 */
public class CharsetToolkit {

	/**
	 * 读取文件开头 bufferLength 个字节猜测编码
	 */
	public static Charset guessEncoding(File file, int bufferLength, Charset defaultCharset) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// readNBytes returns fewer bytes for a short file; an empty file yields the default
			// charset.
			return guessEncoding(in.readNBytes(bufferLength), defaultCharset);
		} finally {
			in.close();
		}
	}

	/**
	 * 读取流开头 bufferLength 个字节猜测编码，流不关闭
	 */
	public static Charset guessEncoding(InputStream in, int bufferLength, String defaultEncoding) throws IOException {
		// The stream stays advanced past the bytes read; it is not reset.
		return guessEncoding(in.readNBytes(bufferLength), Charset.forName(defaultEncoding));
	}

	/**
	 * BOM 指明 UTF-8 或 UTF-16；含多字节序列且合法的 UTF-8 为 UTF-8；其余（如 GBK 文本）为默认编码
	 */
	private static Charset guessEncoding(byte[] buffer, Charset defaultCharset) {
		int length = buffer.length;
		if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
			return StandardCharsets.UTF_8;
		}
		if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
			return StandardCharsets.UTF_16LE;
		}
		if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
			return StandardCharsets.UTF_16BE;
		}
		boolean multiByte = false;
		int i = 0;
		while (i < length) {
			int b = buffer[i] & 0xFF;
			// 后续字节数；非法的首字节为 -1
			int follow = b < 0x80 ? 0 : (b >= 0xC2 && b <= 0xDF) ? 1 : (b >= 0xE0 && b <= 0xEF) ? 2 : (b >= 0xF0 && b <= 0xF4) ? 3 : -1;
			if (follow < 0) {
				return defaultCharset;
			}
			// 缓冲区末尾截断的序列不算错
			for (int j = 1; j <= follow && i + j < length; j++) {
				if ((buffer[i + j] & 0xC0) != 0x80) {
					return defaultCharset;
				}
			}
			multiByte |= follow > 0;
			// Skips the whole sequence; a truncated sequence pushes i past length and ends the
			// loop.
			i += follow + 1;
		}
		// Pure ASCII has no multi-byte sequence, so it gets the default rather than UTF-8.
		return multiByte ? StandardCharsets.UTF_8 : defaultCharset;
	}
}
