/*
 * Runs the SDK's startup once: it loads each configured channel's access class by reflection,
 * starts that channel's init, and waits until every channel has reported before asking for
 * permissions. Whether permissions are granted or denied, it then posts an init request to the
 * server. On success the returned SDK config is stored globally, in shared preferences and
 * encrypted in the database; on failure the config saved by an earlier run is read back from the
 * database. The result reaches the caller through the splash activity on the UI thread, and after
 * that the global init flag rejects a repeat call. The channel callbacks share the per-channel
 * status map.
 */
package com.bradaza.gcframework.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.bean.db.GCDbSdkConfigBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.helper.ActivityProvider;
import com.bradaza.gcframework.helper.ChannelChecker;
import com.bradaza.gcframework.helper.DialogHelper;
import com.bradaza.gcframework.helper.GCPermissionHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.request.InitRequest;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.upload.PendingLogLoadTask;
import com.bradaza.gcframework.utils.CipherUtil;
import com.bradaza.gcframework.utils.DebugUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCThreadUtil;
import com.bradaza.gcframework.utils.GCUtils;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.PackageUtil;
import com.bradaza.gcframework.utils.SharedPrefs;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = 19)
public class GCInitController extends GCBaseController {

    /**
     * Status for each channel key: "" while its init is still pending, "true" once it succeeded,
     * and "false" if it failed, was cancelled or its access class could not be loaded.
     */
    private Map<String, String> gcChannelInitStatus = new HashMap<>();

    /**
     * The caller's init parameters, kept so that executeBaseInit can read them later from inside a
     * callback; they must contain "gameVersion".
     */
    private JsonObject initJsonObject = null;

    /**
     * Package-private, so only code in the controller package can create instances.
     */
    GCInitController() {

    }

    /**
     * 初始化
     *
     * @param jsonObject        json格式初始化参数
     * @param interfaceCallback 回调
     */

