package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.thread.LogSendThread;
import com.bradaza.gcframework.utils.GCUtils;

/**
 * Start-up of the SDK's own parts: the application holder and the database and log workers.
 */
public class SdkStarter {

	public static void start() {
		if (GCGlobalConfig.getInstance().getActivityContext() != null) {
			GCUtils.init(GCGlobalConfig.getInstance().getActivityContext().getApplication());
		}
		DbOperateThread.getInstance();
		LogSendThread.getInstance();
	}
}
