/*
 * Forwards the pause, resume and destroy events of one named activity to a GamePlatform, ignoring
 * other activities and other lifecycle callbacks. An activity matches only when the fully
 * qualified name of its runtime class equals gameActivityName exactly, so a subclass of the game
 * activity does not match.
 */
package com.iqiyi.sdk.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iqiyi.sdk.platform.GamePlatform;

@SuppressLint("NewApi")
public class GameActivityLifeListener implements Application.ActivityLifecycleCallbacks{
	private String gameActivityName;
	private GamePlatform mGamePlatform;
	
	/**
	 * gameActivityName must be non-null, because each forwarding callback calls equals on it.
	 */
	public GameActivityLifeListener( GamePlatform gamePlatform, String gameActivityName ) {
		this.mGamePlatform = gamePlatform;
		this.gameActivityName = gameActivityName;
	}
	
	public void onActivityCreated( Activity activity, Bundle bundle ) {}

	public void onActivityDestroyed(Activity activity) {
		if( gameActivityName.equals( activity.getClass().getName() ) ) {
			mGamePlatform.onActivityDestroy();
		}
	}
	
	public void onActivityPaused(Activity activity) {
		if( gameActivityName.equals( activity.getClass().getName() ) ) {
			mGamePlatform.onActivityPause();
		}
	}

	public void onActivityResumed(Activity activity) {
		if( gameActivityName.equals( activity.getClass().getName() ) ) {
			mGamePlatform.onActivityResume();
		}
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	public void onActivityStarted(Activity activity) {}

	public void onActivityStopped(Activity activity) {}

}
