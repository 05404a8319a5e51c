package com.bradaza.gcframework.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's application proxy: the application forwards its lifecycle to it.
 */
public interface IApplicationListener {

	void onProxyCreate(Application application, Context context, String agent);

	/**
	 * Android calls attachBaseContext before onCreate, so a forwarding application reaches this
	 * before onProxyCreate.
	 */
	void onProxyAttachBaseContext(Application application, Context base);

	void onProxyConfigurationChanged(Configuration config);

	void onProxyOnLowMemory();

	/**
	 * level is the value Android passed to onTrimMemory.
	 */
	void onProxyOnTrimMemory(int level);
}
