package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

/**
 * Base of every channel access class. GCInitController creates the channels named in channelList
 * by reflection, so a subclass needs a public no-arg constructor. Channel results are JSON objects
 * that the controllers parse: RETURN_MSG takes (code, message), RETURN_DATA takes (key, value).
 */
public abstract class GCChannelBaseAccess {

    /**
     * Values go in as they are, so a message with a quote or a backslash breaks the JSON. For
     * example, format(RETURN_MSG, 1, "C:no share") gives {"code":1,"message":"C:no share"}.
     */
    protected static final String RETURN_MSG = "{\"code\":%d,\"message\":\"%s\"}";

    /**
     * For example, format(RETURN_DATA, "uid", "42") gives {"uid":"42"}.
     */
    protected static final String RETURN_DATA = "{\"%s\":\"%s\"}";

    /**
     * Set by channelSetFloatLogoutCallback; a channel calls it when the user logs out from its own
     * floating window.
     */
    protected GCChannelLogoutCalback floatLogoutCallback;

    public abstract void channelInit(Activity context, String channelConfig, GCChannelCallback gcChannelCallback);

    public abstract void channelLogin(Activity context, GCChannelLoginCallback gcChannelLoginCallback);

    public abstract void channelPayment(Activity context, String gcOrderId, String callbackUrl, String payType, int payMoney, String productName, String productId, String extraData, GCChannelPayCallback gcChannelPayCallback);

    public abstract void channelLogout(Activity context, GCChannelLogoutCalback gcChannelLogoutCallback);

    public abstract void channelExit(Activity context, GCChannelLogoutCalback gcChannelExitCallback);

    public abstract void channelSubmitExtendData(String infoType, String extendData);

    public abstract void channelSetFloatAccountChangeCallback(GCChannelLoginCallback gcChannelLoginCallback);

    public abstract String getChannelType();

    /**
     * Each call replaces the previous callback, so a channel holds only one.
     */
    public void channelSetFloatLogoutCallback(GCChannelLogoutCalback gcChannelLogoutCallback) {
        floatLogoutCallback = gcChannelLogoutCallback;
    }

    /**
     * A channel without a share feature answers failed.
     */
    public void share(Activity context, String targetUrl, String imagePath, String title, String description, String extInfo, GCChannelCallback gcChannelCallback) {
        // Code 1 with the message "C:no share" marks share as not offered.
        gcChannelCallback.onFailed(String.format(RETURN_MSG, 1, "C:no share"));
    }

    /**
     * The user center and the lifecycle hooks below do nothing by default. A channel overrides
     * only those it needs.
     */
    public void userCenter(Activity context) {
    }

    public void onCreate(Activity context) {
    }

    public void onStart(Activity context) {
    }

    public void onPause(Activity context) {
    }

    public void onResume(Activity context) {
    }

    public void onRestart(Activity context) {
    }

    public void onStop(Activity context) {
    }

    public void onDestroy(Activity context) {
    }

    public void onNewIntent(Activity context, Intent intent) {
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
    }
}
