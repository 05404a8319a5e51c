package com.bradaza.android.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.bradaza.android.core.QRCode.PDBarcode;
import com.bradaza.android.thirdparty.PDFacebook;

import org.json.JSONObject;

/**
 * Base of the game activity. It builds the Java side of the native engine (PDNativeMethods) and
 * its helpers, shows the GL surface with the splash over it, and forwards the lifecycle, activity
 * results, permission results and the back key to the engine and the helpers. When the engine
 * asked for a reboot (RebootFlag), onDestroy starts PDReboot with the engine's persistents, and
 * setPersistents hands them back to the engine in the restarted activity.
 */
public class PDMainActivity extends PDPush implements PDWeb.Owner {

    public static boolean DEBUG = false;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance. A
     * newer activity created before the old one is destroyed keeps its place.
     */
    private static PDMainActivity sActivity = null;

    public boolean RebootFlag = false;

    /**
     * Defaults to the runtime class. PDReboot gets this class's name to start the game again.
     */
    private Class<?> mGameActivityClass = getClass();
    private PDNativeMethods mNativeMethods;
    private PDIdentity mIdentity;
    private PDPermissions mPermissions;
    private PDServer mServer;
    private PDWeb mWebViewHandler;
    private WebView mWebView;
    private PDWebViewController mWebViewController;
    private HudWebChromeClient mWebChromeClient;
    private PDBarcode mBarcode;
    private PDScreenCapture mScreenCapture;
    private PDFacebook mFacebook;
    private PDSurfaceView mSurfaceView;
    private PDSplash mSplash;
    /**
     * 1 after a restart, 0 on a fresh start; see getGameRestarted.
     */
    private int mGameRestarted = 0;
    private String mBackButtonPressedString = null;
    private boolean mWebViewBackPress = false;

    public static PDMainActivity getPDMainActivity() {
        return sActivity;
    }

    /**
     * False before the first onCreate, while sActivity is still null.
     */
    public static boolean isChromebook() {
        return sActivity != null
                && sActivity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        // A restart: recreated by the system, or started again by PDReboot with the persistents.
        mGameRestarted = (savedInstanceState != null || getIntent().hasExtra("Persistent1")) ? 1 : 0;

        onCreatePush(savedInstanceState);
        takeRemoteNotif(getIntent(), PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH);

        // The native methods first: PDIdentity and PDSurfaceView call them in their constructors.
        mNativeMethods = new PDNativeMethods(this);
        mIdentity = new PDIdentity(this);
        mPermissions = new PDPermissions(this);
        mServer = new PDServer(this);
        mWebViewHandler = new PDWeb(this, this);
        mWebViewController = new PDWebViewController(this);
        mWebChromeClient = new HudWebChromeClient(this);
        mBarcode = new PDBarcode(this);
        mScreenCapture = new PDScreenCapture(this);
        mFacebook = new PDFacebook(this, this);
        mNativeMethods.setFacebook(mFacebook);

        // The surface is content child 0; the splash is added over it.
        mSurfaceView = new PDSurfaceView(this);
        setContentView(mSurfaceView);
        mSplash = new PDSplash(this);
        mSplash.show();
        goImmersive();

        // The Chromebook flag is handed over before nativeOnCreate, so the engine already has it
        // when it starts.
        mNativeMethods.ANDSetChromebook(isChromebook() ? 1 : 0);
        mNativeMethods.nativeOnCreate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // inBackground comes from PDPush. It tells a tap that arrived in the background apart from
        // one that arrived in game.
        takeRemoteNotif(intent, inBackground ? PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_BACKGROUND
                : PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME);
    }

    /**
     * A push notification that was tapped (PDPushMessageReceivingService.postNotification puts
     * these extras) is queued for the engine, which reads it with JAVA_GetRemoteNotif*.
     */
    private void takeRemoteNotif(Intent intent, PUSHNOTIFICATIONACTION action) {
        // Intents without a job id are not notification taps and queue nothing. Missing int extras
        // read as 0.
        if (intent != null && intent.hasExtra("NotificationJobId")) {
            PDPushMessageReceivingService.AddRemoteNotif(intent.getIntExtra("NotificationJobId", 0),
                    intent.getStringExtra("NotificationSource"),
                    intent.getIntExtra("NotificationGiftContext", 0), action);
        }
    }

    public void SetGameActivityClass(Class<?> cls) {
        mGameActivityClass = cls;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mNativeMethods.nativeOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onRestartPush();
        mNativeMethods.nativeOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
        mNativeMethods.onResume();
        // Each resume passes the launch intent's data URI, when there is one, in place of a plain
        // resume.
        String uri = getLaunchUri();
        if (uri != null) {
            mNativeMethods.nativeOnResumeWithURL(uri);
        } else {
            mNativeMethods.nativeOnResume();
        }
        onResumePush();
        mBarcode.onResume();
        mScreenCapture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSurfaceView.onPause();
        mNativeMethods.onPause();
        mNativeMethods.nativeOnPause();
        mBarcode.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopPush();
        mNativeMethods.nativeOnStop();
    }

