package com.bradaza.gcframework.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.bean.db.GCDbDataLogBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.ServerUrls;
import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.thread.LogSendThread;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's request classes, fallback and log queue against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkServerProtocolTest {

	private static SdkServerStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SdkServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		SdkServerStandIn.stop();
	}

	/** Posts through the given request and returns what reached the callback ("F:" marks a failure). */
	interface Request {
		void send(GCDataCallbackInterface callback);
	}

	/**
	 * A latch waits up to 20 seconds for either callback, so a request that never calls back fails
	 * the assertion instead of hanging the run.
	 */
	private static String call(Request request) throws Exception {
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		request.send(new GCDataCallbackInterface() {
			@Override
			public void onSuccess(String data) {
				result[0] = data;
				done.countDown();
			}

			@Override
			public void onFailed(String data) {
				// Failures are prefixed with "F:" so a test can tell them apart from a successful
				// reply.
				result[0] = "F:" + data;
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result[0];
	}

	private static JsonObject initParams() {
		JsonObject params = new JsonObject();
		params.addProperty("gameId", GCGlobalConfig.getInstance().getGameId());
		params.addProperty("packageName", "com.bradaza.golfclash");
		params.addProperty("gameVersion", "1.0");
		params.addProperty("extra", "");
		return params;
	}

	@Test
	public void initAndBindingAreReadBackAsTheControllersReadThem() throws Exception {
		String initReply = call(cb -> InitRequest.getInstance().postInit(initParams(), cb));
		JsonObject initJson = GsonFactory.createGson().fromJson(initReply, JsonObject.class);
		// The config bean is read from the data object of the reply, the same way the SDK's
		// controllers read it.
		GCSdkConfigBean config = GsonFactory.createGson().fromJson(initJson.get(FrameworkConstants.dataKey).getAsJsonObject(), GCSdkConfigBean.class);
		assertEquals(FrameworkConstants.enabledValue, config.getEnableLog());
		assertEquals(server.getBase() + "/dsp-logreceive", config.getDataUrl());
		assertEquals(server.getBase() + "/redeemCode", config.getRedeemCodeUrl());
		assertEquals("302", GsonFactory.createGson().fromJson(server.received("/init").get(0).body, JsonObject.class).get("gameId").getAsString());

		final JsonObject bind = new JsonObject();
		bind.addProperty("channelType", "Aiqiyi");
		bind.addProperty("channelUserId", "u42");
		bind.add("extra", GsonFactory.createGson().fromJson("{\"token\":\"t\"}", JsonObject.class));
		JsonObject first = GsonFactory.createGson().fromJson(call(cb -> AccountRequest.getInstance().postBinding(bind, cb)), JsonObject.class);
		// The same channel user is bound twice: the first reply registers, the second logs in and
		// returns the same gcOpenId.
		JsonObject again = GsonFactory.createGson().fromJson(call(cb -> AccountRequest.getInstance().postBinding(bind, cb)), JsonObject.class);
		assertEquals(0, first.get("errCode").getAsInt());
		JsonObject data = first.get(FrameworkConstants.dataKey).getAsJsonObject();
		assertTrue(data.has("gcUserName") && data.has("gcToken"));
		assertEquals(FrameworkConstants.actionRegister, data.get("action").getAsString());
		assertEquals(data.get("gcOpenId"), again.get(FrameworkConstants.dataKey).getAsJsonObject().get("gcOpenId"));
		assertEquals(FrameworkConstants.actionLogin, again.get(FrameworkConstants.dataKey).getAsJsonObject().get("action").getAsString());
	}

	@Test
	public void aFailedRequestIsSentAgainToTheFallbackSetting() throws Exception {
		assertEquals(server.getBase() + "/platformHome-api/rest/init", ServerUrls.fallbackInitUrl);
		String primary = ServerUrls.initUrl;
		// The primary init URL is a static, so it is swapped for an address that fails and
		// restored in finally for the other tests.
		ServerUrls.initUrl = "http://127.0.0.1:1/init";
		try {
			int before = server.received("/platformHome-api/rest/init").size();
			String reply = call(cb -> InitRequest.getInstance().postInit(initParams(), cb));
			assertFalse(reply.startsWith("F:"));
			// The fallback path's count grows by one, which shows the failed request was sent
			// there once and answered.
			assertEquals(before + 1, server.received("/platformHome-api/rest/init").size());
		} finally {
			ServerUrls.initUrl = primary;
		}
	}

	@Test
	public void aQueuedDataRowIsSentAndThenDeleted() throws Exception {
		GCSdkConfigBean config = new GCSdkConfigBean();
		config.setDataUrl(server.getBase() + "/dsp-logreceive");
		// The log sender reads its data URL from the global config, so the URL is set before
		// anything is queued.
		GCGlobalConfig.getInstance().setGCSdkConfigBean(config);

		GCDbDataLogBean row = new GCDbDataLogBean();
		row.setData("{\"eventId\":\"queued-row\"}");
		row.setDataType("dsp_event");
		GCDbThreadBean insert = new GCDbThreadBean();
		insert.setActionType(FrameworkConstants.sqlInsert);
		insert.setGcDbBaseBean(row);
		// A task that fails (it names no action) is passed over; the worker goes on with the next.
		DbOperateThread.getInstance().enqueue(new GCDbThreadBean());
		DbOperateThread.getInstance().enqueue(insert);
		// Polls the row count every 100 ms for at most 100 rounds, about 10 seconds, because the
		// insert runs on the worker thread.
		for (int i = 0; i < 100 && DbManager.getInstance().findCount(GCDbDataLogBean.class) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, DbManager.getInstance().findCount(GCDbDataLogBean.class));

		// Asks the send thread to send data-type logs; the row is deleted once sent, and the next
		// loop waits for that.
		LogSendThread.getInstance().enqueue(FrameworkConstants.logTypeData);
		for (int i = 0; i < 100 && DbManager.getInstance().findCount(GCDbDataLogBean.class) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, DbManager.getInstance().findCount(GCDbDataLogBean.class));
		// The row was posted to the data URL followed by its data type, here base +
		// "/dsp-logreceive" + "/dsp_event", with its data as the body.
		assertEquals("{\"eventId\":\"queued-row\"}", server.received("/dsp-logreceive/dsp_event").get(0).body);
	}
}