    public void init(JsonObject jsonObject, final GCInterfaceCallback interfaceCallback) {

        // The flag is set only when a previous init has finished, so a repeat call is refused
        // through the callback and channels are not touched again.
        if (GCGlobalConfig.getInstance().getIsInitStatus()) {
            interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_PERMISSION_RESTART, CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitRepetitionErrorMsg)));
            return;
        }

        if (GCGlobalConfig.getInstance().getTestMode()) {
            DebugUtil.showTip(CodeMsgConfig.getInstance().getValue(MessageKeys.testModeTipMsg));
        }
        // Creates the framework's storage directory before anything else. The result of mkdirs is
        // not checked, so failing to create it does not stop init.
        File rootDir = new File(FrameworkConstants.storageRootDir);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // Stored here because the parameters are read only after channel init and permission
        // handling have finished.
        initJsonObject = jsonObject;
        executeChannelInit(interfaceCallback);
    }

    /**
     * 初始化渠道
     *
     * @param interfaceCallback 回调
     */

    @RequiresApi(api = 19)
    private void executeChannelInit(final GCInterfaceCallback interfaceCallback) {
        // With no channel available, an error dialog is shown and init stops without ever calling
        // interfaceCallback.
        if (!new ChannelChecker().isChannelAvailable()) {
            DialogHelper.showDialog(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitNoFoundChannelErrorMsg), true);
            return;
        }
        final JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
        // "channelList" holds channel keys separated by commas. For example, "a,b" gives the keys
        // "a" and "b", and each key is put into channelAccessClassFormat to build a class name.
        String[] channelNames = channelConfig.get("channelList").getAsString().split(",");
        String channelKey;
        String channelAccessClassName;
        GCChannelBaseAccess gcChannelBaseAccess;

        Map<String, GCChannelBaseAccess> channelAccessMap = new HashMap<>();

        if (channelNames.length > 0) {
            for (int i = 0; i < channelNames.length; i++) {
                channelKey = channelNames[i];
                channelAccessClassName = String.format(FrameworkConstants.channelAccessClassFormat, channelKey);
                if (channelAccessClassName != null) {
                    try {
                        // Needs a public no-arg constructor. A channel that fails to load gets
                        // no access entry, and its init counts as failed.
                        gcChannelBaseAccess = (GCChannelBaseAccess) Class.forName(channelAccessClassName).newInstance();
                    } catch (IllegalAccessException e) {
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);
                        gcChannelBaseAccess = null;
                    } catch (InstantiationException e) {
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);
                        gcChannelBaseAccess = null;
                    } catch (ClassNotFoundException e) {
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);
                        gcChannelBaseAccess = null;
                    }
                    if (gcChannelBaseAccess != null) {
                        channelAccessMap.put(channelKey, gcChannelBaseAccess);
                    }
                    // A loaded channel starts as pending (""). A channel whose class failed to
                    // load is marked "false" at once, so it counts as failed when the others
                    // finish.
                    gcChannelInitStatus.put(channelKey, gcChannelBaseAccess != null ? "" : "false");
                }
            }

            // The global channel map is replaced only when at least one channel was loaded.
            if (!channelAccessMap.isEmpty()) {
                GCGlobalConfig.getInstance().setGCChannelBaseAccessList(channelAccessMap);
            }

            // Each loaded channel's init gets the activity and the whole channel config as a JSON
            // string. Its outcome comes back only through the callback below.
            for (Map.Entry<String, GCChannelBaseAccess> entry : channelAccessMap.entrySet()) {
                GCLogUtil.log(CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + entry.getKey());
                // Copied into a final local so that the anonymous callback reports under this
                // channel's key.
                final String channelName = entry.getKey();
                entry.getValue().channelInit(GCGlobalConfig.getInstance().getActivityContext(), channelConfig.toString(), new GCChannelCallback() {
                    @Override
                    public void onSuccess(String successJsonObject) {
                        // Only the result JSON of the channel that completes the set is passed on
                        // to the caller, because handleChannelInitStatus forwards the JSON of
                        // whichever call finds nothing left pending.
                        JsonObject channelInitResultJson = GsonFactory.createGson().fromJson(successJsonObject, JsonObject.class);
                        handleChannelInitStatus(channelName, "true", channelInitResultJson, interfaceCallback);
                    }

                    @Override
                    public void onFailed(String errorJsonObject) {
                        JsonObject channelInitResultJson = GsonFactory.createGson().fromJson(errorJsonObject, JsonObject.class);
                        // A failure is recorded as "false" before logging, so the status check
                        // runs even though the error is also logged locally and remotely with
                        // CODE_PERMISSION_BASE.
                        handleChannelInitStatus(channelName, "false", channelInitResultJson, interfaceCallback);
                        String channelInitErrorMsg = CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + channelName + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorInfoMsg);
                        GCLogUtil.log(channelInitErrorMsg);
                        RemoteLogHelper.logErrorWithCode(ResultCode.CODE_PERMISSION_BASE, channelInitErrorMsg);
                    }

                    @Override
                    public void onCancel(String cancelJsonObject) {
                        JsonObject channelInitResultJson = GsonFactory.createGson().fromJson(cancelJsonObject, JsonObject.class);
                        // A cancel is handled exactly like a failure: the channel is recorded as
                        // "false" and the error is logged.
                        handleChannelInitStatus(channelName, "false", channelInitResultJson, interfaceCallback);
                        String channelInitErrorMsg = CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + channelName + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorInfoMsg);
                        GCLogUtil.log(channelInitErrorMsg);
                        RemoteLogHelper.logErrorWithCode(ResultCode.CODE_PERMISSION_BASE, channelInitErrorMsg);
                    }
                });
            }
            // With no channel loaded none reports back, so init goes on as a failed channel init.
            if (channelAccessMap.isEmpty()) {
                // Every entry is already "false" at this point, so writing "false" for the first
                // key changes nothing. It only starts the status check with a null result, which
                // leads to requestPermission(false, null, ...).
                handleChannelInitStatus(channelNames[0], "false", null, interfaceCallback);
            }
        } else {
            // The error is reported under CODE_LOGIN_FAILURE, logged remotely, and then delivered
            // to the caller on the UI thread.
            final String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_LOGIN_FAILURE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));

            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGIN_FAILURE, errorMsg);
            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onFailed(errorMsg);
                }
            });
        }
    }

    /**
     * 处理渠道初始化结果
     *
     * @param channelName             渠道名
     * @param status                  结果状态
     * @param channelInitResultJson　回调返回
     * @param interfaceCallback　      回调
     */

    private void handleChannelInitStatus(String channelName, String status, JsonObject channelInitResultJson, final GCInterfaceCallback interfaceCallback) {

        // The method records the reporting channel and decides only when no entry is still "".
        // Example with keys a and b: a reports "true", giving {a:true, b:""}, so it returns. Then
        // b reports "false": nothing is pending and "false" is present, so
        // requestPermission(false, b's JSON) is called.
        gcChannelInitStatus.put(channelName, status);

        if (gcChannelInitStatus.containsValue("")) {
            //只要有一个没执行完，就返回
            return;
        }

        if (gcChannelInitStatus.containsValue("false")) {
            //只要有一个渠道初始化失败，就以失败状态继续
            requestPermission(false, channelInitResultJson, interfaceCallback);

        } else {
            //所有的渠道都初始化成功
            requestPermission(true, channelInitResultJson, interfaceCallback);
        }
    }

    /**
     * 申请权限
     *
     * @param channelInitStatus      渠道是否初始化成功的判定值
     * @param channelInitResultJson　回调返回
     * @param interfaceCallback　      回调
     */

    private void requestPermission(final Boolean channelInitStatus, final JsonObject channelInitResultJson, final GCInterfaceCallback interfaceCallback) {
        // In IMEI mode the phone-state permission is requested together with storage; otherwise
        // only storage is requested.
        String[] permissions = null;
        if (GCGlobalConfig.getInstance().getImeiModel()) {
            permissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission_group.STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission_group.STORAGE
            };
        }
        // The granted and denied listeners both continue to executeBaseInit with the same channel
        // status, so a refused permission never stops init.
        GCPermissionHelper.requestPermissionsWithRationale(ActivityProvider.isActivityAvailable(), new GCPermissionHelper.OnPermissionGrantedListener() {
            @SuppressLint("MissingPermission")
            @RequiresApi(api = 19)
            @Override
            public void onPermissionGranted() {
                executeBaseInit(channelInitStatus, channelInitResultJson, interfaceCallback);
            }
        },
                new GCPermissionHelper.OnPermissionDeniedListener() {
                    @RequiresApi(api = 19)
                    @Override
                    public void onPermissionDenied() {
                        if (ActivityProvider.isActivityAvailable()) {
                        }
                        executeBaseInit(channelInitStatus, channelInitResultJson, interfaceCallback);
                    }
                },
                permissions);
    }

    /**
     * 通用初始化流程
     *
     * @param channelInitStatus      渠道是否初始化成功的判定值
     * @param channelInitResultJson　回调返回
     * @param interfaceCallback　      回调
     */

    @RequiresApi(api = 19)
    private void executeBaseInit(final Boolean channelInitStatus, final JsonObject channelInitResultJson, final GCInterfaceCallback interfaceCallback) {
        // The splash activity is launched first, and its onInitComplete delivers the final result
        // to the caller later.
        GCActivity.GCSplashActivity.launch(GCUtils.getApp());
        // A null or empty channel result is replaced by a new object so that "isOfficial" can
        // still be added to it below.
        final JsonObject channelInitJson = JsonUtil.isEmpty(channelInitResultJson) ? new JsonObject() : channelInitResultJson;
        // The common request fields from the base controller are extended with the package name,
        // the game version and an empty "extra".
        JsonObject params = super.makePublicParams();
        params.addProperty("packageName", PackageUtil.getPackageName());
        params.addProperty("gameVersion", initJsonObject.get("gameVersion").getAsString());
        params.addProperty("extra", "");

        GCGlobalGame.getInstance().setGameVersion(initJsonObject.get("gameVersion").getAsString());

        // Both outcomes of the request end by calling onInitComplete on the UI thread and setting
        // the init flag, with one exception in online mode described below.
        InitRequest.getInstance().postInit(params, new GCDataCallbackInterface() {

            @Override
            public void onSuccess(final String dataJsonString) {
                JsonObject dataJsonObject = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
                GCLogUtil.log(ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.initSuccessMsg)));
                // The object under dataKey is the SDK config. It is parsed into the bean that the
                // rest of this callback reads through GCGlobalConfig.
                GCSdkConfigBean sdkConfigBean = GsonFactory.createGson().fromJson(dataJsonObject.get(FrameworkConstants.dataKey).getAsJsonObject(), GCSdkConfigBean.class);
                GCGlobalConfig.getInstance().setGCSdkConfigBean(sdkConfigBean);

                // When the config enables logging, any pending logs are loaded by a task on a
                // worker thread.
                if (GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLog().equals(FrameworkConstants.enabledValue)) {
                    GCThreadUtil.execute(new PendingLogLoadTask());
                }

                // The raw config JSON is cached in shared preferences under the official config
                // key.
                SharedPrefs.getInstance(FrameworkConstants.sdkConfigOfficialKey).put(FrameworkConstants.sdkInitConfigOfficialKey, dataJsonObject.get(FrameworkConstants.dataKey).getAsJsonObject().toString());

                if (FrameworkConstants.disabledValue.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLocalLog())) {
                    GCLogUtil.getConfig().setLocalLogMode(FrameworkConstants.disableTest);
                }
                // Errors from fetching the server list are logged and swallowed so that they
                // cannot stop init from completing.
                try {
                    new GCServerListController().getServerListData();
                } catch (Exception e) {
                    GCLogUtil.e(FrameworkConstants.frameworkName, e);
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                }

                GCDbSdkConfigBean dbSdkConfigBean;
                try {
                    // Only the first saved config row is read. A lookup error is treated as having
                    // no row, which leads to an insert below.
                    dbSdkConfigBean = DbManager.getInstance().findFirst(GCDbSdkConfigBean.class);
                } catch (GCFrameworkException e) {
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
                    dbSdkConfigBean = null;
                }

                GCDbThreadBean gcDbThreadBean = new GCDbThreadBean();
                // The config is encrypted with encryptKeyB and stored as a String built from the
                // encrypted bytes; the failure path reads it back with CipherUtil.decrypt and the
                // same key.
                byte[] encryptBytes = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, dataJsonObject.get(FrameworkConstants.dataKey).toString());
                // With no row, or a row that has no id, a new row is inserted; otherwise the
                // existing row is updated. The write is queued on DbOperateThread rather than done
                // here.
                if (dbSdkConfigBean == null || dbSdkConfigBean.getId() == null) {
                    dbSdkConfigBean = new GCDbSdkConfigBean();
                    dbSdkConfigBean.setData(new String(encryptBytes));
                    gcDbThreadBean.setActionType(FrameworkConstants.sqlInsert);
                } else {
                    dbSdkConfigBean.setData(new String(encryptBytes));
                    gcDbThreadBean.setActionType(FrameworkConstants.sqlUpdate);
                }
                gcDbThreadBean.setGcDbBaseBean(dbSdkConfigBean);
                DbOperateThread.getInstance().enqueue(gcDbThreadBean);

                // The init flag is set only after onInitComplete on the UI thread. Until this
                // runnable executes, a second init call is not rejected.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "isOfficial" is added to the result as 1 only when the config's official
                        // flag equals enabledValue.
                        if (FrameworkConstants.enabledValue.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial())) {
                            channelInitJson.addProperty("isOfficial", 1);
                        }

                        // Even when the server init succeeds, a failed channel init is still
                        // reported with CODE_PERMISSION_BASE and the channel error message.
                        if (channelInitStatus) {
                            GCActivity.GCSplashActivity.onInitComplete(channelInitStatus, ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.initSuccessMsg), channelInitJson), interfaceCallback);
                        } else {
                            GCActivity.GCSplashActivity.onInitComplete(channelInitStatus, ErrorMessageUtil.format(ResultCode.CODE_PERMISSION_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), channelInitJson), interfaceCallback);
                        }

                        GCGlobalConfig.getInstance().setIsInitStatus(true);
                    }
                });

                //SDK 本机激活量统计
                try {
                    // The activation report runs after the result is handed to the UI thread; its
                    // errors are logged and swallowed.
                    new GCDataReportController().dataActivation();
                } catch (Exception e) {
                    GCLogUtil.e(FrameworkConstants.frameworkName, e);
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                }

                JsonObject gcEventMapParamsInit = new JsonObject();
                gcEventMapParamsInit.addProperty("eventValue01", FrameworkConstants.eventCodeS00100);
                // Sends the init data event, with eventCodeS00100 as eventValue01.
                GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002, "0", gcEventMapParamsInit.toString(), 0, 0);

                // Reports device online time with the type actionDeviceLogin; errors are swallowed
                // just like the activation report.
                JsonObject deviceLoginRequestData = new JsonObject();
                deviceLoginRequestData.addProperty("type", FrameworkConstants.actionDeviceLogin);
                try {
                    new GCDataReportController().setDeviceOnlineTime(deviceLoginRequestData);
                } catch (Exception e) {
                    GCLogUtil.e(FrameworkConstants.frameworkName, e);
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                }
            }

            @Override
            public void onFailed(final String errorString) {
                // On server failure, the method falls back to the config saved by an earlier
                // successful init.
                GCDbSdkConfigBean dbSdkConfigBean;
                try {
                    dbSdkConfigBean = DbManager.getInstance().findFirst(GCDbSdkConfigBean.class);
                } catch (GCFrameworkException e) {
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, ErrorMessageUtil.getStackTrace(e)});
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
                    dbSdkConfigBean = null;
                }

                // When a saved row exists, it is decrypted with the same key used for storing it,
                // parsed into the global config, and cached in shared preferences again.
                if (dbSdkConfigBean != null) {
                    String encryptStr = dbSdkConfigBean.getData();
                    String decryptStr = CipherUtil.decrypt(FrameworkConstants.encryptKeyB, encryptStr);
                    GCSdkConfigBean sdkConfigBean = GsonFactory.createGson().fromJson(decryptStr, GCSdkConfigBean.class);
                    GCGlobalConfig.getInstance().setGCSdkConfigBean(sdkConfigBean);
                    SharedPrefs.getInstance(FrameworkConstants.sdkConfigOfficialKey).put(FrameworkConstants.sdkInitConfigOfficialKey, decryptStr);
                }
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If no config came from either the server or the database: in online
                        // access mode a no-network dialog is shown and init ends without a
                        // callback or the flag being set; in other modes an empty config bean is
                        // used so that init can still complete.
                        if (JsonUtil.isEmpty(GCGlobalConfig.getInstance().getGCSdkConfigBean())) {
                            GCLogUtil.log(ResultCode.CODE_LOGOUT_BASE);
                            if (FrameworkConstants.modeOnline.equals(GCGlobalConfig.getInstance().getAccessModel())) {
                                DialogHelper.showDialog(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogWarningTitleMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.dialogNonetworkMsg), true);
                                return;
                            } else {
                                GCGlobalConfig.getInstance().setGCSdkConfigBean(new GCSdkConfigBean());
                            }

                        }

                        if (FrameworkConstants.enabledValue.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial())) {
                            channelInitJson.addProperty("isOfficial", 1);
                        }

                        if (channelInitStatus) {
                            // Unlike the success path, this message is built from the channel init
                            // text plus the status success text.
                            GCActivity.GCSplashActivity.onInitComplete(channelInitStatus, ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg), channelInitJson), interfaceCallback);
                        } else {
                            GCActivity.GCSplashActivity.onInitComplete(channelInitStatus, ErrorMessageUtil.format(ResultCode.CODE_PERMISSION_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), channelInitJson), interfaceCallback);
                        }
                        GCGlobalConfig.getInstance().setIsInitStatus(true);
                    }
                });
            }
        });
    }
}
