/*
 * Holds SDK settings as string fields, each preset to a default. Every setter stores the raw
 * value, and every getter returns it with all double-quote characters removed, so a stored value
 * of "1" with its quotes comes back as 1. Nothing here parses or checks the values. Flags are kept
 * as strings such as 0, 1, -1 or close, and callers compare them as text.
 */
package com.bradaza.gcframework.bean;

public class GCSdkConfigBean {

    /**
     * Defaults to the text [1], brackets included. The getter only removes double quotes, so the
     * brackets stay: a set value of ["1","2"] comes back as [1,2].
     */
    private String payType = "[1]";
    private String isOfficial = "0";
    private String enableLog = "1";
    private String enableApp = "1";
    private String enableData = "1";
    private String enableServer = "1";
    private String enableActivity = "0";
    private String enableLogin = "1";
    private String enablePay = "0";
    /**
     * Unlike the 0/1 flags beside it, this one defaults to the word close, so code that reads it
     * must match text, not a digit.
     */
    private String enableCertification = "close";
    private String certificationUrl = "";
    /**
     * This is the only URL field with a non-empty default. Every other URL starts as an empty
     * string, so its getter returns an empty string until a setter runs.
     */
    private String dataUrl = "http://data.example/dsp-logreceive";
    private String logUrl = "";
    private String activeUrl = "";
    private String sdkVersion = "";
    private String serverUrl = "";
    private String backupServerUrl = "";
    private String activeApiUrl = "";
    private String webUrl = "";
    private String ossConfig = "";
    private String questionUrl = "";
    private String redeemCodeUrl = "";
    /**
     * Defaults to -1, a third value beside the 0 and 1 that the other flags use.
     */
    private String enableLocalLog = "-1";
    private String enableUploadAvatar = "0";

    /**
     * Each getter calls replace on its field, so a setter given null makes the next get throw
     * NullPointerException. The defaults are never null.
     */
    public String getPayType() {
        // replace removes every quote in the value, not only those at the ends, so quotes inside a
        // value are lost as well.
        return payType.replace("\"", "");
    }

    /**
     * Setters store the value as given, quotes included. The stripping happens on each read, not
     * here.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getIsOfficial() {
        return isOfficial.replace("\"", "");
    }

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getEnableLog() {
        return enableLog.replace("\"", "");
    }

    public void setEnableLog(String enableLog) {
        this.enableLog = enableLog;
    }

    public String getEnableApp() {
        return enableApp.replace("\"", "");
    }

    public void setEnableApp(String enableApp) {
        this.enableApp = enableApp;
    }

    public String getEnableData() {
        return enableData.replace("\"", "");
    }

    public void setEnableData(String enableData) {
        this.enableData = enableData;
    }

    public String getEnableServer() {
        return enableServer.replace("\"", "");
    }

    public void setEnableServer(String enableServer) {
        this.enableServer = enableServer;
    }

    public String getEnableActivity() {
        return enableActivity.replace("\"", "");
    }

    public void setEnableActivity(String enableActivity) {
        this.enableActivity = enableActivity;
    }

    public String getEnableLogin() {
        return enableLogin.replace("\"", "");
    }

    public void setEnableLogin(String enableLogin) {
        this.enableLogin = enableLogin;
    }

    public String getEnablePay() {
        return enablePay.replace("\"", "");
    }

    public void setEnablePay(String enablePay) {
        this.enablePay = enablePay;
    }

    public String getEnableCertification() {
        return enableCertification.replace("\"", "");
    }

    public void setEnableCertification(String enableCertification) {
        this.enableCertification = enableCertification;
    }

    public String getCertificationUrl() {
        return certificationUrl.replace("\"", "");
    }

    public void setCertificationUrl(String certificationUrl) {
        this.certificationUrl = certificationUrl;
    }

    public String getDataUrl() {
        return dataUrl.replace("\"", "");
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getLogUrl() {
        return logUrl.replace("\"", "");
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getActiveUrl() {
        return activeUrl.replace("\"", "");
    }

    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public String getSdkVersion() {
        return sdkVersion.replace("\"", "");
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getServerUrl() {
        return serverUrl.replace("\"", "");
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getBackupServerUrl() {
        return backupServerUrl.replace("\"", "");
    }

    public void setBackupServerUrl(String backupServerUrl) {
        this.backupServerUrl = backupServerUrl;
    }

    public String getActiveApiUrl() {
        return activeApiUrl.replace("\"", "");
    }

    public void setActiveApiUrl(String activeApiUrl) {
        this.activeApiUrl = activeApiUrl;
    }

    public String getWebUrl() {
        return webUrl.replace("\"", "");
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getOssConfig() {
        return ossConfig.replace("\"", "");
    }

    public void setOssConfig(String ossConfig) {
        this.ossConfig = ossConfig;
    }

    public String getQuestionUrl() {
        return questionUrl.replace("\"", "");
    }

    public void setQuestionUrl(String questionUrl) {
        this.questionUrl = questionUrl;
    }

    public String getRedeemCodeUrl() {
        return redeemCodeUrl.replace("\"", "");
    }

    public void setRedeemCodeUrl(String redeemCodeUrl) {
        this.redeemCodeUrl = redeemCodeUrl;
    }

    public String getEnableLocalLog() {
        return enableLocalLog.replace("\"", "");
    }

    public void setEnableLocalLog(String enableLocalLog) {
        this.enableLocalLog = enableLocalLog;
    }

    public String getEnableUploadAvatar() {
        return enableUploadAvatar.replace("\"", "");
    }

    public void setEnableUploadAvatar(String enableUploadAvatar) {
        this.enableUploadAvatar = enableUploadAvatar;
    }
}
