/*
 * Acts as the concrete entry point the game calls for SDK features, turning each call into a
 * request to one feature controller. Most methods first store the calling Activity in the
 * GCGlobalConfig singleton, pack their arguments into a Gson JsonObject, create a fresh controller
 * and give it a GCInterfaceCallback that relays onSuccess, onFailed and onCancel unchanged to the
 * game's GCFrameworkCallback. An exception thrown synchronously by a controller is caught, logged
 * locally and through RemoteLogHelper, and, where the method has a callback, turned into an
 * onFailed call. sdkInit prepares the shared state: it installs the crash listener, enables
 * logging, creates and stores the session id and start time, then runs the init controller.
 */
package com.bradaza.gcframework.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.helper.SdkStarter;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCCrashUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.HashUtil;
import com.bradaza.gcframework.utils.SharedPrefs;
import com.bradaza.gcframework.utils.TimeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The API 19 requirement declared on the class applies to each method it declares, so callers on
 * older platforms must not reach any of these entry points.
 */
@RequiresApi(api = 19)
public class GCFrameworImplements extends GcFramework {

    /**
     * The log settings object is fetched once, when the instance is built; sdkInit sets its
     * enabled flag from FrameworkConstants.enableLog, so logging before sdkInit runs under
     * whatever setting the config already held.
     */
    private GCLogUtil.Config logConfig = GCLogUtil.getConfig();

