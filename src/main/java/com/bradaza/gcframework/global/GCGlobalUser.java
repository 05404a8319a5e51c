/*
 * Keeps the logged-in user's name, open id, token, nickname, account type, extra JSON and game
 * start time in one shared instance, created on the first getInstance call. The strings and the
 * JSON stay null until set. The start time is a primitive long and starts at 0.
 */
package com.bradaza.gcframework.global;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.google.gson.JsonObject;

/**
 * 全局用户信息
 */
public class GCGlobalUser {

    private static GCGlobalUser instance = null;

    private String gcUserName;

    private String gcOpenid;

    private String gcToken;

    private JsonObject extra;

    private String gcNickname;

    private String accountType;

    /**
     * A plain long, so 0 means setGcStartGameTime has not been called yet.
     */
    private long gcStartGameTime; //GC 玩家游戏开始时间

    /**
     * 单例实现
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public synchronized static GCGlobalUser getInstance() {
        // The first caller builds the instance; the nested check repeats the class lock the
        // synchronized method already holds.
        if (instance == null) {
            synchronized (GCGlobalUser.class) {
                if (instance == null) {
                    instance = new GCGlobalUser();
                }
            }
        }
        return instance;
    }

    /**
     * 获取GC用户名
     *
     * @return
     */
    public String getGcUserName() {
        return gcUserName;
    }

    /**
     * 设置GC用户名
     *
     * @param gcUserName
     */
    public void setGcUserName(String gcUserName) {
        this.gcUserName = gcUserName;
    }

    /**
     * 获取GC OPENID
     *
     * @return
     */
    public String getGcOpenid() {
        return gcOpenid;
    }

    /**
     * 设置GC OPENID
     *
     * @param gcOpenid
     */
    public void setGcOpenid(String gcOpenid) {
        this.gcOpenid = gcOpenid;
    }

    /**
     * 获取GC Token
     *
     * @return
     */
    public String getGcToken() {
        return gcToken;
    }

    /**
     * 设置GC Token
     *
     * @param gcToken
     */
    public void setGcToken(String gcToken) {
        // Stored as given, with no check for null or empty.
        this.gcToken = gcToken;
    }


    /**
     * 获取EXTRA
     *
     * @return
     */
    public JsonObject getExtra() {
        return extra;
    }

    /**
     * 设置EXTRA
     *
     * @param extra
     */
    public void setExtra(JsonObject extra) {
        // Keeps the caller's object itself, so later edits to it show through getExtra.
        this.extra = extra;
    }

    /**
     * 获取GC昵称
     *
     * @return
     */
    public String getGcNickname() {
        return gcNickname;
    }

    /**
     * 设置GC昵称
     *
     * @param gcNickname
     */
    public void setGcNickname(String gcNickname) {
        this.gcNickname = gcNickname;
    }

    /**
     * 获取账户类型
     *
     * @return
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * 设置账号类型
     *
     * @param accountType
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * 获取游戏开始时间
     *
     * @return
     */
    public long getGcStartGameTime() {
        return gcStartGameTime;
    }

    /**
     * 游戏开始时间
     *
     * @param gcStartGameTime
     */
    public void setGcStartGameTime(long gcStartGameTime) {
        this.gcStartGameTime = gcStartGameTime;
    }
}
