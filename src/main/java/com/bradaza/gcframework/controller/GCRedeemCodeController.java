/*
 * Sends a redeem code entered in the game to the server at redeemCodeUrl and passes the outcome
 * back to the game's callback on the UI thread. The request carries the public parameters plus the
 * device, user, server and role ids, with the code sent as activityCode. When the SDK is not
 * initialised, an error is shown through ErrorHelper instead of calling back. A missing URL or an
 * empty code fails at once without a request.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.request.RedeemCodeRequest;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.google.gson.JsonObject;

public class GCRedeemCodeController extends GCBaseController {
	
	/**
	 * Read once when the controller is built, so a URL set in the config later is not seen by this
	 * instance.
	 */
	private String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getRedeemCodeUrl();
	
	public void redeemCode(final JsonObject codeJson, final GCInterfaceCallback interfaceCallback) {
		if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
			ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.initNoExecuteErrorMsg), false);
		} else if(url!=null && !url.equals("")) {
			// sdkRedeemCode must be present in codeJson; an empty string fails through onFailed
			// with the redeem base code, without contacting the server.
			final String codeValue = codeJson.get("sdkRedeemCode").getAsString();
			if(codeValue == null || codeValue.length() == 0){
				GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String redeemCodeInfoString = ErrorMessageUtil.format(ResultCode.CODE_REDEEM_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.redeemcodeNullErrorMsg));
						interfaceCallback.onFailed(redeemCodeInfoString);
					}
				});
			}else{
				JsonObject requestParams = super.makePublicParams();
				
				requestParams.addProperty("deviceId", DeviceIdHelper.getDeviceId());
				
				requestParams.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
				requestParams.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
				requestParams.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
				requestParams.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
				requestParams.addProperty("activityCode", codeValue);
				
				GCLogUtil.d(requestParams);
				
				RedeemCodeRequest.getInstance().postRedeemCode(requestParams, new GCDataCallbackInterface(){
					@Override
					public void onFailed(final String errorString) {
						GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_SERVER_ERROR, errorString));
							}
						});
					}

					@Override
					public void onSuccess(String dataJsonString) {
						// Gson returns null for an empty reply, which is why the check below tests
						// for null before looking for errCode.
						final JsonObject returnResultJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
						
						// A reply that is no JSON object, or has no errCode, counts as unusable content.
						if(returnResultJson == null || !returnResultJson.has("errCode")){
							GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_NETWORK_TIMEOUT, CodeMsgConfig.getInstance().getValue(MessageKeys.networkResultContentErrorMsg)));
								}
							});
						}else{
							GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Any reply that has errCode goes to onSuccess, including
									// non-zero codes. The server's errCode and msg become the
									// result, and data, when non-empty, is read as a JSON array
									// and appended.
									if(JsonUtil.isEmpty(returnResultJson.get("data"))){
										interfaceCallback.onSuccess(ErrorMessageUtil.format(returnResultJson.get("errCode").getAsInt(),returnResultJson.get("msg").getAsString()));
									}else{
										interfaceCallback.onSuccess(ErrorMessageUtil.format(returnResultJson.get("errCode").getAsInt(),returnResultJson.get("msg").getAsString(),returnResultJson.get("data").getAsJsonArray()));
									}
								}
							});
						}
					}
				});
			}
		} else {
			GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	String redeemCodeInfoString = ErrorMessageUtil.format(ResultCode.CODE_REDEEM_BASE,CodeMsgConfig.getInstance().getValue(MessageKeys.redeemcodeNoUrlErrorMsg));
	    			interfaceCallback.onFailed(redeemCodeInfoString);
	            }
	        });
		}
	}

}
