/*
 * Builds the HTTP endpoint addresses the SDK talks to: fixed paths appended to hosts read from
 * GCGlobalConfig, plus data-collection endpoints derived from the data URL in the SDK config bean.
 * The static fields are computed once, when the class is first initialized, so GCGlobalConfig must
 * already hold its init, login, pay and fallback hosts before any code touches this class, and
 * later host changes are not picked up. The getter methods instead read the config bean on every
 * call, so they follow whatever configuration is current. They return null when no usable address
 * is configured, except the crash getter, which falls back to a fixed default.
 */
package com.bradaza.gcframework.helper;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.JsonUtil;

/**
 * 服务器地址保存类
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ServerUrls {

    // 初始化
    public static String initUrl = GCGlobalConfig.getInstance().getInitHost() + "/init";

    // 登录
    public static String loginUrl = GCGlobalConfig.getInstance().getLoginHost() + "/login";

    // 绑定账号
    public static String bindingUrl = GCGlobalConfig.getInstance().getLoginHost() + "/binding";

    // 充值取消
    public static String rechargeCancelUrl = GCGlobalConfig.getInstance().getPayHost() + "/rechargeCancel";

    // 充值
    public static String rechargeUrl = GCGlobalConfig.getInstance().getPayHost() + "/recharge";

    // 上传角色
    public static String uploadRolesUrl = GCGlobalConfig.getInstance().getLoginHost() + "/uploadRoles";

    // 上传角色截图
    public static String uploadPicturesUrl = GCGlobalConfig.getInstance().getLoginHost() + "/uploadPictures";

    // 查询截图
    public static String queryPicturesUrl = GCGlobalConfig.getInstance().getLoginHost() + "/queryPictures";

    // 备用平台服务器（初始化配置 fallbackHost，默认按测试模式选择） //

    // 初始化
    public static String fallbackInitUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/init";

    // 绑定账号
    public static String fallbackBindingUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/binding";

    // 充值取消
    public static String fallbackRechargeCancelUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/rechargeCancel";

    // 充值
    public static String fallbackRechargeUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/recharge";

    // 上传角色
    public static String fallbackUploadRolesUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/uploadRoles";

    // 上传角色截图
    public static String fallbackUploadPicturesUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/uploadPictures";

    // 查询截图
    public static String fallbackQueryPicturesUrl = GCGlobalConfig.getInstance().getFallbackHost() + "/platformHome-api/rest/queryPictures";

    // GCSdk数据采集服务器 //

    public static String getDataUrl() {
        // Starting from an empty string lets a missing config bean fall through to the same
        // JsonUtil.isValid check as a configured value.
        String url = "";
        // Reading through getInstance on each call, unlike the static fields, picks up a bean that
        // was set after this class was loaded; the null check avoids a NullPointerException when
        // no bean is set.
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        // Any value JsonUtil.isValid rejects is turned into null, so callers only need to test for
        // null before using the data address.
        url = JsonUtil.isValid(url) ? url : null;
        return url;
    }

    public static String getCrashUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        // Unlike its siblings this never returns null: a valid data URL D gives D/dsp_crash, and
        // otherwise a fixed built-in address ending in /dsp_crash is used, so crash reports always
        // have a target.
        return JsonUtil.isValid(url) ? url + "/dsp_crash" : "http://datahost.example/dsp-logreceive/dsp_crash";
    }

    public static String getActiveKey() {
        // Each key getter returns exactly the name that its matching URL getter appends after a
        // slash, which keeps a key and its URL paired; the crash endpoint has no key getter.
        return "dsp_active";
    }

    public static String getActiveUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        // With data URL D this gives D/dsp_active; without a valid data URL it returns null, as
        // does every dsp_ URL getter below.
        return JsonUtil.isValid(url) ? url + "/dsp_active" : null;
    }

    public static String getPayKey() {
        return "dsp_pay";
    }

    public static String getPayUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        // Same pattern: D/dsp_pay, or null.
        return JsonUtil.isValid(url) ? url + "/dsp_pay" : null;
    }

    public static String getEventKey() {
        return "dsp_event";
    }

    public static String getEventUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_event" : null;
    }

    public static String getCheckInKey() {
        return "dsp_checkIn";
    }

    public static String getCheckInUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_checkIn" : null;
    }

    public static String getCampaignKey() {
        return "dsp_campaign";
    }

    public static String getCampaignUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_campaign" : null;
    }

    public static String getMissionKey() {
        // The mission, item and virtual-currency names carry a GCGA part, unlike the other keys,
        // and their URLs repeat that exact spelling.
        return "dsp_GCGAMission";
    }

    public static String getMissionUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_GCGAMission" : null;
    }

    public static String getItemKey() {
        return "dsp_GCGAItem";
    }

    public static String getItemUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_GCGAItem" : null;
    }

    public static String getVirtualCurrencyKey() {
        return "dsp_GCGAVirtualCurrency";
    }

    public static String getVirtualCurrencyUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_GCGAVirtualCurrency" : null;
    }

    public static String getLoginBehaviorKey() {
        return "dsp_loginBehavior";
    }

    public static String getLoginBehaviorUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_loginBehavior" : null;
    }

    public static String getAppListKey() {
        // Spelled in lowercase in both key and path, unlike checkIn or loginBehavior.
        return "dsp_applist";
    }

    public static String getAppListUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getDataUrl();
        }
        return JsonUtil.isValid(url) ? url + "/dsp_applist" : null;
    }

    // 兑换码
    public static String getRedeemCodeUrl() {
        String url = "";
        if (GCGlobalConfig.getInstance().getGCSdkConfigBean() != null) {
            // Reads a separate redeem-code address from the bean rather than the data URL, and
            // appends no path to it.
            url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getRedeemCodeUrl();
        }
        // Invalid values become null, the same rule getDataUrl applies.
        url = JsonUtil.isValid(url) ? url : null;
        return url;
    }
}
