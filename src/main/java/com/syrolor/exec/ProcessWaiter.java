/*
 * Waits for a child process while two background threads read its standard output and error
 * streams line by line and discard the lines. waitFor returns the exit code only after the process
 * ends and both reader threads have finished. stop destroys the process and sets a shared volatile
 * flag that ends both reading loops.
 */
package com.syrolor.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessWaiter {
	private Process p;
	// 线程一
	private Thread tIn;
	// 线程二
	private Thread tErr;

	// 是否停止
	private volatile boolean isStop = false;

	public ProcessWaiter(Process process) {
		p = process;
		initStreamThread();
	}

	private void initStreamThread() {
		tIn = new Thread(new ConsoleStreamReader(p.getInputStream()));
		tErr = new Thread(new ConsoleStreamReader(p.getErrorStream()));
		tIn.start();
		tErr.start();

	}

	private class ConsoleStreamReader implements Runnable {
		// 获取进程的输出流
		private InputStream inStream;

		public ConsoleStreamReader(InputStream inStream) {
			this.inStream = inStream;
		}

		public void run() {

			InputStreamReader isr = new InputStreamReader(inStream);

			BufferedReader reader = new BufferedReader(isr);
			String s;
			try {
				// 如果不是停止，并且没有关闭输出流中的数据，循环读取
				while (!isStop && ((s = reader.readLine()) != null)) {

					// Each non-empty line adds a 30 ms pause, and the text is never used.
					if (s.length() != 0) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int waitFor() throws InterruptedException {
		int state = p.waitFor();// 或者exitValue() 表已结束
		// 等待线程结束
		tIn.join();
		tErr.join();

		return state;

	}

	public void stop() {
		// The process is destroyed before the flag is set, so its streams end and blocked readers
		// can leave readLine.
		p.destroy();
		isStop = true;
	}

}
