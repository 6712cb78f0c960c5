/* Stand-in for the web ERP platform (not its code): preferences, from the settings u3.prefer.<key>. */
package com.meltavan.platform.preference;

public class Prefer {
	public static String get(String key) {
		return System.getProperty("u3.prefer." + key);
	}
}
