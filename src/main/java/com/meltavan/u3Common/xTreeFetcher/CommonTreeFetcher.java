/*
 * Lists one level of a configured code table as option maps for a select widget; the parent is
 * taken from "nodeId", or "000000" when that is absent. setValue stores "tablename" and numbered
 * "con" conditions, which getCon joins into the where clause. Each row becomes a code (the GUID),
 * a name made of code plus name, a leaf flag, and arguments of GUID and name.
 */
package com.meltavan.u3Common.xTreeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTreeFetcher implements ValueInf, SelectOptionGetter {

	/**
	 * Holds every setValue pair and is shared with subclasses; getCon counts its entries.
	 */
	protected Map map = new HashMap();

	@Override
	public void setValue(String key, String obj) {

		map.put(key, obj);
	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		String parentCode=bus.getString("nodeId")==null?"000000":bus.getString("nodeId");

		List<Map> newOptions = new ArrayList<Map>();

		String con = getCon();
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		String sql = "select cCode,cName,cGUID,iLeaf from "
				+ this.map.get("tablename").toString()
				+ " where cParentID = '" + parentCode.replace("'", "''") + "'" + con
				+ " order by cCode ";
		List<Map<String, String>> listResult = db
				.executeQuery(new SqlInfo(sql).getEso(bus));
		if (listResult.size() == 0) {
			Map newOption = new HashMap();
			newOption.put("code", "");
			newOption.put("name", "");
			newOption.put("leaf", true);
			newOptions.add(newOption);
		} else {
			for (Map<String, String> map : listResult) {
				boolean isLeaf = true;
				String cName = map.get("cName").toString()
						.replace('\\', '＼');
				String cGUID = map.get("cGUID").toString();
				String cCode = map.get("cCode").toString();

				if (!String.valueOf(map.get("iLeaf")).equals("1")) {
					isLeaf = false;
				}

				Map newOption = new HashMap();
				newOption.put("code", cGUID);
				newOption.put("name", cCode + " " +cName);
				newOption.put("leaf", isLeaf);
				newOption.put("arguments", new String[] { cGUID,cName });
				newOptions.add(newOption);
			}
		}
		return newOptions;
	}

	// 按 con1、con2… 依次拼接附加查询条件
	public String getCon() {
		StringBuffer con = new StringBuffer();
		con.append("");
		// Runs size minus one times, on the assumption that the only other entry is tablename. For
		// example, {tablename, con1, con2} gives " and  <con1> and  <con2>", and each key from
		// con1 up to con(size-1) must be present.
		for (int i = 1; i < map.size(); i++) {
			con.append(" and ");
			con.append(" " + map.get("con" + i).toString());
		}
		return con.toString();
	}
}
