/*
 * Tests GamePlatform against the service and activity provided by PlatformHost under Robolectric.
 * The init path is covered through PermissionCheckActivity, the plugin copy and the service bind,
 * followed by login, account change, logout, payment, role reports, WeChat and QQ sign-in,
 * queries, SDK exit, the init ping-back to local HTTPS stubs, recopying a changed plugin, and init
 * failing on low space or an unwritable plugin path. setUp builds a new PlatformHost, which resets
 * statics, and only then fetches the GamePlatform singleton. events collects listener callbacks in
 * order and is compared as one string.
 */
package com.iqiyi.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.PlatformHost;
import com.iqiyi.sdk.listener.GameBindPhoneCallBack;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginManager;
import com.selnorio.stub.GameInfoServers;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {

	@Test
	public void urlWithOnlyNullParamsStaysAsItIs() {
		// A map whose only value is null adds nothing to the URL, neither "?" nor "uid=".
		assertEquals("https://pingback.example/v5/yx/yxfc", GameConfigs.getUrlWithParams(
				"https://pingback.example/v5/yx/yxfc", Collections.<String, String>singletonMap("uid", null)));
	}

	private PlatformHost host;
	private GamePlatform platform;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new PlatformHost();
		platform = GamePlatform.getInstance();
	}

	/**
	 * Where init is expected to copy the plugin apk from the assets.
	 */
	private File pluginFile() {
		return new File(GamePluginManager.getPluginPath(host.app), "com.selnorio.sdk.apk");
	}

	/**
	 * MD5 of the asset apk as lowercase hex, two digits per byte. It is compared with
	 * GamePluginManager.getFileMD5, so that method must produce the same format.
	 */
	private String assetMd5() throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream in = host.app.getAssets().open("com.selnorio.sdk.apk")) {
			md.update(in.readAllBytes());
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private LoginListener loginRecorder() {
		// Records each callback. A login records its code and the user's name.
		return new LoginListener() {
			public void changeAccountCancle() { events.add("cancel"); }
			public void loginResult(int code, GameUser user) { events.add("login:" + code + ":" + user.name); }
			public void logout() { events.add("logout"); }
			public void exitGame() { events.add("exit"); }
		};
	}

	@Test
	public void initAsksPermissionsCopiesPluginBindsServiceAndAnswers() throws Exception {
		platform.initApplication(host.app);
		// No permissions are granted yet, so initPlatform starts PermissionCheckActivity instead
		// of answering.
		platform.initPlatform(host.activity, "1234", host.recorder());
		Intent asked = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(PermissionCheckActivity.class.getName(), asked.getComponent().getClassName());
		// Builds the requested activity from the captured intent, so it makes its permission
		// request.
		PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, asked).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
		// The permissions are granted before the result is delivered, so any later checks find
		// them held.
		shadowOf(host.app).grantPermissions(request.requestedPermissions);
		check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Runs the posted copy, bind and answer steps.
		PlatformHost.idle(300);

		assertEquals("[success]", host.initResults.toString());
		assertEquals(assetMd5(), GamePluginManager.getFileMD5(pluginFile()));
		assertTrue(pluginFile().getPath().startsWith(host.app.getFilesDir().getPath()));
		// resetStatics cleared this to "", so init set it.
		assertEquals("v7.4.0", GamePlatformConstans.SDKVERSION);
		assertEquals("1234", host.service.getGameId());
		assertEquals(GamePluginManager.getPluginPath(host.app), iFlex.getPluginApkDir());
	}

	@Test
	public void deniedPermissionFailsInit() {
		// No initApplication and no granting here. Both results are DENIED.
		platform.initPlatform(host.activity, "1234", host.recorder());
		PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class,
				shadowOf(host.activity).getNextStartedActivity()).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
		check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		assertEquals("[fail:" + GameConfigs.getUnPermissionString() + "]", host.initResults.toString());
	}

	@Test
	public void loginChangeAccountAndLogoutReachTheLoginListener() {
		host.init("1234");
		platform.addLoginListener(loginRecorder());
		// The account name the service returns for the next login.
		host.service.setAccountName("alice");

		platform.iqiyiUserLogin(host.activity);
		assertTrue(platform.isLogin());
		platform.iqiyiChangeAccount(host.activity);
		platform.iqiyiUserLogout(host.activity);

		// The login and the account change each produce "login:1:alice". The logout produces
		// "logout" followed by "exit".
		assertEquals("[login:1:alice, login:1:alice, logout, exit]", events.toString());
		assertFalse(platform.isLogin());
	}

	@Test
	public void paymentIsUnpaidUnlessThePlatformApprovesIt() {
		host.init("1234");
		platform.iqiyiUserLogin(host.activity);
		platform.addPaymentListener(new PayListener() {
			public void paymentResult(int code) { events.add("pay:" + code); }
			public void leavePlatform() { events.add("left"); }
		});

		// Unapproved, the payment yields 3. After setPaymentApproved(true) the same payment yields
		// 2, so the order of these calls matters.
		platform.iqiyiPayment(host.activity, 6, "role1", "ppsmobile_s1", "extra", "order-1");
		host.service.setPaymentApproved(true);
		platform.iqiyiPayment(host.activity, 6, "role1", "ppsmobile_s1", "extra", "order-2");

		assertEquals("[pay:3, pay:2]", events.toString());
	}

	@Test
	public void roleReportsReachThePlatform() {
		host.init("1234");
		platform.iqiyiUserLogin(host.activity);

		// Both calls return 0, and the service records each one with a create: or enter: prefix.
		assertEquals(0, platform.createRole(host.activity, "ppsmobile_s1"));
		assertEquals(0, platform.enterGame(host.activity, "ppsmobile_s1"));
		assertEquals("[create:ppsmobile_s1, enter:ppsmobile_s1]", host.service.getRoles().toString());
	}

	@Test
	@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack stack map frames; instrumenting adds them
	public void weChatAuthSignsInAndQqInitReachesThePlatform() {
		host.init("1234");
		platform.addLoginListener(loginRecorder());
		SendAuth.Resp resp = new SendAuth.Resp();
		// errCode 0 is a successful response. The openId o42 becomes the user name "wx_o42".
		resp.errCode = 0;
		resp.code = "auth-code";
		resp.openId = "o42";

		platform.weChatOauthResp(resp);
		platform.initQQLogin("qq-app", "https://universal.example/", "p1");

		assertEquals("[login:1:wx_o42]", events.toString());
		assertEquals("qq-app", host.service.getQqAppId());
	}

	@Test
	public void queriesPhoneBindAndCustomServiceAnswer() throws Exception {
		host.init("1234");
		final List<JSONObject> infos = new ArrayList<>();
		// The result arrives through infos::add as a JSONObject carrying game_id.
		platform.getQIYIInfoAsync(host.activity, infos::add);
		GameBindPhoneCallBack phone = new GameBindPhoneCallBack() {
			public void onAlreadyBind() { events.add("bound"); }
			public void onBindPhoneSuccess() { events.add("bind-ok"); }
			public void onBindPhoneFail() { events.add("bind-fail"); }
		};
		// Before a phone is bound, this yields bind-fail. After setBoundPhone, the second call
		// yields bound.
		platform.launchPhoneBindView(phone);
		host.service.setBoundPhone("13800000000");
		platform.launchPhoneBindView(phone);
		platform.openCustomServer();

		assertEquals("1234", infos.get(0).getString("game_id"));
		assertEquals("[bind-fail, bound]", events.toString());
		// openCustomServer is recorded by the service as page 0.
		assertEquals("[0]", host.service.getOpenedPages().toString());
	}

	@Test
	public void sdkExitUnbindsTheService() throws Exception {
		host.init("1234");
		host.service.answerForcedUpdate(true);
		// No connection has been unbound before exit.
		assertTrue(shadowOf(host.app).getUnboundServiceConnections().isEmpty());

		host.service.exitSdk(1);

		assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the ping-back
	public void initPingBackFetchesTheGameInfoAndReportsIt() throws Exception {
		GameInfoServers servers = new GameInfoServers();
		// The stubs serve game info for id 1234 and record each ping-back query as a map.
		servers.addGame("1234", "Golf", "q77", "3", "1", 1);
		servers.start();
		SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// A JVM-wide default, restored in finally even if an assertion fails.
		HttpsURLConnection.setDefaultSSLSocketFactory(servers.clientContext().getSocketFactory());
		try {
			host.init("1234");
			// Waits up to about 10 s for a ping-back and for GAME_SEX_ATTRIBUTE to change from the
			// 3 set by PlatformHost to 1.
			for (int i = 0; i < 100 && (servers.pingBacks.isEmpty() || GameConfigs.GAME_SEX_ATTRIBUTE != 1); i++) {
				Thread.sleep(100);
			}
			Map<String, String> pingBack = servers.pingBacks.get(0);
			assertEquals("2", pingBack.get("yx_func"));
			// game_id2 carries the id passed to init, and game_id carries the other id served by
			// the stub.
			assertEquals("1234", pingBack.get("game_id2"));
			assertEquals("Golf", pingBack.get("game_name"));
			assertEquals("q77", pingBack.get("game_id"));
			assertEquals("1", pingBack.get("game_type"));
			// The version string without the "v" prefix that GamePlatformConstans.SDKVERSION
			// holds.
			assertEquals("7.4.0", pingBack.get("sdk_ver"));
			assertEquals("pps_test", pingBack.get("qd_source"));
			assertEquals(1, GameConfigs.GAME_SEX_ATTRIBUTE);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
			servers.stop();
		}
	}

	@Test
	public void changedOrMismatchedPluginIsCopiedAgain() throws Exception {
		host.init("1234");
		assertTrue(pluginFile().delete()); // a new file: Robolectric keeps reading the first one parsed at this path
		try (FileOutputStream out = new FileOutputStream(pluginFile())) {
			out.write("tampered".getBytes());
		}
		// The file's MD5 no longer matches the asset, so this init copies the plugin again.
		host.init("1234");
		assertEquals(assetMd5(), GamePluginManager.getFileMD5(pluginFile()));

		// A stored version code of "1" also makes init copy the plugin again and store "740".
		GamePluginManager.savePluginVersionCode(host.app, "1");
		host.init("1234");
		assertEquals("740", GamePluginManager.getPluginVersionCode(host.app));
		// All three inits succeed.
		assertEquals("[success, success, success]", host.initResults.toString());
	}

	@Test
	public void noSpaceOrUnwritablePluginFileFailsInit() throws Exception {
		// 10 free blocks is too little space, so init fails with the space error string.
		PlatformHost.setFreeBlocks(10);
		host.init("1234");
		PlatformHost.setFreeBlocks(50000);
		File blocked = pluginFile();
		// Creates a directory at the plugin file's path, with a child inside so it is not empty,
		// so the copy cannot write a file there.
		assertTrue(new File(blocked, "x").mkdirs());
		host.init("1234");

		assertEquals("fail:" + GameConfigs.getSpaceErrorString(), host.initResults.get(0));
		assertTrue(host.initResults.get(1).startsWith("fail:copyPluginToSDCard"));
		// Exactly two results, one for each init.
		assertEquals(2, host.initResults.size());
	}
}
