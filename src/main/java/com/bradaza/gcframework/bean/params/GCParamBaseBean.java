/*
 * Collects five string fields that tag a log payload. They are write-only here, with setters and
 * no getters, and each starts as null.
 */
package com.bradaza.gcframework.bean.params;

/**
 * Fields every log payload carries: game, channel, platform, SDK version and device.
 */
public class GCParamBaseBean {

	private String gameId;
	private String channelId;
	private String platType;
	/**
	 * The field keeps its underscored name as it stands.
	 */
	private String gcSdk_Lite_Version;
	private String deviceId;

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setPlatType(String platType) {
		this.platType = platType;
	}

	public void setGcSdk_Lite_Version(String gcSdk_Lite_Version) {
		this.gcSdk_Lite_Version = gcSdk_Lite_Version;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
