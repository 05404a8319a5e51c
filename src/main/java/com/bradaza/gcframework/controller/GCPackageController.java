/*
 * Builds one package log record from the caller's JSON, adding game, channel, device, network and
 * player data taken from global state. It saves the record as the single package row through the
 * database worker queue, then queues a send of the package log type.
 */
package com.bradaza.gcframework.controller;

import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.bean.db.GCDbPackageBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.bean.params.GCParamPackageBean;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.thread.DbOperateThread;
import com.bradaza.gcframework.thread.LogSendThread;
import com.bradaza.gcframework.utils.BuildInfoUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.NetworkUtil;
import com.bradaza.gcframework.utils.ScreenUtil;
import com.bradaza.gcframework.utils.TimeUtil;
import com.google.gson.JsonObject;

public class GCPackageController{

    @RequiresApi(api = 19)
    public void handlePackageLog(JsonObject paramsData) {
        // The caller's JSON fills the bean first, and the setters below overwrite any fields with
        // the same names using current global values.
        GCParamPackageBean gcParamPackageBean = GsonFactory.createGson().fromJson(paramsData, GCParamPackageBean.class);
        gcParamPackageBean.setGameId(GCGlobalConfig.getInstance().getGameId());
        gcParamPackageBean.setChannelId(GCGlobalConfig.getInstance().getChannelId());
        gcParamPackageBean.setPlatType(FrameworkConstants.platformId);
        gcParamPackageBean.setGcSdk_Lite_Version(FrameworkConstants.sdkVersion);
        gcParamPackageBean.setDeviceId(DeviceIdHelper.getDeviceId());
        gcParamPackageBean.setOsversion(BuildInfoUtil.getOsVersion());
        gcParamPackageBean.setNetenvir(NetworkUtil.getNetworkType().toString());
        gcParamPackageBean.setTelecomoper(NetworkUtil.getOperatorName());
        gcParamPackageBean.setResolution(ScreenUtil.getResolution());
        gcParamPackageBean.setBrandtype(BuildInfoUtil.getBrandType());
        gcParamPackageBean.setUserId(GCGlobalUser.getInstance().getGcOpenid());
        gcParamPackageBean.setServerId(GCGlobalGame.getInstance().getGameServerId());
        gcParamPackageBean.setRoleId(GCGlobalGame.getInstance().getRoleId());
        gcParamPackageBean.setRoleName(GCGlobalGame.getInstance().getRoleName());
        gcParamPackageBean.setRoleLevel(GCGlobalGame.getInstance().getUserLevel());
        gcParamPackageBean.setViplevel(GCGlobalGame.getInstance().getVipLevel());

        GCDbPackageBean packageDbBean;
        try {
            // Only the first package row is read. A lookup error is logged and treated as having
            // no row, which leads to an insert.
            packageDbBean = DbManager.getInstance().findFirst(GCDbPackageBean.class);
        } catch (GCFrameworkException e) {
            GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
            packageDbBean = null;
        }

        GCDbThreadBean gcDbThreadBean = new GCDbThreadBean();

        // The same single row is reused: a missing row or a row without an id is inserted,
        // otherwise the existing row is updated.
        if (packageDbBean == null || packageDbBean.getId() == null) {
            packageDbBean = new GCDbPackageBean();
            gcDbThreadBean.setActionType(FrameworkConstants.sqlInsert);
        } else {
            gcDbThreadBean.setActionType(FrameworkConstants.sqlUpdate);
        }
        // The whole bean is serialized to JSON as the row's data and stamped with the current time
        // before the write is queued.
        packageDbBean.setData(GsonFactory.createGson().toJson(gcParamPackageBean));
        packageDbBean.setUpdateTime(TimeUtil.getCurrentTime());
        gcDbThreadBean.setGcDbBaseBean(packageDbBean);
        DbOperateThread.getInstance().enqueue(gcDbThreadBean);

        // Only the package log type is passed to the send queue; the record itself reaches storage
        // through the database queue above.
        LogSendThread.getInstance().enqueue(FrameworkConstants.logTypePackage);
    }
}
