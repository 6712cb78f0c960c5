/*
 * Puts data-right lists and the current user id on the bus before a query runs and on submit. Each
 * property maps a bus name to 'rightType;field'. Built-in defaults for store, user, bill,
 * department, customer, supplier and ten auxiliary items fill any name that is not configured. The
 * auxiliary-item rights are merged under one bus name, and query results pass through unchanged.
 */
package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.system.security.dataright.DataService;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据权限插件：在查询或提交之前取得数据权限列表，并发送到总线。
 * 插件属性格式：键为总线上的名字，值为"权限类型;字段"，如"ASJQX;cStorGUID"。
 * 键含"right_cAcctIItemGuid"的权限合并后以"right_cAcctIItemGuid"发送。
 */

public class SaBeforeSearchPlugin extends Plugin implements IBeforeQuery,
		IDoResult,SubmitListener {
	/**
	 * Maps a bus name to 'rightType;field'. It is filled by setValue and, on the first refresh, by
	 * the defaults, and it is kept between calls.
	 */
	private Map<String, String> datarightsparam;
	
	public SaBeforeSearchPlugin(){
		datarightsparam = new HashMap<String, String>();
	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		refreshBus(msgBus);
	}

	public SqlInfo doBeforeQuery(SqlInfo sql, DataMsgBus msgBus) {
		refreshBus(msgBus);
		return sql;
	}

	public List<Map> doResult(DataMsgBus msgBus,
			SqlInfo sql, List<Map> data) {
		return data;
	}

	public void setValue(String key, String value) {
		
		datarightsparam.put(key,value);
		
	}
	
	/**
	 * 将数据权限信息及当前用户id发送到总线
	 */
	private void refreshBus(DataMsgBus msgBus) {

		Map param = this.getinfo();
		
		if(!CollectionUtil.isBlankMap(param)){
			// Configured entries win: a default is added only for a name not already present. For
			// example, a property right_cStorGUID='ASJQX;cStoreId' keeps its own field.
			for (String key : (Set<String>) param.keySet()) {
				if(!datarightsparam.containsKey(key)){
					datarightsparam.put(key,CollectionUtil.getStringFromMap(param,key));
				}
			}
		}
		
		if(!CollectionUtil.isBlankMap(datarightsparam)){
			
			List acctItemRights = null;
			
			for (String key :datarightsparam.keySet())
			{
				//按需要设置显示的权限
				String[] typeAndField = datarightsparam.get(key).split(";");

				//获取权限
				List rights = DataService.getDataRightStringList(typeAndField[0].trim(),typeAndField[1].trim());
				
				//辅助核算项的权限合并到一起发送
				if(key.contains("right_cAcctIItemGuid")){
					if(rights != null){
						if(acctItemRights == null){
							acctItemRights = rights;
						}else{
							acctItemRights.addAll(rights);
						}
						msgBus.send("right_cAcctIItemGuid", acctItemRights);
					}
				}else{
					// Every other right is sent under its own name, even when the list is null.
					msgBus.send(key, rights);
				}
			}
		}

		msgBus.send("userid", SecurityService.getId());
	}

	private Map<String, String> getinfo() {
		
		Map<String, String> datarightsparam = new HashMap<String, String>();
		
		datarightsparam.put("right_cStorGUID", "ASJQX;cStorGUID");
		datarightsparam.put("right_cUserGUID", "ASJQX;cUserGUID");
		datarightsparam.put("right_cBillGUID", "BJEQX;cBillGUID");
		datarightsparam.put("right_cDeptGUID", "ASJQX;cDeptGUID");
		datarightsparam.put("right_cCustGUID", "ASJQX;cCustGUID");
		datarightsparam.put("right_cSupGUID", "ASJQX;cSupGUID");
		
		datarightsparam.put("right_cAcctIItemGuid1", "ASJQX;cAcctIItem1Guid");
		datarightsparam.put("right_cAcctIItemGuid2", "ASJQX;cAcctIItem2Guid");
		datarightsparam.put("right_cAcctIItemGuid3", "ASJQX;cAcctIItem3Guid");
		datarightsparam.put("right_cAcctIItemGuid4", "ASJQX;cAcctIItem4Guid");
		datarightsparam.put("right_cAcctIItemGuid5", "ASJQX;cAcctIItem5Guid");
		datarightsparam.put("right_cAcctIItemGuid6", "ASJQX;cAcctIItem6Guid");
		datarightsparam.put("right_cAcctIItemGuid7", "ASJQX;cAcctIItem7Guid");
		datarightsparam.put("right_cAcctIItemGuid8", "ASJQX;cAcctIItem8Guid");
		datarightsparam.put("right_cAcctIItemGuid9", "ASJQX;cAcctIItem9Guid");
		datarightsparam.put("right_cAcctIItemGuid10", "ASJQX;cAcctIItem10Guid");

		return datarightsparam;
	}
}
