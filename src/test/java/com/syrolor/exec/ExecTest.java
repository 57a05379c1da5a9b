/*
 * Runs real child processes and a timer to check that ProcessWaiter.waitFor returns the child's
 * exit status, that stop ends a running child, and that TimeWatch reports elapsed time in whole
 * seconds, with -1 when stopped.
 */
package com.syrolor.exec;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * ProcessWaiter 与 TimeWatch
 */
public class ExecTest {

	@Test
	void processWaiterWaitsAndReturnsExitCode() throws Exception {
		Process p = new ProcessBuilder("sh", "-c", "for i in 1 2 3; do echo out$i; echo err$i >&2; done; exit 3").start();
		assertEquals(3, new ProcessWaiter(p).waitFor());
	}

	@Test
	void processWaiterStopEndsALongProcess() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			Process p = new ProcessBuilder("sleep", "60").start();
			ProcessWaiter waiter = new ProcessWaiter(p);
			// Stopping at once ends the 60-second sleep, so waitFor returns a nonzero status well
			// inside the 10-second limit.
			waiter.stop();
			assertNotEquals(0, waiter.waitFor());
			assertFalse(p.isAlive());
		});
	}

	@Test
	void timeWatchCountsWholeSeconds() throws Exception {
		TimeWatch watch = new TimeWatch();
		assertEquals(-1, watch.stop());
		watch.start();
		Thread.sleep(1500);
		// 1500 ms of sleep reads as 1000, so elapsed time is floored to whole seconds.
		assertEquals(1000, watch.getPassedTime());
		assertEquals(1000, watch.stop());
		assertEquals(-1, watch.stop());
	}
}
