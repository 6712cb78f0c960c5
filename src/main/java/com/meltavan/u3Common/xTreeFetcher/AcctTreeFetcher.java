/*
 * Serves the account tree as option maps for a select widget. The parent comes from the bus value
 * "nodeId" and defaults to the root "000000", which lists account types. Other codes list the
 * accounts of a type or the children of an account, as decided by isAcctType. Only accounts with
 * iStatus=1 are listed, and the foreign flag further limits them to rows with a currency. Each
 * option carries code (the GUID), ccode, name as code plus name, leaf and arguments.
 */
package com.meltavan.u3Common.xTreeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcctTreeFetcher implements ValueInf, SelectOptionGetter {
	private boolean isForeign = false; // 是否外币，是外币只读取外币科目

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		String parentCode=bus.getString("nodeId")==null?"000000":bus.getString("nodeId");

		
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		
		List<Map> newOptions = new ArrayList<Map>();
		
		if ("000000".equals(parentCode)) {
			List<Map<String, String>> list = db.getListResult("select cGUID,cCode,cName from GL_AccountType order by cCode asc");
			if (list == null || list.isEmpty())
				return newOptions;
			for (Map<String, String> map : list) {
				Map newOption = new HashMap();
				newOption.put("code", map.get("cGUID"));
				newOption.put("ccode", map.get("cCode"));
				newOption.put("name", map.get("cCode") + " " + map.get("cName"));
				// Types are never leaves, so each one can be expanded into its accounts.
				newOption.put("leaf", false);
				newOption.put("arguments", new String[]{map.get("cGUID"), "1"});
				newOptions.add(newOption);
			}
		} else {
			String sql = null;
			if (isAcctType(parentCode)) {
				// Top-level accounts of a type have cParentID "000000", the same code that is used
				// for the root.
				sql = "select cGUID,cCode,cName,iLeaf,cAcctTypeGUID from GL_Account where iStatus=1 and cAcctTypeGUID = ? and cParentID = '000000' ";
			} else {
				sql = "select cGUID,cCode,cName,iLeaf,cAcctTypeGUID from GL_Account where iStatus=1 and cParentID = ? ";
			}
			if (isForeign) { // 仅显示外币科目
				sql += "and cCurGUID IS NOT NULL ";
			}
			List<Map<String, String>> list = db.getListResult(sql + "order by cCode asc", parentCode);
			if (list == null || list.isEmpty())
				return newOptions;
			for (Map<String, String> map : list) {
				Map newOption = new HashMap();
				newOption.put("code", map.get("cGUID"));
				newOption.put("ccode", map.get("cCode"));
				newOption.put("cname", map.get("cName"));
				newOption.put("name", map.get("cCode") + " " + map.get("cName"));
				// String.valueOf turns a null iLeaf into "null", which counts as not a leaf.
				newOption.put("leaf", "1".equals(String.valueOf(map.get("iLeaf"))) ? true : false);
				// The second argument is "0" for accounts and "1" for types, which tells the two
				// apart.
				newOption.put("arguments", new String[]{map.get("cGUID"), "0", map.get("cAcctTypeGUID")});
				newOptions.add(newOption);
			}
		}
		return newOptions;
	}

	@Override
	public void setValue(String key, String value) {
		if ("foreign".equals(key)) {
			isForeign = Boolean.valueOf(value);
		}
	}

	private boolean isAcctType(String keyValue) {
		return DbSvr.getDbService(null).isHasResult("select 1 from GL_AccountType where cGUID = ?", keyValue);
	}
}
