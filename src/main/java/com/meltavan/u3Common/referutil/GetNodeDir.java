/*
 * On submit, finds an account or account type whose code starts with the entered code and whose
 * name contains the entered name. It then builds the slash-separated chain of GUIDs from the root
 * "000000" down to the first match and writes it to "nodedir". getString walks upward recursively,
 * prepending each ancestor GUID. It follows account parents until an account sits directly under
 * the root, then continues through that account's type and the type's parents.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 按输入的编码和名称定位科目或科目类别，生成其在树中的路径nodedir。
 */
public class GetNodeDir extends Plugin implements SubmitListener {

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbsvr=(DbSvr)Context.getBean("dbsvr");//为了获取该数据源的数据库对象。
		// SqlInfo.getEso fills {code} and {name} from the bus, so empty inputs turn into
		// match-everything patterns.
		String sql="select cCode from gl_account where cCode like '{code}%' and cName like '%{name}%' union all select cCode from gl_accounttype where cCode like '{code}%' and cName like '%{name}%'";
		SqlInfo info=new SqlInfo(sql);
		List result=dbsvr.executeQuery(info.getEso(bus));
		// With no match in either table, a message is shown and nodedir is left unchanged.
		if(result.size()==0){
			form.sendMessage("不存在此科目！");
		}else{
			
			// A missing or single-space code together with a missing or single-space name points
			// nodedir at the root "/000000". A missing or blank code with a name present leaves
			// nodedir unchanged.
			if(bus.getValue("code")==null){
				if(bus.getValue("name")==null||bus.getString("name").equals(" ")){
					form.updateWidgetValue("nodedir", "/000000",bus);
				}
			}else if(bus.getString("code").equals(" ")){
				if(bus.getValue("name")==null||bus.getString("name").toString().equals(" ")){
					form.updateWidgetValue("nodedir", "/000000",bus);
				}
			}else{
				// Only the first row is used; its code is then looked up exactly in each table to
				// tell which table it came from.
				Map record=(Map)result.get(0);
				String code=record.get("cCode").toString();
				String check_account="select 1 from gl_account where cCode = ?";
				String check_accounttype="select 1 from gl_accounttype where cCode = ?";
				List check_list_account=dbsvr.getListResult(check_account, new Object[]{code});
				dbsvr.getListResult(check_accounttype, new Object[]{code});
				// No account has this code, so the row must come from the account-type table.
				if(check_list_account.isEmpty()){	//无此编码的科目，只可能在科目类别表中找到。
					String ac_type="select cGuid,cParentID from gl_accounttype where cCode = ?";
					Map node=(Map) dbsvr.getListResult(ac_type, new Object[]{code}).get(0);
					StringBuffer s=new StringBuffer();
					s.append("/"+node.get("CGUID").toString());
					// "t" tells getString to keep following the account-type table.
					String guid=getString(dbsvr,node.get("CPARENTID").toString(),s,"t");
					bus.send("nodedir", guid);
					form.updateWidgetValue("nodedir", guid,bus);
				}else{
					String ac="select cGuid,cParentID,cAcctTypeGUID from gl_account where cCode = ?";
					Map node=(Map) dbsvr.getListResult(ac, new Object[]{code}).get(0);
					StringBuffer s=new StringBuffer();
					s.append("/"+node.get("CGUID").toString());
					// The account's type GUID is passed along so the walk can switch to the type
					// table once it reaches a top-level account.
					String guid=getString(dbsvr,node.get("CPARENTID").toString(),s,node.get("cAcctTypeGUID").toString());
					bus.send("nodedir",guid);
					form.updateWidgetValue("nodedir",guid,bus);
				}
			}
		}
	}

	@Override
	public void setValue(String k, String v) {
	}
	/**
	 * Example: account A2 under account A1, where A1 sits at the root with type T1 and T1 sits
	 * under the root. The walk starts with "/A2" and A1. The account branch gives "/A1/A2" and
	 * recurses with 000000 and T1, which switches to the type chain. The type branch then gives
	 * "/T1/A1/A2" and reaches root "t", so the result is "/000000/T1/A1/A2".
	 */
	public String getString(DbSvr dbsvr,String parentId,StringBuffer s,String typeGuid){
		if(parentId.equalsIgnoreCase("000000")&&typeGuid.equalsIgnoreCase("t")){
			s.insert(0, "/000000");
			return s.toString();
		}else if(typeGuid.equalsIgnoreCase("t")){
			String child_info="select cGuid,cParentID from gl_accounttype where cGuid = ?";
			// get(0) throws IndexOutOfBoundsException if a parent GUID has no row, so every
			// ancestor must exist.
			Map map_tmp=(Map) dbsvr.getListResult(child_info, new Object[]{parentId}).get(0);
			s.insert(0, "/"+map_tmp.get("cGuid").toString());
			getString(dbsvr,map_tmp.get("CPARENTID").toString(),s,"t");
		}else if(parentId.equalsIgnoreCase("000000")){
			// An account directly under the root switches to the account-type chain, using
			// typeGuid as the type GUID.
			getString(dbsvr,typeGuid,s,"t");
		}else{
			String child_info="select cGuid,cParentID,cAcctTypeGUID from gl_account where cGuid = ?";
			Map node=(Map) dbsvr.getListResult(child_info, new Object[]{parentId}).get(0);
			s.insert(0, "/"+node.get("cGuid").toString());
			getString(dbsvr,node.get("CPARENTID").toString(),s,node.get("cAcctTypeGUID").toString());
		}
		// The recursive calls all write into the shared buffer, so their return values are not
		// needed, and this returns the complete path.
		return s.toString();
	}

}
