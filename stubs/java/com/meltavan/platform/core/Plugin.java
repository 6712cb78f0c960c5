/* Stand-in for the web ERP platform (not its code): the base of a plug-in. */
package com.meltavan.platform.core;

import com.meltavan.platform.view.ValueInf;

public abstract class Plugin implements ValueInf {
	public abstract void setValue(String key, String value);
}
