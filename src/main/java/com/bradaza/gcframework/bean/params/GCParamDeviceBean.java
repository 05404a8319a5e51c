/*
 * Holds a snapshot of device, network, SIM and connectivity readings as plain fields with no
 * logic; callers fill it through setters and read it through getters, and GCParamCrashBean carries
 * one via setDeviceBean. Most field names themselves start with get or is, and each accessor puts
 * get or set before the whole field name, so getGetModel returns the field getModel. Connectivity
 * flags use Boolean objects that stay null until set, which keeps an unknown state apart from
 * false; isPhone alone is a primitive that defaults to false.
 */
package com.bradaza.gcframework.bean.params;

public class GCParamDeviceBean {

    /**
     * Address values are kept as Strings with no parsing or format checks.
     */
    private String getIPAddress;
    private String getDomainAddress;
    private String getIpAddressByWifi;
    private String getGatewayByWifi;
    private String getNetMaskByWifi;
    private String getServerAddressByWifi;
    /**
     * The SDK version code is stored as a String, like the name, not as a number.
     */
    private String getSDKVersionName;
    private String getSDKVersionCode;
    /**
     * Hardware identifiers are stored as given; no formatting or checks are applied here.
     */
    private String getAndroidID;
    private String getMacAddress;
    private String getManufacturer;
    private String getModel;
    private String getABIs;
    /**
     * Unlike its neighbours, this identifier has no get prefix, so its accessors are getGcDeviceId
     * and setGcDeviceId.
     */
    private String gcDeviceId;
    /**
     * Primitive, so it defaults to false and getIsPhone never returns null.
     */
    private boolean isPhone;
    private String getDeviceId;
    private String getIMEI;
    private String getMEID;
    private String getPublicIPAddress;
    private String getPhoneType;
    /**
     * Held as a String rather than a Boolean, so getIsSimCardReady returns text, not a flag.
     */
    private String isSimCardReady;
    private String getSimOperatorName;
    private String getSimOperatorByMnc;
    private String getPhoneStatus;
    /**
     * From here the flags are Boolean wrappers; unboxing one that was never set into a boolean
     * throws NullPointerException.
     */
    private Boolean isConnected;
    private Boolean getMobileDataEnabled;
    private String getCityName;
    private Boolean isMobileData;
    private Boolean is4G;
    private Boolean getWifiEnabled;
    private Boolean isWifiConnected;
    private Boolean isWifiAvailable;
    /**
     * Operator name and network type are Strings again, after the Boolean group.
     */
    private String getNetworkOperatorName;
    private String getNetworkType;


    /**
     * Sets nothing: every object field starts null and isPhone starts false.
     */
    public GCParamDeviceBean() {
    }

    /**
     * May return null if setIsConnected was never called or was passed null.
     */
    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Boolean getGetMobileDataEnabled() {
        return getMobileDataEnabled;
    }

    public void setGetMobileDataEnabled(Boolean getMobileDataEnabled) {
        this.getMobileDataEnabled = getMobileDataEnabled;
    }

    public void setGetCityName(String getCityName) {
        this.getCityName = getCityName;
    }

    public Boolean getIsMobileData() {
        return isMobileData;
    }

    public void setIsMobileData(Boolean isMobileData) {
        this.isMobileData = isMobileData;
    }

    /**
     * Same null rule as the other Boolean getters: a caller writing if (getIs4G()) on an unset
     * bean gets a NullPointerException.
     */
    public Boolean getIs4G() {
        return is4G;
    }

    public void setIs4G(Boolean is4G) {
        this.is4G = is4G;
    }

    public Boolean getGetWifiEnabled() {
        return getWifiEnabled;
    }

    public void setGetWifiEnabled(Boolean getWifiEnabled) {
        this.getWifiEnabled = getWifiEnabled;
    }

    public Boolean getIsWifiConnected() {
        return isWifiConnected;
    }

    public void setIsWifiConnected(Boolean isWifiConnected) {
        this.isWifiConnected = isWifiConnected;
    }

    public Boolean getIsWifiAvailable() {
        return isWifiAvailable;
    }

    public void setIsWifiAvailable(Boolean isWifiAvailable) {
        this.isWifiAvailable = isWifiAvailable;
    }

    public String getGetNetworkOperatorName() {
        return getNetworkOperatorName;
    }

    public void setGetNetworkOperatorName(String getNetworkOperatorName) {
        this.getNetworkOperatorName = getNetworkOperatorName;
    }

    public String getGetNetworkType() {
        return getNetworkType;
    }

    public void setGetNetworkType(String getNetworkType) {
        this.getNetworkType = getNetworkType;
    }

