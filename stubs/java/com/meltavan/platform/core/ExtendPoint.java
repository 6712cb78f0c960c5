/* Stand-in for the web ERP platform (not its code): a plug-in that takes child plug-ins. */
package com.meltavan.platform.core;

public interface ExtendPoint {
	void mountPlugin(Object plugin);
}
