/*
 * Result codes are plain int constants: 0 to 4 are general outcomes, and from 1000 upward each
 * feature owns a block of one hundred. The round value opens each block, and the values after it
 * name specific outcomes. The blocks are network, permission, login, logout, account, bind,
 * device, data, server list, avatar, camera and album, upload, share and redeem.
 */
package com.bradaza.gcframework.config;

/**
 * Result codes handed to the game in the "code" field of a result; 0 is success.
 */
public class ResultCode {
	public static final int CODE_SUCCESS = 0;
	/**
	 * FAILED (1) and FAILURE (3) are different codes, so one cannot stand for the other.
	 */
	public static final int CODE_FAILED = 1;
	public static final int CODE_CANCEL = 2;
	public static final int CODE_FAILURE = 3;
	public static final int CODE_SERVER_ERROR = 4;

	/**
	 * From here on, each block's round value is its base, for example network 1000 with retry 1001
	 * and timeout 1002.
	 */
	public static final int CODE_NETWORK_BASE = 1000;
	public static final int CODE_NETWORK_RETRY = 1001;
	public static final int CODE_NETWORK_TIMEOUT = 1002;

	public static final int CODE_PERMISSION_BASE = 1100;
	public static final int CODE_PERMISSION_DENIED = 1101;
	public static final int CODE_PERMISSION_RESTART = 1102;

	public static final int CODE_LOGIN_ACCOUNT = 1200;
	public static final int CODE_LOGIN_FAILURE = 1201;
	public static final int CODE_LOGIN_REGISTER = 1202;
	public static final int CODE_LOGIN_TYPE = 1203;

	public static final int CODE_LOGOUT_BASE = 1300;
	public static final int CODE_LOGOUT_CANCEL = 1301;
	public static final int CODE_LOGOUT_CONFIRM = 1302;
	public static final int CODE_LOGOUT_EXIT = 1303;
	public static final int CODE_LOGOUT_FAILED = 1304;

	public static final int CODE_ACCOUNT_LOGIN = 1400;
	public static final int CODE_ACCOUNT_LOGOUT = 1401;

	/**
	 * Bind, server list and share have only their base code, and each block leaves the 99 values
	 * after its base to itself.
	 */
	public static final int CODE_BIND_BASE = 1500;

	public static final int CODE_DEVICE_BASE = 1600;
	public static final int CODE_DEVICE_CANCEL = 1601;
	public static final int CODE_DEVICE_EXIT = 1602;
	public static final int CODE_DEVICE_LOGIN = 1603;
	public static final int CODE_DEVICE_LOGOUT = 1604;

	public static final int CODE_DATA_BASE = 1700;
	public static final int CODE_DATA_DELETE = 1701;
	public static final int CODE_DATA_UPDATE = 1702;

	public static final int CODE_SERVER_LIST = 1800;

	public static final int CODE_AVATAR_BASE = 1900;
	public static final int CODE_AVATAR_UPLOAD = 1901;

	public static final int CODE_CAMERA_BASE = 2000;
	public static final int CODE_CAMERA_CANCEL = 2001;
	public static final int CODE_CAMERA_OPEN = 2002;
	/**
	 * Album outcomes share the camera block, taking 2003 and 2004.
	 */
	public static final int CODE_ALBUM_CANCEL = 2003;
	public static final int CODE_ALBUM_OPEN = 2004;

	public static final int CODE_UPLOAD_BASE = 2100;
	public static final int CODE_UPLOAD_EMPTY = 2101;
	public static final int CODE_UPLOAD_FAILURE = 2102;
	public static final int CODE_UPLOAD_SUCCESS = 2103;

	public static final int CODE_SHARE_BASE = 2200;

	public static final int CODE_REDEEM_BASE = 2300;
	public static final int CODE_REDEEM_SUCCESS = 2301;
}
