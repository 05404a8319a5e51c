/*
 * Uploads a local image to object storage by an HTTP PUT of its bytes as image/jpeg, to the
 * endpoint from the server config joined with the object key. Results come back through
 * GCOssUploadCallback. One shared OkHttp client, with a 5 s connect timeout and 30 s read and
 * write timeouts, serves every upload. The early refusals call onError on the caller's thread,
 * while network results arrive on OkHttp's worker thread.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.callback.GCOssUploadCallback;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Object storage upload: PUTs the file to the endpoint that the server config's ossConfig names,
 * under the object key; the file's URL there goes to onSuccess.
 */
public class OssUploader {

	private static OssUploader instance;

	private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS)
			.writeTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();

	public static synchronized OssUploader getInstance() {
		if (instance == null) {
			instance = new OssUploader();
		}
		return instance;
	}

	public void upload(String localPath, String objectKey, final GCOssUploadCallback callback) {
		String endpoint = GCGlobalConfig.getInstance().getGCSdkConfigBean() == null ? null
				: GCGlobalConfig.getInstance().getGCSdkConfigBean().getOssConfig();
		if (!JsonUtil.isValid(endpoint)) {
			callback.onError(CodeMsgConfig.getInstance().getValue(MessageKeys.ossNoInitErrorMsg));
			return;
		}
		File file = new File(localPath);
		// A missing file also has length 0, so it is refused here before any request is made.
		if (file.length() == 0) {
			callback.onError(CodeMsgConfig.getInstance().getValue(MessageKeys.ossUploadFileSizezeroMsg));
			return;
		}
		// The URL is the endpoint, a slash and the key: endpoint E with key "avatar/1.jpg" gives E
		// + "/avatar/1.jpg".
		final String fileUrl = endpoint + "/" + objectKey;
		Request request = new Request.Builder().url(fileUrl)
				.put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onError(e + "|" + fileUrl);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// The body is never read, so closing first is enough; code and message stay
				// readable afterwards. Any non-2xx status is reported as "code|message|url".
				response.close();
				if (response.isSuccessful()) {
					callback.onSuccess(fileUrl);
				} else {
					callback.onError(response.code() + "|" + response.message() + "|" + fileUrl);
				}
			}
		});
	}
}
