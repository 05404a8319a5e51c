package com.bradaza.gcframework.request;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.helper.GsonFactory;
import com.bradaza.gcframework.helper.HttpRequester;
import com.bradaza.gcframework.helper.ServerUrls;
import com.bradaza.gcframework.utils.CipherUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Singleton that fetches config with one encrypted post. It has no retry counter.
 */
public class ConfigFetcher {
    private static ConfigFetcher instance = null;

    public static synchronized ConfigFetcher getInstance() {
        if (instance == null) {
            synchronized (ConfigFetcher.class) {
                if (instance == null) {
                    instance = new ConfigFetcher();
                }
            }
        }
        return instance;
    }

    private ConfigFetcher() {

    }

    // 单次请求，不重试
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void fetchConfig(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Encrypted with the same key as the uploaders.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // The URL comes from ServerUrls.getRedeemCodeUrl2() on each call. A failure goes straight
        // to the callback with no retry.
        HttpRequester.getInstance().postBytesAsync(ServerUrls.getRedeemCodeUrl2(), body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                callback.onFailed(errorString);
            }

            @Override
            public void onSuccess(String bodyString) {
                callback.onSuccess(bodyString);
            }
        });

    }

}
