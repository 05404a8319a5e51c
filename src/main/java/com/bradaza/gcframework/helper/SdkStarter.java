package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.thread.LogSendThread;

/**
 * Start-up of the SDK's own parts: the database and log workers.
 */
public class SdkStarter {

	public static void start() {
		// The calls are made only to create each singleton. The returned instances are unused.
		DbOperateThread.getInstance();
		LogSendThread.getInstance();
	}
}
