/*
 * Lists one level of a configured code table as option maps, reusing the parent's setValue map and
 * getCon. It differs only in putting the code, name and GUID into each option's arguments.
 */
package com.meltavan.u3Common.xTreeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonComapactTreeFetcher extends CommonTreeFetcher {

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		String parentCode=bus.getString("nodeId")==null?"000000":bus.getString("nodeId");
		List<Map> newOptions = new ArrayList<Map>();

		String con = getCon();
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		// Single quotes in parentCode are doubled; the table name and the getCon text are inserted
		// as configured.
		String sql = "select cCode,cName,cGUID,iLeaf from "
				+ this.map.get("tablename").toString()
				+ " where cParentID = '" + parentCode.replace("'", "''") + "'" + con
				+ " order by cCode";
		List<Map<String, String>> listResult = db
				.executeQuery(new SqlInfo(sql).getEso(bus));
		// A level with no children yields one empty leaf option that has no arguments key.
		if (listResult.size() == 0) {
			Map newOption = new HashMap();
			newOption.put("code", "");
			newOption.put("name", "");
			newOption.put("leaf", true);
			newOptions.add(newOption);
		} else {
			for (Map<String, String> map : listResult) {
				boolean isLeaf = true;
				// Backslashes in names become full-width backslashes, in both the name and the
				// arguments.
				String cName = map.get("cName").toString()
						.replace('\\', '＼');
				String cGUID = map.get("cGUID").toString();
				String cCode = map.get("cCode").toString();

				// Any iLeaf other than "1", null included, makes the option expandable.
				if (!String.valueOf(map.get("iLeaf")).equals("1")) {
					isLeaf = false;
				}

				Map newOption = new HashMap();
				newOption.put("code", cGUID);
				newOption.put("name", cCode + " " +cName);
				newOption.put("leaf", isLeaf);
				newOption.put("arguments", new String[] { cCode, cName ,cGUID});
				newOptions.add(newOption);
			}
		}
		return newOptions;
	}
}
