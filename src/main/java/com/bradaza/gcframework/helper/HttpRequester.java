/*
 * Sends HTTP requests through one shared OkHttpClient with a 5 s connect timeout and 10 s read and
 * write timeouts. postBytes and get block the calling thread and return the body, or an empty
 * string on an I/O failure. postBytesAsync and getAsync enqueue the call, resend it after
 * transport failures up to maxRetries times by rebuilding it with the attempt number in its tag,
 * and report through GCHttpResultCallback. postBytesAsync also decrypts a successful body with
 * CipherUtil and the given packKey. Failures go to the local log and, unless suppressed, to
 * RemoteLogHelper.
 */
package com.bradaza.gcframework.helper;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.callback.GCHttpResultCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.utils.CipherUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;
import com.bradaza.gcframework.utils.GCLogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {
    private static HttpRequester instance = null;

    private OkHttpClient client;
    /**
     * Counts resends after the first try, which has tag 0, so an async call is sent at most three
     * times.
     */
    private int maxRetries;


    /**
     * Package-private, so code outside this package gets the instance through getInstance.
     */
    HttpRequester() {
        maxRetries = 2;

        client = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();

        // These dispatcher limits apply only to enqueued calls: at most 64 run at once and 10 per
        // host, and the rest wait in the queue.
        client.dispatcher().setMaxRequestsPerHost(10);
        client.dispatcher().setMaxRequests(64);
    }

    /**
     * The method is synchronized, so concurrent first calls all receive the same instance.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            synchronized (HttpRequester.class) {
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }

        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String postBytes(String url, byte[] array) {

        String result = "";

        MediaType mediaType = MediaType.parse("application/octet-stream; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, array);
        Request request = new Request.Builder().url(url).post(requestBody).build();

        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // string() reads the whole body into memory and closes it.
            result = response.body().string();
        } catch (IOException e) {
            GCLogUtil.e(e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String get(String url) {
        String result = "";

        Request request = new Request.Builder().url(url).build();

        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            result = response.body().string();
        } catch (IOException e) {
            GCLogUtil.e(e);
            RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e));
        }
        return result;
    }

    /**
     * resultCallback is called without a null check, so it must be non-null. A null or empty url
     * fails at once with CODE_LOGOUT_CONFIRM before any request is made. noLog suppresses only the
     * remote log; local logging always happens.
     */
    public void postBytesAsync(final String url, final byte[] array, final String packKey,
                               final boolean noLog, final GCHttpResultCallback resultCallback) {

        Call call = null;
        if (url == null || url.length() == 0) {
            resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_CONFIRM, CodeMsgConfig.getInstance().getValue(MessageKeys.urlNullMsg)));
            GCLogUtil.e(new Object[]{CodeMsgConfig.getInstance().getValue(MessageKeys.urlNullMsg)});
            if (!noLog) {
                RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_CONFIRM,
                        CodeMsgConfig.getInstance().getValue(MessageKeys.urlNullMsg));
            }
            return;
        } else {

            MediaType mediaType = MediaType.parse("application/octet-stream; charset=utf-8");
            // The body is final and reused by every resend; a byte-array body can be written more
            // than once.
            final RequestBody requestBody = RequestBody.create(mediaType, array);
            try {
                // tag(0) marks the first attempt for onFailure to count from; the builder throws
                // for a malformed url, which is reported below as a network error.
                Request request = new Request.Builder().url(url).tag(0).post(requestBody).build();

                call = client.newCall(request);
            } catch (Exception ex) {
                resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg)));
                GCLogUtil.log(ex);
                if (!noLog) {
                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(ex) + "|"
                            + CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg) + "|" + url);
                }

                return;
            }

            call.enqueue(new Callback() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onFailure(Call call, IOException e) {
                    // Example with maxRetries 2: tag 0 fails and is resent as 1, tag 1 fails and
                    // is resent as 2, and when tag 2 fails 2 < 2 is false, so onFailed runs.
                    int attempt = (Integer) call.request().tag();
                    if (attempt < maxRetries) {
                        final int nextAttempt = attempt + 1;

                        Request request = new Request.Builder().url(url).tag(nextAttempt).post(requestBody).build();
                        // Passing this reuses the same callback, so the resend's success or final
                        // failure is handled by these same methods.
                        client.newCall(request).enqueue(this);
                    } else {
                        resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg)));


                        GCLogUtil.e(e);
                        if (!noLog) {
                            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_BASE,
                                    ErrorMessageUtil.getStackTrace(e) + "|"
                                            + CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg) + "|" + url);
                        }
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onResponse(Call call, Response response) {
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // takes the error branch.
                    if (response.code() == 200) {
                        String decrypt;
                        String resultString;
                        try {
                            resultString = response.body().string();
                        } catch (Exception e) {
                            GCLogUtil.e(FrameworkConstants.frameworkName, e);
                            resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_NETWORK_RETRY, CodeMsgConfig.getInstance().getValue(MessageKeys.resultParseMsg)));
                            if (!noLog) {
                                RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e) + "|"
                                        + CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg) + "|" + url);
                            }
                            return;
                        }

                        // An empty body reaches the caller as CODE_NETWORK_BASE but is logged
                        // remotely under CODE_LOGOUT_EXIT.
                        if (resultString == "" || resultString.length() <= 0) {
                            String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_NETWORK_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.resultEmptyMsg));
                            resultCallback.onFailed(errorMsg);

                            if (!noLog) {
                                RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_EXIT, errorMsg + "|" + url);
                            }
                        } else {
                            // A decryption failure is reported as a parse error, and the remote
                            // log then includes the raw encrypted body.
                            try {
                                // 解密以及输出日志放在一起
                                decrypt = CipherUtil.decrypt(packKey, resultString);
                                GCLogUtil.log(new Object[]{url, decrypt});

                                // onSuccess runs inside the try, so an exception thrown by the
                                // callback itself leads to onFailed after onSuccess has already
                                // run.
                                resultCallback.onSuccess(decrypt);

                            } catch (Exception e) {
                                resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_NETWORK_RETRY, CodeMsgConfig.getInstance().getValue(MessageKeys.resultParseMsg)));

                                e.printStackTrace();
                                if (!noLog) {
                                    RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e) + "|requestBody:" + resultString + "|" + url);
                                }
                                return;
                            }
                        }
                    } else {
                        // The body is not read, so it is closed here.
                        response.close();
                        String errorMsg = response.code() + "|" + response.message() + "|" + url;
                        GCLogUtil.logWithTag(FrameworkConstants.frameworkName, errorMsg);

                        // The caller's error code is the HTTP status itself, for example 404, and
                        // the code and message stay readable after close.
                        resultCallback.onFailed(ErrorMessageUtil.format(response.code(), CodeMsgConfig.getInstance().getValue(MessageKeys.networkResultErrorMsg)));

                        if (!noLog) {
                            RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_CANCEL, errorMsg);
                        }
                    }
                }
            });
        }


    }

    /**
     * Empty body; calls have no effect.
     */
    public void sendWithCallback(String url, Callback callback) {

    }

    /**
     * Empty body; calls have no effect.
     */
    public void receiveWithCallback(String url, Callback callback) {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getAsync(final String url, final GCHttpResultCallback resultCallback) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        final Request request = new Request.Builder().url(url).tag(0).build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onFailure(Call call, IOException e) {
                int attempt = (Integer) call.request().tag();
                if (attempt < maxRetries) {
                    int nextAttempt = attempt + 1;

                    Request request = new Request.Builder().url(url).tag(nextAttempt).build();
                    client.newCall(request).enqueue(this);
                } else {
                    resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_LOGOUT_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg)));

                    GCLogUtil.e(e);

                    RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_BASE,
                            ErrorMessageUtil.getStackTrace(e) + "|" + CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg) + "|" + url);

                }
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs every response before the status is checked.
                GCLogUtil.log(response);
                if (response.code() == 200) {
                    String resultString = "";
                    try {
                        resultString = response.body().string();
                    } catch (IOException e) {
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);


                        resultCallback.onFailed(ErrorMessageUtil.format(ResultCode.CODE_NETWORK_RETRY, CodeMsgConfig.getInstance().getValue(MessageKeys.resultParseMsg)));

                        RemoteLogHelper.logMessage(ErrorMessageUtil.getStackTrace(e) + "|"
                                + CodeMsgConfig.getInstance().getValue(MessageKeys.networkErrorMsg) + "|" + url);
                        return;
                    }

                    if (resultString == "" || resultString.length() <= 0) {
                        String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_NETWORK_BASE, CodeMsgConfig.getInstance().getValue(MessageKeys.resultEmptyMsg));
                        resultCallback.onFailed(errorMsg);

                        RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_EXIT, CodeMsgConfig.getInstance().getValue(MessageKeys.resultEmptyMsg) + "|" + url);
                    } else {
                        // The body is passed on as received, with no decryption.
                        resultCallback.onSuccess(resultString);
                    }
                } else {
                    // The body is not read, so it is closed here.
                    response.close();
                    String errorMsg = response.code() + "|" + response.message() + "|" + url;
                    GCLogUtil.logWithTag(FrameworkConstants.frameworkName, errorMsg);

                    resultCallback.onFailed(ErrorMessageUtil.format(response.code(), CodeMsgConfig.getInstance().getValue(MessageKeys.networkResultErrorMsg)));

                    RemoteLogHelper.logErrorWithCode(ResultCode.CODE_LOGOUT_CANCEL, errorMsg);
                }
            }
        });
    }
}
