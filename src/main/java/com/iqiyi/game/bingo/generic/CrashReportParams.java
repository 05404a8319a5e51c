/*
 * Holds one process-wide set of crash report fields in a lazily created singleton. The
 * platform-facing setters return this so they can be chained; the others return nothing.
 * getCurParamMap flattens the fields and the basic parameters into a new map, so later changes do
 * not alter a map already handed out.
 */
package com.iqiyi.game.bingo.generic;

import java.util.HashMap;

/**
 * Shared crash report parameters: set by the platform (game ids, sdk versions, product type) and by
 * Bingo (package, process, app version, bug type, log name); read by the uploader and the crash
 * ping-back.
 */
public class CrashReportParams {
    private static CrashReportParams instance = null;

    /**
     * Each field starts as the empty string, so an unset field is sent as an empty value rather
     * than left out.
     */
    private String packageName = "";
    private String processName = "";
    private String appVersion = "";
    private String product_type = "";
    private String bug_type = "";
    private String log_name = "";
    private String sdk_ver = "";
    private String sdk_mver = "";
    private String game_id = "";
    private String game_id2 = "";
    private String qiyi_id = "";
    private String qd_source = "";
    /**
     * Free-form extra keys; putBasicParam stores a null value as the empty string.
     */
    private final HashMap<String, String> basicParams = new HashMap<String, String>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CrashReportParams getInstance() {
        if (instance == null) {
            instance = new CrashReportParams();
        }
        return instance;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getProcessName() { return processName; }
    public void setProcessName(String processName) { this.processName = processName; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getProduct_type() { return product_type; }
    public CrashReportParams setProduct_type(String product_type) { this.product_type = product_type; return this; }
    public void setBug_type(String bug_type) { this.bug_type = bug_type; }
    public String getLog_name() { return log_name; }
    public void setLog_name(String log_name) { this.log_name = log_name; }
    public String getSdk_ver() { return sdk_ver; }
    public CrashReportParams setSdk_ver(String sdk_ver) { this.sdk_ver = sdk_ver; return this; }
    public String getSdk_mver() { return sdk_mver; }
    public CrashReportParams setSdk_mver(String sdk_mver) { this.sdk_mver = sdk_mver; return this; }
    public String getGame_id() { return game_id; }
    public CrashReportParams setGame_id(String game_id) { this.game_id = game_id; return this; }
    public CrashReportParams setGame_id2(String game_id2) { this.game_id2 = game_id2; return this; }
    public CrashReportParams setQiyi_id(String qiyi_id) { this.qiyi_id = qiyi_id; return this; }
    public CrashReportParams setQd_source(String qd_source) { this.qd_source = qd_source; return this; }
    /** Nothing in the app turns native crash reports off. */
    public boolean isNativeReportDisabled() { return false; }

    /** Device and network basics, put in by BingoPingBack.addBasicCrashParams. */
    public void putBasicParam(String key, String value) {
        basicParams.put(key, value == null ? "" : value);
    }

    /** A fresh map of the current values, as the crash ping-back sends them. */
    public HashMap<String, String> getCurParamMap() {
        // Starts from the basic parameters, so a basic key equal to one of the twelve fixed names
        // below, e.g. app_ver, is replaced by the field's value.
        HashMap<String, String> map = new HashMap<String, String>(basicParams);
        map.put("bug_type", bug_type);
        map.put("log_name", log_name);
        map.put("product_type", product_type);
        // Some keys differ from their field names: packageName goes out as package_name,
        // processName as process_name and appVersion as app_ver.
        map.put("package_name", packageName);
        map.put("process_name", processName);
        map.put("app_ver", appVersion);
        map.put("sdk_ver", sdk_ver);
        map.put("sdk_mver", sdk_mver);
        map.put("game_id", game_id);
        map.put("game_id2", game_id2);
        map.put("qiyi_id", qiyi_id);
        map.put("qd_source", qd_source);
        return map;
    }
}
