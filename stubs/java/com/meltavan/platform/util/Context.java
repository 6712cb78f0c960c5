/* Stand-in for the web ERP platform (not its code): the platform's beans; dbsvr is the one database. */
package com.meltavan.platform.util;

import com.meltavan.platform.db.DbSvr;

public class Context {
	public static Object getBean(String name) {
		return "dbsvr".equals(name) ? DbSvr.getDbService(name) : null;
	}
}
