/*
 * Holds the current player's role and game-server details in one shared instance, created on the
 * first getInstance call. Each field starts at a fixed default and is replaced only through its
 * setter. Getters return whatever was last set, with no checks.
 */
package com.bradaza.gcframework.global;

import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 全局游戏基本信息
 */
public class GCGlobalGame {

    /**
     * Set once by getInstance and then shared by all callers.
     */
    private static GCGlobalGame instance = null;

    // 角色ID
    private String roleId = "0";

    // 角色名称
    private String roleName = "";

    // 用户等级
    private Integer userLevel = 0;

    // 游戏区ID
    private String gameServerId = "";

    // 游戏区名称
    private String gameServerName = "";

    // 用户余额
    private String balance = "0";

    // 角色所属帮派
    private String partyName = "";

    // VIP 等级
    private Integer vipLevel = 0;

    // 创建时间
    private Long roleCTime = 0L;

    // 游戏版本
    private String gameVersion = "";

    // 是否登录
    private Boolean isLogin = false;

    // 渠道名称
    private String channelName = "";

    // 区服id 拼接串
    private String serverList = null;

    // 用户角色标签
    private String userGroupLabel = "";

    /**
     * 单例实现
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public synchronized static GCGlobalGame getInstance() {
        // The first caller builds the instance; the nested check repeats the class lock the
        // synchronized method already holds.
        if (instance == null) {
            synchronized (GCGlobalGame.class) {
                if (instance == null) {
                    instance = new GCGlobalGame();
                }
            }
        }
        return instance;
    }

    /**
     * 获取角色ID
     *
     * @return
     */
    public String getRoleId() {
        // Starts as "0", not empty, until setRoleId runs.
        return roleId;
    }

    /**
     * 设置角色ID
     *
     * @param roleId
     */
    public void setRoleId(String roleId) {
        // No validation; null or empty values are stored as given.
        this.roleId = roleId;
    }

    /**
     * 获取角色名称
     *
     * @return
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置角色名称
     *
     * @param roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 获取用户等级
     *
     * @return
     */
    public Integer getUserLevel() {
        // A boxed Integer starting at 0. After setUserLevel(null) this returns null, which throws
        // if unboxed into an int.
        return userLevel;
    }

    /**
     * 设置用户等级
     *
     * @param userLevel
     */
    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * 获取游戏区ID
     *
     * @return
     */
    public String getGameServerId() {
        return gameServerId;
    }

    /**
     * 设置游戏区ID
     *
     * @param gameServerId
     */
    public void setGameServerId(String gameServerId) {
        // Kept as a string that starts empty until set.
        this.gameServerId = gameServerId;
    }

    /**
     * 获取游戏区名称
     *
     * @return
     */
    public String getGameServerName() {
        return gameServerName;
    }

    /**
     * 设置游戏区名称
     *
     * @param gameServerName
     */
    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    /**
     * 获取角色余额
     *
     * @return
     */
    public String getBalance() {
        // Balance is kept as a string starting at "0", so a caller needs to parse it before doing
        // any arithmetic.
        return balance;
    }

    /**
     * 设置角色余额
     *
     * @param balance
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * 获取帮派名称
     *
     * @return
     */
    public String getPartyName() {
        return partyName;
    }

    /**
     * 设置帮派名称
     *
     * @param partyName
     */
    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * 获取VIP等级
     *
     * @return
     */
    public Integer getVipLevel() {
        // Same boxing rule as userLevel: it starts at 0, but can be set to null.
        return vipLevel;
    }

    /**
     * 设置VIP等级
     *
     * @param vipLevel
     */
    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * 创建角色时间
     *
     * @return
     */
    public Long getRoleCTime() {
        // Starts at 0L until set; the unit is whatever the caller passes in.
        return roleCTime;
    }

    /**
     * 设置创建角色时间
     *
     * @param roleCTime
     */
    public void setRoleCTime(Long roleCTime) {
        this.roleCTime = roleCTime;
    }


    /**
     * 获取游戏版本号
     *
     * @return
     */
    public String getGameVersion() {
        return gameVersion;
    }

    /**
     * 设置版本号
     *
     * @param gameVersion
     */
    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }


    /**
     * 获取是否登录
     *
     * @return
     */
    public Boolean getIsLogin() {
        // A boxed flag starting false; setIsLogin(null) makes it null.
        return isLogin;
    }

    /**
     * 设置是否已经登录
     *
     * @param isLogin
     */
    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 获取渠道名称
     *
     * @return
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * 设置渠道名称
     *
     * @param channelName
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * 获取服务器ID列表
     *
     * @return
     */
    public String getServerList() {
        // Unlike the other string fields, this starts as null, so callers must handle null before
        // it is first set.
        return serverList;
    }

    /**
     * 设置服务器ID列表
     *
     * @param serverList
     */
    public void setServerList(String serverList) {
        this.serverList = serverList;
    }

    /**
     * Starts as an empty string and has no checks on set.
     */
    public String getUserGroupLabel() {
        return userGroupLabel;
    }

    public void setUserGroupLabel(String userGroupLabel) {
        this.userGroupLabel = userGroupLabel;
    }
}
