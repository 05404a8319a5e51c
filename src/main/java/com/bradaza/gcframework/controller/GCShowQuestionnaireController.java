/*
 * Opens the questionnaire page in a WebDialog once init is done. It appends game, channel, role,
 * user, server and platform values to the configured question URL as a single encoded requestBody
 * parameter. One dialog is kept in gcDialog. A dialog that is still showing is pointed at the new
 * URL, and otherwise a new dialog replaces the old one.
 */
package com.bradaza.gcframework.controller;

import android.os.Bundle;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.helper.WebDialog;
import com.bradaza.gcframework.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GCShowQuestionnaireController extends GCBaseController {
    /**
     * Read once, when the controller is created. A later change to the SDK config does not reach
     * an existing controller.
     */
    private String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getQuestionUrl();
    private WebDialog gcDialog;


    public void showQuestionnaire() {
        // Before init only an error dialog is shown. A null or empty URL is only logged remotely,
        // and no dialog opens.
        if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
            ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.NOT_INIT_TITLE), CodeMsgConfig.getInstance().getValue(MessageKeys.NOT_INIT_MESSAGE),false);
        } else if (url != null && !url.equals("")) {
            Bundle params = new Bundle();

            params.putString("gid", GCGlobalConfig.getInstance().getGameId());
            params.putString("cid", GCGlobalConfig.getInstance().getChannelId());
            params.putString("roleId", GCGlobalGame.getInstance().getRoleId());
            params.putString("openId", GCGlobalUser.getInstance().getGcOpenid());
            params.putString("serverId", GCGlobalGame.getInstance().getGameServerId());//当前游戏服务器
            params.putString("platform", FrameworkConstants.platformAndroid);

            String requestUrl = url;
            if (null != params && params.size() > 0) {
                // The separator depends on whether the configured URL already has a query. For
                // example, ".../q?x=1" gets "&requestBody=...", while ".../q" gets
                // "?requestBody=...".
                if (url.contains("?")) {
                    requestUrl = url + "&" + encodeUrl(params);
                } else {
                    requestUrl = url + "?" + encodeUrl(params);
                }
            }

            if (gcDialog == null) {
                gcDialog = new WebDialog(GCGlobalConfig.getInstance().getActivityContext(), requestUrl);
            } else {
                // A showing dialog is reused by loading the new URL into it. A hidden one is not
                // shown again but replaced by a fresh dialog built on the current activity
                // context.
                if (gcDialog.isShowing()) {
                    gcDialog.loadUrl(requestUrl);
                } else {

                    gcDialog = new WebDialog(GCGlobalConfig.getInstance().getActivityContext(), requestUrl);
                }
            }

            gcDialog.show();

        } else {
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_CONFIRM,"showQuestionnaire"+ CodeMsgConfig.getInstance().getValue(MessageKeys.EMPTY_URL));

        }

    }


    // 拼接字符串参数后整体编码为requestBody
    protected String encodeUrl(Bundle parameters) {
        // Builds key=value pairs joined with '&' in the Bundle's key order, URL-encoding each
        // value as UTF-8. For example, "a b" becomes "a+b". The whole joined string is then passed
        // through StringUtil.encode and becomes the single requestBody value.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            // A key stored with a null value fails this instanceof check and is skipped. An absent
            // role id or open id therefore leaves that key out entirely.
            if (parameters.get(key) instanceof String) {
                if (first) first = false;
                else sb.append("&");

                try {
                    sb.append(key + "=" + URLEncoder.encode(parameters.getString(key), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(key + "=" + URLEncoder.encode(parameters.getString(key)));
                }
            }
        }

        return "requestBody=" + StringUtil.encode(sb.toString());
    }


}
