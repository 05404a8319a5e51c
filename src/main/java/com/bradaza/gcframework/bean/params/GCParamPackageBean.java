/*
 * Mutable parameter bean that pairs a Gson JsonArray of app data with device and network
 * descriptors and user, server and role identifiers, including integer role and VIP levels. It
 * extends GCParamBaseBean and, like GCParamCrashBean, holds values only through plain getters and
 * setters.
 */
package com.bradaza.gcframework.bean.params;

import com.google.gson.JsonArray;

public class GCParamPackageBean extends GCParamBaseBean {

    /**
     * The setter keeps the caller's JsonArray reference, so later changes to that array show
     * through getAppData.
     */
    private JsonArray appData;
    /**
     * Several names differ in case from GCParamCrashBean (osversion vs osVersion, brandtype vs
     * brandType), so copying between the two needs each class's own accessors.
     */
    private String osversion;
    private String netenvir;
    private String telecomoper;
    private String resolution;
    private String brandtype;
    private String gameVersion;
    private String userId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Both levels are ints defaulting to 0, so an unset level cannot be told from level 0.
     */
    private int roleLevel;
    private int viplevel;

    /**
     * Sets nothing; object fields start null.
     */
    public GCParamPackageBean() {

    }

    public JsonArray getAppData() {
        return appData;
    }

    public void setAppData(JsonArray appData) {
        this.appData = appData;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getNetenvir() {
        return netenvir;
    }

    public void setNetenvir(String netenvir) {
        this.netenvir = netenvir;
    }

    public String getTelecomoper() {
        return telecomoper;
    }

    public void setTelecomoper(String telecomoper) {
        this.telecomoper = telecomoper;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBrandtype() {
        return brandtype;
    }

    public void setBrandtype(String brandtype) {
        this.brandtype = brandtype;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getViplevel() {
        return viplevel;
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
    }
}
