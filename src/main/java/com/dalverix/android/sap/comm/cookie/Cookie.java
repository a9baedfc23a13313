package com.dalverix.android.sap.comm.cookie;

import java.util.Date;

/**
 * One HTTP cookie as CookieInterceptor keeps it: name and value, the domain and path it is sent
 * to, the expiry (null for a session cookie) and whether it is sent over https only.
 */
public class Cookie {

	/**
	 * Every field stays null, and secure false, until its setter is called; no setter checks its
	 * value.
	 */
	private String name;

	private String value;

	private String domain;

	private String path;

	private Date expires;

	private boolean secure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing it changes this cookie's expiry.
	 */
	public Date getExpires() {
		return expires;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}
}
