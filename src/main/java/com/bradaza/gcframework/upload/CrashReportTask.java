/*
 * Builds a crash report from the error code, text and label, plus device, network and session
 * facts. It serialises the report to JSON with the framework's Gson and stores it as one
 * GCDbCrashLogBean row through DbManager. Only after the row is saved does it wake LogSendThread
 * for crash logs, so the sender finds the row in the table. The wake-up happens only when the
 * server config is loaded and its enableLog equals the enabled value.
 */
package com.bradaza.gcframework.upload;

import com.bradaza.gcframework.bean.db.GCDbCrashLogBean;
import com.bradaza.gcframework.bean.params.GCParamCrashBean;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.thread.LogSendThread;
import com.bradaza.gcframework.utils.BuildInfoUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.NetworkUtil;
import com.bradaza.gcframework.utils.ScreenUtil;
import com.bradaza.gcframework.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps one error or crash report as a crash-log row, so it outlives a crash, and wakes the
 * sender when the server config allows logs (else PendingLogLoadTask sends it after init).
 */
public class CrashReportTask implements Runnable {

	private final int code;
	private final String message;
	private final String tag;
	private final long time;

	public CrashReportTask(int code, String message, String tag) {
		this.code = code;
		this.message = message;
		this.tag = tag;
		// The time is taken when the task is made, not when it runs, so a queued report keeps the
		// moment of the error.
		this.time = TimeUtil.getCurrentTime();
	}

	@Override
	public void run() {
		try {
			GCGlobalConfig config = GCGlobalConfig.getInstance();
			GCParamCrashBean crash = new GCParamCrashBean();
			crash.setGameId(config.getGameId());
			crash.setChannelId(config.getChannelId());
			crash.setPlatType(FrameworkConstants.platformId);
			crash.setGcSdk_Lite_Version(FrameworkConstants.sdkVersion);
			crash.setBrandType(BuildInfoUtil.getBrandType());
			crash.setManufacturer(BuildInfoUtil.getManufacturer());
			crash.setOsVersion(BuildInfoUtil.getOsVersion());
			crash.setResolution(ScreenUtil.getResolution());
			crash.setNetenvir(NetworkUtil.getNetworkType().toString());
			crash.setTelecomoper(NetworkUtil.getOperatorName());
			crash.setCrashLabel(tag);
			crash.setCode(code);
			crash.setCrashLog(message);
			crash.setOptime_client(time);
			// Same instant as optime_client, written as local time text; Locale.US keeps ASCII
			// digits whatever the device language.
			crash.setCrashDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
			crash.setGcSessionId(config.getGcSessionId());

			GCDbCrashLogBean row = new GCDbCrashLogBean();
			row.setData(GsonFactory.createGson().toJson(crash));
			DbManager.getInstance().save(row);

			if (config.getGCSdkConfigBean() != null && FrameworkConstants.enabledValue.equals(config.getGCSdkConfigBean().getEnableLog())) {
				LogSendThread.getInstance().enqueue(FrameworkConstants.logTypeCrash);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so run() never throws out of the report path;
			// the report is then not stored.
			GCLogUtil.e(FrameworkConstants.frameworkName, e);
		}
	}
}
