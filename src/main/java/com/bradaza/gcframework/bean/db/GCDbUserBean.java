/*
 * Holds an account row: username, account type, GC open id and token, each with a plain getter and
 * setter, plus a read-only boxed id.
 */
package com.bradaza.gcframework.bean.db;

/**
 * The last bound GC account.
 */
public class GCDbUserBean extends GCDbBaseBean {

	/**
	 * No setter or constructor assigns it here, so it is null on a new instance.
	 */
	private Long id;
	private String username;
	private String accountType;
	private String gcOpenId;
	private String gcToken;

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getGcOpenId() {
		return gcOpenId;
	}

	public void setGcOpenId(String gcOpenId) {
		this.gcOpenId = gcOpenId;
	}

	public String getGcToken() {
		return gcToken;
	}

	public void setGcToken(String gcToken) {
		this.gcToken = gcToken;
	}
}
