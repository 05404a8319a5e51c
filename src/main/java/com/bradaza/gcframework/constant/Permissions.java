/*
 * Maps Android permission-group names, and two single permissions, to arrays of the permission
 * strings that belong to them. getPermissions switches on the given name and returns one of the
 * fixed static arrays. Any name it does not recognise is wrapped in a one-element array, so a
 * caller can pass either a group or a plain permission and always gets an array back.
 */
package com.bradaza.gcframework.constant;

import android.Manifest;
import android.annotation.SuppressLint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Suppresses the warning for platform constants newer than the minimum API level. String constants
 * like these are copied into this class at compile time, so referencing them does not need the
 * newer platform at run time.
 */
@SuppressLint("InlinedApi")
public final class Permissions {

    /**
     * Marker with source retention and no members. It documents the intended argument of
     * getPermissions but enforces nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionGroupDef {
    }

    /** 权限组：日历 */
    public static final String CALENDAR = Manifest.permission_group.CALENDAR;

    /** 权限组：相机 */
    public static final String CAMERA = Manifest.permission_group.CAMERA;

    /** 权限组：联系人 */
    public static final String CONTACTS = Manifest.permission_group.CONTACTS;

    /** 权限组：位置 */
    public static final String LOCATION = Manifest.permission_group.LOCATION;

    /** 权限组：麦克风 */
    public static final String MICROPHONE = Manifest.permission_group.MICROPHONE;

    /** 权限组：电话 */
    public static final String PHONE = Manifest.permission_group.PHONE;

    /** 权限组：传感器 */
    public static final String SENSORS = Manifest.permission_group.SENSORS;

    /** 权限组：短信 */
    public static final String SMS = Manifest.permission_group.SMS;

    /** 权限组：存储 */
    public static final String STORAGE = Manifest.permission_group.STORAGE;
    /** 允许程序从手机获取设备信息, 设备识别码(IMEI ), SIM 卡号（ICCID ）， IMSI （国际移动用户识别码) */
    public static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    /** 获取网络信息状态，如当前的网络连接是否有效*/
    public static final String WIFI_STATE=  Manifest.permission.ACCESS_WIFI_STATE;

    /** 权限组：日历 */
    private static final String[] CALENDAR_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_CALENDAR,
            android.Manifest.permission.WRITE_CALENDAR};

    /** 权限组：相机 */
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    /** 权限组：联系人 */
    private static final String[] CONTACTS_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.GET_ACCOUNTS};

    /** 权限组：位置 */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /** 权限组：麦克风 */
    private static final String[] MICROPHONE_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    /** 权限组：电话 */
    private static final String[] PHONE_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_PHONE_NUMBERS,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.ANSWER_PHONE_CALLS,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG,
            android.Manifest.permission.ADD_VOICEMAIL,
            android.Manifest.permission.USE_SIP,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS};

    /** 权限组：传感器 */
    private static final String[] SENSORS_PERMISSIONS = new String[]{Manifest.permission.BODY_SENSORS};

    /** 权限组：短信 */
    private static final String[] SMS_PERMISSIONS = new String[]{
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_WAP_PUSH,
            android.Manifest.permission.RECEIVE_MMS};

    /** 权限组：存储 */
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 权限组：获取设备信息*/
    private static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    /** 权限组：获取网络状态*/
    private static final String[] WIFI_STATE_PERMISSIONS= new String[]{Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * 获取权限数组。
     *
     * @param permissionGroup 权限组或权限
     * @return 权限数组
     */
    public static String[] getPermissions(@PermissionGroupDef String permissionGroup) {
        // A switch on a String compares with equals, and a null argument throws
        // NullPointerException before any case is tried. Each case label must be a compile-time
        // constant, which the Manifest-derived constants are.
        switch (permissionGroup) {
            case CALENDAR:
                // The returned arrays are the shared static instances, so a caller that writes
                // into one changes what every later call returns.
                return CALENDAR_PERMISSIONS;
            case CAMERA:
                return CAMERA_PERMISSIONS;
            case CONTACTS:
                return CONTACTS_PERMISSIONS;
            case LOCATION:
                return LOCATION_PERMISSIONS;
            case MICROPHONE:
                return MICROPHONE_PERMISSIONS;
            case PHONE:
                return PHONE_PERMISSIONS;
            case SENSORS:
                return SENSORS_PERMISSIONS;
            case SMS:
                return SMS_PERMISSIONS;
            case STORAGE:
                return STORAGE_PERMISSIONS;
            // PHONE_STATE and WIFI_STATE hold single permission names, not groups. Passing
            // Manifest.permission.READ_PHONE_STATE lands here and returns a one-element array
            // holding that same name.
            case PHONE_STATE:
                return PHONE_STATE_PERMISSIONS;
            case WIFI_STATE:
                return WIFI_STATE_PERMISSIONS;
            default:
                // Any other name comes back alone. This includes a single permission such as
                // Manifest.permission.CAMERA, as opposed to the CAMERA group:
                // getPermissions("android.permission.CAMERA") gives an array holding just that one
                // string. This branch builds a fresh array on each call.
                return new String[]{permissionGroup};
        }
    }
}
