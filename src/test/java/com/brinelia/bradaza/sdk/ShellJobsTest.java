/*
 * Drives each job of the SDK shell the way the native game does and checks what comes back. Each
 * test starts from a fresh SDK through ShellHost.started or ShellHost.loggedIn. It then calls a
 * BradaZaSDKJNIHelper entry point or a platform service hook, waits for the matching native
 * callback, and checks the code and data in that callback's JSON. One SdkServerStandIn is started
 * before the class and stopped after it, so all tests share it. Its per-path received requests
 * show what the SDK posted. Where a job has no callback to wait for, the test polls with settle
 * instead.
 */
package com.brinelia.bradaza.sdk;

import static com.brinelia.bradaza.sdk.ShellHost.json;
import static com.brinelia.bradaza.sdk.ShellHost.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.bradaza.aiqiyi.AQYProxyApplication;
import com.bradaza.gcframework.GCApplication;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.WebDialog;
import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.google.gson.JsonObject;
import com.iqiyi.sdk.platform.GamePlatform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of the SDK access shell, run as the native game calls it, through the aiqiyi channel. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * The role JSON reused by role login, pay and extend data. Its roleId "r1" is what the upload
     * and picture checks look for. Replacing the quoted "1" touches only gameServerId, so "1"
     * becomes "2" and "r1" is left alone.
     */
    static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"userLevel\":\"3\",\"gameServerId\":\"1\",\"gameServerName\":\"S1\"}";
    /**
     * Shared by every test in the class; it is set once in startServer.
     */
    static SdkServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, so the SDK's init and later requests reach it in every
        // test.
        server = SdkServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServerStandIn.stop();
    }

    /**
     * Reads the integer code of a callback's JSON. If the reply has no code field, Gson's get
     * returns null and this throws NullPointerException.
     */
    static int code(String s) {
        return json(s).get("code").getAsInt();
    }

    /**
     * Takes the body of the newest request received on a path. If nothing was received there,
     * get(-1) throws IndexOutOfBoundsException.
     */
    static String lastBody(String path) {
        return server.received(path).get(server.received(path).size() - 1).body;
    }

    @Test
    public void initAnswersTheGame() throws Exception {
        ShellHost.started();
        JsonObject init = json(ShellHost.lastOf("nativeInit"));
        assertEquals(0, init.get("code").getAsInt());
        // The init answer carries its message inside data, besides code 0.
        assertEquals("C:初始化成功", init.getAsJsonObject("data").get("message").getAsString());
        // The init request posted to the server carries gameId "302", the same id later seen in
        // the avatar URL.
        assertEquals("302", json(lastBody("/init")).get("gameId").getAsString());
        assertTrue(GCGlobalConfig.getInstance().getIsInitStatus());
    }

    @Test
    public void loginBindsThePlatformAccount() throws Exception {
        ShellHost game = ShellHost.started();
        // The platform account name is set before the login, so the login binds that account.
        game.platform.service.setAccountName("alice");
        JsonObject login = json(game.call("nativeLogin", () -> BradaZaSDKJNIHelper.SDK_Login("default")));
        assertEquals(0, login.get("code").getAsInt());
        // The openId the game is told matches the one the SDK stored globally for the user.
        assertEquals(GCGlobalUser.getInstance().getGcOpenid(), login.getAsJsonObject("data").get("gcOpenId").getAsString());
        assertEquals("Aiqiyi", json(lastBody("/binding")).get("channelType").getAsString());
    }

    @Test
    public void uidLoginBindsTheGivenAccount() throws Exception {
        ShellHost game = ShellHost.started();
        // The uid login hands over channel name, user id, user name and an extra JSON, and the
        // binding request must carry the id and name unchanged.
        String login = game.call("nativeLogin", () -> BradaZaSDKJNIHelper.SDK_Uid_Login("Aiqiyi", "u7", "Bob", "{\"token\":\"t7\"}"));
        assertEquals(0, code(login));
        JsonObject bind = json(lastBody("/binding"));
        assertEquals("u7", bind.get("channelUserId").getAsString());
        assertEquals("Bob", bind.get("channelUserName").getAsString());
        // No channel was chosen: the logout goes to the default channel, which leaves it to its float window.
        assertEquals(1304, code(game.call("nativeLogout", () -> BradaZaSDKJNIHelper.SDK_Logout("{}"))));
    }

    @Test
    public void payIsPaidOnlyWhenThePlatformApproves() throws Exception {
        ShellHost game = loggedIn();
        BradaZaSDKJNIHelper.SDK_GameRoleLogin(ROLE);
        // The platform has not approved payment yet, so the pay answers code 2 and no order is
        // paid.
        String unpaid = game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold 60", "gold60", "{}", ROLE));
        assertEquals(2, code(unpaid));
        // The cancel report is sent after the callback, so the test lets the threads run before
        // reading its body.
        ShellHost.settle(10);
        assertEquals("31", json(lastBody("/rechargeCancel")).get("failChargeType").getAsString());

        // Once the platform approves, the same pay answers code 0 with an order id starting with
        // "GC". The recharge request carries 600, and the platform is given the server's
        // /payNotify URL.
        game.platform.service.setPaymentApproved(true);
        JsonObject paid = json(game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold 60", "gold60", "{}", ROLE)));
        assertEquals(0, paid.get("code").getAsInt());
        assertTrue(paid.getAsJsonObject("data").get("gcOrderId").getAsString().startsWith("GC"));
        assertEquals(600, json(lastBody("/recharge")).get("rechargeAmount").getAsInt());
        assertEquals(server.getBase() + "/payNotify", game.platform.service.getLastNotifyUrl());
    }

    @Test
    public void roleLoginAndExtendDataReachServerAndPlatform() throws Exception {
        ShellHost game = loggedIn();
        BradaZaSDKJNIHelper.SDK_GameRoleLogin(ROLE);
        // Swapping server id 1 for 2 tells the two reports apart. The platform then lists
        // "enter:ppsmobile_s1" from the role login and "create:ppsmobile_s2" from createRole.
        BradaZaSDKJNIHelper.SDK_SubmitExtendData("createRole", ROLE.replace("\"1\"", "\"2\""));
        // Neither call has a native callback to wait on, so 20 rounds of settle give the platform
        // and server time to receive them.
        ShellHost.settle(20);
        assertEquals("[enter:ppsmobile_s1, create:ppsmobile_s2]", game.platform.service.getRoles().toString());
        assertEquals("r1", json(lastBody("/uploadRoles")).get("roleId").getAsString());
    }

    @Test
    public void logoutIsLeftToTheFloatWindow() throws Exception {
        ShellHost game = loggedIn();
        assertEquals(1304, code(game.call("nativeLogout", () -> BradaZaSDKJNIHelper.SDK_Logout("{}"))));
        // Besides code 1304, the logout shows a toast instead of logging the player out.
        assertEquals("请在悬浮窗内进行注销操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitLogsOutOfThePlatform() throws Exception {
        ShellHost game = loggedIn();
        assertEquals(0, code(game.call("nativeExit", () -> BradaZaSDKJNIHelper.SDK_GameExit("{}"))));
        // The exit answers 0 and also leaves the platform's login state off.
        assertFalse(GamePlatform.getInstance().isLogin());
    }

    @Test
    public void destroyingTheGameUnbindsThePlatformService() throws Exception {
        ShellHost game = loggedIn();
        // The platform's lifecycle listener is read before the destroy, so the check below can
        // tell whether the destroy removed it.
        Object listener = ReflectionHelpers.getField(GamePlatform.getInstance(), "mGameActivityLifeListener");
        game.controller.destroy();
        // Destroying MainActivity unbinds exactly one service connection, and the application no
        // longer holds the listener.
        assertEquals(1, shadowOf(game.platform.app).getUnboundServiceConnections().size());
        assertFalse(ReflectionHelpers.<List<?>>getField(game.platform.app, "mActivityLifecycleCallbacks").contains(listener));
    }

    @Test
    public void floatWindowAccountSwitchAndLogoutReachTheGame() throws Exception {
        ShellHost game = loggedIn();
        String first = GCGlobalUser.getInstance().getGcOpenid();
        game.platform.service.setAccountName("bob");
        // The account is renamed first, so the switch from the float window must yield a different
        // openId than the first login.
        JsonObject switched = json(game.call("nativeAccountSwitch", () -> GamePlatform.getInstance().iqiyiChangeAccount(game.activity)));
        assertEquals(0, switched.get("code").getAsInt());
        assertFalse(first.equals(switched.getAsJsonObject("data").get("gcOpenId").getAsString()));
        assertEquals(0, code(game.call("nativeFloatLogout", () -> {
            // Runnable cannot throw checked exceptions, so the float window's logout is wrapped in
            // an unchecked one.
            try {
                game.platform.service.logoutFromFloatWindow();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        })));
    }

    @Test
    public void dataEventsAreSentToTheDataUrls() throws Exception {
        loggedIn();
        // Each data call goes to its own URL: the event to /dsp_event, and the check-in, campaign,
        // mission, item and currency calls to the five paths listed below.
        BradaZaSDKJNIHelper.SDK_GameSendEvent("E1", "click", "{}", 3, 1);
        BradaZaSDKJNIHelper.SDK_GameCheckIn("daily", 2, 3, 1);
        BradaZaSDKJNIHelper.SDK_GameCampaign("join", "c1", "pvp", 3, 1);
        BradaZaSDKJNIHelper.SDK_GameMission("done", "m1", "win", 10, "gold", 3, 1);
        BradaZaSDKJNIHelper.sendItem("buy", "sword", 2L, 1.5, "m1", 1, 3, 1);
        BradaZaSDKJNIHelper.sendVirtualCurrency(100L, "reward", 3, 1);
        String[] paths = {"/dsp_checkIn", "/dsp_campaign", "/dsp_GCGAMission", "/dsp_GCGAItem", "/dsp_GCGAVirtualCurrency"};
        // A row stored after the sender's last look waits for its next wake-up: the game's further events give it one,
        // until every data URL has had its row.
        for (int i = 1; i < 300 && Arrays.stream(paths).anyMatch(p -> server.received(p).isEmpty()); i++) {
            ShellHost.settle(1);
            if (i % 20 == 0) {
                BradaZaSDKJNIHelper.SDK_GameSendEvent("E2", "tick", "{}", 3, 1);
            }
        }
        for (String path : paths) {
            assertFalse(path, server.received(path).isEmpty());
        }
        // The item row is checked for its item name, and the event rows for the first event's id.
        assertTrue(lastBody("/dsp_GCGAItem").contains("sword"));
        assertTrue(server.received("/dsp_event").stream().anyMatch(r -> r.body.contains("E1")));
    }

    @Test
    public void serverListComesFromTheServerListUrl() throws Exception {
        ShellHost game = ShellHost.started();
        // The server list answer carries channelId "1001", the same id getChannelId returns.
        JsonObject list = json(game.call("nativeGetGameServerList", BradaZaSDKJNIHelper::getGameServerList));
        assertEquals(0, list.get("code").getAsInt());
        assertEquals("1001", list.getAsJsonObject("data").get("channelId").getAsString());
    }

    @Test
    public void avatarTakenWithTheCameraIsUploadedAndFoundAgain() throws Exception {
        ShellHost game = loggedIn();
        BradaZaSDKJNIHelper.SDK_GameRoleLogin(ROLE);
        BradaZaSDKJNIHelper.uploadFile();
        ShellHost.settle(5);
        // Picks the first item of the upload dialog. The activity then starts the camera request
        // that the test answers below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(game.activity).getNextStartedActivityForResult();
        // A 64×48 bitmap under "data" serves as the camera's result, and delivering it triggers
        // the upload and its callback.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        String uploaded = game.call("nativeUploadFile", () -> shadowOf(game.activity).receiveResult(camera.intent, Activity.RESULT_OK, photo));
        assertEquals(0, code(uploaded));
        JsonObject found = json(game.call("nativeCheckPictrue", () -> BradaZaSDKJNIHelper.checkPictrue("r1")));
        // The stored picture is found again by roleId r1. Its URL holds the game id 302 and
        // channel id 1001 as path segments.
        assertTrue(found.getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString().contains("/oss/302/1001/"));
    }

    @Test
    public void shareIsRefusedByAChannelWithoutShare() throws Exception {
        ShellHost game = ShellHost.started();
        // The aiqiyi channel answers share with code 1 and reports its share status as off.
        assertEquals(1, code(game.call("nativeShare", () -> BradaZaSDKJNIHelper.share("http://t.example", "", "T", "D", "{}"))));
        assertFalse(BradaZaSDKJNIHelper.getShareStatus());
    }

    @Test
    public void redeemCodeIsTakenOnce() throws Exception {
        ShellHost game = loggedIn();
        assertEquals(0, code(game.call("nativeActivityCode", () -> BradaZaSDKJNIHelper.sdkActivityCode("WELCOME"))));
        // The same code redeemed a second time answers 2, so the server accepts a code once.
        assertEquals(2, code(game.call("nativeActivityCode", () -> BradaZaSDKJNIHelper.sdkActivityCode("WELCOME"))));
    }

    @Test
    public void questionnaireOpensTheQuestionPage() throws Exception {
        loggedIn();
        BradaZaSDKJNIHelper.showQuestionnaire();
        ShellHost.settle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        // The WebDialog keeps its WebView in a private field, so reflection is used to reach it.
        Field webView = WebDialog.class.getDeclaredField("webView");
        webView.setAccessible(true);
        WebView web = (WebView) webView.get(dialog);
        // The questionnaire page is loaded from the server's /question path with the request body
        // passed as a query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBase() + "/question?requestBody="));
    }

    @Test
    public void syncCallsAnswerAtOnce() throws Exception {
        ShellHost game = ShellHost.started();
        // Both calls return their values directly, without any native callback.
        assertEquals("1001", BradaZaSDKJNIHelper.getChannelId());
        assertEquals(0, BradaZaSDKJNIHelper.getNotchScreen());
        // The user center opens from the activity the call hands on (aiqiyi has no user center of its own).
        GCGlobalConfig.getInstance().setActivityContext(Robolectric.buildActivity(Activity.class).setup().get());
        BradaZaSDKJNIHelper.userCenter();
        ShellHost.settle(2);
        // After userCenter, the config's activity context points back at the game's MainActivity
        // rather than the activity set just before.
        assertSame(game.activity, GCGlobalConfig.getInstance().getActivityContext());
    }

    @Test
    public void permissionAnswerGoesThroughTheActivityToInit() throws Exception {
        // reset comes first because the constructor launches MainActivity, and that launch must
        // meet a fresh SDK.
        ShellHost.reset();
        // READ_EXTERNAL_STORAGE and CAMERA are left ungranted, so the activity asks for
        // permissions instead of starting init.
        ShellHost game = new ShellHost(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        ShellHost.settle(20);
        // No init has been answered after 20 rounds, which shows init waits for the permission
        // answer.
        assertEquals(0, ShellHost.count("nativeInit"));
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        shadowOf(game.platform.app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every asked
        // permission is reported as granted.
        game.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(0, code(game.await("nativeInit", 0)));
    }

    @Test
    public void applicationLifecycleReachesTheChannelApplication() throws Exception {
        GCApplication app = (GCApplication) RuntimeEnvironment.getApplication();
        Field f = GCApplication.class.getDeclaredField("channelApplication");
        f.setAccessible(true);
        // The application keeps its channel application in a private field, and that proxy shares
        // the application's base context.
        AQYProxyApplication proxy = (AQYProxyApplication) f.get(app);
        assertEquals(app.getBaseContext(), proxy.getBaseContext());
        List<String> seen = new ArrayList<>();
        proxy.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                seen.add("trim " + level);
            }

            @Override
            public void onLowMemory() {
                seen.add("low");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });
        // Low memory is sent first and trim level 20 second, so the recorded order "[low, trim
        // 20]" shows both reached the proxy in sequence.
        app.onLowMemory();
        app.onTrimMemory(20);
        assertEquals("[low, trim 20]", seen.toString());
    }

    @Test
    public void crashIsSentToTheCrashUrl() throws Exception {
        ShellHost.started();
        // ShellHost.reset cleared the default uncaught exception handler, so the handler that
        // reports this crash is the one installed by this start.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in game thread");
        });
        crashing.start();
        crashing.join();
        // The crash report is sent asynchronously, so the test polls up to 300 rounds of settle
        // until /dsp_crash has a request.
        for (int i = 0; i < 300 && server.received("/dsp_crash").isEmpty(); i++) {
            ShellHost.settle(1);
        }
        assertTrue(lastBody("/dsp_crash").contains("boom in game thread"));
    }
}
