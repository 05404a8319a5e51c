/*
 * Serializes a JSON object, encrypts it with encryptKeyB and posts the bytes asynchronously
 * through HttpRequester. The anonymous callback passes itself to each retry, so one onFailed
 * handles the whole chain, and a success on any attempt goes straight to the caller. Both methods
 * count failures in a single retryCount on the singleton, and each resets it before its first
 * post.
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
 * Singleton with two posts: the account binding goes to bindingUrl and role info to uploadRolesUrl. Each retries
 * at its own fallback URL.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AccountRequest {
    /**
     * Counts failures of the current chain. With a limit of 3: the first failure makes 1 and
     * triggers a retry, the second makes 2 and triggers another, and the third makes 3 and sends
     * the error to the callback. That is three posts in total.
     */
    private int retryCount = 0;

    private static AccountRequest instance = null;

    /**
     * Creates the single instance on first use. The method is synchronized on the class, so the
     * inner block re-enters a lock the thread already holds.
     */
    public static synchronized AccountRequest getInstance() {
        if (instance == null) {
            synchronized (AccountRequest.class) {
                if (instance == null) {
                    instance = new AccountRequest();
                }
            }
        }
        return instance;
    }

    private AccountRequest() {

    }

    // 失败时向第二个地址重试，达到次数上限后回调失败
    public void postBinding(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Encrypted once, before the first post. Every retry resends these same bytes unchanged.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // This is one field on the singleton. A postBinding and a postRoles chain in flight at the
        // same time both advance and reset the same value.
        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.bindingUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Retries continue while the count is below FrameworkConstants.fallbackRetryLimit.
                // Then the last error reaches the callback.
                retryCount++;
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    // Retries never go back to bindingUrl. They always use fallbackBindingUrl.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackBindingUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // Success from the first post or any retry ends the chain. The body is forwarded
                // as received.
                callback.onSuccess(bodyString);
            }
        });

    }

    public void postRoles(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        retryCount = 0;

        // Same flow as postBinding, except that the first post goes to uploadRolesUrl and each
        // call resets the shared counter.
        HttpRequester.getInstance().postBytesAsync(ServerUrls.uploadRolesUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                retryCount++;
                // Same limit as postBinding. Retries go to fallbackUploadRolesUrl.
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackUploadRolesUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    // Only the error from the last failed attempt reaches the caller. Earlier
                    // error strings are dropped.
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                callback.onSuccess(bodyString);
            }
        });

    }

}
