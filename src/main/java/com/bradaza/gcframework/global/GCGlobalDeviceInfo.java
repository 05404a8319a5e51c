/*
 * Keeps the device's IP address and city name in one shared instance, created on the first
 * getInstance call. Both values are null until their setters run and are returned exactly as
 * stored.
 */
package com.bradaza.gcframework.global;

import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 全局设备信息
 */
public class GCGlobalDeviceInfo {

    private static GCGlobalDeviceInfo instance;

    private String gcIPAddress;

    private String cityName;

    /**
     * 构造函数
     */
    GCGlobalDeviceInfo() {
    }

    /**
     * 单例实现
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public synchronized static GCGlobalDeviceInfo getInstance() {
        // The first caller creates the instance; the nested check repeats the class lock the
        // synchronized method already holds.
        if (instance == null) {
            synchronized (GCGlobalDeviceInfo.class) {
                if (instance == null) {
                    instance = new GCGlobalDeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 获取IP地址
     *
     * @return
     */
    public String getGCIPAddress() {
        return gcIPAddress;
    }

    /**
     * 设置IP地址
     *
     * @param gcIPAddress
     */
    public void setGCIPAddress(String gcIPAddress) {
        this.gcIPAddress = gcIPAddress;
    }

    /**
     * 获取城市
     *
     * @return
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * 设置城市
     *
     * @param cityName
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
