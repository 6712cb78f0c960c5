/*
 * Lists one level of a configured code table as tree nodes, reusing the parent class's setValue
 * map and getCon conditions. Folders are chosen from iLeaf alone, and each node's arguments hold
 * the code, name and GUID.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonComapactTreeFetcher extends CommonTreeFetcher{

	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentCode) {
		List<Node> list = new ArrayList<Node>();	
		
		String con = getCon();
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		// Single quotes in parentCode are doubled to fit the literal; a null parentCode is
		// concatenated as the text null, so the query matches cParentID = 'null'.
		String sql = "select cCode,cName,cGUID,iLeaf from "+ this.map.get("tablename").toString() +" where cParentID = '"+(parentCode == null ? null : parentCode.replace("'", "''"))+"'"+con+" order by cCode";
		List<Map<String, String>> listResult  = db.executeQuery(new SqlInfo(sql).getEso(bus));
		// A level with no children yields one placeholder leaf node with empty id and text.
		if(listResult.size() == 0){
			 list.add(new Node("","","",true,null));
		}else{
			for(Map<String, String> map :listResult){
				boolean isLeaf =true;
				String foldType = "file";
				// Backslashes in names become full-width backslashes.
				String cName = map.get("cName").toString().replace('\\', '＼');
				String cGUID = map.get("cGUID").toString();
				String cCode = map.get("cCode").toString();
				
				if(!String.valueOf(map.get("iLeaf")).equals("1")){
					isLeaf =false;
					foldType = "folder";
				}
				// 参数：编码、名称、GUID
				list.add(new Node(cGUID,cCode+" "+cName,foldType,isLeaf,new String[]{cCode , cName , cGUID}));
			}
		}
		return list;
	}
}
