/*
 * Fetches one level of any table with cCode, cName, cGUID, iLeaf and cParentID columns as tree
 * nodes, driven by configuration pairs stored through setValue. "tablename" names the table and
 * must be set before getSubNode, because its toString is called. Keys containing "con" supply
 * extra where conditions through getCon. When "speTree" is "1", non-leaf rows show as folders only
 * if they have children. Subclasses reuse the map and override getSubNode or getCon.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonTreeFetcher extends AbstractTreeFetcher{

	/**
	 * Holds every setValue pair and is shared with subclasses; a repeated key keeps its last
	 * value.
	 */
	protected Map map = new HashMap();
	
	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentCode) {
		String id = "";
		String text = "";
		List<Node> list = new ArrayList<Node>();	
	
		String con = getCon();
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		String sql = "select cCode,cName,cGUID,iLeaf from "+ this.map.get("tablename").toString() +" where cParentID = '"+(parentCode == null ? null : parentCode.replace("'", "''"))+"'"+ con +" order by cCode ";
		List<Map<String, String>> listResult = db.executeQuery(new SqlInfo(sql).getEso(bus));
		if(listResult.size() == 0){
			 list.add(new Node("","","",true,null));
		}else{
			for(int u = 0; u < listResult.size(); u++){
				boolean isLeaf =true;
				String foldType = "file";
				Map<String, String> map = listResult.get(u);
				String cName = map.get("cName").toString().replace('\\', '＼');
				String cGUID = map.get("cGUID").toString();
				id = cGUID;
				String cCode = map.get("cCode").toString();
				text = cCode+" "+cName;
				if(String.valueOf(map.get("iLeaf")).equals("1")){
					isLeaf =true;
					foldType = "file";
				}else{
					// speTree=1 时，非末级节点只有存在下级时才显示为目录
					if(this.map.get("speTree")!=null&&"1".equals(this.map.get("speTree"))){
						// Costs one extra query per non-leaf row: ten rows with iLeaf 0 run ten
						// child lookups, and a row with no children is shown as a file.
						String istr = "select cCode,cName,cGUID,iLeaf from "+this.map.get("tablename").toString()+" where cParentID = '"+cGUID.replace("'", "''")+"'"+ con +" order by cCode ";
						List<Map<String, String>> list1 = db.executeQuery(new SqlInfo(istr).getEso(bus));
						if(list1.isEmpty()||list1.size()==0){
							isLeaf =true;
							foldType = "file";
						}else{
							isLeaf =false;
							foldType = "folder";
						}
					}else{
						isLeaf =false;
						foldType = "folder";
					}
				}
				list.add(new Node(id,text,foldType,isLeaf,new String[]{id , cName}));
			}
			
		}
		return list;
	}

	// 将所有名称含 con 的配置项拼接为附加查询条件
	public String getCon(){
		StringBuffer con = new StringBuffer();
		con.append("");
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			String key = it.next().toString();
			// Any key containing "con" anywhere counts, taken in HashMap order; for example con1 =
			// iStatus=1 yields " and  iStatus=1".
			if(key.toString().indexOf("con")>=0){
				con.append(" and ");
				con.append(" "+map.get(key).toString());
			}
		}
		return con.toString();
	}
	
	@Override
	public void setValue(String key, String obj) {
		 map.put(key, obj);
	}
	
	
}
