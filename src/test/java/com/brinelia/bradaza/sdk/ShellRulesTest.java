package com.brinelia.bradaza.sdk;

import static com.brinelia.bradaza.sdk.ShellHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.controller.GCFNCAImplements;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths the shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void initRefusedByTheServerGoesOnWithTheDefaultConfig() throws Exception {
        ShellHost.started();
        JsonObject init = json(ShellHost.lastOf("nativeInit"));
        assertEquals(0, init.get("code").getAsInt());
        assertEquals("渠道初始化：成功", init.get("message").getAsString());
        assertEquals("http://data.example/dsp-logreceive", GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl());
    }

    @Test
    public void payBelowOneYuanIsRefusedByTheChannel() throws Exception {
        SdkServerStandIn server = SdkServerStandIn.start();
        try {
            ShellHost game = ShellHost.loggedIn();
            game.platform.service.setPaymentApproved(true);
            JsonObject pay = json(game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 99, "Gem", "gem", "{}", "{\"roleId\":\"r1\"}")));
            assertEquals(2, pay.get("code").getAsInt());
            assertTrue(pay.get("message").getAsString().contains("C:支付参数异常"));
            ShellHost.settle(10);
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
            assertEquals(2301, redeem.get("code").getAsInt());
            assertTrue(server.received("/redeemCode").isEmpty());
        } finally {
            SdkServerStandIn.stop();
        }
    }

    @Test
    public void settingsNamingNoPresentChannelRunTheModeWithNoChannel() throws Exception {
        ShellHost.reset();
        GCGlobalConfig.getInstance().getChannelConfig().addProperty("channelList", "absent");
        ShellHost game = new ShellHost(ShellHost.GRANTED);
        assertTrue(GcFramework.getInstance() instanceof GCFNCAImplements);
        assertEquals(1, json(game.await("nativeInit", 0)).getAsJsonObject("data").get("isOfficial").getAsInt());
        assertEquals("123456", BradaZaSDKJNIHelper.getChannelId());
        assertFalse(BradaZaSDKJNIHelper.getShareStatus());
        assertEquals(0, json(game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold", "g", "{}", "{}"))).get("code").getAsInt());
    }
}
