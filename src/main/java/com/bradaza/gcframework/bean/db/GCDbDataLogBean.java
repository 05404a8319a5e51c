package com.bradaza.gcframework.bean.db;

/**
 * A queued data report: its JSON and its dsp_* type.
 */
public class GCDbDataLogBean extends GCDbBaseBean {

	private Long id;
	private String data;
	/**
	 * dataType is one of the dsp_* types of the report in data.
	 */
	private String dataType;

	public Long getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
