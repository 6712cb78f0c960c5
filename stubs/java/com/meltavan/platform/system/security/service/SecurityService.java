/* Stand-in for the web ERP platform (not its code): the signed-in user, from the settings u3.user.id, u3.user.name and u3.user.ip (no sign-in service). */
package com.meltavan.platform.system.security.service;

public class SecurityService {
	public static String getId() {
		return System.getProperty("u3.user.id");
	}

	public static String getName() {
		return System.getProperty("u3.user.name");
	}

	public static String getIP() {
		return System.getProperty("u3.user.ip", "127.0.0.1");
	}
}
