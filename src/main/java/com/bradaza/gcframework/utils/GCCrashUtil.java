package com.bradaza.gcframework.utils;

/**
 * Catches uncaught exceptions: hands the crash text to the listener, then to the handler that was
 * there before.
 */
public class GCCrashUtil {

	public interface OnCrashListener {
		void onCrash(String crashLog, Throwable e);
	}

	public static void init(final OnCrashListener listener) {
		// The earlier handler is captured first and called after the listener, so its handling
		// still takes place.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// The listener runs on the crashing thread before the earlier handler.
				if (listener != null) {
					listener.onCrash(ErrorMessageUtil.getStackTrace(e), e);
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
