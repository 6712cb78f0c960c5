/* Stand-in for the web ERP platform (not its code): a plug-in that reads the database. */
package com.meltavan.platform.core;

import com.meltavan.platform.db.DbSvr;

public abstract class SqlPlugin extends Plugin {
	public DbSvr getDbService() {
		return DbSvr.getDbService(null);
	}
}
