/*
 * Looks up resource ids by name and type in the given context's own package. getIdentifier returns
 * 0 when nothing matches, so callers must check for 0 before using an id.
 */
package com.selnorio.plugin.utils;

import android.content.Context;

/**
 * 通过名字查找资源 id (the resources live in the host app's package).
 */
public class CPResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
