package com.bradaza.gcframework.bean.db;

/**
 * The queued package (app list) log: its JSON and when it was made.
 */
public class GCDbPackageBean extends GCDbBaseBean {

	private Long id;
	private String data;
	/**
	 * updateTime has a setter but no getter in this class.
	 */
	private long updateTime;

	public Long getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
