package com.bradaza.gcframework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor of the framework.
 */
public class GCThreadUtil {

	/**
	 * A cached pool starts a thread when none is idle, so tasks do not wait behind each other.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}

	/**
	 * Runs the task, running it again when it throws, at most the given number of times.
	 */
	public static void execute(final int maxTimes, final Runnable runnable) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				// Only a RuntimeException causes another run. A maxTimes of zero or less runs
				// nothing, and the last failure is only logged.
				for (int i = 0; i < maxTimes; i++) {
					try {
						runnable.run();
						return;
					} catch (RuntimeException e) {
						GCLogUtil.e(e);
					}
				}
			}
		});
	}
}
