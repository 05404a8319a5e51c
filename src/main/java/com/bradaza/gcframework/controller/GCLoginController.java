/*
 * Runs the SDK account flow: login checks that init finished and login is enabled, restores the
 * locally saved account into GCGlobalUser, picks a channel key, and asks that channel's access
 * object to log in. A channel success is reshaped into a JSON object and passed to bindGCAccount,
 * which posts it to the account server and, on a complete reply, fills GCGlobalUser and
 * GCGlobalGame, queues a database write and reports success to the caller. Logout, device logout
 * and the float-button callbacks go out to the access objects held in gcChannelBaseList. Role
 * login and logout refresh role data and report online time and login logs. The static channelName
 * chosen by login is read later by logout and bindGCAccount, so login is expected to run first.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.bean.db.GCDbUserBean;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.dialog.ProgressDialogHelper;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalOrder;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.helper.SdkStateHelper;
import com.bradaza.gcframework.request.AccountRequest;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.NetworkUtil;
import com.bradaza.gcframework.utils.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one channel access map per instance, fetched from GCGlobalConfig. Most results reach the
 * caller through GCInterfaceCallback, often posted to the activity's UI thread, while each login
 * stage also sends a progress event.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class GCLoginController extends GCBaseController {

    /**
     * The static channelName below is shared by every instance, so a channel picked by login on
     * one controller is the one logout and bindGCAccount see on another; it stays null until login
     * assigns it.
     */
    private Map<String, String> gcChannelLoginStatus;
    //渠道实体
    Map<String, GCChannelBaseAccess> gcChannelBaseList;
    //渠道Key
    static String channelName = null;

    /**
     * The channel map reference is read once here; if the global config has no list yet, this
     * instance keeps null and every method that checks the map fails early.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    GCLoginController() {
        gcChannelLoginStatus = new HashMap<>();
        //初始化访问实体类
        gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
    }

    /**
     * 登录SDK
     *
     * @param jsonObject
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void login(JsonObject jsonObject, final GCInterfaceCallback interfaceCallback) {

        //统计数据
        JsonObject assessJsonObject = new JsonObject();
        // Each login stage sends a C01002 event whose eventValue01 names the stage: S00400 on
        // entry, S00500 just before the channel call, S00600 after the channel answers
        // (eventValue02 zeroCode on success, oneCode on failure or cancel), S00700 after the
        // server bind, and S00800 from gameRoleLogin.
        assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00400);
        GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
        //判断是否初始化成功
        if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
            //显示错误弹框
            ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg),
                    CodeMsgConfig.getInstance().getValue(MessageKeys.initNoExecuteErrorMsg), false);
            // Returns without calling interfaceCallback, so in this case the caller learns of the
            // problem only through the error dialog.
            return;
        }
        //判断渠道是否屏蔽了登录功能
        if (FrameworkConstants.disabledValue.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
            //显示错误弹框
            ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg),
                    CodeMsgConfig.getInstance().getValue(MessageKeys.loginNoAccessMsg), true);
            // As with the init check, the caller's callback is not invoked when the channel config
            // disables login; only the dialog is shown.
            return;
        }
        //查找本地保存的账号
        GCDbUserBean gcDbUserBean = null;
        // findFirst reads the first stored user row; a GCFrameworkException is only logged and
        // leaves the bean null, so login continues as if no account were saved.
        try {
            gcDbUserBean = DbManager.getInstance().findFirst(GCDbUserBean.class);
        } catch (GCFrameworkException e) {
            //记录错误日志
            GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e.getMessage()});
        }
        // The saved account is put into memory before any channel call, so GCGlobalUser holds the
        // last stored openid, name, token and account type even if the channel login later fails;
        // the openid is also written to shared prefs as the last logged-in user.
        if (gcDbUserBean != null) {
            //设置内存用户信息
            GCGlobalUser.getInstance().setAccountType(gcDbUserBean.getAccountType());
            GCGlobalUser.getInstance().setGcOpenid(gcDbUserBean.getGcOpenId());
            GCGlobalUser.getInstance().setGcUserName(gcDbUserBean.getUsername());
            GCGlobalUser.getInstance().setGcToken(gcDbUserBean.getGcToken());
            //保存最近一次登录的账号信息
            SharedPrefs.getInstance(FrameworkConstants.sdkConfigUserInfoKey).put(FrameworkConstants.sdkLoginUserInfoKey, GCGlobalUser.getInstance().getGcOpenid());
        }
        //判断渠道实体类是否初始化完成
        if (gcChannelBaseList == null) {
            //错误信息
            String msg = ErrorMessageUtil.format(ResultCode.CODE_DATA_DELETE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginInitErrorMsg));
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, msg);
            //返回错误信息
            interfaceCallback.onFailed(msg);
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_DATA_DELETE, msg);
            // This check comes after the saved-account restore, so the restore happens even when
            // there is no channel map; the caller gets onFailed with CODE_DATA_DELETE.
            return;
        }
        //获取渠道配置参数
        JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
        //获得登录类型
        String gcChannelLoginType = jsonObject.get(FrameworkConstants.loginTypeKey).getAsString();
        // The request must carry loginTypeKey, since Gson's get returns null for a missing member
        // and getAsString then throws. With the default login type the channel is the first entry
        // of the comma-separated channelList in the channel config, e.g. "alpha,beta" gives
        // "alpha"; any other type is used as the channel key only when gcChannelBaseList contains
        // it.
        GCLogUtil.d(new Object[]{"logintype:" + gcChannelLoginType});
        //进行判断
        if (gcChannelLoginType.equals(FrameworkConstants.loginTypeDefault)) {
            //获取渠道列表
            String channelList = channelConfig.get("channelList").getAsString();
            //转换成数组
            String[] channelInfo = channelList.split(",");
            //设置当前渠道
            channelName = channelInfo[0];
        } else {
            //判断渠道是否存在
            if (gcChannelBaseList.containsKey(jsonObject.get(FrameworkConstants.loginTypeKey).getAsString())) {
                //设置当前渠道
                channelName = jsonObject.get(FrameworkConstants.loginTypeKey).getAsString();
            }
        }
        // channelName is static and is only assigned here, never cleared, so this null branch is
        // reached only when no earlier login set it; otherwise an unknown login type keeps the
        // channel chosen before.
        if (channelName == null) {
            //错误信息
            String msg = ErrorMessageUtil.format(ResultCode.CODE_DATA_UPDATE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginErrorMsg), jsonObject);
            // Logged at debug level and uploaded, and the caller receives onCancel rather than
            // onFailed for an unknown channel.
            GCLogUtil.d(new Object[]{msg});
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_DATA_UPDATE, msg);
            //返回错误信息
            interfaceCallback.onCancel(msg);
            return;
        }
        //统计数据
        JsonObject channelAssessJsonObject = new JsonObject();
        // S00500 marks that a channel was resolved and its login is about to start.
        channelAssessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00500);
        GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", channelAssessJsonObject.toString(), 0, 0);
        //开始渠道登录
        gcChannelBaseList.get(channelName).channelLogin(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLoginCallback() {
            // These channel callbacks call interfaceCallback directly on whatever thread the
            // channel uses, unlike logout, which posts through runOnUiThread. Success records
            // S00600 with zeroCode and then hands off to bindGCAccount, which sends the final
            // result.
            @Override
            public void onSuccess(String channelUserId, String channelUserName, String channelJsonString) {
                //统计数据
                JsonObject assessJsonObject = new JsonObject();
                assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00600);
                assessJsonObject.addProperty("eventValue02", FrameworkConstants.zeroCode);
                GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);

                // bindGCAccount later reads loginJsonObject as a JSON object and sends it as the
                // extra field, so the channel must return a JSON object string here.
                JsonObject channelJson = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                //合成渠道返回值
                JsonObject newChannelJsonObject = new JsonObject();
                // These four keys are what bindGCAccount reads; isFloatAccountSwitch false marks a
                // normal login, so the bind step skips the old-role logout it does for
                // float-button account switches.
                newChannelJsonObject.addProperty("channelUserId", channelUserId);
                newChannelJsonObject.addProperty("channelUsername", channelUserName);
                newChannelJsonObject.addProperty("isFloatAccountSwitch", false);
                newChannelJsonObject.add("loginJsonObject", channelJson);

                //调用公用的渠道账号绑定接口
                bindGCAccount(gcChannelBaseList.get(channelName).getChannelType(), newChannelJsonObject, interfaceCallback);
            }

            // The caller gets onFailed with a short CODE_DATA_BASE message first; the detailed
            // message with the channel name and raw channel reply is built afterwards and is only
            // logged locally and uploaded, never returned.
            @Override
            public void onFailed(String channelJsonString) {
                //错误信息
                String msg = ErrorMessageUtil.format(ResultCode.CODE_DATA_BASE,
                        CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg));
                //返回错误信息
                interfaceCallback.onFailed(msg);
                //统计数据
                JsonObject assessJsonObject = new JsonObject();
                assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00600);
                assessJsonObject.addProperty("eventValue02", FrameworkConstants.oneCode);
                GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
                //错误信息
                msg = CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginMsg) + channelName + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg) +
                        CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorInfoMsg) + channelJsonString;
                //记录错误日志
                GCLogUtil.e(FrameworkConstants.frameworkName, msg);
                //上传错误日志
                RemoteLogHelper.logErrorWithCode(ResultCode.CODE_DATA_BASE, msg);
            }

            // The channel reply is parsed so it can be embedded in the message sent to onCancel.
            // The progress event uses oneCode exactly as the failure path does, so statistics do
            // not tell a cancel from a failure.
            @Override
            public void onCancel(String channelJsonString) {
                //返回值数据转JSONObject
                JsonObject channelJsonObject = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                //错误信息
                String msg = ErrorMessageUtil.format(ResultCode.CODE_DATA_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginFailedMsg), channelJsonObject);
                //记录错误日志
                GCLogUtil.e(FrameworkConstants.frameworkName, msg);
                //返回错误信息
                interfaceCallback.onCancel(msg);
                //统计数据
                JsonObject assessJsonObject = new JsonObject();
                assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00600);
                assessJsonObject.addProperty("eventValue02", FrameworkConstants.oneCode);
                GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
            }
        });
    }

    /**
     * 登出
     *
     * @param gameRoleJsonObject
     * @param interfaceCallback
     */
    public void logout(final JsonObject gameRoleJsonObject, final GCInterfaceCallback interfaceCallback) {
        //判断是否进行过登录操作
        if (!GCGlobalGame.getInstance().getIsLogin()) {
            // Logout needs GCGlobalGame's login flag, which bindGCAccount sets on a successful
            // bind; without it the caller gets onCancel, posted to the UI thread, and no channel
            // is called.
            final String msg = ErrorMessageUtil.format(ResultCode.CODE_SERVER_LIST, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutNoLoginErrorMsg));
            GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, msg});
            //返回错误信息
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onCancel(msg);
                }
            });
            return;
        }
        //判空
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {
            //拼接错误信息
            final String msg = ErrorMessageUtil.format(ResultCode.CODE_LOGIN_ACCOUNT, CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, msg);
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGIN_ACCOUNT, msg);
            // A null or empty channel map ends logout with onFailed and CODE_LOGIN_ACCOUNT, after
            // the message is logged and uploaded.
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onFailed(msg);
                }
            });
            return;
        }

        //开始渠道登出
        // A UID login chooses no channel, so its logout goes to the default one, the first listed.
        gcChannelBaseList.get(channelName != null ? channelName : GCGlobalConfig.getInstance().getChannelConfig().get("channelList").getAsString().split(",")[0]).channelLogout(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLogoutCalback() {
            // Only channel success ends the session; failure and cancel leave the login flag set,
            // so logout can be tried again.
            @Override
            public void onSuccess(String channelJsonString) {

                // The flag is cleared before the role logout report; gameRoleLogout clears it too.
                // The success message appends the raw channel reply to the success text.
                GCGlobalGame.getInstance().setIsLogin(false);
                //上报游戏角色登出
                gameRoleLogout(gameRoleJsonObject);
                //拼接返回信息
                final String msg = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg) + channelJsonString);
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //返回信息
                        interfaceCallback.onSuccess(msg);
                    }
                });
            }

            // A channel logout failure reaches the caller through onCancel, not onFailed, so
            // callers tell failure from cancel only by the code inside the message,
            // CODE_LOGOUT_FAILED here versus CODE_LOGOUT_CANCEL below.
            @Override
            public void onFailed(String channelJsonString) {
                //返回值数据转JSONObject
                JsonObject channelJsonObject = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                //拼接出错误信息
                final String msg = ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_FAILED, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutErrorMsg), channelJsonObject);
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, msg});
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //返回信息
                        interfaceCallback.onCancel(msg);
                    }
                });
            }

            // Same shape as the failure path, with CODE_LOGOUT_CANCEL and the logoutFailedMsg
            // text.
            @Override
            public void onCancel(String channelJsonString) {
                //返回值数据转JSONObject
                JsonObject channelJsonObject = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                //拼接出错误信息
                final String msg = ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutFailedMsg), channelJsonObject);
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, msg});
                //返回错误信息
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onCancel(msg);
                    }
                });
            }
        });
    }

    /**
     * 设备注销
     */
    public void deviceLogout(final JsonObject gameRoleJsonObject, final GCInterfaceCallback interfaceCallback) {
        // Unlike logout, device logout does not require a logged-in game session; only a null or
        // empty channel map stops it, with onFailed and CODE_DEVICE_LOGIN.
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {
            //拼接错误信息
            final String msg = ErrorMessageUtil.format(ResultCode.CODE_DEVICE_LOGIN, CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, msg);
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_DEVICE_LOGIN, msg);
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onFailed(msg);
                }
            });
            return;
        }
        //遍历渠道
        for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
            //开始渠道退出
            gcChannelBaseAccess.channelExit(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLogoutCalback() {
                // channelExit runs on every channel in the map and each one's success, failure or
                // cancel makes its own call to interfaceCallback, so with several channels the
                // caller can be called once per channel. The role logout below runs only while the
                // login flag is set, and gameRoleLogout clears it, so with two successful channels
                // only the first reports a role exit.
                @Override
                public void onSuccess(String channelJsonString) {
                    //计算时长
                    JsonObject playtimeJsonObject = new JsonObject();
                    playtimeJsonObject.addProperty("type", FrameworkConstants.actionLogout);
                    try {
                        // Device online time is closed with the logout type; any exception is
                        // logged and its stack trace uploaded so the role logout and the callback
                        // still happen.
                        new GCDataReportController().setDeviceOnlineTime(playtimeJsonObject);
                    } catch (Exception e) {
                        //记录错误日志
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);
                        RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                    }
                    //先上报游戏角色退出
                    if (GCGlobalGame.getInstance().getIsLogin()) {
                        //上报游戏登出
                        gameRoleLogout(gameRoleJsonObject);
                    }
                    //拼接返回信息
                    final String msg = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutDeviceSuccessMsg));
                    //返回信息
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onSuccess(msg);
                        }
                    });
                }

                @Override
                public void onFailed(String channelJsonString) {
                    // A failed channel exit goes to the caller as onFailed with CODE_DEVICE_EXIT
                    // and the parsed channel reply.
                    JsonObject channelJsonObject = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                    //拼接出错误信息
                    final String msg = ErrorMessageUtil.format(ResultCode.CODE_DEVICE_EXIT, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutDeviceErrorMsg), channelJsonObject);
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, msg});
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //返回信息
                            interfaceCallback.onFailed(msg);
                        }
                    });
                }

                // A cancelled exit goes to onCancel with CODE_DEVICE_CANCEL but reuses the same
                // logoutDeviceErrorMsg text as the failure path.
                @Override
                public void onCancel(String channelJsonString) {
                    //返回值数据转JSONObject
                    JsonObject channelJsonObject = GsonFactory.createGson().fromJson(channelJsonString, JsonObject.class);
                    // 拼接出错误信息
                    final String msg = ErrorMessageUtil.format(ResultCode.CODE_DEVICE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.logoutDeviceErrorMsg), channelJsonObject);
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, msg});
                    //返回错误信息
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onCancel(msg);
                        }
                    });
                }
            });

        }
    }

    /**
     * 游戏角色登录
     *
     * @param gameRoleJsonObject
     */
    public void gameRoleLogin(JsonObject gameRoleJsonObject) {
        //判断角色是否更新
        boolean isUpdate = false;
        //添加完整参数
        gameRoleJsonObject.addProperty(FrameworkConstants.actionKey, FrameworkConstants.eventLogin);
        //获取用户数据
        if (gameRoleJsonObject.has("roleId") && !GCGlobalGame.getInstance().getRoleId().equals(gameRoleJsonObject.get("roleId").getAsString())) {
            // Each field present in the input is compared with the value GCGlobalGame holds before
            // flushGameUserInfo receives the new JSON; any difference marks the role as changed,
            // while absent fields never do.
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("roleName") && !GCGlobalGame.getInstance().getRoleName().equals(gameRoleJsonObject.get("roleName").getAsString())) {
            isUpdate = true;
        }
        // Levels compare as integers, e.g. a stored level of 10 against input "userLevel": 11
        // marks an update, while input with no userLevel key leaves the flag unchanged.
        if (gameRoleJsonObject.has("userLevel") && GCGlobalGame.getInstance().getUserLevel().intValue() != gameRoleJsonObject.get("userLevel").getAsInt()) {
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("gameServerId") && !GCGlobalGame.getInstance().getGameServerId().equals(gameRoleJsonObject.get("gameServerId").getAsString())) {
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("gameServerName") && !GCGlobalGame.getInstance().getGameServerName().equals(gameRoleJsonObject.get("gameServerName").getAsString())) {
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("balance") && !GCGlobalGame.getInstance().getBalance().equals(gameRoleJsonObject.get("balance").getAsString())) {
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("partyName") && !GCGlobalGame.getInstance().getPartyName().equals(gameRoleJsonObject.get("partyName").getAsString())) {
            isUpdate = true;
        }
        if (gameRoleJsonObject.has("vipLevel") && GCGlobalGame.getInstance().getVipLevel().intValue() != gameRoleJsonObject.get("vipLevel").getAsInt()) {
            isUpdate = true;
        }
        // Creation time counts only when the input value is positive, so e.g. a stored 1000
        // against an input 0 does not mark an update.
        if (gameRoleJsonObject.has("roleCTime") && gameRoleJsonObject.get("roleCTime").getAsLong() > 0 && GCGlobalGame.getInstance().getRoleCTime().longValue() != gameRoleJsonObject.get("roleCTime").getAsLong()) {
            isUpdate = true;
        }
        //刷新用户信息
        try {
            // flushGameUserInfo gets the input with actionKey set to eventLogin; exceptions are
            // logged and uploaded, not rethrown, so the reports below still run.
            new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        // The role report reads its values back from GCGlobalGame and GCGlobalUser after
        // flushGameUserInfo, so it sends whatever that call stored rather than the raw input.
        if (isUpdate) {
            //上报一次数据
            JsonObject params = super.makePublicParams();
            //设备信息
            params.addProperty("deviceId", DeviceIdHelper.getDeviceId());
            //玩家gc
            params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
            //玩家名称
            params.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
            //帐号角色
            params.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
            params.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
            //区服信息
            params.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
            // The level is sent as a string by concatenation, e.g. 12 becomes "12".
            params.addProperty("userLevel", "" + GCGlobalGame.getInstance().getUserLevel());
            //帐号类型
            params.addProperty("channelType", GCGlobalUser.getInstance().getAccountType());
            //提交角色数据
            AccountRequest.getInstance().postRoles(params, new GCDataCallbackInterface() {
                @Override
                public void onSuccess(String dataJsonString) {

                }

                // A failed role post is only logged; there is no retry, and success is ignored.
                @Override
                public void onFailed(String errorString) {
                    //记录错误日志
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, errorString});
                }
            });
        }
        //计算时长
        JsonObject playtimeJsonObject = new JsonObject();
        // Each of the three reports sits in its own try block, so a failure in one does not stop
        // the next.
        playtimeJsonObject.addProperty("type", FrameworkConstants.actionLogin);
        try {
            new GCDataReportController().setAccountOnlineTime(playtimeJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        //记录登录日志
        JsonObject loginJsonObject = new JsonObject();
        // The login log carries the account type that bindGCAccount or login stored in
        // GCGlobalUser.
        loginJsonObject.addProperty("logType", FrameworkConstants.actionLogin);
        loginJsonObject.addProperty("accountType", GCGlobalUser.getInstance().getAccountType());
        try {
            new GCDataReportController().dataLogin(loginJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        //统计数据
        JsonObject assessJsonObject = new JsonObject();
        assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00800);
        // Unlike the other progress events, which pass zeros, this one carries the current user
        // level and VIP level; the state-change notice follows it.
        GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), GCGlobalGame.getInstance().getUserLevel(), GCGlobalGame.getInstance().getVipLevel());
        //通知状态变化
        SdkStateHelper.notifyStateChanged();
    }

    /**
     * 游戏角色注销
     *
     * @param gameRoleJsonObject
     */
    public void gameRoleLogout(JsonObject gameRoleJsonObject) {
        //赋值
        GCGlobalGame.getInstance().setIsLogin(false);
        //添加完整参数
        if (JsonUtil.isEmpty(gameRoleJsonObject)) {
            // An input JsonUtil deems empty is replaced with a fresh object so the action key can
            // still be added before the flush.
            gameRoleJsonObject = new JsonObject();
        }
        // Mirrors gameRoleLogin with eventExit and logout types, but sends no role post, no
        // progress event and no state-change notice.
        gameRoleJsonObject.addProperty(FrameworkConstants.actionKey, FrameworkConstants.eventExit);
        //刷新用户信息
        try {
            // As in gameRoleLogin, flush and report errors are logged and uploaded without
            // stopping later steps.
            new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        //计算时长
        JsonObject playtimeJsonObject = new JsonObject();
        // Closes the account online time with the logout type, the counterpart of the login call
        // in gameRoleLogin.
        playtimeJsonObject.addProperty("type", FrameworkConstants.actionLogout);
        try {
            new GCDataReportController().setAccountOnlineTime(playtimeJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        //记录登录日志
        JsonObject loginJsonObject = new JsonObject();
        loginJsonObject.addProperty("logType", FrameworkConstants.actionLogout);
        loginJsonObject.addProperty("accountType", GCGlobalUser.getInstance().getAccountType());
        try {
            new GCDataReportController().dataLogin(loginJsonObject);
        } catch (Exception e) {
            //记录错误日志
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * 设置浮标登出回调
     */
    public void setFloatLogoutCallback(final GCInterfaceCallback gcInterfaceCallback) {
        //判空
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {
            //拼接错误信息
            final String msg = ErrorMessageUtil.format(ResultCode.CODE_LOGIN_REGISTER, CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGIN_REGISTER, msg);
            //调用接口
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                // The empty-map error here is uploaded with CODE_LOGIN_REGISTER but not logged
                // locally, then sent to onFailed on the UI thread.
                @Override
                public void run() {
                    gcInterfaceCallback.onFailed(msg);
                }
            });
            return;
        }

        //遍历
        for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
            // The same caller callback is registered on every channel, and calls are not posted to
            // the UI thread. Success only forwards a success message and does not touch
            // GCGlobalGame or GCGlobalUser; cancel and failure pass a null message.
            gcChannelBaseAccess.channelSetFloatLogoutCallback(new GCChannelLogoutCalback() {
                @Override
                public void onSuccess(String jsonString) {
                    //拼接消息
                    final String msg = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg));
                    //回调
                    gcInterfaceCallback.onSuccess(msg);
                }

                @Override
                public void onCancel(String jsonString) {
                    //记录错误日志
                    GCLogUtil.d(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.channelLogoutFloatErrorMsg) + jsonString});
                    //回调
                    gcInterfaceCallback.onCancel(null);
                }

                @Override
                public void onFailed(String jsonString) {
                    //记录错误日志
                    GCLogUtil.d(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.channelLogoutFloatErrorMsg) + jsonString});
                    //回调
                    gcInterfaceCallback.onFailed(null);
                }
            });
        }
    }

    /**
     * 设置浮标登录成功回调
     */
    public void setFloatAccountChangeCallback(final GCInterfaceCallback gcInterfaceCallback) {
        //判空
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {
            //拼接错误信息
            final String msg = ErrorMessageUtil.format(ResultCode.CODE_LOGIN_TYPE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
            //上传错误日志
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGIN_TYPE, msg);
            //调用接口
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gcInterfaceCallback.onFailed(msg);
                }
            });
            return;
        }

        //遍历
        for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
            // Registers an account-change listener on every channel; failure and cancel just log
            // and pass a null message to the caller.
            gcChannelBaseAccess.channelSetFloatAccountChangeCallback(new GCChannelLoginCallback() {
                // Builds the same object as login but with isFloatAccountSwitch true, so
                // bindGCAccount logs out the current role first. The channel type comes from the
                // channel reply's channelType field rather than the access object, and a reply
                // without it gets onFailed with null.
                @Override
                public void onSuccess(final String channelUserId, final String channelUsername, final String jsonString) {

                    //合成渠道返回值
                    JsonObject newChannelJsonObject = new JsonObject();
                    JsonObject channelJson = GsonFactory.createGson().fromJson(jsonString, JsonObject.class);
                    newChannelJsonObject.addProperty("channelUserId", channelUserId);
                    newChannelJsonObject.addProperty("channelUsername", channelUsername);
                    newChannelJsonObject.addProperty("isFloatAccountSwitch", true);
                    newChannelJsonObject.add("loginJsonObject", channelJson);
                    //调用公用的渠道账号绑定接口
                    if (channelJson.has("channelType")) {
                        //绑定GC正式账号
                        bindGCAccount(channelJson.get("channelType").getAsString(), newChannelJsonObject, gcInterfaceCallback);
                    } else {
                        //记录错误日志
                        GCLogUtil.d(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.channelLogoutFloatNoChannelTypeErrorMsg)});
                        //回调
                        gcInterfaceCallback.onFailed(null);
                    }
                }

                @Override
                public void onFailed(String jsonString) {
                    //记录错误日志
                    GCLogUtil.d(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.channelLogoutFloatErrorMsg) + jsonString});
                    //回调
                    gcInterfaceCallback.onFailed(null);
                }

                @Override
                public void onCancel(String jsonString) {
                    //记录错误日志
                    GCLogUtil.d(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.channelLogoutFloatErrorMsg) + jsonString});
                    //回调
                    gcInterfaceCallback.onCancel(null);
                }
            });
        }
    }

    /**
     * 原生UID登录
     *
     * @param newChannelJsonObject
     */
    public void uidLogin(final JsonObject newChannelJsonObject, final GCInterfaceCallback loginCallback) {
        //调用公用的渠道账号绑定接口
        bindGCAccount(newChannelJsonObject.get("channelType").getAsString(), newChannelJsonObject, loginCallback);


    }

    /**
     * 绑定GC正式账号
     *
     * @param channelType
     * @param loginJsonObject
     * @param interfaceCallback
     */
    public void bindGCAccount(final String channelType, final JsonObject loginJsonObject, final GCInterfaceCallback interfaceCallback) {
        //loading效果
        ProgressDialogHelper.getInstance().showProgress(GCGlobalConfig.getInstance().getActivityContext());
        //初始化相关参数
        JsonObject params = super.makePublicParams();

        //游戏信息
        params.addProperty("channelServerVersion", GCGlobalConfig.getInstance().getChannelServerVersion());
        //帐号类型
        params.addProperty("channelType", channelType);
        //订单信息（登录授权回调）
        JsonObject loginPayInfo = null;
        // loginJsonObject must hold channelUserId, channelUsername, isFloatAccountSwitch and an
        // object under loginJsonObject, as login and the float callback build it; uidLogin passes
        // the caller's object straight through, so it must also carry channelType. A payInfo
        // object inside the channel data is stored as the login order info.
        if (JsonUtil.isValid(loginJsonObject.get("loginJsonObject"))) {
            loginPayInfo = loginJsonObject.get("loginJsonObject").getAsJsonObject();
        }
        if (JsonUtil.isValid(loginPayInfo) && loginPayInfo.has("payInfo")) {
            GCGlobalOrder.getInstance().setLoginOrderInfo(loginPayInfo.get("payInfo").getAsJsonObject());
        }
        //渠道返回值
        String channelUserId = "";
        String channelUserName = "";
        // A JsonNull value becomes an empty string, e.g. a null channelUsername is sent as ""; a
        // missing key instead makes get return null and the isJsonNull call throws.
        if (!loginJsonObject.get("channelUserId").isJsonNull()) {
            channelUserId = loginJsonObject.get("channelUserId").getAsString();
        }
        if (!loginJsonObject.get("channelUsername").isJsonNull()) {
            channelUserName = loginJsonObject.get("channelUsername").getAsString();
        }
        //玩家授权
        params.addProperty("channelUserId", channelUserId);
        params.addProperty("channelUserName", channelUserName);
        //设备信息
        params.addProperty("deviceId", DeviceIdHelper.getDeviceId());
        //渠道数据
        params.add("extra", loginJsonObject.get("loginJsonObject").getAsJsonObject());
        //手机ip
        params.addProperty("ip", NetworkUtil.getLocalIp(true));
        // The progress dialog shown at the start of this method is dismissed first in both
        // onSuccess and onFailed, before any result is passed on.
        AccountRequest.getInstance().postBinding(params, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {
                //去除loading
                ProgressDialogHelper.getInstance().dismissProgress(GCGlobalConfig.getInstance().getActivityContext());

                // An errCode above zero is a server-side failure, e.g. 3 sends the server's msg to
                // onFailed with CODE_BIND_BASE and records S00700 with oneCode; zero continues to
                // read the data object.
                JsonObject dataJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
                if (dataJson.get("errCode").getAsInt() > 0) {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            //返回失败信息
                            String msg = ErrorMessageUtil.format(ResultCode.CODE_BIND_BASE, dataJson.get("msg").getAsString());
                            interfaceCallback.onFailed(msg);
                            //统计数据
                            JsonObject assessJsonObject = new JsonObject();
                            assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00700);
                            assessJsonObject.addProperty("eventValue02", FrameworkConstants.oneCode);
                            GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
                        }
                    });
                } else {
                    //判断返回数据
                    final JsonObject dataJsonObject = dataJson.get(FrameworkConstants.dataKey).getAsJsonObject();
                    // All three of gcOpenId, gcUserName and gcToken are required; if any is
                    // missing the caller gets onCancel with CODE_DEVICE_BASE and the method
                    // returns before any global or stored state changes.
                    if (!dataJsonObject.has("gcOpenId") || !dataJsonObject.has("gcUserName") || !dataJsonObject.has("gcToken")) {
                        int code = ResultCode.CODE_DEVICE_BASE;
                        //拼接错误信息
                        final String msg = ErrorMessageUtil.format(code, CodeMsgConfig.getInstance().getValue(MessageKeys.bindReturnDataError), dataJson);
                        //记录错误日志
                        GCLogUtil.d(new Object[]{msg});
                        //上传错误日志
                        RemoteLogHelper.logErrorWithCode(code, msg);
                        GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用接口
                                interfaceCallback.onCancel(msg);
                                //统计数据
                                JsonObject assessJsonObject = new JsonObject();
                                assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00700);
                                assessJsonObject.addProperty("eventValue02", FrameworkConstants.oneCode);
                                GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
                            }
                        });
                        return;
                    }
                    //判断是否是浮标切换
                    if (loginJsonObject.get("isFloatAccountSwitch").getAsBoolean()) {
                        //角色上报
                        JsonObject gameRoleJsonObject = new JsonObject();
                        //获取用户数据
                        gameRoleJsonObject.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
                        gameRoleJsonObject.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
                        gameRoleJsonObject.addProperty("userLevel", GCGlobalGame.getInstance().getUserLevel());
                        gameRoleJsonObject.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
                        gameRoleJsonObject.addProperty("gameServerName", GCGlobalGame.getInstance().getGameServerName());
                        gameRoleJsonObject.addProperty("balance", GCGlobalGame.getInstance().getBalance());
                        gameRoleJsonObject.addProperty("partyName", GCGlobalGame.getInstance().getPartyName());
                        gameRoleJsonObject.addProperty("vipLevel", GCGlobalGame.getInstance().getVipLevel());
                        gameRoleJsonObject.addProperty("roleCTime", GCGlobalGame.getInstance().getRoleCTime());
                        // For a float-button switch the old role is reported as logged out with a
                        // snapshot of GCGlobalGame's values; gameRoleLogout clears the login flag,
                        // so it must run before the flag is set true below, or the new session
                        // would be marked logged out.
                        gameRoleLogout(gameRoleJsonObject);
                    }
                    //赋值登录状态
                    GCGlobalGame.getInstance().setIsLogin(true);
                    //赋值用户数据
                    GCGlobalUser.getInstance().setAccountType(channelType);
                    // The in-memory account is replaced with the server's values, and the account
                    // type becomes the channelType argument.
                    GCGlobalUser.getInstance().setGcOpenid(dataJsonObject.get("gcOpenId").getAsString());
                    GCGlobalUser.getInstance().setGcUserName(dataJsonObject.get("gcUserName").getAsString());
                    GCGlobalUser.getInstance().setGcToken(dataJsonObject.get("gcToken").getAsString());
                    //额外信息赋值
                    if (dataJsonObject.has("extra")) {
                        // Extra data is kept in memory and its string form in shared prefs; a
                        // reply without extra leaves both earlier values as they were.
                        GCGlobalUser.getInstance().setExtra(dataJsonObject.get("extra").getAsJsonObject());
                        SharedPrefs.getInstance(FrameworkConstants.sdkConfigUserInfoKey).put(FrameworkConstants.sdkLoginExtraInfoKey, GCGlobalUser.getInstance().getExtra().toString());
                    }
                    //查找用户数据库操作
                    GCDbUserBean gcDbUserBean = null;
                    try {
                        // A lookup error is logged and treated like no stored row, which makes
                        // this write an insert.
                        gcDbUserBean = DbManager.getInstance().findFirst(GCDbUserBean.class);
                    } catch (GCFrameworkException e) {
                        //记录错误日志
                        GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
                        //设置为新的用户数据
                        gcDbUserBean = null;
                    }
                    //插入数据库
                    GCDbThreadBean gcDbThreadBean = new GCDbThreadBean();
                    //判断类型
                    if (gcDbUserBean == null || gcDbUserBean.getId() == null) {
                        //初始化
                        gcDbUserBean = new GCDbUserBean();
                        // With no stored row, or a row whose id is null, a new bean is inserted;
                        // otherwise the existing first row is updated, so the table keeps one
                        // current account that findFirst reads back at the next login.
                        gcDbThreadBean.setActionType(FrameworkConstants.sqlInsert);
                    } else {
                        //执行更新操作
                        gcDbThreadBean.setActionType(FrameworkConstants.sqlUpdate);
                    }
                    gcDbUserBean.setUsername(GCGlobalUser.getInstance().getGcUserName());
                    gcDbUserBean.setAccountType(GCGlobalUser.getInstance().getAccountType());
                    gcDbUserBean.setGcOpenId(GCGlobalUser.getInstance().getGcOpenid());
                    // The bean is filled from the globals just set and handed to DbOperateThread's
                    // queue rather than written here; the openid is also saved in shared prefs as
                    // the last logged-in user.
                    gcDbUserBean.setGcToken(GCGlobalUser.getInstance().getGcToken());
                    //设置对象值
                    gcDbThreadBean.setGcDbBaseBean(gcDbUserBean);
                    //发送数据库保存信息
                    DbOperateThread.getInstance().enqueue(gcDbThreadBean);
                    //保存最近一次登录的账号信息
                    SharedPrefs.getInstance(FrameworkConstants.sdkConfigUserInfoKey).put(FrameworkConstants.sdkLoginUserInfoKey, GCGlobalUser.getInstance().getGcOpenid());
                    //记录当前登录账号的渠道名称
                    GCGlobalGame.getInstance().setChannelName(channelName);
                    //记录注册日志
                    JsonObject registerLogJsonObject = new JsonObject();
                    // Before this, GCGlobalGame's channel name is set from the static channelName,
                    // the one login last chose, or null if login never chose one. A register log
                    // is written only when the reply's action equals actionRegister, and the reply
                    // must carry an action field.
                    if (dataJsonObject.get("action").getAsString().equals(FrameworkConstants.actionRegister)) {
                        registerLogJsonObject.addProperty("logType", FrameworkConstants.actionRegister);
                        registerLogJsonObject.addProperty("accountType", channelType);
                        try {
                            new GCDataReportController().dataLogin(registerLogJsonObject);
                        } catch (Exception e) {
                            //记录错误日志
                            GCLogUtil.e(FrameworkConstants.frameworkName, e);
                            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                        }
                    }

                    //返回登录成功
                    final JsonObject notifyGameJson = new JsonObject();
                    // Only gcOpenId goes back to the game, wrapped with the server's msg and
                    // CODE_SUCCESS.
                    notifyGameJson.addProperty("gcOpenId", dataJsonObject.get("gcOpenId").getAsString());

                    // The success callback and the S00700 event with zeroCode are posted to the UI
                    // thread, after the database write has been queued.
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //返回成功信息
                            String msg = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, dataJson.get("msg").getAsString(), notifyGameJson);
                            //回调接口
                            interfaceCallback.onSuccess(msg);
                            //统计数据
                            JsonObject assessJsonObject = new JsonObject();
                            assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00700);
                            assessJsonObject.addProperty("eventValue02", FrameworkConstants.zeroCode);
                            GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
                        }
                    });
                }
            }

            // On a request failure errorString is passed to the caller as is, not formatted with a
            // result code like the other paths, and S00700 is recorded with oneCode.
            @Override
            public void onFailed(String errorString) {
                //去除loading
                ProgressDialogHelper.getInstance().dismissProgress(GCGlobalConfig.getInstance().getActivityContext());
                //返回错误信息
                GCLogUtil.e(FrameworkConstants.frameworkName, errorString);
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //返回错误信息
                        interfaceCallback.onFailed(errorString);
                        //统计数据
                        JsonObject assessJsonObject = new JsonObject();
                        assessJsonObject.addProperty("eventValue01", FrameworkConstants.eventCodeS00700);
                        assessJsonObject.addProperty("eventValue02", FrameworkConstants.oneCode);
                        GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", assessJsonObject.toString(), 0, 0);
                    }
                });
            }
        });

    }
}
