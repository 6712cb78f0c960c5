/* Stand-in for the web ERP platform (not its code): a refer widget. */
package com.meltavan.platform.view.basicWidget;

public class ReferEdit {
	private final String id;
	private boolean require;

	public ReferEdit(String id) {
		this.id = id;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}

	public String toString() {
		return id + " require=" + require;
	}
}
