/* Stand-in for the web ERP platform (not its code): the database kinds. */
package com.meltavan.platform.db;

public enum DbType {
	MsSql2000, MsSql2005
}
