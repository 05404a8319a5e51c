/*
 * Holds the SDK's process-wide settings in one lazily built instance. The first getInstance call
 * constructs it, and construction reads a properties resource at FrameworkConstants.initPropPath
 * into fields. Recognized keys fill the identity, host, mode and logo fields, and every other key
 * is collected into the channel config JSON. The rest of the state (activity, platform config
 * bean, channel access map, init flag, session id, access model) is written by setters at run time
 * and read back through getters, with no checks.
 */
package com.bradaza.gcframework.global;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.helper.ErrorHelper;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * 全局配置类
 */
public class GCGlobalConfig {

    private static GCGlobalConfig instance = null;

    /**
     * Null until initParams sees a gameId key; the constructor reads it to decide whether to load
     * the file.
     */
    private String gameId = null;

    private String gameKey = null;

    private String channelId = null;

    private String initHost = null;

    private String loginHost = null;

    private String payHost = null;

    /**
     * Platform server that failed requests are sent again to. Without a fallbackHost key it is
     * the fixed test or live address.
     */
    private String fallbackHost = null;

    /**
     * Stays "0" when the file has no channelServerVersion key.
     */
    private String channelServerVersion = "0";

    /**
     * Built by initParams from every key it does not map to a field. It stays null when the file
     * has no keys at all, because it is assigned inside the key loop.
     */
    private JsonObject channelConfig = null;

    /**
     * Each element is an object with logoName and logoTime strings; null until a logo key is read.
     */
    private JsonArray logoJson; //logo数据

    private GCSdkConfigBean gcSdkConfigBean;

    /**
     * Set to null by the constructor and then only changed through setGCChannelBaseAccessList.
     */
    private Map<String, GCChannelBaseAccess> gcChannelBaseAccessList;

    /**
     * Without the key this stays true. Boolean.valueOf gives true only for "true" in any letter
     * case, so any other text in the file turns it off.
     */
    private Boolean imeiModel = true;

    private String accessModel = ""; //所要接入的模块

    /**
     * Held as a strong reference for as long as the instance lives; the caller of
     * setActivityContext decides which activity it is.
     */
    private Activity activityContext = null;

    private Boolean isInitStatus = false;

    private boolean testMode = false; //默认是否是开发模式

    private boolean isChannelAccess = true; //默认channel包是集成了接入层的

    private String gcSessionId = "";

