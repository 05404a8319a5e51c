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
 * Singleton that sends a redeem code with one encrypted post. It has no retry counter.
 */
public class RedeemCodeRequest {
    private static RedeemCodeRequest instance = null;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RedeemCodeRequest getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeRequest.class) {
                if (instance == null) {
                    instance = new RedeemCodeRequest();
                }
            }
        }
        return instance;
    }

    private RedeemCodeRequest() {

    }

    // 单次请求，不重试
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void postRedeemCode(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        // The JSON text of paramsObject, not the object itself, is what gets encrypted and sent.
        String rawBody = gson.toJson(paramsObject);
        // Encrypted with the same key as the other requests.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // The URL comes from ServerUrls.getRedeemCodeUrl() on each call. A failure goes straight
        // to the callback with no retry.
        HttpRequester.getInstance().postBytesAsync(ServerUrls.getRedeemCodeUrl(), body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Both outcomes pass through unchanged. Unlike LogSendTask, the reply is not
                // checked for errCode, so callback must not be null.
                callback.onFailed(errorString);
            }

            @Override
            public void onSuccess(String bodyString) {
                callback.onSuccess(bodyString);
            }
        });

    }

}
