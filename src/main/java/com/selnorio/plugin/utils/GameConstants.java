package com.selnorio.plugin.utils;

/**
 * 常量
 */
public class GameConstants {
	/** SharedPreferences file name and key for "first launch of the app". */
	public static final String KEY_FIRST_LAUNCH_APP = "game_sdk_first_launch_app";
}
