/*
 * Checks the error paths and fallback rules the shell's jobs rely on. Unlike ShellJobsTest, no
 * server runs for the whole class. The pay and redeem tests start one and stop it in a finally
 * block, so later tests in the class do not see it. The channel-config tests call reset, change
 * channelList, and only then build ShellHost, because MainActivity's launch reads the config. The
 * last two tests check the progress dialog helper and the permission helper directly.
 */
package com.brinelia.bradaza.sdk;

import static com.brinelia.bradaza.sdk.ShellHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.controller.GCFNCAImplements;
import com.bradaza.gcframework.dialog.ProgressDialogHelper;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GCPermissionHelper;
import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths the shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void initRefusedByTheServerGoesOnWithTheDefaultConfig() throws Exception {
        // This class starts no server for this test, yet init still answers code 0 and keeps the
        // default config's data URL.
        ShellHost.started();
        JsonObject init = json(ShellHost.lastOf("nativeInit"));
        assertEquals(0, init.get("code").getAsInt());
        // In this case the message sits at the top level of the answer rather than inside data.
        assertEquals("渠道初始化：成功", init.get("message").getAsString());
        assertEquals("http://data.example/dsp-logreceive", GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl());
    }

    @Test
    public void payBelowOneYuanIsRefusedByTheChannel() throws Exception {
        // The server is started inside the test and stopped in finally, even when an assertion
        // fails.
        SdkServerStandIn server = SdkServerStandIn.start();
        try {
            ShellHost game = ShellHost.loggedIn();
            game.platform.service.setPaymentApproved(true);
            // Payment is approved, yet an amount of 99, against 600 in passing pays, is still
            // refused with code 2 and a parameter-error message.
            JsonObject pay = json(game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 99, "Gem", "gem", "{}", "{\"roleId\":\"r1\"}")));
            assertEquals(2, pay.get("code").getAsInt());
            assertTrue(pay.get("message").getAsString().contains("C:支付参数异常"));
            ShellHost.settle(10);
            // get(0) works because this server was started fresh for the test, so the cancel
            // report is the first one on that path.
            assertEquals("31", json(server.received("/rechargeCancel").get(0).body).get("failChargeType").getAsString());
        } finally {
            SdkServerStandIn.stop();
        }
    }

    @Test
    public void emptyRedeemCodeFailsWithoutARequest() throws Exception {
        SdkServerStandIn server = SdkServerStandIn.start();
        try {
            ShellHost game = ShellHost.started();
            JsonObject redeem = json(game.call("nativeActivityCode", () -> BradaZaSDKJNIHelper.sdkActivityCode("")));
            // An empty code answers 2300 before any request is made, which the empty /redeemCode
            // list confirms.
            assertEquals(2300, redeem.get("code").getAsInt());
            assertTrue(server.received("/redeemCode").isEmpty());
            // A reply that holds no JSON object is unusable content.
            GCGlobalConfig.getInstance().getGCSdkConfigBean().setRedeemCodeUrl(server.getBase() + "/blank");
            // Pointing the redeem URL at /blank makes a non-empty code fail with 1002.
            assertEquals(1002, json(game.call("nativeActivityCode", () -> BradaZaSDKJNIHelper.sdkActivityCode("WELCOME"))).get("code").getAsInt());
        } finally {
            SdkServerStandIn.stop();
        }
    }

    @Test
    public void settingsNamingNoPresentChannelRunTheModeWithNoChannel() throws Exception {
        ShellHost.reset();
        // channelList names a channel that is not present before MainActivity launches. The
        // framework therefore falls back to GCFNCAImplements, reporting isOfficial 1, channel id
        // "123456", share off and pay code 0.
        GCGlobalConfig.getInstance().getChannelConfig().addProperty("channelList", "absent");
        ShellHost game = new ShellHost(ShellHost.GRANTED);
        assertTrue(GcFramework.getInstance() instanceof GCFNCAImplements);
        assertEquals(1, json(game.await("nativeInit", 0)).getAsJsonObject("data").get("isOfficial").getAsInt());
        assertEquals("123456", BradaZaSDKJNIHelper.getChannelId());
        assertFalse(BradaZaSDKJNIHelper.getShareStatus());
        assertEquals(0, json(game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold", "g", "{}", "{}"))).get("code").getAsInt());
        // An empty account name asks for one again, so the login still answers the game.
        BradaZaSDKJNIHelper.SDK_Login("default");
        ShellHost.settle(2);
        // The first item of the login dialog leads to the name prompt. Confirming it empty brings
        // up a new prompt rather than a login.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellHost.settle(1);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(empty, again);
        ((EditText) ((LinearLayout) shadowOf(again).getView()).getChildAt(0)).setText("ann");
        assertEquals(0, json(game.call("nativeLogin", () -> again.getButton(AlertDialog.BUTTON_POSITIVE).performClick())).get("code").getAsInt());
    }

    @Test
    public void aListedChannelThatCannotLoadFailsItsInitAlone() throws Exception {
        ShellHost.reset();
        // With aiqiyi listed beside a channel that cannot load, init answers code 1100, yet the
        // SDK still marks itself initialised.
        GCGlobalConfig.getInstance().getChannelConfig().addProperty("channelList", "aiqiyi,absent");
        ShellHost game = new ShellHost(ShellHost.GRANTED);
        assertEquals(1100, json(game.await("nativeInit", 0)).get("code").getAsInt());
        assertTrue(GCGlobalConfig.getInstance().getIsInitStatus());
    }

    @Test
    public void overlappingProgressLeavesNoDialogOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two shows followed by two dismisses on one activity must leave none of the shown dialogs
        // open.
        ProgressDialogHelper.getInstance().showProgress(activity);
        ProgressDialogHelper.getInstance().showProgress(activity);
        ProgressDialogHelper.getInstance().dismissProgress(activity);
        ProgressDialogHelper.getInstance().dismissProgress(activity);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aRefusedPermissionIsAskedAgainWithoutRationale() throws Exception {
        ShellHost game = ShellHost.started();
        // CAMERA is denied and Android would show a rationale, but the helper is called with
        // false, so it must still request the permission directly.
        shadowOf(game.platform.app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        GCPermissionHelper.requestPermissionsWithRationale(false, null, null, Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.CAMERA, shadowOf(game.activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
