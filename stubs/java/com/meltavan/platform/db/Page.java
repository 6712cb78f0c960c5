/* Stand-in for the web ERP platform (not its code): paging of a query. */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

public class Page {
	public static void setPageSize(DataMsgBus bus, int pageSize) {
		bus.put("pt_control_pagesize", pageSize);
	}
}
