/*
 * Implements the framework's channel hooks with local demo behaviour rather than a real channel
 * service. Most methods log their input, build a result string with ErrorMessageUtil.format from a
 * ResultCode and a CodeMsgConfig message, and post it to the GCFrameworkCallback inside
 * runOnUiThread. Login is the interactive path: sdkLogin shows a three-item chooser, and only its
 * first item opens showLoginDialog, which remembers the typed account in private preferences and
 * reports an open id hashed from it. sdkInit stores gameId, which sdkGetServerList later puts into
 * the list URL, so init has to run first or that segment reads null. getLinearLayout fills the
 * webView fields that sdkShowQuestionnaire then looks up by id.
 */
package com.bradaza.gcframework.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.HttpRequester;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.DebugUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.HashUtil;
import com.bradaza.gcframework.utils.TimeUtil;
import com.google.gson.JsonObject;

/**
 * @brief  测试工程入口
 * @details 返回demo测试数据
 *
 */

public class GCFNCAImplements extends GcFramework {

    @Override
    public void sdkInitCrash() {
        // Nothing to do

    }
    /**
     * Replaced by getLinearLayout each time the questionnaire opens; the id comes from
     * View.generateViewId so it does not clash with ids from layout resources.
     */
    private WebView webView;
    private int webViewId;

    /**
     * Set by sdkInit and read only when building the server-list URL; it stays null until sdkInit
     * has been called.
     */
    private String gameId;
    /**
     * 游戏渠道SDK初始化<br/>
     * ****************************************************************<br/>
     *
     * @param context context<br/>
     * @param gameId  游戏ID<br/>
     * @param gameVersion  游戏版本号<br/>
     * @param orientation  游戏屏幕方向<br/>
     * @param lang         游戏内语言编号<br/>
     * @param gcFrameworkCallback   回调函数<br/>
     * @throw null<br/>
     */
    @Override
    public void sdkInit(final Activity context, String gameId, String gameVersion, int orientation, String lang, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkInit");
        GCLogUtil.log("gameId:" + gameId + "\n" + "gameVersion"+gameVersion  + "\n" + "orientation"+orientation + "\n" + "lang"+lang);
        // Kept for sdkGetServerList, which has no gameId parameter of its own.
        this.gameId = gameId;

        DebugUtil.print(CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitBasePackageMsg));