    @Override
    protected void onDestroy() {
        // 1 when the activity is finishing, 0 when it is only being recreated. The engine hears
        // this before the helpers are torn down.
        mNativeMethods.nativeOnDestroy(isFinishing() ? 1 : 0);
        mFacebook.onDestroy();
        mBarcode.onDestroy();
        // The persistents are read from the engine here, after nativeOnDestroy. The new activity
        // gets them through PDReboot.
        if (RebootFlag) {
            Intent intent = new Intent(this, PDReboot.class);
            intent.putExtra("mainActivityClass", mGameActivityClass.getName());
            // Slots 1 to 8 travel as Persistent1 to Persistent8. setPersistents and the restart
            // check in onCreate use the same keys.
            for (int k = 1; k <= 8; k++) {
                intent.putExtra("Persistent" + k, mNativeMethods.JNIGetPersistent(k));
            }
            startActivity(intent);
        }
        // A newer instance that already took sActivity keeps it.
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Hands the persistents that PDReboot carried over back to the engine (GL thread, before
     * nativeInit).
     */
    public void setPersistents() {
        // Slots missing from the intent are left as the engine has them. The 0f default is never
        // used, because hasExtra is checked first.
        for (int k = 1; k <= 8; k++) {
            if (getIntent().hasExtra("Persistent" + k)) {
                mNativeMethods.JNISetPersistent(k, getIntent().getFloatExtra("Persistent" + k, 0f));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mScreenCapture.onActivityResult(requestCode, resultCode, data);
        mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        mFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the screen-capture request code goes to PDScreenCapture; every other code goes to
        // PDPermissions.
        if (requestCode == PDScreenCapture.RECORDER_PERMISSION_REQUESTS) {
            mScreenCapture.onRequestPermissionsResult(permissions, grantResults);
        } else {
            mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An open web view takes the back key and closes; otherwise the engine gets it. When the game
     * has no screen to step back to, the translated "back_button_pressed" text is shown.
     */
    @Override
    public void onBackPressed() {
        // While a web view is open, the back key closes every open web view and the engine never
        // sees it.
        if (mWebViewBackPress) {
            for (int i = 0; i < PDWebViewController.MAXWEBVIEWS; i++) {
                if (PDWebViewController.webView[i] != null) {
                    mWebViewController.CloseURL(i);
                }
            }
            return;
        }
        mNativeMethods.JNIPressBackButton();
        // The count is read after the press. 0 means the game had nothing to step back to. With no
        // text set, no toast is shown.
        if (mNativeMethods.JNIGetBackButtonGameCount() == 0 && mBackButtonPressedString != null) {
            Toast.makeText(this, mBackButtonPressedString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return with the system bars showing, so immersive mode is applied again.
        if (hasFocus) {
            goImmersive();
        }
    }

    public void goImmersive() {
        // With IMMERSIVE_STICKY, bars that a swipe brings up hide again by themselves. The LAYOUT
        // flags keep the surface full-screen behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public String getLaunchUri() {
        Uri data = getIntent().getData();
        // Null when the activity was started without data.
        return data != null ? data.toString() : null;
    }

    /** No Branch SDK in this build: no referring parameters. */
    public JSONObject getBranchParams() {
        return null;
    }

    /** No APK-expansion download in this build. */
    public boolean IsDownloadingExpansion() {
        return false;
    }

    public int getGameRestarted() {
        return mGameRestarted;
    }

    /**
     * Null turns the back-key toast off.
     */
    public void setBackButtonPressedString(String text) {
        mBackButtonPressedString = text;
    }

    /**
     * True while a web view is open; onBackPressed then closes web views instead of telling the
     * engine.
     */
    public void setWebViewBackPress(boolean open) {
        mWebViewBackPress = open;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void setWebView(WebView webview) {
        mWebView = webview;
    }

    public PDNativeMethods getNativeMethods() { return mNativeMethods; }
    public PDIdentity getIdentity() { return mIdentity; }
    public PDPermissions getPermissions() { return mPermissions; }
    public PDScreenCapture getScreenCapture() { return mScreenCapture; }
    public PDWebViewController getWebViewController() { return mWebViewController; }
    public PDWeb getWebViewHandler() { return mWebViewHandler; }
    public PDBarcode getBarcode() { return mBarcode; }
    public PDServer getServer() { return mServer; }
    public PDSplash getSplash() { return mSplash; }
    public PDSurfaceView getSurfaceView() { return mSurfaceView; }
    public HudWebChromeClient getWebChromeClient() { return mWebChromeClient; }
}
