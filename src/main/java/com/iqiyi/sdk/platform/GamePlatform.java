/*
 * Connects a game to an SDK that runs behind a bound Android service: it binds
 * GamePlatformService, keeps the AIDL proxy, forwards game requests over it, and wraps the game's
 * listeners in remote stubs whose callbacks are reposted to the host activity's UI thread.
 * hostActivity, the game id and the init listener must be stored by initPlatform before loadPlugin
 * binds, because onServiceConnected reads them to start the remote side. The flags
 * serviceConnected, serviceDead, initSideBar and initiativeConntection are shared by the
 * connection callbacks and the public methods, and decide whether a lost connection is rebound and
 * whether resume and pause are forwarded. The forwarding methods that return int return 9 when the
 * remote call throws a RemoteException.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.listener.GameActivityLifeListener;
import com.iqiyi.sdk.listener.GameBindPhoneCallBack;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.listener.QIYIInfoCallBack;
import com.iqiyi.sdk.service.GamePlatformService;
import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GamePlatformSDKService;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;
import com.iqiyi.sdk.widget.FloatLanternToast;
import com.iqiyi.sdk.widget.SmallFloatMenu;
import com.selnorio.BasePlatform;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GameUtils;
import com.selnorio.plugin.utils.PingBackController;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform extends BasePlatform {

    /**
     * Kept so onActivityDestroy and the exit and cancel callbacks can unbind the same connection;
     * a new one is made on each bind that gets past the connected check.
     */
    private GameSDKServiceConnection conn = null;
    /**
     * Set in onServiceConnected and set to null when the service drops without this side
     * unbinding; the forwarding methods call through it, so they need a live connection.
     */
    private GamePlatformSDKService gamePlatformSDKService;
    private static GamePlatform ppsPlatform;
    private static final String TAG = "GamePlatform";
    private Activity hostActivity;
    /**
     * Uid from the last loginResult, handed to the float menu in the delayed step of
     * initSliderBar.
     */
    private String uid;
    /**
     * Remote form of the game's init listener, kept so onServiceConnected can pass it to the
     * service's initPlatform.
     */
    private RemoteGamePlatformInitListener initListener;
    protected static String type = "-1";
    protected static String level = "-1";
    /**
     * Result of the last bindService call; onActivityDestroy unbinds only while it is true.
     */
    private boolean mIsBindService;
    /**
     * Set when onServiceConnected wires the service; bindService returns early while it is set,
     * and it is cleared on exit, on update cancel, on an unexpected disconnect or when wiring
     * throws.
     */
    private boolean serviceConnected;
    /**
     * Set when the service drops without this side unbinding; the next onServiceConnected then
     * repeats a login that was still in progress.
     */
    private boolean serviceDead;
    /**
     * Becomes true two seconds after initSliderBar; resume and pause are forwarded only while it
     * is true.
     */
    private boolean initSideBar;
    /**
     * Set just before this side unbinds on exit or update cancel, so onServiceDisconnected does
     * not treat the drop as a crash and rebind.
     */
    private boolean initiativeConntection;
    /**
     * Registered on the whole application in initPlatform and removed in onActivityDestroy.
     */
    private GameActivityLifeListener mGameActivityLifeListener;

    /**
     * Consecutive int codes 100 to 107, one per named page.
     */
    public static final int OPEN_NORMAL = 100;
    public static final int OPEN_PRIVILEGE = 101;
    public static final int OPEN_BACKPACK = 102;
    public static final int OPEN_WELFARE = 103;
    public static final int OPEN_PERSONAL_CENTER = 104;
    public static final int OPEN_NEWS = 105;
    public static final int OPEN_ACTIVITY = 106;
    public static final int OPEN_VIP_IN_PAY = 107;


    /**
     * Source-retention marker annotation: it is dropped at compile time and, as declared, lists no
     * allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OPEN_PAGE {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static GamePlatform getInstance() {
        if (ppsPlatform == null) {
            ppsPlatform = new GamePlatform();
        }
        return ppsPlatform;

    }

    /**
     * Private so instances come only from getInstance; China is set as the default country before
     * any setup runs.
     */
    private GamePlatform() {
        GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.China;
    }

    //约定bindService其实就是对SDK的初始化工作
    private void bindService(Context context) {
        // initBingoSDK runs before the connected check, so it runs on every call; the pingback and
        // the bind happen only when no connection is live. BIND_AUTO_CREATE starts the service if
        // it is not running, and the bind result is kept for onActivityDestroy.
        initBingoSDK(context);
        if (serviceConnected) {
            GameLog.log_w("GamePlatform bindService already");
            return;
        } else {
            PingBackController.getInstance().beginInitPB(context);
        }
        GameLog.log_d("GamePlatform bindService begin " + context);
        Intent intentRemote = new Intent(context, GamePlatformService.class);
        conn = new GameSDKServiceConnection();
        mIsBindService = context.bindService(intentRemote, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds with the stored hostActivity, not the activity argument, so initPlatform must have run
     * first. serviceConnected is cleared first so bindService does not return early; the result is
     * false in every case.
     */
    @Override
    protected boolean loadPlugin(Activity activity, String gameid, File file) {
        if (serviceConnected) {
            GameLog.log_e("GamePlatform loadPlugin serviceConnected true");
            serviceConnected = false;
        }
        bindService(hostActivity);
        return false;
    }

    //这里就是SDK中真正做初始化工作的时机了
    private int initPlatform(Activity activity, String gameId, RemoteGamePlatformInitListener initListener) {
        // Stores what onServiceConnected later reads: the host activity, the remote listener,
        // which also goes to the inherited listener field, and GameConfigs.GAMEID. On API level M
        // and up, handleDownload runs only when permissions are already granted, otherwise the
        // permission screen starts instead; below M it runs directly. Returns 10 on every path.
        GameLog.log_i("GamePlatform, initPlatform");
        hostActivity = activity;
        mGameActivityLifeListener = new GameActivityLifeListener(this, activity.getClass().getName());
        hostActivity.getApplication().registerActivityLifecycleCallbacks(mGameActivityLifeListener);
        listener = initListener;
        this.initListener = initListener;
        iFlex.setOrientation(activity);//横竖屏
        GameConfigs.GAMEID = gameId;
        GameConfigs.PLUGIN_FILE_NAME = "com.selnorio.sdk";

        //获取用户性别
        GameUtils.getGameSex(activity, "https://api.gamesdk.example/sdk/android/GameInfo/info?game_id=", gameId);

        //检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionCheckActivity.checkPermission(activity)) {
                handleDownload(activity, gameId);
            } else {
                startPermissionsActivity(activity);
            }
        } else {
            handleDownload(activity, gameId);
        }

        return 10;
    }

    /**
     * Adapts the game's listener to the remote stub; binder callbacks may arrive off the main
     * thread, so each result is reposted to the UI thread. The first-launch flag is cleared before
     * the post on success and on failure, and a null listener is skipped.
     */
    public int initPlatform(final Activity activity, String gameId, final GamePlatformInitListener initListener) {
        return initPlatform(activity, gameId, new RemoteGamePlatformInitListener.Stub() {
            @Override
            public void onSuccess() throws RemoteException {
                GameUtils.setNotFirstLaunchApp(activity);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String code) throws RemoteException {
                GameUtils.setNotFirstLaunchApp(activity);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onFail(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * The Tencent instance is created locally with the host activity before the same app id is
     * forwarded to the service; a RemoteException is only logged.
     */
    public void initQQLogin(String appid, String universalityUrl, String projectId) {
        try {
            Tencent.createInstance(appid, hostActivity);
            gamePlatformSDKService.initQQLogin(appid, universalityUrl, projectId);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void initWeChatLogin(String id, String userUniversal) {
        try {
            gamePlatformSDKService.initWeChatLogin(id, userUniversal);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Only SendAuth.Resp results reach the service, copied into a BaseResponse that can cross the
     * binder; any other response type is only logged.
     */
    public void weChatOauthResp(BaseResp resp) {
        try {
            GameLog.log_d("GamePlatform--weChatOauthResp--onResp :" + resp);
            if (resp instanceof SendAuth.Resp) {
                BaseResponse baseResponse = convertToBaseResponse((SendAuth.Resp) resp);
                GameLog.log_d("GamePlatform--weChatOauthResp--onResp : baseResponse :" + baseResponse);
                gamePlatformSDKService.weChatOauthResp(baseResponse);
            } else {
                GameLog.log_d("WECHAT_LOGIN ERROR CODE ERR_OK " + resp.errStr);
            }
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());

        }
    }

    /**
     * Copies nine fields one to one without checking or changing them.
     */
    private BaseResponse convertToBaseResponse(SendAuth.Resp resp) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.code = resp.code;
        baseResponse.country = resp.country;
        baseResponse.errCode = resp.errCode;
        baseResponse.lang = resp.lang;
        baseResponse.errStr = resp.errStr;
        baseResponse.openId = resp.openId;
        baseResponse.state = resp.state;
        baseResponse.transaction = resp.transaction;
        baseResponse.url = resp.url;
        return baseResponse;
    }

    /**
     * Gives the service's own result, or 9 if the remote call throws; enterGame, logout and
     * payment below follow the same pattern.
     */
    public int createRole(Context context, String roleid) {
        int result = 9;
        try {
            result = gamePlatformSDKService.createRole(roleid);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        return result;
    }

    public int enterGame(Context context, String roleid) {
        int result = 9;
        try {
            result = gamePlatformSDKService.enterGame(roleid);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        return result;
    }

    public String getSDKVersion() {
        return "7.4.0";
    }

    /**
     * Resets the float menu and initSideBar first, so resume and pause are not forwarded until
     * initSliderBar runs again. isDoLoginAction marks a login in progress; logout and exitGame
     * clear it, and onServiceConnected reads it to retry login after the service dies.
     */
    public int iqiyiUserLogin(Activity activity) {
        int result = 9;
        try {
            SmallFloatMenu.getInstance(activity).resetAllStatus();
            resetAllStatus();
            GameConfigs.isDoLoginAction = true;//登陆操作
            result = gamePlatformSDKService.iqiyiUserLogin();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        return result;
    }

    public int iqiyiUserLogout(Activity activity) {
        int result = 9;
        try {
            result = gamePlatformSDKService.iqiyiUserLogout();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }

        return result;
    }

    public int iqiyiPayment(Activity activity, int gold, String gameUserId, String gameAreaId, String notifyUrl, String gameOrderId) {
        int result = 9;
        try {
            result = gamePlatformSDKService.iqiyiPayment(gold, gameUserId, gameAreaId, notifyUrl, gameOrderId);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }

        return result;
    }

    /**
     * Same reset as login, plus a silent dismiss of the lantern toast; the float menu's
     * changeAccount stays true until the delayed step of initSliderBar clears it.
     */
    public int iqiyiChangeAccount(Activity activity) {
        int result = 9;
        try {
            SmallFloatMenu.getInstance(activity).resetAllStatus();
            resetAllStatus();
            FloatLanternToast.getInstance(activity, null).dismissWithNoMsg();
            SmallFloatMenu.getInstance(activity).changeAccount = true;
            result = gamePlatformSDKService.iqiyiChangeAccount();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        return result;
    }

    /**
     * Gives false when the remote call throws.
     */
    public boolean isLogin() {
        boolean result = false;
        try {
            result = gamePlatformSDKService.isLogin();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        return result;
    }

    /**
     * Registers the icon callback and asks the service to set up its side bar, then after 2000 ms
     * on the main looper shows the float menu, passes uid and registers the lantern callback.
     * initSideBar turns true only at the end of that delayed step, which is what enables
     * onActivityResume and onActivityPause. The delayed step uses hostActivity rather than the
     * activity argument.
     */
    public void initSliderBar(final Activity activity) {
        floatMenuCallBack();
        try {
            gamePlatformSDKService.initSliderBar();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                GameLog.log_i("GamePlatform, init SliderBar, 2s later");
                SmallFloatMenu.getInstance(hostActivity).showpopwindow();
                SmallFloatMenu.getInstance(hostActivity).setUID(uid);
                SmallFloatMenu.getInstance(hostActivity).changeAccount = false;
                setLanternCallBack();
                initSideBar = true;
            }
        }, 2 * 1000);
    }

    /**
     * The service pushes a status int that the float menu applies to its icon.
     */
    private void floatMenuCallBack() {
        try {
            gamePlatformSDKService.onUpdateImage(new GameFloatMenuCallBack.Stub() {
                @Override
                public void onUpdateImage(int status) throws RemoteException {
                    SmallFloatMenu.getInstance(hostActivity).updateFloatMenuIcon(status);

                }
            });
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * The service sends all news as one string; handling is posted to the main looper because it
     * touches the toast view.
     */
    private void setLanternCallBack() {
        try {
            gamePlatformSDKService.setLanternCallBack(new GameLanternCallBack.Stub() {
                @Override
                public void sendNewsToView(final String hostNewsModelString) throws RemoteException {
                    GameLog.log_d("GamePlatform, sendNewsToView , HOST : " + hostNewsModelString);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null string means no news: the toast is dismissed only
                            // if one is showing.
                            if (TextUtils.isEmpty(hostNewsModelString)) {
                                if (FloatLanternToast.mShowMsgBoxToast) {
                                    FloatLanternToast.getInstance(hostActivity, null).dismiss();
                                }
                            } else {
                                try {
                                    List<LanternNewsModel> lanternNewsModels = new ArrayList<>();
                                    // Items are split on @@@ and each must be a JSON object, so
                                    // "{...}@@@{...}" gives two models shown together. The loop
                                    // and the toast share one try, so a JSONException in any item
                                    // drops the whole batch.
                                    String[] newsItems = hostNewsModelString.split("@@@");
                                    for (int i = 0; i < newsItems.length; i++) {
                                        lanternNewsModels.add(LanternNewsModel.getMessageFromJSONObject(new JSONObject(newsItems[i])));
                                        GameLog.log_e(lanternNewsModels.get(i).toString());
                                    }
                                    FloatLanternToast.showLanternToast(hostActivity, lanternNewsModels);
                                } catch (org.json.JSONException e) {
                                    GameLog.log_e(e.toString());
                                }
                            }
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void setLanternNewsHasRead(String messageId) {
        try {
            gamePlatformSDKService.setLanternNewsHasRead(messageId);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void launchPushActivityWhenClickLantern(String msgId) {
        try {
            gamePlatformSDKService.launchPushActivityWhenClickLantern(msgId);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * showMsgTips is cleared before the remote call, so it stays false even if the call throws.
     */
    public void openSideBar(int index, int from) {
        try {
            GameConfigs.showMsgTips = false;
            gamePlatformSDKService.openSideBar(index, from);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void payForGameVIP(Activity activity) {
        try {
            gamePlatformSDKService.payForGameVIP();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    private void addLoginListener(RemoteLoginListener listener) {
        try {
            gamePlatformSDKService.addLoginListener(listener);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * uid is stored on the callback thread before the UI post, so it is set even when
     * loginListener is null; each callback is reposted to the UI thread.
     */
    public void addLoginListener(final LoginListener loginListener) {
        addLoginListener(new RemoteLoginListener.Stub() {
            @Override
            public void loginResult(final int result, final GameUser user) throws RemoteException {
                uid = user.uid;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.loginResult(result, user);
                        }
                    }
                });
            }

            // Cancelling an account change runs initSliderBar again, because the change-account
            // method reset the float menu and initSideBar.
            @Override
            public void changeAccountCancle() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSliderBar(hostActivity);
                        if (loginListener != null) {
                            loginListener.changeAccountCancle();
                        }
                    }
                });
            }

            // Clearing isDoLoginAction stops onServiceConnected from retrying a login after a
            // later crash; exitGame does the same.
            @Override
            public void logout() throws RemoteException {
                GameConfigs.isDoLoginAction = false;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.logout();
                        }
                    }
                });
            }

            @Override
            public void exitGame() throws RemoteException {
                GameConfigs.isDoLoginAction = false;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.exitGame();
                        }
                    }
                });
            }

        });
    }

    private void addPaymentListener(RemotePayListener listener) {
        try {
            gamePlatformSDKService.addPaymentListener(listener);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Both payment callbacks are reposted to the UI thread, and a null payListener is skipped.
     */
    public void addPaymentListener(final PayListener payListener) {
        addPaymentListener(new RemotePayListener.Stub() {

            @Override
            public void leavePlatform() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (payListener != null) {
                            payListener.leavePlatform();
                        }
                    }
                });
            }

            @Override
            public void paymentResult(final int result) throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (payListener != null) {
                            payListener.paymentResult(result);
                        }
                    }
                });

            }
        });
    }

    /**
     * Synchronous: the service's string is parsed here, so malformed JSON throws JSONException to
     * the caller, while a RemoteException leaves the result null.
     */
    public JSONObject getQIYIType() throws JSONException {
        GameLog.log_i("GamePlatform, getQIYIType");
        JSONObject status = null;
        try {
            status = new JSONObject(gamePlatformSDKService.getQIYIInfo());
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }

        return status;
    }

    private void getQIYIInfoAsync(Activity activity, RemoteQIYIInfoCallBack callBack) {
        try {
            gamePlatformSDKService.getQIYIInfoAsync(callBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * The JSON is parsed on the UI thread before the callback; a parse failure is only logged and
     * the callback is not called. The real-time variant below works the same way.
     */
    public void getQIYIInfoAsync(Activity activity, final QIYIInfoCallBack callBack) {

        getQIYIInfoAsync(activity, new RemoteQIYIInfoCallBack.Stub() {

            @Override
            public void onResult(final String json) throws RemoteException {
                GameLog.log_d("GamePlatform,getQIYIInfoAsync,onResult:" + json);
                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callBack != null) {
                            try {
                                JSONObject result = new JSONObject(json);
                                callBack.onResult(result);
                            } catch (JSONException e) {
                                GameLog.log_e(e.toString());
                            }
                        }

                    }
                });

            }
        });
    }

    private void getQIYIUserInfoRealTime(Activity activity, RemoteQIYIInfoCallBack qiyiInfoCallBack) {
        try {
            gamePlatformSDKService.getQIYIUserInfoRealTime(qiyiInfoCallBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void getQIYIUserInfoRealTime(Activity activity, final QIYIInfoCallBack callBack) {
        getQIYIUserInfoRealTime(activity, new RemoteQIYIInfoCallBack.Stub() {

            @Override
            public void onResult(final String json) throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callBack != null) {
                            try {
                                JSONObject result = new JSONObject(json);
                                callBack.onResult(result);
                            } catch (JSONException e) {
                                GameLog.log_e(e.toString());
                            }
                        }

                    }
                });

            }
        });
    }

    /**
     * iFlex.init runs only when the name found for the current pid is non-empty and differs from
     * the package name, that is, outside the app's main process; otherwise nothing happens.
     */
    public void initApplication(Application application) {
        final String packageName = application.getPackageName();
        String processName = getProcessName(application, android.os.Process.myPid());
        GameLog.log_d("GamePlatform application attachBaseContext " + packageName + ", " + processName);
        if (!TextUtils.isEmpty(processName) && !processName.equals(packageName)) {
            GameLog.log_i("GamePlatform iFlex.init ");
            iFlex.init(application);
        }
    }

    /**
     * The answer comes from the open_app_from extra and is returned in every case, but it reaches
     * the service only while connected.
     */
    public boolean isLaunchFromGameCenter(Activity activity) {
        String openPackageName = activity.getIntent().getStringExtra("open_app_from");
        if ("iqiyi_game_center".equals(openPackageName)) {
            if (serviceConnected) {
                try {
                    gamePlatformSDKService.launchFromGameCenter(true);
                } catch (RemoteException e) {
                    GameLog.log_e(e.toString());
                }

            }
            return true;
        } else {
            if (serviceConnected) {
                try {
                    gamePlatformSDKService.launchFromGameCenter(false);
                } catch (RemoteException e) {
                    GameLog.log_e(e.toString());
                }

            }
            return false;
        }
    }

    public void openCustomServer() {
        try {
            gamePlatformSDKService.openCustomService();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Does nothing when callBack is null; otherwise each of the three results is reposted to the
     * UI thread.
     */
    public void launchPhoneBindView(final GameBindPhoneCallBack callBack) {
        if (callBack != null) {
            launchPhoneBindView(new RemoteGameBindPhoneCallBack.Stub() {
                @Override
                public void onAlreadyBind() throws RemoteException {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onAlreadyBind();
                        }
                    });
                }

                @Override
                public void onBindPhoneSuccess() throws RemoteException {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onBindPhoneSuccess();
                        }
                    });
                }

                @Override
                public void onBindPhoneFail() throws RemoteException {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onBindPhoneFail();
                        }
                    });
                }
            });
        }
    }

    private void launchPhoneBindView(RemoteGameBindPhoneCallBack callBack) {
        try {
            gamePlatformSDKService.launchPhoneBindView(callBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Forwards only after the connection is live and the delayed slider-bar step has run; both the
     * local float menu and the service are told, and onActivityPause below does the same.
     */
    public void onActivityResume() {
        GameLog.log_d("GamePlatform onActivityResume serviceConnected " + serviceConnected + ", initSideBar : " + initSideBar);
        if (serviceConnected && initSideBar) {
            SmallFloatMenu.getInstance(hostActivity).onActivityResume();
            try {
                gamePlatformSDKService.onActivityResume();
            } catch (RemoteException e) {
                GameLog.log_e(e.toString());
            }
        }
    }

    public void onActivityPause() {
        GameLog.log_d("GamePlatform onActivityPause serviceConnected " + serviceConnected + ", initSideBar : " + initSideBar);
        if (serviceConnected && initSideBar) {
            SmallFloatMenu.getInstance(hostActivity).onActivityPause();
            try {
                gamePlatformSDKService.onActivityPause();
            } catch (RemoteException e) {
                GameLog.log_e(e.toString());
            }
        }
    }

    /**
     * Unbinds only if a bind succeeded, and the flag drops only when unbindService does not throw.
     * The lifecycle listener is removed in the same branch, so it stays registered if no bind
     * succeeded.
     */
    public void onActivityDestroy() {
        GameLog.log_d("GamePlatform onActivityDestroy mIsBindService " + mIsBindService);
        if (mIsBindService) {
            try {
                hostActivity.unbindService(conn);
                mIsBindService = false;
            } catch (Exception e) {
                GameLog.log_e(e.toString());
            }
            hostActivity.getApplication().unregisterActivityLifecycleCallbacks(mGameActivityLifeListener);
        }
    }

    /**
     * Resets only initSideBar; callers reset the float menu separately.
     */
    private void resetAllStatus() {
        initSideBar = false;
    }

    /**
     * Turns bind events into changes of the shared flags; it reads hostActivity and initListener,
     * so initPlatform must have run first.
     */
    private class GameSDKServiceConnection implements ServiceConnection {

        public GameSDKServiceConnection() {
        }

        /**
         * The serviceConnected check ignores a second connect while one is live. The service first
         * gets the game id, then the init listener with the host activity's requested orientation,
         * before the update and exit callbacks are set, and the login retry comes last. Any
         * exception, remote or not, clears serviceConnected so a later bindService can try again.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (!serviceConnected) {
                    serviceConnected = true;
                    GameLog.log_d("GamePlatform service connected " + android.os.Process.myPid());
                    gamePlatformSDKService = GamePlatformSDKService.Stub.asInterface(service);
                    gamePlatformSDKService.loadPlugin(GameConfigs.GAMEID);
                    gamePlatformSDKService.initPlatform(GameConfigs.GAMEID, initListener, hostActivity.getRequestedOrientation());
                    gamePlatformSDKService.setGameSDKForceUpdateCallBack(new GameSDKForceUpdateCallBack.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                        }

                        // initiativeConntection is set before unbinding so the drop is not handled
                        // as a crash; then, 100 ms after a post to the main thread, the activity
                        // finishes and the process exits.
                        @Override
                        public void onCancel() throws RemoteException {
                            initiativeConntection = true;
                            hostActivity.unbindService(conn);
                            serviceConnected = false;
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hostActivity.finish();
                                            System.exit(0);
                                        }
                                    },100);
                                }
                            });

                        }
                    });
                    // Marks the unbind as intended and clears serviceConnected and initSideBar, so
                    // later resume and pause calls are not forwarded.
                    gamePlatformSDKService.onSDKExit(new GameSDKExitCallBack.Stub() {
                        @Override
                        public void onExit(int type) throws RemoteException {
                            GameLog.log_i("GamePlatform onSDKExit");
                            initiativeConntection = true;
                            hostActivity.unbindService(conn);
                            serviceConnected = false;
                            initSideBar = false;
                        }
                    });
                    // Only after an unexpected death, and only while a login was still in
                    // progress, is login started again on the new connection.
                    if (serviceDead && GameConfigs.isDoLoginAction) {
                        gamePlatformSDKService.iqiyiUserLogin();
                    }
                }
            } catch (Exception e) {
                serviceConnected = false;
                GameLog.log_e(e.toString());
            }
        }

        /**
         * Only a drop this side did not cause is handled: the proxy is cleared, the float menu and
         * initSideBar are reset, and bindService rebinds with the host activity. serviceDead then
         * makes the next onServiceConnected retry an unfinished login.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            GameLog.log_e("GamePlatform onServiceDisconnected ");
            if (!initiativeConntection) {
                serviceDead = true;
                serviceConnected = false;
                GameLog.log_e("GamePlatform onServiceDisconnected: name = " + name);
                gamePlatformSDKService = null;
                SmallFloatMenu.getInstance(hostActivity).resetAllStatus();
                resetAllStatus();
                bindService(hostActivity);
            }
        }
    }


}
