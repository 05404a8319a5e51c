/*
 * Keeps the current order's id, callback URL, result JSON and login order info in one shared
 * instance, created on the first getInstance call. Every field is null until its setter runs.
 */
package com.bradaza.gcframework.global;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.google.gson.JsonObject;

/**
 * 全局订单ID
 */
public class GCGlobalOrder {

    private static GCGlobalOrder instance = null;

    private String gcOrderId;

    private String callbackUrl;

    private JsonObject result;

    private JsonObject loginOrderInfo;

    /**
     * 单例实现
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public synchronized static GCGlobalOrder getInstance() {
        // The first caller creates the instance; later calls return the same one.
        if (instance == null) {
            synchronized (GCGlobalOrder.class) {
                if (instance == null) {
                    instance = new GCGlobalOrder();
                }
            }
        }
        return instance;
    }

    /**
     * 获取GC订单ID
     *
     * @return
     */
    public String getGcOrderId() {
        return gcOrderId;
    }

    /**
     * 设置GC订单ID
     *
     * @param gcOrderId
     */
    public void setGcOrderId(String gcOrderId) {
        this.gcOrderId = gcOrderId;
    }

    /**
     * 获取回调地址
     *
     * @return
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * 设置回调地址
     *
     * @param callbackUrl
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * 获得返回值
     *
     * @return
     */
    public JsonObject getResult() {
        return result;
    }

    /**
     * 设置返回值
     *
     * @param result
     */
    public void setResult(JsonObject result) {
        // Stores the given object itself, so later changes the caller makes to it show through
        // getResult.
        this.result = result;
    }

    /**
     * 获取登录订单信息
     *
     * @return
     */
    public JsonObject getLoginOrderInfo() {
        return loginOrderInfo;
    }

    /**
     * 设置登录成功返回的订单信息
     *
     * @param loginOrderInfo
     */
    public void setLoginOrderInfo(JsonObject loginOrderInfo) {
        // Same reference rule as setResult: the object is kept as passed, not copied.
        this.loginOrderInfo = loginOrderInfo;
    }
}
