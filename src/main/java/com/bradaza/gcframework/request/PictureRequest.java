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
 * Singleton that posts encrypted picture uploads and picture queries. A failed post is retried against a second
 * URL.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class PictureRequest {
    /**
     * Shared by postUploadPictures and postQueryPictures. Each call resets it to zero before its first post.
     */
    private int retryCount = 0;

    private static PictureRequest instance = null;

    /**
     * The whole method is synchronized, so at most one instance is ever created.
     */
    public static synchronized PictureRequest getInstance() {
        if (instance == null) {
            synchronized (PictureRequest.class) {
                if (instance == null) {
                    instance = new PictureRequest();
                }
            }
        }
        return instance;
    }

    private PictureRequest() {

    }

    // 失败时向第二个地址重试，达到次数上限后回调失败
    public void postUploadPictures(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        // Posts to uploadPicturesUrl first. Only the last failure's message reaches the callback,
        // and earlier errors are dropped.
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Serialized and encrypted once. Every retry resends these same bytes.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // Reset before the first post, so the limit counts only the failures of this call.
        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.uploadPicturesUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                // Retries continue while the count is below FrameworkConstants.fallbackRetryLimit.
                // After that, the last error goes to the callback.
                retryCount++;
                // Example with a limit of 3: uploadPicturesUrl fails (1), fallback fails (2),
                // fallback fails (3), then onFailed. That makes 3 posts in all. A limit of 1 or
                // less means no retry.
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    // Every retry goes to fallbackUploadPicturesUrl. Passing this sends the retry's
                    // own failure back to this method.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackUploadPicturesUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // A success from the first post or any retry hands the body on unchanged.
                callback.onSuccess(bodyString);
            }
        });

    }

    /**
     * Posts to queryPicturesUrl first, with the same retry rules and limit as postUploadPictures.
     */
    public void postQueryPictures(JsonObject paramsObject, final GCDataCallbackInterface callback) {
        Gson gson = GsonFactory.createGson();
        String rawBody = gson.toJson(paramsObject);
        // Encrypted once, so every retry sends these bytes.
        final byte[] body = CipherUtil.encrypt(FrameworkConstants.encryptKeyB, rawBody);

        // Reset before the first post, so the limit counts only the failures of this call.
        retryCount = 0;

        HttpRequester.getInstance().postBytesAsync(ServerUrls.queryPicturesUrl, body, FrameworkConstants.encryptKeyB, false, new GCHttpResultCallback() {
            @Override
            public void onFailed(String errorString) {
                retryCount++;
                if (retryCount < FrameworkConstants.fallbackRetryLimit) {
                    // Same rule as postUploadPictures: every retry goes to fallbackQueryPicturesUrl with the
                    // same callback.
                    HttpRequester.getInstance().postBytesAsync(ServerUrls.fallbackQueryPicturesUrl, body, FrameworkConstants.encryptKeyB, false, this);
                } else {
                    callback.onFailed(errorString);
                }
            }

            @Override
            public void onSuccess(String bodyString) {
                // A success from either URL passes the body on as received.
                callback.onSuccess(bodyString);
            }
        });

    }

}
