/*
 * Reads share parameters from a JSON object and passes them to every channel access object in the
 * global channel map. Each channel's success, failure or cancel result is turned into a formatted
 * message for the caller's callback. The map reference is taken once, in the constructor, and
 * share only reads it. getShareStatus reads the channel_shareStatus flag from the channel config
 * and reports it as the string "true" or "false".
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GCShareController extends GCBaseController {
    /**
     * The constructor replaces this empty HashMap with whatever GCGlobalConfig returns. That value
     * may be null, and share checks for null before looping.
     */
    Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<>();//渠道Base对象集合

    String channelName = null;

    public GCShareController() {
        gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
    }


    public void share(JsonObject paramsJsonObject, final GCInterfaceCallback gcInterfaceCallback) {
        // Each of the five keys must be present. Gson's JsonObject.get returns null for a missing
        // key, so getAsString then throws before any channel is reached.
        final String targetUrl = paramsJsonObject.get("targetUrl").getAsString();
        final String imagePath = paramsJsonObject.get("imagePath").getAsString();
        final String title = paramsJsonObject.get("title").getAsString();
        final String description = paramsJsonObject.get("description").getAsString();
        final String extInfo = paramsJsonObject.get("extInfo").getAsString();

        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            // With several channels registered, each one receives the same share and holds its own
            // callback. The caller's gcInterfaceCallback can therefore fire once per channel.
            for (GCChannelBaseAccess baseAccess : gcChannelBaseList.values()) {

                baseAccess.share(GCGlobalConfig.getInstance().getActivityContext(), targetUrl, imagePath,
                        title, description, extInfo, new GCChannelCallback() {
                            @Override
                            public void onSuccess(String result) {
                                int code = ResultCode.CODE_SUCCESS;
                                String msg = CodeMsgConfig.getInstance().getValue(MessageKeys.SHARE_SUCCESS);
                                // The channel's result string is parsed and embedded as the data
                                // part of the formatted message. For fromJson to yield a
                                // JsonObject, the result must be JSON object text.
                                JsonObject data = GsonFactory.createGson().fromJson(result, JsonObject.class);
                                String resultMessage = ErrorMessageUtil.format(code, msg, data);

                                gcInterfaceCallback.onSuccess(resultMessage);
                            }

                            @Override
                            public void onFailed(String result) {
                                int code = ResultCode.CODE_FAILED;
                                String msg = CodeMsgConfig.getInstance().getValue(MessageKeys.SHARE_FAILED);
                                JsonObject data = GsonFactory.createGson().fromJson(result, JsonObject.class);
                                String resultMessage = ErrorMessageUtil.format(code, msg, data);
                                gcInterfaceCallback.onFailed(resultMessage);
                            }

                            @Override
                            public void onCancel(String result) {
                                int code = ResultCode.CODE_CANCEL;
                                String msg = CodeMsgConfig.getInstance().getValue(MessageKeys.SHARE_CANCEL);
                                JsonObject data = GsonFactory.createGson().fromJson(result, JsonObject.class);
                                String resultMessage = ErrorMessageUtil.format(code, msg, data);
                                gcInterfaceCallback.onCancel(resultMessage);
                            }
                        });

            }

        } else {
            // With no channels the caller gets a failure at once. It is formatted with
            // CODE_ACCOUNT_LOGIN and the NO_CHANNEL text, and the same message is logged remotely.
            String message = ErrorMessageUtil.format(ResultCode.CODE_ACCOUNT_LOGIN, CodeMsgConfig.getInstance().getValue(MessageKeys.NO_CHANNEL));
            gcInterfaceCallback.onFailed(message);
            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_ACCOUNT_LOGIN, message);

        }
    }

    public String getShareStatus(){
        // The result is "true" only when the channel config exists, has channel_shareStatus, and
        // that value equals "true" ignoring case. For example, "TRUE" gives "true", while "yes" or
        // "1" give "false".
        if(GCGlobalConfig.getInstance().getChannelConfig() == null){
            return String.valueOf(false);
        }

        if(!GCGlobalConfig.getInstance().getChannelConfig().has("channel_shareStatus")){
            return String.valueOf(false);
        }

        String shareStatus = GCGlobalConfig.getInstance().getChannelConfig().get("channel_shareStatus").getAsString();

        return shareStatus != null ? (shareStatus.equalsIgnoreCase("true") ? String.valueOf(true) : String.valueOf(false)) : String.valueOf(false);
    }
}
