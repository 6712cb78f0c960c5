/* Stand-in for the web ERP platform (not its code): a statement with ? and its parameters. */
package com.meltavan.platform.db;

public class Eso {
	private final String sql;
	private final Object[] params;

	public Eso(String sql, Object[] params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}
}
