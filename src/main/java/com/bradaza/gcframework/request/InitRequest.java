/*
 * Serializes the init parameters, encrypts them with encryptKeyB and posts them asynchronously,
 * then hands the reply or the final error to the caller's callback. The anonymous callback passes
 * itself to each retry, so one onFailed handles the whole chain, counting failures in the
 * singleton's retryCount.
 */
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
 * Singleton that posts the encrypted init request to initUrl. Failures are retried at fallbackInitUrl.
 */
public class InitRequest {
    /**
     * Reset to zero at the start of each postInit. With a limit of 2, there is one retry: the
     * first failure makes 1, which is below 2, so it retries, and the second makes 2, so the error
     * goes out.
     */
    private int retryCount = 0;

    private static InitRequest instance = null;

    public static synchronized InitRequest getInstance() {
        if (instance == null) {
            synchronized (InitRequest.class) {
                if (instance == null) {
                    instance = new InitRequest();
                }
            }
        }
        return instance;
    }

    private InitRequest() {

    }

    // 失败时向第二个地址重试，达到次数上限后回调失败
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void postInit(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Encrypted once, so every retry sends exactly these bytes.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.initUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Counts the first failure and every failed retry. Once the count reaches
                // FrameworkConstants.fallbackRetryLimit, retries stop and the error goes to the
                // callback.
                retryCount++;
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackInitUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // A success on any attempt ends the chain, and no further posts are made.
                callback.onSuccess(bodyString);
            }
        });

    }

}
