/*
 * Measures elapsed time with a background thread that adds the period of 1000 ms to passed after
 * each full sleep, so the result counts only whole seconds. For example, stopping after 2.7 s
 * returns 2000. start flags any running thread to stop and replaces it, and stop returns the count
 * and drops the thread.
 */
package com.syrolor.exec;

/**
 * 计时器
 * 
 */
public class TimeWatch {
	private IncrementThread incrementThread;

	private static class IncrementThread extends Thread {
		private volatile boolean stop; // 停止
		private int period = 1000; // 默认增量时间(ms)
		private volatile long passed = 0; // 经历时间（ms）

		public IncrementThread() {
			stop = false;
		}

		public void run() {
			try {
				while (!stop) {
					Thread.sleep(period);
					passed += period;
				}
			} catch (Exception e) {
			}
		}

		public long getPassed() {
			return passed;
		}
	}

	public void start() {
		if (incrementThread != null) {
			// The old thread leaves its loop only after its current sleep ends.
			incrementThread.stop = true;
		}
		incrementThread = new IncrementThread();
		incrementThread.start();
	}

	public long stop() {
		if (incrementThread != null) {
			incrementThread.stop = true;
			long passed = incrementThread.getPassed();
			incrementThread = null;
			return passed;
		}
		// Returns -1 when start was never called or stop already ran.
		return -1;
	}

	public long getPassedTime() {
		// Requires start to have run without a stop since; otherwise incrementThread is null.
		return incrementThread.getPassed();
	}

}
