/* Stand-in for the web ERP platform (not its code): date helpers. */
package com.meltavan.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String date2Str(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
