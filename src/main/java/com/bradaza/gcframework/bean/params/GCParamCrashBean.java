/*
 * Mutable parameter bean for one crash report: device and network descriptors, the crash label,
 * log text and date, a client timestamp, online time, a session id and a code, plus a nested
 * GCParamDeviceBean with detailed device readings. It extends GCParamBaseBean and adds only fields
 * with plain getters and setters, so values are stored and returned exactly as passed. Only the
 * constructor sets defaults.
 */
package com.bradaza.gcframework.bean.params;

public class GCParamCrashBean extends GCParamBaseBean {

    private String brandType;
    private String gameVersion;
    private String manufacturer;
    private String osVersion;
    private String resolution;
    private String netenvir;
    private String telecomoper;
    private String crashLabel;
    /**
     * Client-side time as a long; it stays 0 if never set, and the bean does not check its unit or
     * range.
     */
    private long optime_client;
    private String crashLog;
    private String crashDate;
    /**
     * Also a long defaulting to 0, so an unset online time reads the same as a zero one.
     */
    private long gcGameOnlineTime;
    private String gcSessionId;
    private int code;
    /**
     * Exposed as getDeviceBean/setDeviceBean, so JavaBeans introspection reports the property as
     * deviceBean, not gcParamDeviceBean; it is null until set.
     */
    private GCParamDeviceBean gcParamDeviceBean;

    /**
     * Gives gcSessionId an empty-string default so reading it before any setter call does not
     * yield null; code is set to 0, which matches the int default anyway.
     */
    public GCParamCrashBean() {
        gcSessionId = "";
        code = 0;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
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

    public String getCrashLabel() {
        return crashLabel;
    }

    public void setCrashLabel(String crashLabel) {
        this.crashLabel = crashLabel;
    }

    public long getOptime_client() {
        return optime_client;
    }

    public void setOptime_client(long optime_client) {
        this.optime_client = optime_client;
    }

    public String getCrashLog() {
        return crashLog;
    }

    public void setCrashLog(String crashLog) {
        this.crashLog = crashLog;
    }

    public GCParamDeviceBean getDeviceBean() {
        return gcParamDeviceBean;
    }

    public void setDeviceBean(GCParamDeviceBean gcParamDeviceBean) {
        this.gcParamDeviceBean = gcParamDeviceBean;
    }

    public String getCrashDate() {
        return crashDate;
    }

    public void setCrashDate(String crashDate) {
        this.crashDate = crashDate;
    }

    public long getGcGameOnlineTime() {
        return gcGameOnlineTime;
    }

    public void setGcGameOnlineTime(long gcGameOnlineTime) {
        this.gcGameOnlineTime = gcGameOnlineTime;
    }

    public String getGcSessionId() {
        return gcSessionId;
    }

    /**
     * Accepts null, which replaces the non-null default set by the constructor.
     */
    public void setGcSessionId(String gcSessionId) {
        this.gcSessionId = gcSessionId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
