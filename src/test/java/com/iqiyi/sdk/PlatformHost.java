/*
 * Builds the host side that GamePlatform needs under Robolectric. Each test creates a fresh
 * PlatformHost in its setup. The constructor first resets static state, then creates
 * GamePlatformService and registers its binder for bindService, mounts external storage with ample
 * free blocks, removes the extracted plugin folder and makes the device id unreadable. init runs
 * the platform start with permissions already granted, records every onSuccess or onFail in
 * initResults, and runs the main looper for 300 ms before returning.
 */
package com.iqiyi.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.service.GamePlatformService;
import com.iqiyi.sdk.widget.FloatLanternToast;
import com.iqiyi.sdk.widget.SmallFloatMenu;
import com.selnorio.BasePlatform;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part for GamePlatform under Robolectric: the bound platform service, storage, a game activity. */
public class PlatformHost {

	/**
	 * Granted in init before initPlatform checks them.
	 */
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

	public final Application app = RuntimeEnvironment.getApplication();
	public final GamePlatformService service;
	public final Activity activity;
	/**
	 * Results in call order: "success", or "fail:" followed by the code.
	 */
	public final List<String> initResults = new ArrayList<>();

	public PlatformHost() throws Exception {
		// Done first, so no singleton or flag left by an earlier test in this JVM carries into
		// this host.
		resetStatics();
		service = Robolectric.buildService(GamePlatformService.class).create().get();
		// Robolectric's bindService hands this very binder to anyone binding the named component,
		// so the platform talks to this service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GamePlatformService.class),
				service.onBind(new Intent(app, GamePlatformService.class)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 blocks each for total, free and available space. The low-space test lowers this to
		// 10.
		setFreeBlocks(50000);
		// With the plugin folder gone, each host starts from a first-time copy of the plugin.
		deleteTree(new File(GamePluginManager.getPluginPath(app)));
		// As on API 29+: the device id is not readable by the app.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Deletes children before their parent, since File.delete fails on a directory that is not
	 * empty. For a missing path, listFiles returns null and the false result of delete is ignored.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}

	public static void setFreeBlocks(int blocks) {
		// Registers the same number for block count, free blocks and available blocks of the
		// external storage directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	public GamePlatformInitListener recorder() {
		return new GamePlatformInitListener() {
			@Override
			public void onSuccess() {
				initResults.add("success");
			}

			@Override
			public void onFail(String code) {
				initResults.add("fail:" + code);
			}
		};
	}

	/** As the channel starts it, with the permissions already granted. */
	public void init(String gameId) {
		GamePlatform.getInstance().initApplication(app);
		// Granted after initApplication and before initPlatform checks permissions.
		shadowOf(app).grantPermissions(PERMISSIONS);
		GamePlatform.getInstance().initPlatform(activity, gameId, recorder());
		// Runs the main looper's tasks due within 300 ms, so the posted init steps run before the
		// caller checks initResults.
		idle(300);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Any renamed field makes getDeclaredField throw NoSuchFieldException, and the constructor
	 * then fails.
	 */
	private static void resetStatics() throws Exception {
		set(GamePlatform.class, "ppsPlatform", null);
		set(BasePlatform.class, "listener", null);
		set(SmallFloatMenu.class, "mSmallFloatMenu", null);
		set(SmallFloatMenu.class, "sFloatMenuView", null);
		set(SmallFloatMenu.class, "mWindowManager", null);
		set(SmallFloatMenu.class, "showingFloatMenu", false);
		set(SmallFloatMenu.class, "isNoShow", false);
		set(FloatLanternToast.class, "sFloatLanternToast", null);
		set(FloatLanternToast.class, "mShowMsgBoxToast", false);
		GameConfigs.showMsgTips = true;
		GameConfigs.isDoLoginAction = false;
		GameConfigs.GAME_NAME = GameConfigs.QIPU_ID = GameConfigs.GAME_TYPE = GameConfigs.OP_WAY = "";
		// The ping-back test waits for this value to become 1, so it starts from 3 here.
		GameConfigs.GAME_SEX_ATTRIBUTE = 3;
		GamePlatformConstans.SDKVERSION = "";
	}

	/**
	 * Only for static fields: the null receiver in f.set fails on an instance field. setAccessible
	 * lets private fields be written.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
