package com.bradaza.gcframework.upload;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.thread.LogSendThread;

/**
 * Wakes the sender for the rows kept from earlier (data, crash and package logs).
 */
public class PendingLogLoadTask implements Runnable {

	@Override
	public void run() {
		// All three types are woken here, without the enableLog check that CrashReportTask makes.
		LogSendThread.getInstance().enqueue(FrameworkConstants.logTypeData);
		LogSendThread.getInstance().enqueue(FrameworkConstants.logTypeCrash);
		LogSendThread.getInstance().enqueue(FrameworkConstants.logTypePackage);
	}
}
