/*
 * Picks the URL and stored JSON for one row by its log type and sends the JSON, encrypted with
 * encryptKeyB, through HttpRequester. It then reads the reply to decide whether the row was
 * delivered. A delivered row goes back to DbOperateThread as a delete task that carries the same
 * bean and log type.
 */
package com.bradaza.gcframework.upload;

import com.bradaza.gcframework.bean.db.GCDbCrashLogBean;
import com.bradaza.gcframework.bean.db.GCDbDataLogBean;
import com.bradaza.gcframework.bean.db.GCDbPackageBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalIDQueue;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.HttpRequester;
import com.bradaza.gcframework.helper.ServerUrls;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.utils.CipherUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/**
 * Sends one queued data, crash or package row to its dsp_* URL. On success DbOperateThread
 * deletes the row (and lets its id go); on failure the row stays and its id is let go, so a
 * later pass sends it again.
 */
public class LogSendTask implements Runnable {

	private final GCDbThreadBean task;

	public LogSendTask(GCDbThreadBean task) {
		this.task = task;
	}

	@Override
	public void run() {
		String url;
		String data;
		String logType = task.getSendLogType();
		// Any log type other than data or crash is taken as a package row.
		if (FrameworkConstants.logTypeData.equals(logType)) {
			GCDbDataLogBean bean = (GCDbDataLogBean) task.getGcDbBaseBean();
			String dataUrl = ServerUrls.getDataUrl();
			// Data rows go to a per-type path: the data URL joined with the row's dataType, for
			// example base + "/" + "login". A null base URL stays null instead of becoming
			// "null/login".
			url = dataUrl == null ? null : dataUrl + "/" + bean.getDataType();
			data = bean.getData();
		} else if (FrameworkConstants.logTypeCrash.equals(logType)) {
			url = ServerUrls.getCrashUrl();
			data = ((GCDbCrashLogBean) task.getGcDbBaseBean()).getData();
		} else {
			url = ServerUrls.getAppListUrl();
			data = ((GCDbPackageBean) task.getGcDbBaseBean()).getData();
		}

		HttpRequester.getInstance().postBytesAsync(url, CipherUtil.encrypt(FrameworkConstants.encryptKeyB, data),
				FrameworkConstants.encryptKeyB, true, new GCHttpResultCallback() {
			@Override
			public void onSuccess(String result) {
				// An HTTP success can still be a refusal. A reply with errCode above 0 is handled
				// as a failure, while a reply without errCode, or with errCode 0 or below, counts
				// as delivered.
				JsonObject reply = GsonFactory.createGson().fromJson(result, JsonObject.class);
				if (reply != null && reply.has("errCode") && reply.get("errCode").getAsInt() > 0) {
					onFailed(result);
					return;
				}
				// The same bean goes into the delete task, so the delete matches the stored row by
				// its id.
				GCDbThreadBean deleteTask = new GCDbThreadBean();
				deleteTask.setActionType(FrameworkConstants.sqlDelete);
				deleteTask.setSendLogType(task.getSendLogType());
				deleteTask.setGcDbBaseBean(task.getGcDbBaseBean());
				DbOperateThread.getInstance().enqueue(deleteTask);
			}

			@Override
			public void onFailed(String errorString) {
				GCLogUtil.e(FrameworkConstants.frameworkName, errorString);
				// Only data and crash ids are removed from GCGlobalIDQueue here; package rows
				// release nothing.
				if (task.getGcDbBaseBean() instanceof GCDbDataLogBean) {
					GCGlobalIDQueue.removeDataId(((GCDbDataLogBean) task.getGcDbBaseBean()).getId());
				} else if (task.getGcDbBaseBean() instanceof GCDbCrashLogBean) {
					GCGlobalIDQueue.removeCrashId(((GCDbCrashLogBean) task.getGcDbBaseBean()).getId());
				}
			}
		});
	}
}
