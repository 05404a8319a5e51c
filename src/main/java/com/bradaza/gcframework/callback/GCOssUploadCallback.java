package com.bradaza.gcframework.callback;

/**
 * The failure method is named onError, not onFailed as in the other callbacks.
 */
public interface GCOssUploadCallback {

	/**
	 * 上传成功
	 * 
	 * @param url 图片地址（url）
	 */
	public void onSuccess(String url);
	
	/**
	 * 上传失败
	 * 
	 */
	public void onError(String errInfo);
}
