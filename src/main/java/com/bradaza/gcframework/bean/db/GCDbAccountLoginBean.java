/*
 * Holds an account's login and logout times as longs, next to a boxed Long id that has a getter
 * but no setter.
 */
package com.bradaza.gcframework.bean.db;

/**
 * Login and logout time of the account.
 */
public class GCDbAccountLoginBean extends GCDbBaseBean {

	private Long id;
	/**
	 * Primitive long, so an unset time reads as 0, not null.
	 */
	private long loginTime;
	private long logoutTime;

	public Long getId() {
		return id;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(long logoutTime) {
		this.logoutTime = logoutTime;
	}
}
