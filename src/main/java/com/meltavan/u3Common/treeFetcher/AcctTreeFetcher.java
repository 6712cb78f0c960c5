/*
 * Builds a lazily expanded tree of ledger accounts. The root code "000000" yields the account
 * types in GL_AccountType, and any other parent code yields rows of GL_Account. For a non-root
 * code, isAcctType decides whether it is a type GUID, which gives that type's top-level accounts,
 * or an account GUID, which gives its direct children. The foreign flag set through setValue
 * limits account queries to rows that have a currency. Each node's arguments hold the GUID and a
 * "1"/"0" flag that tells types from accounts.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能说明 : 会计科目树
 */
public class AcctTreeFetcher extends AbstractTreeFetcher {
	private boolean isForeign = false; // 是否外币，是外币只读取外币科目
	
	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentCode) {
		String sql = null;
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		List<Node> nodes = new ArrayList<Node>();
		
		// "000000" marks the root; top-level accounts also carry it as cParentID, which the type
		// branch below relies on.
		if ("000000".equals(parentCode)) {
			// 科目类别
			List<Map<String, String>> list = db.getListResult("select cGUID,cCode,cName from GL_AccountType order by cCode asc");
			if (list == null || list.isEmpty())
				return nodes;
			for (Map<String, String> map : list) {
				Node node = new Node();
				node.setId(map.get("cGUID"));
				node.setFolder(false);
				// 参数：[0] GUID [1] 是否科目类别（1 类别，0 科目） [2] 科目类别
				node.setText(map.get("cCode") + " " + map.get("cName"));
				node.setArguments(new String[]{map.get("cGUID"), "1"});
				nodes.add(node);
			}
		} else {
			sql = null;
			if (isAcctType(parentCode)) {
				sql = "select cGUID,cCode,cName,iLeaf,cAcctTypeGUID from GL_Account where cAcctTypeGUID = ? and cParentID = '000000' ";
			} else {
				sql = "select cGUID,cCode,cName,iLeaf,cAcctTypeGUID from GL_Account where cParentID = ? ";
			}
			// Both query fragments end with a space, so this filter and the order by clause stay
			// separate words.
			if (isForeign) { // 仅显示外币科目
				sql += "and cCurGUID IS NOT NULL ";
			}
			List<Map<String, String>> list = db.getListResult(sql + "order by cCode asc", parentCode);
			if (list == null || list.isEmpty())
				return nodes;
			for (Map<String, String> map : list) {
				Node node = new Node();
				node.setId(map.get("cGUID"));
				node.setFolder("1".equals(String.valueOf(map.get("iLeaf"))) ? true : false);
				node.setText(map.get("cCode") + " " + map.get("cName"));
				node.setArguments(new String[]{map.get("cGUID"), "0", map.get("cAcctTypeGUID")});
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public void setValue(String key, String value) {
		if ("foreign".equals(key)) {
			// Boolean.valueOf is true only for "true" in any letter case, so any other text or
			// null turns the filter off.
			isForeign = Boolean.valueOf(value);
		}
	}

	private boolean isAcctType(String keyValue) {
		return DbSvr.getDbService(null).isHasResult("select 1 from GL_AccountType where cGUID = ?", keyValue);
	}
}