    /**
     * 构造函数
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    GCGlobalConfig() {
        // Field initializers have already run before this check, so gameId is always null here and
        // every construction reads the file.
        if (gameId == null) {
            initParams();
        }
        gcChannelBaseAccessList = null;
    }

    /**
     * 初始化参数
     */
    public synchronized void initParams() {
        // A fresh object per call, so calling initParams again replaces channelConfig instead of
        // adding to it. Fields whose keys are missing keep their earlier values.
        JsonObject configJson = new JsonObject();
        try {
            Properties prop = new Properties();
            // 读取文件
            try (InputStream in = getClass().getResourceAsStream(FrameworkConstants.initPropPath)) {
                // A missing resource gives a null stream, and load then throws into the outer
                // catch; the try-with-resources closes the stream even when loading fails.
                prop.load(in);
            }

            // Properties is a Hashtable, so keys come in no set order.
            Enumeration en = prop.keys();
            while (en.hasMoreElements()) {
                String key = en.nextElement().toString();

                // Keys containing ";" or "[" are skipped entirely: they are neither mapped to a
                // field nor put in channelConfig.
                if (key.indexOf(";") == -1 && key.indexOf("[") == -1) {
                    String value = prop.getProperty(key, "").trim();

                    switch (key) {
                        case "testMode":
                            this.testMode = Boolean.valueOf(value);
                            break;
                        case "gameId":
                            this.gameId = value;
                            break;
                        case "gameKey":
                            this.gameKey = value;
                            break;
                        case "channelId":
                            this.channelId = value;
                            break;
                        // 服务器地址一
                        case "initHost":
                            this.initHost = value;
                            break;
                        // 服务器地址二
                        case "loginHost":
                            this.loginHost = value;
                            break;
                        // 服务器地址三
                        case "payHost":
                            this.payHost = value;
                            break;
                        // 备用服务器地址
                        case "fallbackHost":
                            this.fallbackHost = value;
                            break;
                        // 渠道配置校验版本
                        case "channelServerVersion":
                            this.channelServerVersion = value;
                            break;
                        case "imeiModel":
                                this.imeiModel = Boolean.valueOf(value);
                            break;
                        case "accessModel":
                            this.accessModel = value;
                            break;
                        case "logo":
                            logoJson = new JsonArray();
                            // Example: "a-3,b-5" becomes
                            // [{logoName:"a",logoTime:"3"},{logoName:"b",logoTime:"5"}]. An entry
                            // without "-" has no second part, so indexing [1] throws. The outer
                            // catch then ends the whole read, and keys not yet visited stay unset.
                            String[] logoArray = value.split(",");
                            for (String logoEntry : logoArray) {
                                JsonObject logoObject = new JsonObject();
                                String[] logoKeyValue = logoEntry.split("-");
                                logoObject.addProperty("logoName", logoKeyValue[0]);
                                logoObject.addProperty("logoTime", logoKeyValue[1]);
                                logoJson.add(logoObject);
                            }
                            break;
                        default:
                            // Properties.load(InputStream) decodes bytes as ISO 8859-1, so turning
                            // them back into those bytes and decoding as UTF-8 recovers text
                            // written in UTF-8. Only channel config values get this; mapped fields
                            // keep the ISO 8859-1 reading.
                            configJson.addProperty(key, new String(value.getBytes("ISO8859-1"), "UTF-8"));
                            break;
                    }
                }
                channelConfig = configJson;
            }
        } catch (Exception e) {
            // A failure is logged locally, its stack trace is sent through RemoteLogHelper, and
            // ErrorHelper.handleError runs. Fields set before the failure keep their values.
            GCLogUtil.e(FrameworkConstants.frameworkName, e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
            ErrorHelper.handleError();
        }
    }

    /**
     * 单例模式
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public synchronized static GCGlobalConfig getInstance() {
        // The method already holds the class lock, so the inner check repeats the same lock. The
        // first caller creates the instance and later callers get that same one.
        if (instance == null) {
            synchronized (GCGlobalConfig.class) {
                if (instance == null) {
                    instance = new GCGlobalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 获取游戏ID
     *
     * @return
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * 获取渠道ID
     *
     * @return
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 获取密钥
     *
     * @return
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * 获取初始化地址
     *
     * @return
     */
    public String getInitHost() {
        return initHost;
    }

    /**
     * 获取登录地址
     *
     * @return
     */
    public String getLoginHost() {
        return loginHost;
    }

    /**
     * 获取支付地址
     *
     * @return
     */
    public String getPayHost() {
        return payHost;
    }

    public String getFallbackHost() {
        if (fallbackHost == null || fallbackHost.isEmpty()) {
            // An empty or missing fallbackHost gives a fixed address chosen by testMode: the test
            // address when true, the live one otherwise.
            return testMode ? "http://203.0.113.10" : "http://203.0.113.20";
        }
        return fallbackHost;
    }

    /**
     * 获取IMEI模式
     *
     * @return
     */
    public Boolean getImeiModel() {
        return imeiModel;
    }

    /**
     * 设置上下文
     *
     * @param activityContext
     */
    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public Activity getActivityContext() {
        return activityContext;
    }

    /**
     * 获取渠道服版本
     *
     * @return
     */
    public String getChannelServerVersion() {
        return channelServerVersion;
    }

    /**
     * 获取渠道服配置
     *
     * @return
     */
    public JsonObject getChannelConfig() {
        return channelConfig;
    }

    /**
     * 设置GC平台请求返回的数据
     *
     * @param gcSdkConfigBean
     */
    public void setGCSdkConfigBean(GCSdkConfigBean gcSdkConfigBean) {
        this.gcSdkConfigBean = gcSdkConfigBean;
    }

    /**
     * 获取GC平台请求返回的数据
     *
     * @return
     */
    public GCSdkConfigBean getGCSdkConfigBean() {
        return gcSdkConfigBean;
    }

    /**
     * 设置接入层渠道版本的sdk
     *
     * @param gcChannelBaseAccessList
     */
    public void setGCChannelBaseAccessList(Map<String, GCChannelBaseAccess> gcChannelBaseAccessList) {
        this.gcChannelBaseAccessList = gcChannelBaseAccessList;
    }

    /**
     * 获取接入层渠道版本的sdk
     *
     * @return gcChannelBaseAccessList
     */
    public Map getGCChannelBaseAccessList() {
        // Returned as a raw Map, so callers must cast values to GCChannelBaseAccess.
        return gcChannelBaseAccessList;
    }

    /**
     * 获取是否已经初始化状态
     *
     * @return
     */
    public Boolean getIsInitStatus() {
        // False until a caller sets it with setIsInitStatus; this class never changes it on its
        // own.
        return isInitStatus;
    }

    /**
     * 设置状态
     *
     * @param isInit
     */
    public void setIsInitStatus(Boolean isInit) {
        this.isInitStatus = isInit;
    }

    /**
     * 返回logo数据
     *
     * @return
     */
    public JsonArray getLogoArray() {
        // Null when the file had no logo key.
        return logoJson;
    }

    /**
     * 获取测试模式
     *
     * @return
     */
    public boolean getTestMode() {
        return testMode;
    }

    /**
     * 获取GC会话ID
     *
     * @return
     */
    public String getGcSessionId() {
        // An empty string, not null, until set.
        return gcSessionId;
    }

    /**
     * 设置GC会话ID
     *
     * @param gcSessionId
     */
    public void setGcSessionId(String gcSessionId) {
        this.gcSessionId = gcSessionId;
    }

    /**
     * 获取接入sdk的类型
     *
     * @return
     */
    public String getAccessModel() {
        return accessModel;
    }

    /**
     * 设置sdk类型
     *
     * @param accessModel
     */
    public void setAccessModel(String accessModel) {
        this.accessModel = accessModel;
    }
}
