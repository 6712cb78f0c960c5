/* Stand-in for the web ERP platform (not its code): rewrites a query before it runs. */
package com.meltavan.platform.query;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeQuery {
	SqlInfo doBeforeQuery(SqlInfo sql, DataMsgBus bus);
}
