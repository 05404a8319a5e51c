/*
 * Asks every channel access object in the global channel map to open its user center on the
 * current activity. With no channels registered, it only logs a remote error coded
 * CODE_ACCOUNT_LOGOUT. The caller receives no result either way.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.utils.ErrorMessageUtil;

import java.util.HashMap;
import java.util.Map;

public class GCUserCenterController extends GCBaseController {
    Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<>();//渠道Base对象集合

    String channelName = null;

    public GCUserCenterController() {
        // Holds the map reference GCGlobalConfig returns at construction. A null or empty map
        // sends userCenter to the logging branch.
        gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void userCenter() {

        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess baseAccess : gcChannelBaseList.values()) {

                baseAccess.userCenter(GCGlobalConfig.getInstance().getActivityContext());
            }

        } else {
            String message = ErrorMessageUtil.format(ResultCode.CODE_ACCOUNT_LOGOUT, CodeMsgConfig.getInstance().getValue(MessageKeys.NO_CHANNEL));
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_ACCOUNT_LOGOUT, message);
        }


    }
}
