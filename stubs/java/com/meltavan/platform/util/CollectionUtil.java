/* Stand-in for the web ERP platform (not its code): map helpers. */
package com.meltavan.platform.util;

import java.util.Map;

public class CollectionUtil {
	public static boolean isBlankMap(Map map) {
		return map == null || map.isEmpty();
	}

	public static String getStringFromMap(Map map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/** true、1、"1"、"true"、"y"为真；没有值时取默认值 */
	public static boolean getBoolean(Map map, String key, boolean defaultValue) {
		Object value = map.get(key);
		if (value == null) {
			return defaultValue;
		}
		String text = value.toString();
		return "true".equalsIgnoreCase(text) || "1".equals(text) || "y".equalsIgnoreCase(text);
	}
}
