package com.bradaza.gcframework.bean.db;

/**
 * A queued crash or error report: its JSON.
 */
public class GCDbCrashLogBean extends GCDbBaseBean {

	/**
	 * id has no setter. data holds the report's JSON text.
	 */
	private Long id;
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