    /**
     * The game version, orientation and language are used only to build the init payload, while
     * the steps before it write to global singletons and persistent prefs. The outcome reaches the
     * game only through gcFrameworkCallback, once the init controller answers or throws.
     */
    @Override
    public void sdkInit(final Activity activityContext, final String gameId, final String gameVersion, final int orientation, final String lang, final GCFrameworkCallback gcFrameworkCallback) {
        // The Activity is stored first, so every later step that reads the context from
        // GCGlobalConfig sees this Activity rather than an older one.
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        // Crash reporting is registered through the framework singleton before the remaining init
        // steps run.
        GcFramework.getInstance().sdkInitCrash();
        logConfig.setLogEnabled(FrameworkConstants.enableLog);
        // The start time must be set before the prefs write below, which reads it back to persist it.
        GCGlobalUser.getInstance().setGcStartGameTime(TimeUtil.getCurrentTime());
        // session id: lower-case hash of the device id and the current time
        String sessionMsg = DeviceIdHelper.getAndroidId() + "_" + System.currentTimeMillis();
        // For example, an Android id of abc read at millisecond 12345 gives the text abc_12345,
        // and its hash is lower-cased; the millisecond part makes the id differ on each init
        // unless two inits fall in the same millisecond.
        String sessionId = HashUtil.hash(sessionMsg).toLowerCase();
        // The id is kept both in memory for the running process and in the config prefs below, so
        // it can also be read back from storage.
        GCGlobalConfig.getInstance().setGcSessionId(sessionId);
        SharedPrefs.getInstance(FrameworkConstants.gcsdkConfigKey).put(FrameworkConstants.sessionIdKey, sessionId);
        // Version and start time go into the same prefs store as the session id, replacing the
        // values written by any earlier init.
        SharedPrefs.getInstance(FrameworkConstants.gcsdkConfigKey).put(FrameworkConstants.sdkVersionKey, FrameworkConstants.sdkVersion);
        SharedPrefs.getInstance(FrameworkConstants.gcsdkConfigKey).put(FrameworkConstants.sdkStartTimeKey, GCGlobalUser.getInstance().getGcStartGameTime());
        // A failure inside SdkStarter is only logged remotely; it neither stops initialisation nor
        // reaches the game callback.
        try {
            SdkStarter.start();
        } catch (Exception e) {
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }

        // Each value goes through JsonParser, so it is stored as whatever JSON it parses to rather
        // than as a plain string; orientation 1, for example, becomes the text 1 and then the
        // number 1. These parse calls sit outside the try, so a value that fails to parse throws
        // to the caller instead of reaching onFailed.
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.add("gameVersion", new JsonParser().parse(gameVersion));
        dataJsonObject.add("orientation", new JsonParser().parse(String.valueOf(orientation)));
        dataJsonObject.add("lang", new JsonParser().parse(lang));

        try {
            GCLogUtil.info("gcframework init begin");
            // The controller's result strings are passed through untouched; this relay adds
            // nothing to them.
            new GCInitController().init(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            // Only a synchronous throw from the init controller lands here; the message joins the
            // channel-init text with the generic failure text, and the code used is CODE_CANCEL
            // even though the game receives it through onFailed.
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.channelInitMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Starts a login of the given type; the type is the only field in the payload, under
     * FrameworkConstants.loginTypeKey, and the result comes back through the relayed callback.
     */
    @RequiresApi(api = 19)
    @Override
    public void sdkLogin(Activity activityContext, String loginType, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty(FrameworkConstants.loginTypeKey, loginType);
        try {
            new GCLoginController().login(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            // Login failures use the channel-login text joined to the generic failure text; the
            // channel UID login below reports with the same wording.
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Logs in with a user already identified by a channel, sending the channel type, user id and
     * name, plus the extra JSON nested as an object.
     */
    @Override
    public void sdkChannelUidLoginFun(Activity activityContext, String gameChannelType, String userId, String userName, String loginJsonExtra, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("channelType", gameChannelType);
        dataJsonObject.addProperty("channelUserId", userId);
        dataJsonObject.addProperty("channelUsername", userName);
        // This entry point always sends isFloatAccountSwitch as false.
        dataJsonObject.addProperty("isFloatAccountSwitch", false);

        // The extra string is parsed before the try, so malformed JSON throws to the caller; if
        // Gson returns null, as it does for a null string, JsonObject.add stores JSON null under
        // loginJsonObject.
        JsonObject loginJsonObject = GsonFactory.createGson().fromJson(loginJsonExtra, JsonObject.class);
        dataJsonObject.add("loginJsonObject", loginJsonObject);

        try {
            new GCLoginController().uidLogin(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.channelLoginMsg) + CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Starts a purchase; payMoney is sent as the int given, with no conversion here, and
     * gameExtraData and gameUserInfoJson are passed on as raw strings rather than parsed.
     */
    @RequiresApi(api = 19)
    @Override
    public void sdkPayment(Activity activityContext, String payType, int payMoney, String productName, String productId, String gameExtraData, String gameUserInfoJson, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty(FrameworkConstants.payTypeKey, payType);
        dataJsonObject.addProperty("payMoney", payMoney);
        // Removes every whitespace character, so Gold Pack 100 becomes GoldPack100; this runs
        // outside the try, so a null productName throws to the caller.
        productName = productName.replaceAll("\\s*", "");
        dataJsonObject.addProperty("productName", productName);
        dataJsonObject.addProperty("productId", productId);
        dataJsonObject.addProperty("gameExtraData", gameExtraData);
        dataJsonObject.addProperty("gameUserInfoJson", gameUserInfoJson);

        try {
            new GCPayController().payment(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            // Payment and the callback methods after it report a synchronous failure with the
            // generic failure text only, without a feature-specific prefix.
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Sends updated game user data with the action type added; the caller's JSON object is itself
     * the payload, so a key already named by FrameworkConstants.actionKey is overwritten by type.
     */
    @Override
    public void sdkFlushGameUserInfo(String type, String gameUserInfoJson) {
        // Parsing happens before the try and addProperty needs an object back, so gameUserInfoJson
        // must be a JSON object string for the call to reach the controller.
        JsonObject dataJsonObject = GsonFactory.createGson().fromJson(gameUserInfoJson, JsonObject.class);
        dataJsonObject.addProperty(FrameworkConstants.actionKey, type);
        try {
            // There is no callback here: any failure in the controller is only logged.
            new GCGameUserController().flushGameUserInfo(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The parsed user info is the whole payload; as in the other parse-first methods, malformed
     * JSON throws before the try is entered.
     */
    @Override
    public void sdkDeviceLogout(Activity activityContext, String gameUserInfoJson, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);

        JsonObject dataJsonObject = GsonFactory.createGson().fromJson(gameUserInfoJson, JsonObject.class);
        try {
            new GCLoginController().deviceLogout(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reports that a game role has logged in; the call returns nothing and any controller error is
     * only logged.
     */
    @Override
    public void sdkGameRoleLogin(String gameUserInfoJson) {
        JsonObject dataJsonObject = GsonFactory.createGson().fromJson(gameUserInfoJson, JsonObject.class);
        try {
            new GCLoginController().gameRoleLogin(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Follows the same parse-then-relay flow as sdkDeviceLogout, but routes to the controller's
     * logout.
     */
    @Override
    public void sdkLogout(Activity activityContext, String gameUserInfoJson, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        JsonObject dataJsonObject = GsonFactory.createGson().fromJson(gameUserInfoJson, JsonObject.class);
        try {
            new GCLoginController().logout(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reads the channel id lazily: if it is null or empty, the global config reloads its
     * parameters once and the id is read again, which may still be empty; nothing retries beyond
     * that.
     */
    @Override
    public String sdkGetChannelId() {
        String channelId = GCGlobalConfig.getInstance().getChannelId();
        // The null test and TextUtils.isEmpty overlap, since isEmpty also returns true for null.
        if (channelId == null || TextUtils.isEmpty(channelId)) {
            GCGlobalConfig.getInstance().initParams();
            channelId = GCGlobalConfig.getInstance().getChannelId();
        }
        return channelId;
    }

    /**
     * Reports a custom event; like the other data report methods below, it builds a flat payload,
     * creates a GCDataReportController and returns nothing, so failures are only logged.
     */
    @Override
    public void sdkDataEvent(String eventId, String eventType, String eventData, int roleLevel, int vipLevel) {

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("eventId", eventId);
        dataJsonObject.addProperty("eventType", eventType);
        dataJsonObject.addProperty("eventData", eventData);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);

        try {
            new GCDataReportController().dataEvent(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reports a sign-in check with its label and day count, along with the role and VIP levels.
     */
    @Override
    public void sdkDataSignIn(String checkLabel, int checkDays, int roleLevel, int vipLevel) {

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("checkLabel", checkLabel);
        dataJsonObject.addProperty("checkDays", checkDays);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);

        try {
            new GCDataReportController().dataSignIn(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reports an action within a campaign, with the campaign mode and the role and VIP levels.
     */
    @Override
    public void sdkDataActivity(String action, String campaign, String campaignMode, int roleLevel, int vipLevel) {

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("action", action);
        dataJsonObject.addProperty("campaign", campaign);
        dataJsonObject.addProperty("campaignMode", campaignMode);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);

        try {
            new GCDataReportController().dataActivity(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reports a mission action; payMoney and currencyType travel with it as given, with no
     * conversion here.
     */
    @Override
    public void sdkDataTask(String action, String missionId, String reason, int payMoney, String currencyType, int roleLevel, int vipLevel) {

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("action", action);
        dataJsonObject.addProperty("missionId", missionId);
        dataJsonObject.addProperty("reason", reason);
        dataJsonObject.addProperty("payMoney", payMoney);
        dataJsonObject.addProperty("currencyType", currencyType);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);

        try {
            new GCDataReportController().dataTask(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The long item count and the double price keep their numeric types in the payload; itemNumber
     * 3 and price 0.99, for example, are stored as the numbers 3 and 0.99.
     */
    @Override
    public void sdkDataVirturalProps(String action, String item, long itemNumber, double price, String missionId, int trueCurrency, int roleLevel, int vipLevel) {

        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("action", action);
        dataJsonObject.addProperty("item", item);
        dataJsonObject.addProperty("itemNumber", itemNumber);
        dataJsonObject.addProperty("price", price);
        dataJsonObject.addProperty("missionId", missionId);
        dataJsonObject.addProperty("trueCurrency", trueCurrency);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);

        try {
            new GCDataReportController().dataVirturalProps(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Reports a virtual currency amount with its reason; the amount is carried as a long.
     */
    @Override
    public void sdkDataVirturalVurrency(long currencyAmount, String reason, int roleLevel, int vipLevel) {
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("currencyAmount", currencyAmount);
        dataJsonObject.addProperty("reason", reason);
        dataJsonObject.addProperty("roleLevel", roleLevel);
        dataJsonObject.addProperty("vipLevel", vipLevel);
        try {
            new GCDataReportController().dataVirturalVurrency(dataJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Fetches the server list with no input payload; the list arrives as a string through the
     * relayed callback.
     */
    @Override
    public void sdkGetServerList(Activity activityContext, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCServerListController().getServerList(new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * A single role id is sent under the plural key roleIds, so the controller receives one id in
     * that field.
     */
    @Override
    public void sdkGetAvatar(Activity activityContext, String roleId, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("roleIds", roleId);
        try {
            new GCAvatarController().getAvatar(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Starts the avatar upload through the controller's setAvatar; no payload is built here.
     */
    @Override
    public void sdkUploadAvatar(Activity activityContext, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCAvatarController().setAvatar(new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Builds the share payload from the five given strings without checking them; addProperty
     * stores a null string as JSON null.
     */
    @Override
    public void sdkShare(Activity context, String targetUrl, String imagePath, String title, String description, String extInfo, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(context);
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("targetUrl", targetUrl);
        dataJsonObject.addProperty("imagePath", imagePath);
        dataJsonObject.addProperty("title", title);
        dataJsonObject.addProperty("description", description);
        dataJsonObject.addProperty("extInfo", extInfo);
        try {
            new GCShareController().share(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Returns true only when the controller's status text equals true ignoring case, since
     * Boolean.parseBoolean gives false for null or any other text; a thrown exception also yields
     * false.
     */
    @Override
    public boolean sdkGetShareStatus() {
        boolean isSupport = false;
        try {
            isSupport = Boolean.parseBoolean(new GCShareController().getShareStatus());
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        return isSupport;
    }

    /**
     * Each lifecycle method from here to sdkOnRequestPermissionsResult mirrors the matching
     * Activity callback: it refreshes the stored Activity, then forwards to a new lifecycle
     * controller, logging any exception instead of rethrowing it.
     */
    @Override
    public void sdkOnCreate(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onCreate();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnStart(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onStart();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnPause(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onPause();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnResume(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onResume();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnRestart(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onRestart();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnStop(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onStop();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    @Override
    public void sdkOnDestroy(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onDestroy();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The Intent is forwarded exactly as received.
     */
    @Override
    public void sdkOnNewIntent(Activity activityContext, Intent intent) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onNewIntent(intent);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The request code, result code and Intent are forwarded unchanged.
     */
    @Override
    public void sdkOnActivityResult(Activity activityContext, int requestCode, int resultCode, Intent data) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The arrays are passed as references, so the controller works on the same permission and
     * result arrays the Activity received.
     */
    @Override
    public void sdkOnRequestPermissionsResult(Activity activityContext, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCActivityLifeCycleController().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Hands the controller a relay to the game's callback; no Activity is stored here, and the
     * game callback is called from this method only if registration throws.
     */
    @Override
    public void sdkSetFloatLogoutCallback(final GCFrameworkCallback gcFrameworkCallback) {
        try {
            new GCLoginController().setFloatLogoutCallback(new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Registers the game's handler the same way as sdkSetFloatLogoutCallback, through
     * setFloatAccountChangeCallback, with failures reported through onFailed.
     */
    @Override
    public void sdkSetFloatAccountChangeCallback(final GCFrameworkCallback gcFrameworkCallback) {
        try {
            new GCLoginController().setFloatAccountChangeCallback(new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Opens the questionnaire through its controller; nothing is returned to the game and errors
     * are only logged.
     */
    @Override
    public void sdkShowQuestionnaire(Activity activityContext) {
        GCGlobalConfig.getInstance().setActivityContext(activityContext);
        try {
            new GCShowQuestionnaireController().showQuestionnaire();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * The code is sent under the key sdkRedeemCode, and whether it was accepted comes back only
     * through the relayed callback.
     */
    @Override
    public void sdkRedeemCode(Activity context, String redeemCode, final GCFrameworkCallback gcFrameworkCallback) {
        GCGlobalConfig.getInstance().setActivityContext(context);
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("sdkRedeemCode", redeemCode);
        try {
            new GCRedeemCodeController().redeemCode(dataJsonObject, new GCInterfaceCallback() {
                @Override
                public void onSuccess(String result) {
                    gcFrameworkCallback.onSuccess(result);
                }

                @Override
                public void onFailed(String result) {
                    gcFrameworkCallback.onFailed(result);
                }

                @Override
                public void onCancel(String result) {
                    gcFrameworkCallback.onCancel(result);
                }
            });
        } catch (Exception e) {
            gcFrameworkCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, CodeMsgConfig.getInstance().getValue(MessageKeys.statusFailMsg)));
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }


    /**
     * Follows the same store-Activity-then-forward steps as the other entry points, with no
     * callback and errors only logged.
     */
    @Override
    public void userCenter(Activity context) {
        GCGlobalConfig.getInstance().setActivityContext(context);
        try {
            new GCUserCenterController().userCenter();
        } catch (Exception e) {
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
    }

    /**
     * Installs the crash listener that sdkInit triggers; each reported crash log is written to the
     * local log and sent through RemoteLogHelper, while the Throwable argument is not used here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void sdkInitCrash() {
        GCCrashUtil.init(new GCCrashUtil.OnCrashListener() {
            @RequiresApi(api = 19)
            @Override
            public void onCrash(final String crashLog, final Throwable e) {
                GCLogUtil.info(crashLog);
                RemoteLogHelper.logMessage(crashLog);
            }
        });
    }

}
