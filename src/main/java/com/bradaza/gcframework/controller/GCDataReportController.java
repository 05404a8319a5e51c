/*
 * Turns game and device events into JSON reports and queues them for storage and upload. Each
 * public report method adds device fields, role fields and its own event fields to one shared
 * JsonObject. It then hands that object to sendDataThread, which stores the serialized text as a
 * data-log row through the DbOperateThread queue. When the SDK config enables data collection, it
 * also signals LogSendThread. A separate pair of methods records login and logout timestamps in
 * the first row of an account table and a device table; activation and login reports read these
 * rows back to compute the length of the last session.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.bean.db.GCDbAccountLoginBean;
import com.bradaza.gcframework.bean.db.GCDbDataLogBean;
import com.bradaza.gcframework.bean.db.GCDbDeviceLoginBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.ServerUrls;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.thread.LogSendThread;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.TimeUtil;
import com.bradaza.gcframework.utils.BuildInfoUtil;
import com.bradaza.gcframework.utils.ScreenUtil;
import com.bradaza.gcframework.utils.NetworkUtil;
import com.google.gson.JsonObject;

/**
 * 带有数据计算功能操作统一写在这个类里 Android 4.4(API 19)
 */

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class GCDataReportController extends GCBaseController {

    /**
     * The object is built once per controller from the base class's public parameters, and every
     * report method adds to this same instance. addProperty on an existing key replaces its value,
     * so a key set by one report stays in the object for later reports from this controller unless
     * a later report sets it again.
     */
    private JsonObject sendDataParams = super.makePublicParams();

    // 激活
    public void dataActivation() {
        // Device fields come first so that every report carries the same hardware, OS and network
        // fields before its event-specific ones.
        setDataParamsDevice(sendDataParams);
        sendDataParams.addProperty("manufacturer", BuildInfoUtil.getManufacturer());
        // Zero when no device session row exists, when no logout has been stored, or when logout
        // is not after login (see getDeviceOnlineTime).
        sendDataParams.addProperty("onDeviceTime", getDeviceOnlineTime());

        sendDataThread(sendDataParams, ServerUrls.getActiveKey());
    }

    // 登录
    public void dataLogin(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams);
        // The caller's key is "logType" but the report key is "logtype". Gson's get returns null
        // for an absent key, so a missing "logType" or "accountType" throws NullPointerException
        // here before anything is queued.
        sendDataParams.addProperty("logtype", jsonData.get("logType").getAsString());
        sendDataParams.addProperty("accountType", jsonData.get("accountType").getAsString());
        // Same rules as the device time: login 1000 and logout 4600 gives 3600, and logout 900
        // gives 0.
        sendDataParams.addProperty("onlineTime", getAccountOnlineTime());
        sendDataParams.addProperty("userGroupLabel", GCGlobalGame.getInstance().getUserGroupLabel());

        sendDataThread(sendDataParams, ServerUrls.getLoginBehaviorKey());
    }

    // 自定义事件
    public void dataEvent(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        // This overload takes roleLevel and vipLevel from the caller's JSON instead of the global
        // game state, so both keys must be present and must be numeric.
        setDataParamsRole(sendDataParams, jsonData);
        sendDataParams.addProperty("eventId", jsonData.get("eventId").getAsString());
        sendDataParams.addProperty("eventType", jsonData.get("eventType").getAsString());
        sendDataParams.addProperty("eventData", jsonData.get("eventData").getAsString());

        sendDataThread(sendDataParams, ServerUrls.getEventKey());
    }

    // 签到
    public void dataSignIn(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams, jsonData);
        sendDataParams.addProperty("checkLabel", jsonData.get("checkLabel").getAsString());
        // getAsInt requires a number, or a string Gson can parse as one, in "checkDays".
        sendDataParams.addProperty("checkDays", jsonData.get("checkDays").getAsInt());

        sendDataThread(sendDataParams, ServerUrls.getCheckInKey());
    }

    // 活动
    public void dataActivity(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams, jsonData);
        sendDataParams.addProperty("campaign", jsonData.get("campaign").getAsString());
        sendDataParams.addProperty("campaignMode", jsonData.get("campaignMode").getAsString());
        sendDataParams.addProperty("action", jsonData.get("action").getAsString());

        sendDataThread(sendDataParams, ServerUrls.getCampaignKey());
    }

    // 任务
    public void dataTask(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams, jsonData);
        sendDataParams.addProperty("missionId", jsonData.get("missionId").getAsString());
        sendDataParams.addProperty("action", jsonData.get("action").getAsString());
        sendDataParams.addProperty("reason", jsonData.get("reason").getAsString());
        // "payMoney" is read as an int, so a fractional amount in the caller's JSON cannot be
        // stored here.
        sendDataParams.addProperty("payMoney", jsonData.get("payMoney").getAsInt());
        sendDataParams.addProperty("currencyType", jsonData.get("currencyType").getAsString());

        sendDataThread(sendDataParams, ServerUrls.getMissionKey());
    }

    // 虚拟物品
    public void dataVirturalProps(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams, jsonData);
        sendDataParams.addProperty("action", jsonData.get("action").getAsString());
        sendDataParams.addProperty("item", jsonData.get("item").getAsString());
        // Numeric fields use different widths: "itemNumber" is long, "price" is double and
        // "trueCurrency" is int. Callers must send values that fit each width.
        sendDataParams.addProperty("itemNumber", jsonData.get("itemNumber").getAsLong());
        sendDataParams.addProperty("price", jsonData.get("price").getAsDouble());
        sendDataParams.addProperty("missionId", jsonData.get("missionId").getAsString());
        sendDataParams.addProperty("trueCurrency", jsonData.get("trueCurrency").getAsInt());

        sendDataThread(sendDataParams, ServerUrls.getItemKey());
    }

    // 虚拟货币
    public void dataVirturalVurrency(JsonObject jsonData) {
        setDataParamsDevice(sendDataParams);
        setDataParamsRole(sendDataParams, jsonData);
        // The amount is read as a long, which allows balances beyond the int range.
        sendDataParams.addProperty("currencyAmount", jsonData.get("currencyAmount").getAsLong());
        sendDataParams.addProperty("reason", jsonData.get("reason").getAsString());

        sendDataThread(sendDataParams, ServerUrls.getVirtualCurrencyKey());
    }

    // 设备
    public void setDataParamsDevice(JsonObject jsonData) {
        jsonData.addProperty("brandType", BuildInfoUtil.getBrand());
        jsonData.addProperty("deviceId", DeviceIdHelper.getDeviceId());
        jsonData.addProperty("osVersion", BuildInfoUtil.getOsVersion());
        jsonData.addProperty("platType", FrameworkConstants.platformId);
        jsonData.addProperty("resolution", ScreenUtil.getResolution());
        jsonData.addProperty("telecomoper", NetworkUtil.getTelecomOperator());
        // getNetEnvironment's result is sent as text through toString(), so the report carries
        // whatever that method's value prints as.
        jsonData.addProperty("netenvir", NetworkUtil.getNetEnvironment().toString());
    }

    // 角色
    public void setDataParamsRole(JsonObject jsonData) {
        // Unlike the two-argument overload, levels here come from GCGlobalGame, so they reflect
        // the last values stored there rather than values sent with the event.
        jsonData.addProperty("userId", GCGlobalUser.getInstance().getGcOpenid());
        jsonData.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
        jsonData.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
        jsonData.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
        jsonData.addProperty("roleLevel", GCGlobalGame.getInstance().getUserLevel());
        jsonData.addProperty("vipLevel", GCGlobalGame.getInstance().getVipLevel());
    }

    // 角色
    public void setDataParamsRole(JsonObject jsonData, JsonObject jsonGameData) {
        jsonData.addProperty("userId", GCGlobalUser.getInstance().getGcOpenid());
        jsonData.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
        jsonData.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
        jsonData.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
        // Throws if either level key is absent from the caller's JSON, since get returns null.
        jsonData.addProperty("roleLevel", jsonGameData.get("roleLevel").getAsInt());
        jsonData.addProperty("vipLevel", jsonGameData.get("vipLevel").getAsInt());
    }

    /**
     * Keeps a single account session row. The first row found is updated in place; if there is no
     * row, or it has no id, a new bean is inserted. A lookup error is logged and treated like an
     * absent row, which leads to an insert.
     */
    public void setAccountOnlineTime(final JsonObject jsonData) {
        GCDbAccountLoginBean gcDbAccountLoginBean = null;
        try {
            gcDbAccountLoginBean= DbManager.getInstance().findFirst(GCDbAccountLoginBean.class);
        }catch (GCFrameworkException e){
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
        }
        GCDbThreadBean dbThreadBean = new GCDbThreadBean();
        if (gcDbAccountLoginBean == null || gcDbAccountLoginBean.getId() == null) {  // null 插入
            gcDbAccountLoginBean = new GCDbAccountLoginBean();
            dbThreadBean.setActionType(FrameworkConstants.sqlInsert);
        } else {  // 不是null ，更新
            dbThreadBean.setActionType(FrameworkConstants.sqlUpdate);
        }
        // "type" is required. Any value other than actionLogin is treated as a logout.
        String action = jsonData.get("type").getAsString();

        if (action.equals(FrameworkConstants.actionLogin)) {
            // A freshly inserted bean gets only one of the two timestamps set, and the other keeps
            // the bean's default.
            gcDbAccountLoginBean.setLoginTime(TimeUtil.getCurrentTime());
        } else {
            gcDbAccountLoginBean.setLogoutTime(TimeUtil.getCurrentTime());
        }

        dbThreadBean.setGcDbBaseBean(gcDbAccountLoginBean);
        // The write runs on the DbOperateThread queue, so a read made right after this call may
        // not see the new timestamp yet.
        DbOperateThread.getInstance().enqueue(dbThreadBean);
    }

    /**
     * Mirrors setAccountOnlineTime for the device session row, with actionDeviceLogin selecting
     * the login timestamp.
     */
    public void setDeviceOnlineTime(final JsonObject jsonData) {
        GCDbDeviceLoginBean gcDbDeviceLoginBean = null;
        try {
            gcDbDeviceLoginBean = DbManager.getInstance().findFirst(GCDbDeviceLoginBean.class);
        }catch (GCFrameworkException e){
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
        }
        GCDbThreadBean dbThreadBean = new GCDbThreadBean();
        if (gcDbDeviceLoginBean == null || gcDbDeviceLoginBean.getId() == null) {  // null 插入
            gcDbDeviceLoginBean = new GCDbDeviceLoginBean();
            dbThreadBean.setActionType(FrameworkConstants.sqlInsert);
        } else {  // 不是null ，更新
            dbThreadBean.setActionType(FrameworkConstants.sqlUpdate);
        }
        String action = jsonData.get("type").getAsString();

        if (action.equals(FrameworkConstants.actionDeviceLogin)) {
            gcDbDeviceLoginBean.setLoginTime(TimeUtil.getCurrentTime());
        } else {
            gcDbDeviceLoginBean.setLogoutTime(TimeUtil.getCurrentTime());
        }

        dbThreadBean.setGcDbBaseBean(gcDbDeviceLoginBean);
        DbOperateThread.getInstance().enqueue(dbThreadBean);
    }

    /**
     * Length of the last device session, read synchronously from the first device login row.
     */
    private Long getDeviceOnlineTime() {
        Long time = 0L;
        GCDbDeviceLoginBean gcDbDeviceLoginBean = null;
        try {
            gcDbDeviceLoginBean = DbManager.getInstance().findFirst(GCDbDeviceLoginBean.class);
        }catch (GCFrameworkException e){
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
        }

        if (gcDbDeviceLoginBean != null && gcDbDeviceLoginBean.getId() != null) {
            // A logout time of zero or less means no logout has been recorded, so the result stays
            // 0.
            if (gcDbDeviceLoginBean.getLogoutTime() > 0) {
                time = (gcDbDeviceLoginBean.getLogoutTime() - gcDbDeviceLoginBean.getLoginTime());
                // Clamps negative spans to 0. This covers the case where a newer login is stored
                // after an older logout, for example login 5000 and logout 3000.
                if (time <= 0) {
                    time = 0L;
                }
            }
        }

        return time;
    }

    /**
     * Same computation as getDeviceOnlineTime, applied to the account login row.
     */
    private Long getAccountOnlineTime() {
        GCDbAccountLoginBean gcDbAccountLoginBean = null;
        try {
            gcDbAccountLoginBean = DbManager.getInstance().findFirst(GCDbAccountLoginBean.class);
        }catch (GCFrameworkException e){
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
        }
        Long time = 0L;
        if (gcDbAccountLoginBean != null && gcDbAccountLoginBean.getId() != null) {
            if (gcDbAccountLoginBean.getLogoutTime() > 0) {
                time = (gcDbAccountLoginBean.getLogoutTime() - gcDbAccountLoginBean.getLoginTime()) ;
                if (time <= 0) {
                    time = 0L;
                }
            }
        }

        return time;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void sendDataThread(JsonObject jsonData, String dataType) {
        // The payload is stored as its serialized JSON string together with the endpoint key that
        // identifies the report kind.
        final GCDbDataLogBean gcDbLogBean = new GCDbDataLogBean();
        gcDbLogBean.setData(jsonData.toString());
        gcDbLogBean.setDataType(dataType);

        GCDbThreadBean dbThreadBean = new GCDbThreadBean();
        // Always an insert: every report adds a new log row, even when it has the same content as
        // an earlier one.
        dbThreadBean.setActionType(FrameworkConstants.sqlInsert);
        dbThreadBean.setGcDbBaseBean(gcDbLogBean);
        // The row is queued whether or not data collection is enabled, so reports are stored even
        // when the sender is not signalled.
        DbOperateThread.getInstance().enqueue(dbThreadBean);

        // 发送日志的线程
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null
                && GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableData().equals(FrameworkConstants.enabledValue)) {  // 是否打开数据收集开关
            // The sender is woken only when the SDK config is loaded and its enableData value
            // equals enabledValue.
            LogSendThread.getInstance().enqueue(FrameworkConstants.logTypeData);
        }
    }
}
