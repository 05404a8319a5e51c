/*
 * Loads the game's server list, an index.json stored under gameId/channelId/gameVersion on a
 * configured host, and reports it to the game. getServerList answers from the list cached in
 * GCGlobalGame when there is one, and otherwise fetches it from the backup server URL.
 * getServerListData fetches from the primary server URL and, when the reply is JSON, stores it in
 * that cache. Each getServerList outcome also sends an sdkDataEvent whose eventValue02 is zeroCode
 * on success and oneCode on failure. The url field is shared by both methods and is read again
 * inside the fetch callbacks.
 */
package com.bradaza.gcframework.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.request.UrlFetcher;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class GCServerListController extends GCBaseController{
	
	/**
	 * The last URL built by either method. The callbacks add it to their error params, so they
	 * report whatever it holds at the moment they run.
	 */
	private String url;
	/**
	 * Written by the fetch callback in getServerListData: the raw reply when it parses to a JSON
	 * object, null otherwise.
	 */
	private String fetchedServerList;
	
	/**
	 * Computed once at construction from the current ids and game version; for example, gameId 10,
	 * channelId 3 and version 1.2 give "10/3/1.2/index.json". A version set later is not picked up
	 * by this instance.
	 */
	private String serverListParam = GCGlobalConfig.getInstance().getGameId()+"/"
			+GCGlobalConfig.getInstance().getChannelId()+"/"+GCGlobalGame.getInstance().getGameVersion()+"/index.json"; 
	
	public void getServerList(final GCInterfaceCallback interfaceCallback) {
		if(!GCGlobalConfig.getInstance().getIsInitStatus()){
			ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.initNoExecuteErrorMsg), false);
		}else{
		// An empty game version only shows an error; the method goes on and builds the URL with an
		// empty version segment.
		if("".equals(GCGlobalGame.getInstance().getGameVersion())){
			ErrorHelper.showError(CodeMsgConfig.getInstance().getValue(MessageKeys.statusErrorMsg), CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistNoGameVersionErrorMsg), false);
		}
		url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl()+"/"+serverListParam;
		if(url.equals("") || url == null){
			GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_AVATAR_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistNoUrlErrorMsg)));
	            	JsonObject eventJson = new JsonObject();
	            	eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
	            	eventJson.addProperty("eventValue02", FrameworkConstants.oneCode);
	            	GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
	            }
	        });
		}else{
			
			// A list already cached in GCGlobalGame is returned without a request. getServerList
			// never stores what it fetches; in this class only getServerListData fills the cache.
			if(GCGlobalGame.getInstance().getServerList() == null ){
				// The fetch runs only when the config exists and the backup URL is non-empty.
				// Otherwise the failure is reported directly on the calling thread, not through
				// runOnUiThread.
				if(GCGlobalConfig.getInstance().getGCSdkConfigBean() != null && GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl() != null && GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl().length()!=0){
							UrlFetcher.getInstance().fetchUrl(url,new GCDataCallbackInterface(){
								@Override
								public void onFailed(final String errorString) {
									// A failed fetch is logged locally and reported with the URL
									// in its params, but unlike an unparsable reply it is not sent
									// to the remote log.
									GCLogUtil.e(FrameworkConstants.frameworkName, errorString);
									final String errorMsg;
									JsonObject urlParams = new JsonObject();
									urlParams.addProperty("url", url);
									errorMsg = ErrorMessageUtil.format(ResultCode.CODE_AVATAR_UPLOAD, CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistContentJsonErrorMsg), urlParams);
									GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											interfaceCallback.onFailed(errorMsg);
											JsonObject eventJson = new JsonObject();
							            	eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
							            	eventJson.addProperty("eventValue02", FrameworkConstants.oneCode);
							            	GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
						        		}
						     		});
								}

								@Override
								public void onSuccess(final String dataJsonString) {
									JsonObject returnServerJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
									
									String errorMsg;
									// Null comes from a reply that Gson parses to nothing, such as
									// an empty body. It is logged remotely and reported as a
									// failure together with the failure event.
									if(returnServerJson == null){
										//错误日志上报开始
										JsonObject urlParams = new JsonObject();
										urlParams.addProperty("url", url);
										errorMsg = ErrorMessageUtil.format(ResultCode.CODE_AVATAR_UPLOAD, CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistContentJsonErrorMsg), urlParams);
										RemoteLogHelper.logErrorWithCode(ResultCode.CODE_AVATAR_UPLOAD, errorMsg);
										GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
										@Override
										public void run() {
										interfaceCallback.onFailed(errorMsg);
										 JsonObject eventJson = new JsonObject();
										 eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
										 eventJson.addProperty("eventValue02", FrameworkConstants.oneCode);
										 GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
										 }
								     	});		
									}else{
										GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The reply is parsed a second time inside the UI
												// runnable and then wrapped with the success code
												// and message.
												JsonObject serverListJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
												String returnString = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS,
												CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg),serverListJson);
												interfaceCallback.onSuccess(returnString);
												JsonObject eventJson = new JsonObject();
												eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
												eventJson.addProperty("eventValue02", FrameworkConstants.zeroCode);
												GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
											}
										});
									}
								}
							});
				}else{
					interfaceCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_AVATAR_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistNoUrlErrorMsg)));
					JsonObject eventJson = new JsonObject();
	            	eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
	            	eventJson.addProperty("eventValue02", FrameworkConstants.oneCode);
	            	GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
				}
			}else{
				// On the cached path, the stored string is parsed and returned straight away on
				// the calling thread, followed by the success event.
				String returnString = ErrorMessageUtil.format(ResultCode.CODE_SUCCESS,
						CodeMsgConfig.getInstance().getValue(MessageKeys.statusSuccessMsg),GsonFactory.createGson().fromJson(GCGlobalGame.getInstance().getServerList(), JsonObject.class));
				interfaceCallback.onSuccess(returnString);
				JsonObject eventJson = new JsonObject();
             	eventJson.addProperty("eventValue01", FrameworkConstants.eventCodeS00200);
             	eventJson.addProperty("eventValue02", FrameworkConstants.zeroCode);
             	GcFramework.getInstance().sdkDataEvent(FrameworkConstants.eventCodeC01002,"0",eventJson.toString(),0,0);
			}
		}
		}
	}

	/**
	 * Package-private, so only code in this package can create the controller.
	 */
	GCServerListController() {
	}

	/**
	 * Uses the primary server URL, whereas getServerList uses the backup one. It returns null
	 * without making a request when the config or that URL is missing.
	 */
	public String getServerListData(){
		String serverListData = null;
		if(GCGlobalConfig.getInstance().getGCSdkConfigBean() != null && GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl() != null && GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl().length()!=0){
			url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl()+"/"+serverListParam;
			UrlFetcher.getInstance().fetchUrl(url,new GCDataCallbackInterface(){
				@Override
				public void onFailed(String errorString) {
					GCLogUtil.e(FrameworkConstants.frameworkName, errorString);
					// Clearing the field on failure means a later call reads null unless a newer
					// fetch has succeeded.
					fetchedServerList = null;
				}

				@Override
				public void onSuccess(String dataJsonString) {
					String errorMsg;
					JsonObject returnServerJson = GsonFactory.createGson().fromJson(dataJsonString, JsonObject.class);
					if(returnServerJson == null){
						//错误日志上报开始
						JsonObject urlParams = new JsonObject();
						urlParams.addProperty("url", url);
						errorMsg = ErrorMessageUtil.format(ResultCode.CODE_AVATAR_UPLOAD, CodeMsgConfig.getInstance().getValue(MessageKeys.serverlistContentJsonErrorMsg), urlParams);
						RemoteLogHelper.logErrorWithCode(ResultCode.CODE_AVATAR_UPLOAD, errorMsg);
						fetchedServerList = null;
					}else{
						// A reply that parses to a JSON object is kept both here and in the
						// GCGlobalGame cache, so the next getServerList answers from it without a
						// request.
						fetchedServerList = dataJsonString;
						GCGlobalGame.getInstance().setServerList(dataJsonString);
					}
				}
			});
			// Whatever fetchedServerList holds when fetchUrl returns is returned. This call sees its
			// own result only if the callback ran before fetchUrl returned.
			serverListData = fetchedServerList;
		}else{
			serverListData = null;
		}
		
		return serverListData;
	}

}