    /**
     * Because accessor names are get plus the field name, JavaBeans introspection decapitalizes
     * GetIPAddress to getIPAddress, so property names match the field names.
     */
    public String getGetIPAddress() {
        return getIPAddress;
    }

    public void setGetIPAddress(String getIPAddress) {
        this.getIPAddress = getIPAddress;
    }

    public String getGetDomainAddress() {
        return getDomainAddress;
    }

    public void setGetDomainAddress(String getDomainAddress) {
        this.getDomainAddress = getDomainAddress;
    }

    public String getGetIpAddressByWifi() {
        return getIpAddressByWifi;
    }

    public void setGetIpAddressByWifi(String getIpAddressByWifi) {
        this.getIpAddressByWifi = getIpAddressByWifi;
    }

    public String getGetGatewayByWifi() {
        return getGatewayByWifi;
    }

    public void setGetGatewayByWifi(String getGatewayByWifi) {
        this.getGatewayByWifi = getGatewayByWifi;
    }

    public String getGetNetMaskByWifi() {
        return getNetMaskByWifi;
    }

    public void setGetNetMaskByWifi(String getNetMaskByWifi) {
        this.getNetMaskByWifi = getNetMaskByWifi;
    }

    public String getGetServerAddressByWifi() {
        return getServerAddressByWifi;
    }

    public void setGetServerAddressByWifi(String getServerAddressByWifi) {
        this.getServerAddressByWifi = getServerAddressByWifi;
    }

    public String getGetSDKVersionName() {
        return getSDKVersionName;
    }

    public void setGetSDKVersionName(String getSDKVersionName) {
        this.getSDKVersionName = getSDKVersionName;
    }

    public String getGetSDKVersionCode() {
        return getSDKVersionCode;
    }

    public void setGetSDKVersionCode(String getSDKVersionCode) {
        this.getSDKVersionCode = getSDKVersionCode;
    }

    public String getGetAndroidID() {
        return getAndroidID;
    }

    public void setGetAndroidID(String getAndroidID) {
        this.getAndroidID = getAndroidID;
    }

    public String getGetMacAddress() {
        return getMacAddress;
    }

    public void setGetMacAddress(String getMacAddress) {
        this.getMacAddress = getMacAddress;
    }

    public String getGetManufacturer() {
        return getManufacturer;
    }

    public void setGetManufacturer(String getManufacturer) {
        this.getManufacturer = getManufacturer;
    }

    public String getGetModel() {
        return getModel;
    }

    public void setGetModel(String getModel) {
        this.getModel = getModel;
    }

    public String getGetABIs() {
        return getABIs;
    }

    public void setGetABIs(String getABIs) {
        this.getABIs = getABIs;
    }

    public String getGcDeviceId() {
        return gcDeviceId;
    }

    public void setGcDeviceId(String gcDeviceId) {
        this.gcDeviceId = gcDeviceId;
    }

    /**
     * Returns the primitive, so the result is false for a fresh bean.
     */
    public boolean getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public String getGetDeviceId() {
        return getDeviceId;
    }

    public void setGetDeviceId(String getDeviceId) {
        this.getDeviceId = getDeviceId;
    }

    public String getGetIMEI() {
        return getIMEI;
    }

    public void setGetIMEI(String getIMEI) {
        this.getIMEI = getIMEI;
    }

    public String getGetMEID() {
        return getMEID;
    }

    public void setGetMEID(String getMEID) {
        this.getMEID = getMEID;
    }

    public void setGetPublicIPAddress(String getPublicIPAddress) {
        this.getPublicIPAddress = getPublicIPAddress;
    }

    public String getGetPhoneType() {
        return getPhoneType;
    }

    public void setGetPhoneType(String getPhoneType) {
        this.getPhoneType = getPhoneType;
    }

    /**
     * Returns whatever text was set, or null; no conversion to a boolean happens here.
     */
    public String getIsSimCardReady() {
        return isSimCardReady;
    }

    public void setIsSimCardReady(String isSimCardReady) {
        this.isSimCardReady = isSimCardReady;
    }

    public String getGetSimOperatorName() {
        return getSimOperatorName;
    }

    public void setGetSimOperatorName(String getSimOperatorName) {
        this.getSimOperatorName = getSimOperatorName;
    }

    public String getGetSimOperatorByMnc() {
        return getSimOperatorByMnc;
    }

    public void setGetSimOperatorByMnc(String getSimOperatorByMnc) {
        this.getSimOperatorByMnc = getSimOperatorByMnc;
    }

    /**
     * Phone status is plain text, returned as stored or null if never set.
     */
    public String getGetPhoneStatus() {
        return getPhoneStatus;
    }

    public void setGetPhoneStatus(String getPhoneStatus) {
        this.getPhoneStatus = getPhoneStatus;
    }
}