        // The callback is posted to the UI thread even though nothing here touches views, so
        // callers always receive the result on that thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JsonObject jsonObject = new JsonObject();
                // The success payload carries only isOfficial = 1, wrapped with the init success
                // message by ErrorMessageUtil.format.
                jsonObject.addProperty("isOfficial", 1);
                gcFrameworkCallback.onSuccess(ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.initSuccessMsg), jsonObject));
            }
        });
    }

    /**
     * 游戏用户进行渠道SDK登录<br/>
     *
     * @param context           context<br/>
     * @param loginType    渠道渠道登录方式<br/>
     * @param gcFrameworkCallback 回调函数<br/>
     * @throw null<br/>
     */
    @Override
    public void sdkLogin(final Activity context, String loginType, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkLogin" + loginType);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // one of the three items.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(CodeMsgConfig.getInstance().getValue(MessageKeys.textSelectLoginTypeMsg));
                builder.setItems(new String[]{CodeMsgConfig.getInstance().getValue(MessageKeys.textRegistrationAndLoginMsg),
                                CodeMsgConfig.getInstance().getValue(MessageKeys.textLoginFailMsg),
                                CodeMsgConfig.getInstance().getValue(MessageKeys.textLoginCancelMsg)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Index 0 is the registration-and-login item. Index 1 (the
                                // login-fail label) and index 2 (the login-cancel label) both end
                                // in onCancel with CODE_CANCEL, so onFailed is never reached from
                                // this chooser.
                                if (which == 0) {
                                    showLoginDialog(context, gcFrameworkCallback);
                                } else {
                                    String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusCancelMsg));
                                    gcFrameworkCallback.onCancel(callbackResult);
                                }
                            }
                        });
                builder.create().show();
            }
        });

    }

    /**
     * Builds a one-field account dialog and reports through the same callback that sdkLogin
     * received. The field is prefilled with the account last saved under key "tun" in the
     * "gcsdktest" preferences.
     */
    void showLoginDialog(final Activity activity, final GCFrameworkCallback gcFrameworkCallback) {

        SharedPreferences testPrefs = activity.getSharedPreferences("gcsdktest", Activity.MODE_PRIVATE);
        // Null on first use; setText(null) on a TextView then shows an empty field.
        final String value = testPrefs.getString("tun", null);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText userNameEdit = new EditText(activity);
        userNameEdit.setHint(CodeMsgConfig.getInstance().getValue(MessageKeys.textLoginAccountMsg));
        userNameEdit.setText(value);
        linearLayout.addView(userNameEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(CodeMsgConfig.getInstance().getValue(MessageKeys.textLoginMsg));
        builder.setView(linearLayout);
        builder.setCancelable(false);

        builder.setPositiveButton(CodeMsgConfig.getInstance().getValue(MessageKeys.textLoginMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String userName = userNameEdit.getText().toString();
                // An empty name shows a toast and a new account dialog; this one still closes
                // below.
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(activity, CodeMsgConfig.getInstance().getValue(MessageKeys.textEnterAccountMsg), Toast.LENGTH_SHORT).show();
                    showLoginDialog(activity, gcFrameworkCallback);
                } else {

                    // commit writes synchronously, so a later showLoginDialog call, including the
                    // retry above, reads the new name at once.
                    activity.getSharedPreferences("gcsdktest", Activity.MODE_PRIVATE).edit()
                            .putString("tun", userName).commit();

                    JsonObject jsonObject = new JsonObject();
                    // The open id depends only on the typed name, so logging in again with the
                    // same name gives the same gcOpenId.
                    jsonObject.addProperty("gcOpenId", HashUtil.hash(userName));

                    String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg), jsonObject);
                    gcFrameworkCallback.onSuccess(callbackResult);
                }

                // Runs on both branches. On an empty name this closes the old dialog while the new
                // one from the recursive call stays open.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(CodeMsgConfig.getInstance().getValue(MessageKeys.statusCancelMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the callback, so the caller never sees it still
                // open when onCancel arrives.
                dialog.dismiss();

                String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusCancelMsg));
                gcFrameworkCallback.onCancel(callbackResult);
            }
        });
        builder.create().show();
    }

    /**
     * 使用渠道提供的Uid去完成渠道的登录，渠道的OpenId<br/>
     *
     * @param context context<br/>
     * @param gameChannelType       渠道Tag<br/>
     * @param userId       用户的渠道UID<br/>
     * @param userName  用户渠道UID对应的用户名称<br/>
     * @param loginJsonExtra 用户渠道扩展字符串信息<br/>
     * @param gcFrameworkCallback 回调函数<br/>
     * @throw null<br/>
     */
    @Override
    public void sdkChannelUidLoginFun(final Activity context, String gameChannelType, String userId, String userName, String loginJsonExtra, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkChannelUidLoginFun");
        GCLogUtil.log("gameChannelType:" + gameChannelType + "\n" + "userId"+userId  + "\n" + "userName"+userName + "\n" + "loginJsonExtra"+loginJsonExtra);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = new JsonObject();
                // userId, userName and loginJsonExtra are only logged. The open id is hashed from
                // the current time, so two calls at different times normally get different ids.
                jsonObject.addProperty("gcOpenId", HashUtil.hash(String.valueOf(TimeUtil.getCurrentTime())));
                String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg), jsonObject);
                gcFrameworkCallback.onSuccess(callbackResult);
            }
        });
    }

    /**
     * 游戏请求渠道支付接口<br/>
     *
     * @param context context<br/>
     * @param payType          支付类型<br/>
     * @param payMoney         支付金额<br/>
     * @param productName      支付商品名称<br/>
     * @param productId        支付商品ID<br/>
     * @param extraData        支付扩展数据<br/>
     * @param gameUserInfoJson 游戏用户信息json字符串<br/>
     * @param gcFrameworkCallback       回调函数<br/>
     * @throw null<br/>
     */
    
    @Override
    public void sdkPayment(final Activity context, String payType, int payMoney, String productName, String productId, String extraData, String gameUserInfoJson, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkPayment");
        GCLogUtil.log("payType:" + payType + "\n" + "payMoney"+payMoney  + "\n" + "productName"+productName + "\n" + "productId"+productId + "\n" + "extraData"+extraData + "\n" + "gameUserInfoJson"+gameUserInfoJson);

         context.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               // Reports success without a payload, whatever the amount or product; no payment
               // step takes place.
               String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
               gcFrameworkCallback.onSuccess(callbackResult);
           }
         });
    }

    @Override
    public void sdkFlushGameUserInfo(String action, String jsonDataString) {
        // Only logs; the role data is not stored or forwarded here.
        GCLogUtil.log("sdkFlushGameUserInfo action"+ action);
        GCLogUtil.log("sdkFlushGameUserInfo jsonDataString"+ jsonDataString);

    }

    @Override
    public void sdkDeviceLogout(final Activity context, String jsonDataString, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkDeviceLogout"+ jsonDataString);

        // Unlike the other dialogs, this one is built and shown directly rather than through
        // runOnUiThread, so the method has to be called on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogTitleMsg));
        builder.setMessage(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogExitAskMsg));
        // "Exit game" reports onSuccess and "continue" reports onCancel. Neither listener
        // dismisses the dialog itself; AlertDialog buttons close it after the listener runs.
        builder.setPositiveButton(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogExitGameMsg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Click listeners already run on the UI thread, and Activity.runOnUiThread runs
                // the Runnable at once in that case.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
                        gcFrameworkCallback.onSuccess(callbackResult);
                    }
                });
            }
        });
        builder.setNegativeButton(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogContinueMsg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusCancelMsg));
                        gcFrameworkCallback.onCancel(callbackResult);
                    }
                });

            }
        });
        builder.create().show();

    }

    @Override
    public void sdkGameRoleLogin(String jsonDataString) {
        GCLogUtil.log("sdkGameRoleLogin"+ jsonDataString);

    }

    @Override
    public void sdkLogout(final Activity context, String jsonDataString, final GCFrameworkCallback gcFrameworkCallback) {

        GCLogUtil.log("sdkLogout"+ jsonDataString);

        // Logout needs no state change here because login stores no session, only the last account
        // name in preferences.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
                gcFrameworkCallback.onSuccess(callbackResult);
            }
        });
    }

    @Override
    public String sdkGetChannelId() {
        // Fixed channel id; the same literal appears as the second path segment of the server-list
        // URL below.
        return "123456";
    }

    /**
     * This and the next five data-reporting hooks only log their method name; none of their
     * arguments are used.
     */
    @Override
    public void sdkDataEvent(String eventId, String eventType, String eventData, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataEvent");
    }

    @Override
    public void sdkDataSignIn(String checkLabel, int checkDays, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataSignIn");
    }

    @Override
    public void sdkDataActivity(String action, String campaign, String campaignMode, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataActivity");
    }

    @Override
    public void sdkDataTask(String action, String missionId, String reason, int payMoney, String currencyType, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataTask");
    }

    @Override
    public void sdkDataVirturalProps(String action, String item, long itemNumber, double price, String missionId, int trueCurrency, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataVirturalProps");
    }

    @Override
    public void sdkDataVirturalVurrency(long currencyAmount, String reason, int roleLevel, int vipLevel) {
        GCLogUtil.log("sdkDataVirturalVurrency");
    }

    @Override
    public void sdkGetServerList(final Activity context, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkGetServerList");
        // Stays empty if the package info cannot be read, which leaves an empty segment in the URL
        // path.
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        // Path segments are gameId, the fixed channel id, the app versionName, then index.json.
        // For example, gameId "g1" and version "1.2" give …/g1/123456/1.2/index.json.
        final String serverlist = "http://listing.demo.example/" + gameId + "/123456/" + versionName + "/" +"index.json";
        GCLogUtil.log("serverlist:" + serverlist);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is started from the UI thread; the thread that delivers onFailed or
                // onSuccess is decided by HttpRequester.
                HttpRequester.getInstance().getAsync(serverlist, new GCHttpResultCallback() {
                    @Override
                    public void onFailed(String errString) {
                        // The error text is parsed as JSON and sent as the payload with
                        // CODE_FAILED. Gson's fromJson throws if the text is not a JSON object.
                        JsonObject jsonObject = GsonFactory.createGson().fromJson(errString, JsonObject.class);
                        String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_FAILED, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg), jsonObject);
                        gcFrameworkCallback.onFailed(callbackResult);
                    }

                    @Override
                    public void onSuccess(String dataJsonString) {

                        // The response body becomes the payload of a CODE_SUCCESS result, so the
                        // body must parse as a JSON object.
                        JsonObject jsonObject = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
                        String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg), jsonObject);
                        gcFrameworkCallback.onSuccess(callbackResult);

                    }
                });

            }
        });
    }

    @Override
    public void sdkGetAvatar(final Activity context, String roleId, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkGetAvatar"+ roleId);


        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Fixed sample reply with top-level code 0 and two roles: roleId "1" with errCode
                // 4 and roleId "2" with errCode 3, both with empty urls.
                String roleInfosJsonString = "{ \"message\":\"query success\", \"data\": " +
                        "[{    \"msg\":\"Role does not exist\",    \"errCode\": 4,    \"roleId\":\"1\",    \"url\":\"\" " +
                        "}, {    \"msg\":\"picture not upload\",    \"errCode\": 3,    \"roleId\":\"2\",    \"url\":\"\" }], " +
                        "\"code\": 0}";

                JsonObject jsonObject = GsonFactory.createGson().fromJson(roleInfosJsonString, JsonObject.class);
                // Sent as raw JSON rather than through ErrorMessageUtil.format, so this result has
                // a different shape from the other methods. Parsing and toString re-serialize it
                // compactly.
                String callbackResult = jsonObject.toString();

                gcFrameworkCallback.onSuccess(callbackResult);
            }
        });
    }

    @Override
    public void sdkUploadAvatar(final Activity context, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkUploadAvatar");

        // Built on the calling thread and captured by the Runnable; no file is chosen or uploaded.
        final String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.ossUploadSuccessMsg));

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                gcFrameworkCallback.onSuccess(callbackResult);
            }
        });
    }

    @Override
    public void sdkShare(final Activity context, String targetUrl, String imagePath, String title, String description, String extInfo, final GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkShare");

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports success for any input; the share arguments are only used for logging
                // nothing beyond the method name.
                String callbackResult = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
                gcFrameworkCallback.onSuccess(callbackResult);
            }
        });
    }


    @Override
    public boolean sdkGetShareStatus() {
        GCLogUtil.log("sdkGetShareStatus");
        // Always false, so callers checking share availability see sharing as unavailable.
        return false;

    }

    /**
     * This and the following lifecycle hooks only log their method name.
     */
    @Override
    public void sdkOnCreate(Activity context) {
        GCLogUtil.log("sdkOnCreate");

    }

    @Override
    public void sdkOnStart(Activity context) {
        GCLogUtil.log("sdkOnStart");

    }

    @Override
    public void sdkOnRestart(Activity context) {
        GCLogUtil.log("sdkOnRestart");

    }

    @Override
    public void sdkOnPause(Activity context) {
        GCLogUtil.log("sdkOnPause");

    }

    @Override
    public void sdkOnResume(Activity context) {
        GCLogUtil.log("sdkOnResume");

    }

    @Override
    public void sdkOnStop(Activity context) {
        GCLogUtil.log("sdkOnStop");

    }

    @Override
    public void sdkOnDestroy(Activity context) {
        GCLogUtil.log("sdkOnDestroy");

    }

    @Override
    public void sdkOnNewIntent(Activity context, Intent intent) {
        GCLogUtil.log("sdkOnNewIntent");

    }

    @Override
    public void sdkOnActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        GCLogUtil.log("sdkOnActivityResult");

    }

    @Override
    public void sdkOnRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GCLogUtil.log("sdkOnRequestPermissionsResult");

    }

    /**
     * The callback is not kept, so no float-logout event is ever reported from this class.
     */
    @Override
    public void sdkSetFloatLogoutCallback(GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkSetFloatLogoutCallback");

    }
    
    /**
     * The callback is not kept either, so no account-change event is reported.
     */
    @Override
    public void sdkSetFloatAccountChangeCallback(GCFrameworkCallback gcFrameworkCallback) {
        GCLogUtil.log("sdkSetFloatAccountChangeCallback");

    }
    
    @Override
    public void userCenter(Activity context) {
        // 没有用户中心 可以不实现
    }

    @Override
    public void sdkShowQuestionnaire(Activity context) {

        GCLogUtil.log("sdkShowQuestionnaire");

        // Full-screen theme with no title bar.
        AlertDialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        // setContentView is called after show(): AlertDialog installs its own content while
        // showing, so the replacement layout has to come afterwards to stay in place.
        alertDialog.show();
        alertDialog.setOwnerActivity(context);
        Window window = alertDialog.getWindow();
        // getLinearLayout also refreshes webView and webViewId, and the lookup on the next line
        // depends on that.
        window.setContentView(getLinearLayout(context));

        // Finds the same WebView just stored in the webView field, using the id generated a moment
        // earlier.
        WebView view = window.findViewById(webViewId);
        // With a WebViewClient set, links open inside this view instead of being handed to an
        // external browser.
        view.setWebViewClient(new WebViewClient());

        view.loadUrl("http://www.baidu.com");
    }


    @SuppressLint("ResourceType")
    private LinearLayout getLinearLayout(Activity context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        // A fresh id on each call, which overwrites the one used for any questionnaire opened
        // earlier.
        webViewId = View.generateViewId();
        webView.setId(webViewId);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(webView);
        return linearLayout;
    }

    @Override
    public void sdkRedeemCode(Activity context, String redeemCode, final GCFrameworkCallback gcFrameworkCallback)
    {
        GCLogUtil.log("sdkRedeemCode");

        // Unlike the other methods, this answers directly on the calling thread, passing result
        // code -1 with the success message through onSuccess. The redeem code is not read.
        String callbackResult = ErrorMessageUtil.format(-1, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
        gcFrameworkCallback.onSuccess(callbackResult);
    }
}
