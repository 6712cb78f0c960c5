/* Stand-in for the web ERP platform (not its code): works on a query's rows. */
package com.meltavan.platform.query;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public interface IDoResult {
	List<Map> doResult(DataMsgBus bus, SqlInfo sql, List<Map> data);
}
