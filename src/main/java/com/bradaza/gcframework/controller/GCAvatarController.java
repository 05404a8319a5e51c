/*
 * Reads and sets the avatar picture for the current user's role. getAvatar builds the shared
 * request parameters plus user, role and device fields, then posts a picture query. It returns
 * either the server's data array or an error to the caller, on the UI thread. setAvatar checks
 * that the SDK config allows uploads and asks for storage and camera permissions. It then opens
 * GCAvatarUtil to take or pick a square image and crop it into the temp directory chosen in the
 * constructor. The resulting path goes to setAvatarToServer, which uploads it through OssUploader
 * and registers the returned URL through PictureRequest. A non-cancelable progress dialog stays up
 * until one of those callbacks ends the flow.
 */
package com.bradaza.gcframework.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.callback.GCOssUploadCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.ActivityProvider;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.GCPermissionHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.OssUploader;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.request.PictureRequest;
import com.bradaza.gcframework.utils.DebugUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCAvatarUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)

public class GCAvatarController extends GCBaseController {
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_GALLERY = 101;
    private static final int REQUEST_CROP = 102;

    /**
     * Crop aspect of 1:1; setAvatar passes these two constants to the builder's setAspect.
     */
    public static final int DEFAULT_CROP_ASPECTX = 1;
    public static final int DEFAULT_CROP_ASPECTY = 1;
    public static final int DEFAULT_CROP_OUTPUTX = 400;
    public static final int DEFAULT_CROP_OUTPUTY = 400;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    /**
     * Directory that crops are saved to; it is set once in the constructor and read later inside
     * setAvatar's permission callback.
     */
    private String tempFilePath;
    private File tempFile;
    private File cropTempFile;
    private GCInterfaceCallback gcInterfaceCallback;
    private File tempFileDir;

    /**
     * The global activity context must already be set, because this constructor checks a
     * permission against it and may read its files directory.
     */
    GCAvatarController() {

        // External storage is used only when write permission is already granted and debug mode is
        // off; in every other case the app's private files directory is used. Both branches append
        // the same temp directory name.
        if ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(GCGlobalConfig.getInstance().getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) && !FrameworkConstants.debugEnabled) {
            tempFilePath = FrameworkConstants.storageRootDir + FrameworkConstants.tempDirName;
        } else {
            tempFilePath = GCGlobalConfig.getInstance().getActivityContext().getFilesDir().toString() + FrameworkConstants.tempDirName;
        }

        // The chosen path is absolute already, and it is where the crop is saved.
        tempFileDir = new File(tempFilePath);

