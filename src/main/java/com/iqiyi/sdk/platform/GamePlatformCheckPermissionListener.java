/*
 * Callback that PermissionCheckActivity answers with either onDeny or onAllow.
 */
package com.iqiyi.sdk.platform;

/**
 * 权限检查结果回调
 */
public interface GamePlatformCheckPermissionListener {

	void onDeny();

	void onAllow();
}
