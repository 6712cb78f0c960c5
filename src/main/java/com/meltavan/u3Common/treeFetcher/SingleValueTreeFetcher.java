/*
 * Returns one flat level of leaf nodes from a single configured query and ignores parentCode.
 * setValue takes the query as text under "sql" or by id under "sqlid", and the later call wins.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能说明 : 显示唯一值的查询:<br> 请在sql中计算为"code","name"2个字段分别取值
 */
public class SingleValueTreeFetcher extends AbstractTreeFetcher {
	/**
	 * Stays null until setValue receives "sql" or "sqlid".
	 */
	private SqlInfo info;
	
	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentCode) {
		
		DbSvr db = DbSvr.getDbService(null);
		List<Node> list = new ArrayList<Node>();
	
		List<Map<String, String>> listResult = db.executeQuery(info.getEso(bus));
		for(Map<String, String> map: listResult){
			// Each row needs code and name columns; code becomes the node id and its only
			// argument.
			String cCode = map.get("code").toString();
			String cName = map.get("name").toString();
			list.add(new Node(cCode,cName,"",true,new String[]{ cCode }));
		}
		
		return list;
	}

	@Override
	public void setValue(String key, String value) {
		if("sql".equals(key)){
			 info = new SqlInfo(value);
		 }else if("sqlid".equals(key)){
			 info = SqlInfo.createWithId(value);
		 }
	}

	
	
}
