package com.brinelia.bradaza.sdk;

import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.brinelia.bradaza.sdk.stub.ShadowBradaZaSDKJNIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK access shell as the native game would: the SDK server stand-in, the iQiyi platform
 * service bound, MainActivity launched; then it calls BradaZaSDKJNIHelper and prints what the game
 * received. Run: mvn -q test -Dtest=ShellExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void run() throws Exception {
        // Started before loggedIn() because init and binding post to this server.
        SdkServerStandIn.start();
        try {
            ShellHost game = ShellHost.loggedIn();
            // Role login is not wrapped in call(), so no native answer is awaited for it.
            BradaZaSDKJNIHelper.SDK_GameRoleLogin("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"userLevel\":\"3\",\"gameServerId\":\"1\",\"gameServerName\":\"S1\"}");
            game.call("nativePay", () -> BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold 60", "gold60", "{}", "{\"roleId\":\"r1\",\"gameServerId\":\"1\"}"));
            game.call("nativeGetGameServerList", BradaZaSDKJNIHelper::getGameServerList);
            game.call("nativeActivityCode", () -> BradaZaSDKJNIHelper.sdkActivityCode("WELCOME"));
            // These calls return their value directly instead of answering through a native
            // method.
            System.out.println("channel id: " + BradaZaSDKJNIHelper.getChannelId() + ", share status: " + BradaZaSDKJNIHelper.getShareStatus());
            game.call("nativeExit", () -> BradaZaSDKJNIHelper.SDK_GameExit("{}"));
            for (String[] call : ShadowBradaZaSDKJNIHelper.calls) {
                System.out.println("game received " + call[0] + " " + call[1]);
            }
        } finally {
            // Stopped in finally so a failing call does not leave the server running into the next
            // test.
            SdkServerStandIn.stop();
        }
    }
}
