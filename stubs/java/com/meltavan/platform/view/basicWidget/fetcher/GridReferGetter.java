/* Stand-in for the web ERP platform (not its code): fills grid cells from a refer pick. */
package com.meltavan.platform.view.basicWidget.fetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

public interface GridReferGetter {
	Object getReferContent(GridCommand command, DataMsgBus bus);

	String getAcSql(DataMsgBus bus);
}
