package com.dalverix.android.sap.materials;

/**
 * The proxy settings in one object: host, port, credentials and whether the system's proxy
 * settings are used instead.
 */
public class ProxyData {

	private String host;

	/**
	 * Starts at 0, and no setter checks that it lies between 1 and 65535.
	 */
	private int port;

	private String username;

	private String password;

	/**
	 * False until set, so a new object uses the host and port given here.
	 */
	private boolean useSystemSettings;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isUseSystemSettings() {
		return useSystemSettings;
	}

	public void setUseSystemSettings(boolean useSystemSettings) {
		this.useSystemSettings = useSystemSettings;
	}
}
