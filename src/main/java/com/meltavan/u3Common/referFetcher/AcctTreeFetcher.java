/*
 * Builds child nodes for a lazily loaded tree that mixes account types (gl_accounttype) and
 * accounts (gl_account). For a given parent id, it probes both tables for rows with that cParentID
 * and then chooses one query. Type rows always become folders, and account rows become leaves or
 * folders according to iLeaf. Each node carries its guid, plain name and code as attributes for
 * the page to read.
 */
package com.meltavan.u3Common.referFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcctTreeFetcher extends AbstractTreeFetcher {

	public static String id=null;
	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentID) {
		
		String sql=null;
		Object[] params=new Object[0];
		DbSvr dbsvr=(DbSvr) Context.getBean("dbsvr");
		
		String sql_child_first_step="select 1 from gl_accounttype where cParentID = ?";	//先判子目录是否是科目类别
		String sql_child_second_step="select 1 from gl_account where cParentID = ?";   //再判子目录是否是科目
		// Both probes run on every call; when both find rows, the account-type branch below wins
		// because it is tested first.
		List temp_list_accounttype=dbsvr.getListResult(sql_child_first_step, new Object[]{parentID});
		List temp_list_account=dbsvr.getListResult(sql_child_second_step, new Object[]{parentID});
		
		// When neither table has children under this id, parentID is treated as an account-type
		// GUID, and the top-level accounts of that type (cParentID '000000') are listed.
		if(temp_list_accounttype.isEmpty()&&temp_list_account.isEmpty()){	//子目录既不是科目类别也不是科目
			sql="select cCode,cName,cGuid,iLeaf from gl_account where istatus=1 and "
					+ " cParentID='000000' and cAcctTypeGUID = ?";
			params=new Object[]{parentID};
		}
		else if(!temp_list_accounttype.isEmpty()){	//子目录是科目类别
			// Type rows get a constant 0 for iLeaf, so they always render as expandable folders.
			sql="select cCode,cName,cGuid,0 iLeaf from gl_accounttype where istatus=1 and cParentID = ? order by cCode asc";
			params=new Object[]{parentID};
			String sql_count_child="select 1 from gl_account where cAcctTypeGUID = ? union all select 1 from gl_accounttype where cParentID = ?";
			if(!parentID.equalsIgnoreCase("000000")&&dbsvr.getListResult(sql_count_child, new Object[]{parentID, parentID}).isEmpty()){
			}
		}
		else if(!temp_list_account.isEmpty()){	//子目录是科目
			sql="select cCode,cName,cGuid,iLeaf from gl_account where istatus=1 and "
					+ " cParentID = ? order by cCode asc";
			params=new Object[]{parentID};
		}
		List<Node> result=new ArrayList<Node>();
		List<Map> gl = dbsvr.getListResult(sql, params);
		// An empty result returns one placeholder leaf with empty id, name and icon rather than an
		// empty list.
		if(gl.size()==0){
			result.add(new Node("", "", "", true, null));
			return result;
		}
		for(int i=0;i<gl.size();i++){
			Map acc_map=gl.get(i);
			// Lookups use upper-case keys (CGUID, CCODE, CNAME) and mixed-case keys (iLeaf,
			// cCode), so they depend on how the maps returned by DbSvr match key case.
			String id=acc_map.get("CGUID").toString();
			// The display text is the code and name joined by a space, e.g. code "1001" and name
			// "Cash" give "1001 Cash".
			String name=acc_map.get("CCODE").toString()+" "+acc_map.get("CNAME").toString();
			String simplename=acc_map.get("CNAME").toString();
			String iconCls;
			boolean iLeaf;
			// Only an iLeaf of "1" gives a leaf with the "file" icon; any other value gives a
			// folder.
			if(acc_map.get("iLeaf").toString().equalsIgnoreCase("1")){
				iconCls="file";
				iLeaf=true;
			}else{
				iconCls="folder";
				iLeaf=false;
			}
			//把guid、名称、编码装入节点的attributes数组，供页面取用。
			result.add(new Node(id, name, iconCls, iLeaf,new String[]{id,simplename,acc_map.get("cCode").toString()}));
		}
		return result;
	}

	public void setValue(String key, String v) {
	}

}
