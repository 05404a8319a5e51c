/*
 * Sends an asynchronous GET through HttpRequester for the given URL with a time parameter t
 * appended. The reply body or error string goes directly to the caller's callback, with no retry
 * and no parsing.
 */
package com.bradaza.gcframework.request;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.helper.HttpRequester;
import com.bradaza.gcframework.utils.TimeUtil;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class UrlFetcher {
    private static UrlFetcher instance = null;

    public static synchronized UrlFetcher getInstance() {
        if (instance == null) {
            synchronized (UrlFetcher.class) {
                if (instance == null) {
                    instance = new UrlFetcher();
                }
            }
        }
        return instance;
    }

    private UrlFetcher() {

    }

    // 附加时间参数t后发起请求
    public void fetchUrl(String url, final GCDataCallbackInterface callback) {
        // t is always joined with '?', never '&'. TimeUtil.getCurrentTime() changes between calls, so
        // repeated fetches of the same url send different request strings.
        String urlWithParams = url + "?t=" + TimeUtil.getCurrentTime();

        // No key is passed here, unlike the postBytesAsync calls of the request classes. A failure
        // reaches the callback once, as the single attempt's error string.
        HttpRequester.getInstance().getAsync(urlWithParams, new GCHttpResultCallback() {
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
