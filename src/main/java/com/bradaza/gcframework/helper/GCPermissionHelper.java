/*
 * Turns GCPermissionUtil into one-call requests for common permission groups and single
 * permissions. Every public request goes through requestPermissionsWithCallbacks, which attaches a
 * rationale handler and a full callback and then starts the request. The granted listener runs on
 * onGranted, and the denied listener, if given, on onDenied. The static rationaleEnabled flag is
 * shared by all requests and changes only through requestPermissionsWithRationale, so its last
 * setting also applies to later requests made through the other methods.
 */
package com.bradaza.gcframework.helper;

import android.Manifest;

import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;

import java.util.List;

/**
 * sdk 权限请求工具
 */
public class GCPermissionHelper {
    private static boolean rationaleEnabled = false;// 权限请求被拒绝时，是否处理 rationale

    /**
     * 权限请求成功回调
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    /**
     * 权限请求失败回调
     */
    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    /**
     * 申请 相机权限
     */
    public static void requestCamera(final OnPermissionGrantedListener listener) {
        // A permission group name is passed as the permission string; GCPermissionUtil receives it
        // as is.
        requestPermissions(listener, Manifest.permission_group.CAMERA);
    }

    /**
     * 申请 读写文件权限
     */
    public static void requestStorage(final OnPermissionGrantedListener listener) {
        requestPermissions(listener, Manifest.permission_group.STORAGE);
    }

    /**
     * 申请 获取手机状态权限
     */
    public static void requestPhone(final OnPermissionGrantedListener listener) {
        requestPermissions(listener, Manifest.permission_group.PHONE);

    }

    /**
     * 申请 获取手机状态权限
     */
    public static void requestPhoneWithDenied(final OnPermissionGrantedListener listener, final OnPermissionDeniedListener denied) {
        // Same group as requestPhone, but a denial is also reported through the denied listener.
        requestPermissionsWithCallbacks(listener, denied, Manifest.permission_group.PHONE);
    }


    /**
     * 申请 短信权限
     */
    public static void requestSms(final OnPermissionGrantedListener listener) {
        requestPermissions(listener, Manifest.permission_group.SMS);
    }

    /**
     * 申请定位权限
     */
    public static void requestLocation(final OnPermissionGrantedListener listener) {
        requestPermissions(listener, Manifest.permission_group.LOCATION);
    }


    /**
     * 申请 获取手机状态权限
     */
    public static void requestPhoneState(final OnPermissionGrantedListener listener) {
        // Unlike requestPhone, this asks for the single READ_PHONE_STATE permission rather than a
        // group.
        requestPermissions(listener, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 获取 Wifi 权限
     */
    public static void requestWifiState(final OnPermissionGrantedListener listener) {
        requestPermissions(listener, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * 请求单个或多个权限
     */
    private static void requestPermissions(final OnPermissionGrantedListener listener, final String... permissions) {
        // No denied listener is passed, so a denial is only logged.
        requestPermissionsWithCallbacks(listener, null, permissions);
    }

    /**
     * 请求权限
     * @param rationale  是否需要 rationale可以在被拒绝后重新申请
     * @param listener 权限允许后回调
     * @param permissions 要申请的权限列表
     */
    public static void requestPermissionsWithRationale(boolean rationale, final OnPermissionGrantedListener listener, final OnPermissionDeniedListener denied, final String... permissions) {
        // The shared flag is written before the request starts, and the rationale handler reads it
        // later when GCPermissionUtil calls back, so another call in between can change it for a
        // pending request.
        rationaleEnabled = rationale;
        requestPermissionsWithCallbacks(listener, denied, permissions);
    }

    /**
     * 请求权限，带允许和拒绝回调
     */
    private static void requestPermissionsWithCallbacks(final OnPermissionGrantedListener listener, final OnPermissionDeniedListener denied, final String... permissions) {

        GCPermissionUtil.permission(permissions).rationale(new GCPermissionUtil.OnRationaleListener() {
            @Override
            public void rationale(GCPermissionUtil.OnRationaleListener.ShouldRequest shouldRequest) {
                // When disabled, the request goes on without an explanation.
                if (rationaleEnabled) {
                    RationaleHelper.showRationale(shouldRequest);
                } else {
                    shouldRequest.again(true);
                }
            }
        }).callback(new GCPermissionUtil.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {//获取了所有的权限

                // Both listeners may be null; the null checks make each callback optional.
                if (listener != null) {
                    listener.onPermissionGranted();
                }

                GCLogUtil.log(granted);
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> deniedList) {

                if (!deniedForever.isEmpty()) {
                    //用户勾选了以后再也不提示了
                }

                // Fires on any denial, whether or not some permissions were denied for good.
                if (denied != null)
                {
                    denied.onPermissionDenied();
                }


                GCLogUtil.log(deniedForever, deniedList);
            }
        }).request();
    }
}
