/* Stand-in for the web ERP platform (not its code): gives a select widget its options. */
package com.meltavan.platform.view.basicWidget.fetcher;

import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public interface SelectOptionGetter {
	List<Map> getOptions(DataMsgBus bus);
}
