package com.bradaza.gcframework.bean.db;

/**
 * The SDK config row: the server's init data, encrypted with CipherUtil.
 */
public class GCDbSdkConfigBean extends GCDbBaseBean {

	private Long id;
	/**
	 * data stays encrypted here. Decrypt it with CipherUtil before use.
	 */
	private String data;

	public Long getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
