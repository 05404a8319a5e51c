/*
 * Detects whether the device has a display notch by trying several vendor-specific probes plus the
 * Android P cutout API, and reads the status bar height. The reflection-based probes catch their
 * failures and return false, so a device without a given vendor's classes yields false rather than
 * an exception. hasNotchScreen ORs the probes in a fixed order and stops at the first one that
 * reports a notch.
 */
package com.brinelia.bradaza.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Util
{

    /**
     * Feature argument passed to the Smartisan probe.
     */
    public static final int SMARTIAN_NOTCH = 0x00000001;
    /**
     * Feature id passed to FtFeature.isFeatureSupport in the vivo probe.
     */
    public static final int VIVO_NOTCH = 0x00000020;

    // 判断是否是刘海屏
    public static boolean hasNotchScreen(Activity activity)
    {
        // The Xiaomi check can only be 1 on a Xiaomi manufacturer, because getInt returns 0
        // everywhere else. Any non-null cutout from isAndroidP counts as a notch.
        return getInt("ro.miui.notch", activity) == 1 // 小米刘海屏判断
                || hasNotchAtHuawei(activity) // 华为刘海屏判断
                || hasNotchAtOPPO(activity) // OPPO刘海屏判断
                || hasNotchAtVivo(activity) // VIVO刘海屏判断
                || isAndroidP(activity) != null // ANDROID P 刘海屏判断
                || hasNotchAtSmartian(activity)
                || hasNotchAtLenovo(activity)
                || hasNotchAtMZ(activity);
    }

    /**
     * AndroidP  获取刘海信息
     *
     * @return 刘海信息，非刘海屏或无法获取时为 null
     */
    public static DisplayCutout isAndroidP(Activity activity)
    {
        final View decorView = activity.getWindow().getDecorView();
        // Below API 28, or when the view is not attached and its insets are null, this returns
        // null, which hasNotchScreen treats as no notch.
        if (decorView != null && Build.VERSION.SDK_INT >= 28)
        {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null)
            {
                // Can itself be null when the display has no cutout.
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }


    /*
     * 获得属性
     * */
    public static int getInt(String key, Activity activity)
    {
        // Stays 0 on non-Xiaomi devices and on any reflection failure, matching the default passed
        // to SystemProperties.getInt.
        int result = 0;
        if (isXiaomi())
        {
            Class clz = null;
            try
            {
                //noinspection unchecked
                clz = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method mtd = clz.getMethod("getInt", String.class, int.class);
                // getInt is static, so the receiver argument is ignored. The 0 is returned when
                // the key is unset.
                result = (Integer) mtd.invoke(clz, key, 0);
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static boolean isXiaomi()
    {
        return
                "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }


    //华为刘海屏判断
    public static boolean hasNotchAtHuawei(Activity activity)
    {
        boolean ret = false;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            //noinspection unchecked
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Catching Throwable below means any failure, including an absent class, leaves the
            // result false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e)
        {
        } catch (NoSuchMethodException e)
        {
        } catch (Exception e)
        {
        } catch (Throwable e)
        {
        }
        return ret;
    }

    //vivo刘海屏判断
    public static boolean hasNotchAtVivo(Activity activity)
    {
        boolean ret = false;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Any failure, such as the FtFeature class being absent on non-vivo builds, leaves the
            // result false.
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e)
        {
        } catch (NoSuchMethodException e)
        {
        } catch (Exception e)
        {
        } catch (Throwable e)
        {
        }
        return ret;
    }

    //oppo刘海屏判断
    public static boolean hasNotchAtOPPO(Activity activity)
    {
        // Needs no reflection: it is true only when the system declares this feature name.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    // 锤子刘海屏判断
    public static boolean hasNotchAtSmartian(Activity activity)
    {
        boolean ret = false;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class smartisanApi = cl.loadClass("smartisanos.api");
            Method get = smartisanApi.getMethod("DisplayUtilsSmt", int.class);
            ret = (boolean) get.invoke(smartisanApi, SMARTIAN_NOTCH);
        } catch (ClassNotFoundException e)
        {
        } catch (NoSuchMethodException e)
        {
        } catch (Exception e)
        {
        } catch (Throwable e)
        {
        }
        return ret;
    }

    // 联想刘海屏幕判断
    public static boolean hasNotchAtLenovo(Activity activity)
    {
        boolean ret = false;
        try
        {
            int resourceId = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            // getIdentifier returns 0 when the resource does not exist, so such devices report
            // false.
            if (resourceId > 0)
            {
                ret = activity.getResources().getBoolean(resourceId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    // 魅族刘海屏幕判断
    public static boolean hasNotchAtMZ(Activity activity)
    {
        boolean ret = false;
        try
        {
            Class flymemeCls = Class.forName("flyme.config.FlymeFeature");
            Field field = flymemeCls.getDeclaredField("IS_FRINGE_DEVICE");
            // The null receiver reads the field as a static one. An absent class or field is
            // caught and gives false.
            ret = (boolean) field.get(null);
        } catch (Exception e)
        {
        }
        return ret;
    }


    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的像素值
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        // Looks up the platform dimension by name; result stays 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
