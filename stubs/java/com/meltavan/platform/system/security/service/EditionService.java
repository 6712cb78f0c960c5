/* Stand-in for the web ERP platform (not its code): the product edition, from the setting u3.edition. */
package com.meltavan.platform.system.security.service;

public class EditionService {
	public static String getCode() {
		return System.getProperty("u3.edition");
	}
}
