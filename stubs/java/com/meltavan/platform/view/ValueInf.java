/* Stand-in for the web ERP platform (not its code): a plug-in's settings, passed one by one as a form definition gives them. */
package com.meltavan.platform.view;

public interface ValueInf {
	void setValue(String key, String value);
}
