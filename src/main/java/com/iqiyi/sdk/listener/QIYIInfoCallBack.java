/*
 * Single-method callback that delivers extra information as a JSONObject.
 */
package com.iqiyi.sdk.listener;

import org.json.JSONObject;

/**
 * QIYIInfo回调接口
 */
public interface QIYIInfoCallBack {
	
	public void onResult( JSONObject jsonExtInfo );

}
