/* Stand-in for the web ERP platform (not its code): string helpers. */
package com.meltavan.platform.util;

public class CsUtil {
	/** 逗号分隔的列表，去掉两端空格；null得到空数组 */
	public static String[] splitString(String text) {
		if (text == null) {
			return new String[0];
		}
		String[] items = text.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}
}