        // mkdirs also creates missing parent directories; its boolean result is not checked here.
        if (!tempFileDir.exists()) {
            tempFileDir.mkdirs();
        }
    }


    /**
     * 获取用户头像
     *
     * @param gcInterfaceCallback
     */
    public void getAvatar(JsonObject jsonObject, final GCInterfaceCallback gcInterfaceCallback) {

        // Every outcome below, success or failure, reaches the caller through this callback,
        // posted with runOnUiThread.
        final GCInterfaceCallback interfaceCallback = gcInterfaceCallback;
        // Starts from the shared public params (platform, versions, ids, sign, session, time);
        // gameId and platform are written again below from the same sources, so those values do
        // not change.
        final JsonObject paramsJson = super.makePublicParams();

        paramsJson.addProperty("gameId", GCGlobalConfig.getInstance().getGameId());
        paramsJson.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        paramsJson.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
        paramsJson.addProperty("platform", FrameworkConstants.platformAndroid);
        paramsJson.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
        // The caller's JSON must contain roleIds, because get returns null for a missing key and
        // getAsString would then throw; in Gson a one-element array also yields its single
        // element's string.
        paramsJson.addProperty("roleId", jsonObject.get("roleIds").getAsString());
        paramsJson.addProperty("deviceId", DeviceIdHelper.getDeviceId());

        // Each branch of this callback posts its result with runOnUiThread, so the caller's
        // callback runs on the UI thread.
        PictureRequest.getInstance().postQueryPictures(paramsJson, new GCDataCallbackInterface() {
            @Override
            public void onFailed(final String errorString) {
                GCLogUtil.log(errorString);

                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The transport error text is appended directly after the localized
                        // avatar-get message, with no separator added here.
                        String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_SERVER_ERROR, CodeMsgConfig.getInstance().getValue(MessageKeys
                            .avatarGetErrorMsg) + errorString);
                        interfaceCallback.onFailed(errorMsg);
                    }
                });
            }

            @Override
            public void onSuccess(String dataJsonString) {
                final JsonObject dataJson = GsonFactory.createGson().fromJson(dataJsonString,
                    JsonObject.class);

                // Only a positive errCode is treated as a server rejection; zero, negative or
                // absent falls through to the success path.
                if (dataJson.has("errCode") && dataJson.get("errCode").getAsInt() > 0) {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String errorMsg = ErrorMessageUtil.format(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString());
                            interfaceCallback.onFailed(errorMsg);
                        }
                    });

                } else {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success requires data to be a JSON array; an empty array still
                            // counts as success.
                            if (dataJson.has("data") && dataJson.get("data").isJsonArray()) {

                                final JsonArray data = dataJson.get("data").getAsJsonArray();
                                // The reply must also carry errCode and msg on this path, since
                                // both are read without a has check.
                                String resultMsg = ErrorMessageUtil.format(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString(),
                                    data);
                                interfaceCallback.onSuccess(resultMsg);
                            } else {
                                // Missing or non-array data is reported as the generic avatar-get
                                // server error, without the server's own message.
                                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_SERVER_ERROR, CodeMsgConfig.getInstance().getValue
                                            (MessageKeys
                                            .avatarGetErrorMsg));
                                        interfaceCallback.onFailed(errorMsg);
                                    }
                                });

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancel, not failure, is reported when uploads are disabled, when reading the config throws,
     * when permission is denied and when the picker returns no path; only upload and server errors
     * use onFailed.
     */
    public void setAvatar(final GCInterfaceCallback gcInterfaceCallback) {
        final GCInterfaceCallback interfaceCallback = gcInterfaceCallback;


        try {
            // Uploads are refused when the SDK config bean is empty or when its enableUploadAvatar
            // value equals the disabled constant.
            if (JsonUtil.isEmpty(GCGlobalConfig.getInstance().getGCSdkConfigBean())
                || FrameworkConstants.disabledValue.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableUploadAvatar())) {

                String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_FAILURE, CodeMsgConfig.getInstance().getValue
                    (MessageKeys
                    .statusCancelMsg));
                interfaceCallback.onCancel(errorMsg);

                DebugUtil.print(CodeMsgConfig.getInstance().getValue(MessageKeys.headPicForbiddenUpload));
                return;
            }
        } catch (Exception e) {

            // Any exception while reading the config is logged remotely as a stack trace, then
            // reported to the caller as a cancel, the same as disabled uploads.
            String errorMsg = ErrorMessageUtil.getStackTrace(e);
            RemoteLogHelper.logMessage(errorMsg);
            errorMsg = ErrorMessageUtil.format(ResultCode.CODE_FAILURE, CodeMsgConfig.getInstance().getValue
                (MessageKeys
                .statusCancelMsg));
            interfaceCallback.onCancel(errorMsg);
            return;
        }

        // Permission group names, not single permissions, are handed to GCPermissionHelper along
        // with its rationale flag.
        String[] permissions = new String[]{Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA};
        GCPermissionHelper.requestPermissionsWithRationale(ActivityProvider.isRationaleEnabled(), new GCPermissionHelper.OnPermissionGrantedListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted() {
                // The global activity context is cast to FragmentActivity, so the host activity
                // must be one or this cast throws ClassCastException.
                new GCAvatarUtil.Builder((FragmentActivity) GCGlobalConfig.getInstance().getActivityContext())  //context
                    .setCrop(true) // 选择图片后是否裁剪
                    .setStatusBarColor(Color.BLACK)     //状态栏颜色
                    .setCropSavePath(tempFilePath) //裁剪的图像保存地址
                    .setShowDialog(true)    //相机打开之前的弹框
                    .setAspect(DEFAULT_CROP_ASPECTX, DEFAULT_CROP_ASPECTY) //裁剪比例 1,1为1:1 正方形
                    .setOutputSize(256, 256)    //裁剪输出大小 256,256为256*256
                    .setDialogTexts(CodeMsgConfig.getInstance().getValue(MessageKeys
                        .textOpenCameraMsg), CodeMsgConfig.getInstance()
                        .getValue(MessageKeys.textOpenAlbumMsg), CodeMsgConfig.getInstance()
                        .getValue(MessageKeys
                        .statusCancelMsg))   //相机、相册、取消文本自定义
                    .setCallBack(new GCAvatarUtil.CallBack() { //回掉
                        @Override
                        public void callback(String url) {
                            // A null path is reported as a cancel; any other value is treated as
                            // the cropped image to upload.
                            if (url == null) {

                                String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_FAILURE, CodeMsgConfig.getInstance().getValue
                                    (MessageKeys
                                    .statusCancelMsg));
                                interfaceCallback.onCancel(errorMsg);
                            } else {

                                // The parameter callback passed here is the same object as
                                // interfaceCallback.
                                setAvatarToServer(url, gcInterfaceCallback);
                            }

                        }
                    });
            }
        }, new GCPermissionHelper.OnPermissionDeniedListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPermissionDenied() {

                String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_FAILURE, CodeMsgConfig.getInstance().getValue
                    (MessageKeys
                    .headPicNoPermissionCancel));
                interfaceCallback.onCancel(errorMsg);
            }
        }, permissions);

    }

    /**
     * Requires a logged-in role: if the role id, open id or channel id is null, it fails at once,
     * before any dialog is shown or upload starts.
     */
    private void setAvatarToServer(String picUri, GCInterfaceCallback gcInterfaceCallback) {

        final GCInterfaceCallback interfaceCallback = gcInterfaceCallback;

        if (GCGlobalGame.getInstance().getRoleId() == null || GCGlobalUser.getInstance().getGcOpenid() == null || GCGlobalConfig.getInstance().getChannelId() == null) {
            String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_BIND_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys
                .baseUserNoLoginErrorMsg));
            interfaceCallback.onFailed(errorMsg);
            return;
        }

        // The dialog cannot be closed with Back; it is dismissed in each of the four outcome
        // branches below: upload error, request failure, server errCode, and success.
        final ProgressDialog progressDialog = new ProgressDialog(GCGlobalConfig.getInstance().getActivityContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消

        progressDialog.setMessage(CodeMsgConfig.getInstance().getValue(MessageKeys
            .textUploadingMsg));
        progressDialog.show();

        // The object key is gameId/channelId/openId_roleId_seconds.jpg. For example, game 12,
        // channel 3, open id abc and role 7 at 5999 ms since the epoch give 12/3/abc_7_5.jpg, so
        // two uploads by one role within the same second share a key.
        String ossHeadPath = GCGlobalConfig.getInstance().getGameId() + "/" + GCGlobalConfig.getInstance().getChannelId() + "/" + GCGlobalUser
            .getInstance()
            .getGcOpenid() + "_" + GCGlobalGame.getInstance().getRoleId() + "_" + System.currentTimeMillis() / 1000 + ".jpg";

        OssUploader.getInstance().upload(picUri, ossHeadPath, new GCOssUploadCallback() {
            @Override
            public void onError(final String errorString) {
                progressDialog.dismiss();
                // The upload error is logged remotely under the share base code and passed to the
                // caller as is, without a localized prefix.
                RemoteLogHelper.logErrorWithCode(ResultCode.CODE_SHARE_BASE, errorString);

                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onFailed(errorString);
                    }
                });
            }

            @Override
            public void onSuccess(String fileUrl) {

                // GCAvatarController.super reaches the base method from inside the anonymous
                // class. Unlike getAvatar, roleId here comes from the global game state, not from
                // caller JSON.
                JsonObject paramsJson = GCAvatarController.super.makePublicParams();

                paramsJson.addProperty("gameId", GCGlobalConfig.getInstance().getGameId());
                paramsJson.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
                paramsJson.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
                paramsJson.addProperty("platform", FrameworkConstants.platformAndroid);
                paramsJson.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
                paramsJson.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
                paramsJson.addProperty("deviceId", DeviceIdHelper.getDeviceId());
                // fileUrl is the value OssUploader returned for the uploaded object.
                paramsJson.addProperty("fileUrl", fileUrl);
                GCLogUtil.log(paramsJson);

                PictureRequest.getInstance().postUploadPictures(paramsJson, new GCDataCallbackInterface() {
                    @Override
                    public void onFailed(final String errorString) {
                        progressDialog.dismiss();
                        GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interfaceCallback.onFailed(errorString);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String dataJsonString) {
                        final JsonObject dataJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
                        // Same rule as getAvatar: only a positive errCode counts as rejection, and
                        // msg must then be present.
                        if (dataJson.has("errCode") && dataJson.get("errCode").getAsInt() > 0) {
                            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    String errorMsg = ErrorMessageUtil.format(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString());
                                    interfaceCallback.onFailed(errorMsg);
                                }
                            });
                        } else {

                            // On success the caller receives a fixed localized message with
                            // CODE_SUCCESS, not the server's reply body.
                            final String successMsg = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, CodeMsgConfig.getInstance().getValue
                                (MessageKeys.ossUploadSuccessMsg));
                            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller is notified before the dialog is dismissed.
                                    interfaceCallback.onSuccess(successMsg);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });


    }


}
