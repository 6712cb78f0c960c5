/* Stand-in for the web ERP platform (not its code): the items of a refer edit from its sql or sqlid setting. */
package com.meltavan.platform.view.basicWidget.fetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;

import java.util.List;
import java.util.Map;

public class DbReferFetcher implements ValueInf {
	private SqlInfo sqlInfo;

	public void setValue(String key, String value) {
		if ("sql".equals(key)) {
			sqlInfo = new SqlInfo(value);
		} else if ("sqlid".equals(key)) {
			sqlInfo = SqlInfo.createWithId(value);
		}
	}

	/** 输入的文字在总线上名为input */
	public List<Map> getListItems(AbstractForm form, DataMsgBus bus, String input) {
		bus.put("input", input);
		return DbSvr.getDbService(null).executeQuery(sqlInfo.getEso(bus));
	}
}
