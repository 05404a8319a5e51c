/*
 * Connects the framework's channel interface to the iQiyi GamePlatform SDK. Init reads the game id
 * from the config and registers login and payment listeners. Later calls start platform actions
 * whose outcomes arrive asynchronously through those listeners. Results reach the game through
 * callbacks saved in fields at request time, so each listener reports to whatever the latest
 * matching request stored. Role and server ids taken from submitted extend data feed later
 * payments. A static flag routes login results either to the explicit-login callback or to the
 * floating-window account-change callback.
 */
package com.bradaza.aiqiyi;

import android.app.Activity;
import android.widget.Toast;

import com.bradaza.aiqiyi.utils.GCChannelLogUtil;
import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GameUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GCChannelAccess extends GCChannelBaseAccess {

    private Activity mContext;
    /**
     * These stay empty until channelSubmitExtendData parses createRole or login data, and
     * channelPayment passes them on as they are, so a payment made before that sends empty
     * strings.
     */
    private String gcOrderId = "", roleId = "", gameServerId = "";
    private GCChannelPayCallback payCallback;
    private GCChannelLoginCallback loginCallback;
    private GCChannelLoginCallback floatLoginCallback;
    /**
     * Static, so every instance shares it. channelLogin sets it, and the next login result or a
     * platform logout clears it; it decides which callback a login result goes to.
     */
    private static boolean loginPending = false;
    private GCChannelLogoutCalback exitCallback;

    private static final String CHANNEL_TYPE = "Aiqiyi";

    @Override
    public void channelInit(final Activity context, String channelConfig, final GCChannelCallback gcChannelCallback) {

        mContext = context;

        String gameId;
        try {
            JSONObject gameInfo = new JSONObject(channelConfig);
            // A missing key or malformed JSON throws JSONException, which reports code 1 and skips
            // platform init entirely.
            gameId = gameInfo.getString("channel_gameId");
        } catch (JSONException e) {
            String errMsg = String.format(RETURN_MSG, 1, "C:初始化参数异常");
            gcChannelCallback.onFailed(errMsg);
            return;
        }

        // Listeners are registered only inside onSuccess; if init fails, none are registered.
        GamePlatform.getInstance().initPlatform(context, gameId, new GamePlatformInitListener() {
            @Override
            public void onSuccess() {
                GamePlatform.getInstance().addLoginListener(new OnLoginListener());
                GamePlatform.getInstance().addPaymentListener(new OnPayListener());
                String msg = String.format(RETURN_MSG, 0, "C:初始化成功");
                gcChannelCallback.onSuccess(msg);
            }

            @Override
            public void onFail(String retInfo) {
                String errMsg = String.format(RETURN_MSG, 2, "C:初始化失败|" + retInfo);
                gcChannelCallback.onFailed(errMsg);
            }
        });
    }

    @Override
    public void channelLogin(Activity context, GCChannelLoginCallback gcChannelLoginCallback) {
        // The flag is set before the SDK call so that the result is routed to loginCallback rather
        // than to the floating-window callback.
        loginPending = true;
        loginCallback = gcChannelLoginCallback;
        GamePlatform.getInstance().iqiyiUserLogin(context);
    }


    @Override
    public void channelPayment(Activity context, String gcOrderId, String callbackUrl, String payType, int payMoney, String productName, String productId, String extraData, GCChannelPayCallback gcChannelPayCallback) {

        // The saved order id is what the success callback reports, so starting a second payment
        // before the first resolves overwrites it.
        this.gcOrderId = gcOrderId;
        payCallback = gcChannelPayCallback;
        // Integer division: payMoney 99 gives 0 and is rejected, while 250 gives 2. The platform
        // then receives 2, and the remaining 50 is not passed.
        if (payMoney / 100 < 1) {
            GCChannelLogUtil.d("支付金额小于 1 元");
            String msg = String.format(RETURN_MSG, 1, "C:支付参数异常");
            gcChannelPayCallback.onFailed(msg);
        } else {
            GamePlatform.getInstance().iqiyiPayment(context, payMoney / 100, roleId, gameServerId, callbackUrl, gcOrderId);
        }

    }

    @Override
    public void channelLogout(Activity context, GCChannelLogoutCalback gcChannelLogoutCallback) {
        // Logout from the game side always reports failure, and the toast points the user to the
        // floating window. Real logouts arrive through the listener's logout().
        Toast.makeText(context, "请在悬浮窗内进行注销操作", Toast.LENGTH_SHORT).show();
        String msg = String.format(RETURN_MSG, 1, "C:注销失败");
        gcChannelLogoutCallback.onFailed(msg);
    }

    @Override
    public void channelExit(Activity context, GCChannelLogoutCalback gcChannelExitCallback) {
        exitCallback = gcChannelExitCallback;
        // The result of this call arrives in the listener's exitGame(), which reports to the
        // callback stored here.
        GamePlatform.getInstance().iqiyiUserLogout(context);
    }

    @Override
    public void channelSubmitExtendData(String infoType, String extendData) {

        // Both info types parse the ids. Only login then calls enterGame, and only createRole
        // calls createRole.
        if ("createRole".equals(infoType) || "login".equals(infoType)) {
            try {
                JSONObject gameJson = new JSONObject(extendData);
                // Example: gameServerId "7" is stored as "ppsmobile_s7".
                gameServerId = "ppsmobile_s" + gameJson.getString("gameServerId");
                roleId = gameJson.getString("roleId");
            } catch (JSONException e) {
                // On a parse failure the ids keep their earlier values, or only gameServerId is
                // updated if roleId was the missing key. The enterGame or createRole call below
                // still runs with them.
                GCChannelLogUtil.e(e);
            }

            if ("login".equals(infoType)) {
                GamePlatform.getInstance().enterGame(mContext, gameServerId);
            }

            if ("createRole".equals(infoType)) {
                GamePlatform.getInstance().createRole(mContext, gameServerId);
            }
        }
    }

    @Override
    public void channelSetFloatAccountChangeCallback(GCChannelLoginCallback gcChannelLoginCallback) {
        // Receives login results that arrive while no explicit login is pending.
        floatLoginCallback = gcChannelLoginCallback;
    }

    @Override
    public String getChannelType() {
        return CHANNEL_TYPE;
    }

    /**
     * Status 1 is the only success value. The slider bar is initialised on every successful login,
     * and any other status code is embedded in the failure message.
     */
    private void setLoginCallback(boolean isFloat, int code, GameUser gameUser, GCChannelLoginCallback callback) {
        if (code == 1) {

            GamePlatform.getInstance().initSliderBar(mContext);

            String uid = gameUser.uid;
            String token = gameUser.sign;
            String userName = gameUser.name;
            String loginData;

            if (isFloat) {
                String floatLoginFormat = "{\"token\":\"%s\",\"channelType\":\"%s\"}";
                // Example: token "abc" gives {"token":"abc","channelType":"Aiqiyi"}.
                loginData = String.format(floatLoginFormat, token, getChannelType());
            } else {
                loginData = String.format(RETURN_DATA, "token",token);
            }

            callback.onSuccess(uid, userName, loginData);
        } else {
            String errMsg = String.format(RETURN_MSG, code, "C:登录失败");
            callback.onFailed(errMsg);
        }
    }

    private class OnLoginListener implements LoginListener {

        @Override
        public void loginResult(int loginStatus, GameUser user) {
            // When no channelLogin is waiting, the result counts as a floating-window account
            // change.
            if (!loginPending) {
                setLoginCallback(true, loginStatus, user, floatLoginCallback);
            } else {
                loginPending = false;
                setLoginCallback(false, loginStatus, user, loginCallback);
            }
        }

        @Override
        public void changeAccountCancle() {
        }

        @Override
        public void logout() {
            // Clears the pending-login flag, so the next result is routed as a floating-window
            // change, and tells the game of the floating-window logout.
            loginPending = false;
            floatLogoutCallback.onSuccess(String.format(RETURN_MSG, 0, "C:注销成功"));
        }

        @Override
        public void exitGame() {
            String msg = String.format(RETURN_MSG, 0, "C:退出成功");
            // Uses the callback stored by the most recent channelExit.
            exitCallback.onSuccess(msg);
        }
    }

    private class OnPayListener implements PayListener {

        @Override
        public void leavePlatform() {
            String errMsg = String.format(RETURN_MSG, 1, "C:支付取消");
            // Leaving the platform is reported as a cancel with code 1, whatever state the payment
            // was in.
            payCallback.onCancel(errMsg);
        }

        @Override
        public void paymentResult(int resultCode) {

            // Only result code 2 counts as success. Every other code, including 0 and 1, goes to
            // onFailed with the code in the message.
            switch (resultCode) {
                case 2: {
                    String successMsg = String.format(RETURN_MSG, resultCode, "C:支付成功");
                    payCallback.onSuccess(gcOrderId, successMsg);
                    break;
                }
                default: {
                    String failMsg = String.format(RETURN_MSG, resultCode, "C:支付失败");
                    payCallback.onFailed(failMsg);
                    break;
                }
            }
        }
    }
}
