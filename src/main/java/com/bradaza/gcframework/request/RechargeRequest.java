/*
 * Serializes a recharge JSON body, encrypts it with encryptKeyB and posts it asynchronously.
 * postRecharge reports the reply or the final error to its caller. postRechargeCancel takes no
 * callback, so neither its success nor its failure is passed on. Both methods count failures in a
 * single retryCount on the singleton and resend the same encrypted bytes on each retry.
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
 * Singleton that posts encrypted recharge orders and their cancellations, retrying failures at a second URL.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class RechargeRequest {
    /**
     * With a limit of 1, the first failure already makes the count 1, which is not below 1. No
     * retry is sent, and postRecharge reports the error at once.
     */
    private int retryCount = 0;

    private static RechargeRequest instance = null;

    public static synchronized RechargeRequest getInstance() {
        if (instance == null) {
            synchronized (RechargeRequest.class) {
                if (instance == null) {
                    instance = new RechargeRequest();
                }
            }
        }
        return instance;
    }

    private RechargeRequest() {

    }

    // 失败时向第二个地址重试，达到次数上限后回调失败
    public void postRecharge(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // The bytes are fixed here, and each retry resends them as they are.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        retryCount = 0;

        // The first post goes to rechargeUrl. Every retry goes to fallbackRechargeUrl.
        HttpRequester.getInstance().postBytesAsync(ServerUrls.rechargeUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Retries continue while the count is below FrameworkConstants.fallbackRetryLimit.
                // Then the error goes to the callback.
                retryCount++;
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackRechargeUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // The reply body is forwarded unparsed, so any decoding is left to the caller.
                callback.onSuccess(bodyString);
            }
        });

    }



    /**
     * Runs without a caller callback. The only outcome is the posts themselves, and the call
     * returns before any of them completes.
     */
    public void postRechargeCancel(JsonObject paramsObject) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // Shares the counter with postRecharge. Each call resets it to zero.
        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.rechargeCancelUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                retryCount++;
                // Once the count reaches fallbackRetryLimit, nothing further happens, because
                // there is no callback to report the failure to.
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    // Retries go to fallbackRechargeCancelUrl with the same body bytes.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackRechargeCancelUrl, body, FrameworkConstants.encryptKeyB, false, this);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // ignore callback
            }
        });

    }

}
