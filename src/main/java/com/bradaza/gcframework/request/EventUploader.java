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
 * Singleton that posts encrypted event and log bodies. A failed post is retried against a second
 * URL.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class EventUploader {
    /**
     * Shared by uploadEvents and uploadLogs. Each call resets it to zero before its first post.
     */
    private int retryCount = 0;

    private static EventUploader instance = null;

    /**
     * The whole method is synchronized, so at most one instance is ever created.
     */
    public static synchronized EventUploader getInstance() {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader();
                }
            }
        }
        return instance;
    }

    private EventUploader() {

    }

    // 失败时向第二个地址重试，达到次数上限后回调失败
    public void uploadEvents(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Serialized and encrypted once. Every retry resends these same bytes.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.uploadPicturesUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Retries continue while the count is below FrameworkConstants.protocolVersion.
                // After that, the last error goes to the callback.
                retryCount++;
                if (retryCount < FrameworkConstants.protocolVersion) {
                    // Every retry goes to testUploadPicturesUrl. Passing this sends the retry's
                    // own failure back to this method.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.testUploadPicturesUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                callback.onSuccess(bodyString);
            }
        });

    }

    public void uploadLogs(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.queryPicturesUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                retryCount++;
                if (retryCount < FrameworkConstants.protocolVersion) {
                    // Same rule as uploadEvents: every retry goes to testQueryPicturesUrl with the
                    // same callback.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.testQueryPicturesUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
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
