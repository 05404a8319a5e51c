package com.brinelia.bradaza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bradaza.gcframework.standin.SdkServerStandIn;
import com.brinelia.bradaza.sdk.stub.ShadowBradaZaSDKJNIHelper;
import com.iqiyi.sdk.PlatformHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        SdkServerStandIn.start();
        try {
            PlatformHost host = new PlatformHost();
            // The player allows what the game and the SDK ask for.
            shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("nativeInit");
            BradaZaSDKJNIHelper.SDK_Login("default");
            waitFor("nativeLogin");
            BradaZaSDKJNIHelper.SDK_GameRoleLogin("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"userLevel\":\"3\",\"gameServerId\":\"1\",\"gameServerName\":\"S1\"}");
            BradaZaSDKJNIHelper.SDK_Pay("default", 600, "Gold 60", "gold60", "{}", "{\"roleId\":\"r1\",\"gameServerId\":\"1\"}");
            waitFor("nativePay");
            BradaZaSDKJNIHelper.getGameServerList();
            waitFor("nativeGetGameServerList");
            System.out.println("channel id: " + BradaZaSDKJNIHelper.getChannelId());
            BradaZaSDKJNIHelper.SDK_GameExit("{}");
            waitFor("nativeExit");
            for (String[] call : ShadowBradaZaSDKJNIHelper.calls) {
                System.out.println(call[0] + " " + call[1]);
            }
        } finally {
            SdkServerStandIn.stop();
        }
    }

    private static void waitFor(String nativeMethod) throws InterruptedException {
        for (int i = 0; i < 200 && ShadowBradaZaSDKJNIHelper.last(nativeMethod) == null; i++) {
            PlatformHost.idle(50);
            Thread.sleep(50);
        }
    }
}
