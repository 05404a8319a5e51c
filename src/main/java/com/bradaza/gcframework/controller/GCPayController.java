/*
 * Runs the in-game purchase flow. It refreshes the game role info, checks that the SDK is
 * initialised and payment is enabled, and picks a channel implementation from the globally
 * registered map. It then asks the server to create an order through RechargeRequest and hands
 * that order to the channel's channelPayment. The server reply fills GCGlobalOrder with
 * callbackUrl, gcOrderId and result before the channel is called. Results reach the game's
 * GCInterfaceCallback through runOnUiThread on the activity from GCGlobalConfig, and a channel
 * cancel or failure also sends a cancel notice for the order back to the server.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.dialog.ProgressDialogHelper;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalOrder;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.DeviceIdHelper;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.request.RechargeRequest;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GCPayController extends GCBaseController {
	/**
	 * Replaced by the global map of channel name to implementation on each payment that passes the
	 * guards; the initial empty map is only seen before that.
	 */
	Map<String,GCChannelBaseAccess> gcChannelBaseList = new HashMap<String,GCChannelBaseAccess>();
	/**
	 * A field rather than a local, so a payment that matches no channel keeps the name set by an
	 * earlier call on the same instance; it is null only if no call on this instance has matched
	 * yet.
	 */
	String channelName = null;
	
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void payment(final JsonObject paramsJsonObject, final GCInterfaceCallback interfaceCallback){

		// gameUserInfoJson carries the role info as a JSON string, so it is parsed into an object
		// and tagged with the pay-role event action before being flushed.
		JsonObject flushGameUserInfoJsonObject = GsonFactory.createGson().fromJson(paramsJsonObject.get("gameUserInfoJson").getAsString(), JsonObject.class);
		flushGameUserInfoJsonObject.addProperty(FrameworkConstants.actionKey, FrameworkConstants.eventPayGameRole);
		// A failure while flushing role info is logged locally and remotely but does not stop the
		// payment.
		try {
			new GCGameUserController().flushGameUserInfo(flushGameUserInfoJsonObject);
		} catch (Exception ex) {
			GCLogUtil.e(FrameworkConstants.frameworkName, ex);
			RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(ex));
		}
		
		// Both guard branches only show an error through ErrorHelper and never call
		// interfaceCallback.
		if(!GCGlobalConfig.getInstance().getIsInitStatus()){
			ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.initNoExecuteErrorMsg), true);
		}else if(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnablePay().equals(FrameworkConstants.disabledValue)){
			ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.loginNoAccessMsg), true);
		}else{
			JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
			gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
			// The default pay type takes the first name in the comma-separated channelList of the
			// channel config, so "a,b" gives "a"; any other pay type is used only when it is a key
			// of the registered channel map.
			if(paramsJsonObject.has(FrameworkConstants.payTypeKey) && FrameworkConstants.payTypeDefault.equals(paramsJsonObject.get(FrameworkConstants.payTypeKey).getAsString())){
				String[] channelList = channelConfig.get("channelList").getAsString().split(",");
				channelName = channelList[0];
				GCLogUtil.d("payDefault channelName" ,channelName);
			}else{
				if(gcChannelBaseList.containsKey(paramsJsonObject.get(FrameworkConstants.payTypeKey).getAsString())){
					channelName = paramsJsonObject.get(FrameworkConstants.payTypeKey).getAsString();
				}
				GCLogUtil.d("pay list" ,channelName);
			}
			// With no channel, the game gets onCancel rather than onFailed, and the formatted
			// error, which includes the original params, also goes to the remote log.
			if(channelName == null){
				final String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_DEVICE_LOGOUT, CodeMsgConfig.getInstance().getValue(MessageKeys.channelPayErrorMsg), paramsJsonObject);
				GCLogUtil.d(errorMsg);
				RemoteLogHelper.logErrorWithCode(ResultCode.CODE_DEVICE_LOGOUT, errorMsg);
				GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	interfaceCallback.onCancel(errorMsg);
	                }
	            });
				
			}else{
				//显示加载框
				ProgressDialogHelper.getInstance().showProgress(GCGlobalConfig.getInstance().getActivityContext());
				
				//获取调用服务器参数
				// Every field below is added to the public parameters.
				JsonObject requestPayParams = super.makePublicParams();
				requestPayParams.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
				requestPayParams.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
				// payInfo is copied from the login order info only when that info is non-empty.
				if(JsonUtil.isNotEmpty(GCGlobalOrder.getInstance().getLoginOrderInfo())){
					requestPayParams.add("payInfo", GCGlobalOrder.getInstance().getLoginOrderInfo().getAsJsonObject());
				}
				// The server receives the channel's own type here, not the pay type key the game
				// passed.
				requestPayParams.addProperty("payType",gcChannelBaseList.get(channelName).getChannelType());
				requestPayParams.addProperty("productName", paramsJsonObject.get("productName").getAsString());   //游戏传入的商品名称
				requestPayParams.addProperty("productId", paramsJsonObject.get("productId").getAsString());
				requestPayParams.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
				requestPayParams.addProperty("extra", paramsJsonObject.get("gameExtraData").getAsString());
				// payMoney is read as an integer and sent as rechargeAmount; the same value is
				// passed to the channel later.
				requestPayParams.addProperty("rechargeAmount", paramsJsonObject.get("payMoney").getAsInt());
				requestPayParams.addProperty("deviceId", DeviceIdHelper.getDeviceId());
				requestPayParams.addProperty("channelServerVersion", GCGlobalConfig.getInstance().getChannelServerVersion());
				
				// playerInfo groups the role details; the levels are sent as strings, and
				// channelExtra from the logged-in user is added only when present.
				JsonObject playerInfo = new JsonObject();
				playerInfo.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
				playerInfo.addProperty("userLevel",GCGlobalGame.getInstance().getUserLevel().toString());
				playerInfo.addProperty("vipLevel",GCGlobalGame.getInstance().getVipLevel().toString());
				playerInfo.addProperty("roleName",GCGlobalGame.getInstance().getRoleName());
				// roleId is sent both at the top level and inside playerInfo.
				playerInfo.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
				if(GCGlobalUser.getInstance().getExtra()!=null){
					playerInfo.add("channelExtra", GCGlobalUser.getInstance().getExtra());
				}
				requestPayParams.add("playerInfo", playerInfo);
				
				GCLogUtil.d(requestPayParams);
				
				// Built before the request so that the channel callbacks below can reuse it for
				// the cancel notice; gcOrderId and failChargeType are added only once the channel
				// reports a result.
				final JsonObject sendCancelJsonParams = super.makePublicParams();
				
				//向服务器请求下单
				RechargeRequest.getInstance().postRecharge(requestPayParams, new GCDataCallbackInterface() {
					@Override
					public void onFailed(String errorString) {
						// The progress dialog is closed on every reply path, success or failure,
						// before the game is notified.
						ProgressDialogHelper.getInstance().dismissProgress(GCGlobalConfig.getInstance().getActivityContext());
						final String errorMsg = errorString;
						GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_SERVER_ERROR, errorMsg));
							}
						});
					}
					@Override
					public void onSuccess(final String dataJsonString) {
						ProgressDialogHelper.getInstance().dismissProgress(GCGlobalConfig.getInstance().getActivityContext());
						final JsonObject returnResultJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
						// A reply without errCode is reported as unusable content, errCode above
						// zero passes the server's msg on as a failure, and zero or below is
						// treated as a created order.
						if (!returnResultJson.has("errCode")){
							GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_NETWORK_TIMEOUT, CodeMsgConfig.getInstance().getValue(MessageKeys.networkResultContentErrorMsg)));
								}
							});
						}else if(returnResultJson.get("errCode").getAsInt()>0){
							GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, returnResultJson.get("msg").getAsString()));
								}
							});
						}else{
							GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								final JsonObject dataJson = returnResultJson.get("data").getAsJsonObject();
								
								// The order data is stored globally before the channel is called.
								// The channel then gets the order id and callback URL from the
								// reply, the game's pay type, money and product name, the
								// productId from the server reply, and the server result object
								// serialised to a string.
								GCGlobalOrder.getInstance().setCallbackUrl(dataJson.get("callbackUrl").getAsString());
								GCGlobalOrder.getInstance().setGcOrderId(dataJson.get("gcOrderId").getAsString());
								GCGlobalOrder.getInstance().setResult(dataJson.get("result").getAsJsonObject());
								//支付
								gcChannelBaseList.get(channelName).channelPayment(GCGlobalConfig.getInstance().getActivityContext(), dataJson.get("gcOrderId").getAsString(), dataJson.get("callbackUrl").getAsString(), paramsJsonObject.get(FrameworkConstants.payTypeKey).getAsString(), paramsJsonObject.get("payMoney").getAsInt(),paramsJsonObject.get("productName").getAsString(), dataJson.get("productId").getAsString(), dataJson.get("result").getAsJsonObject().toString(), new GCChannelPayCallback() {
								@Override
								public void onCancel(final String jsonString) {
									GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A channel cancel reaches the game as onCancel
											// formatted with CODE_FAILURE, while a channel failure
											// below reaches it as onFailed formatted with
											// CODE_CANCEL.
											interfaceCallback.onCancel(ErrorMessageUtil.format(ResultCode.CODE_FAILURE, jsonString));
										}
									});
									// After the game is notified, the order is reported to the
									// server as cancelled with failChargeType 30; a channel
									// failure sends 31 instead.
									sendCancelJsonParams.addProperty("gcOrderId", dataJson.get("gcOrderId").getAsString());
									sendCancelJsonParams.addProperty("failChargeType", "30");
									RechargeRequest.getInstance().postRechargeCancel(sendCancelJsonParams);
								}
								
								@Override
								public void onFailed(final String jsonString) {
									GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_CANCEL, jsonString));
										}
									});
									sendCancelJsonParams.addProperty("gcOrderId", dataJson.get("gcOrderId").getAsString());
									sendCancelJsonParams.addProperty("failChargeType", "31");
									RechargeRequest.getInstance().postRechargeCancel(sendCancelJsonParams);
								}

								@Override
								public void onSuccess(final String gcOrderId, final String jsonString) {
									GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The channel's result text is parsed, and a new
											// object is used when it is empty so that gcOrderId
											// can be added. The success message carries both the
											// raw text and the object holding gcOrderId.
											JsonObject resultParams = GsonFactory.createGson().fromJson(jsonString, JsonObject.class);
											if(JsonUtil.isEmpty(resultParams)){
												resultParams = new JsonObject();
											}
											resultParams.addProperty("gcOrderId", gcOrderId);
											String resultString = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS, jsonString, resultParams);
											interfaceCallback.onSuccess(resultString);
										}
									});
								}
							});
								  	}
								});
							}
						}
					});
				}
		  }
	}
}
