/*
 * Swaps System.out for an autoflushing UTF-8 stream over a buffer, puts the previous stream back
 * in finally even if the action throws, and returns the buffer decoded as UTF-8.
 */
package com.syrolor.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 测试用：截取一段代码打印到 System.out 的内容
 */
public class StdoutCapture {

	public interface Action {
		void run() throws Exception;
	}

	public static String capture(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
