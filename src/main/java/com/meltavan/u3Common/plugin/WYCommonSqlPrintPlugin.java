/*
 * Builds print data from configured SQL ids. HEAD holds one record from mainsql, or an empty map
 * when mainsql is unset. DETAIL holds the rows from detailsql when it is set. DETAIL2 holds the
 * workflow history for the bus "cguid", with end times formatted as dates.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.db.Eso;
import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.workflow.WorkflowStatusQueryPlugin;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 友间逻辑打印插件
 * 
 */
public class WYCommonSqlPrintPlugin extends AbstractCommonPrintPlugin{
	
	// 主表ID
	private String mainsql;
	
	// 子表ID
	private String detailsql;
	
	// 子表合计ID
	private String sumdetailsql;
	
	/** 流程历史详细服务*/
	private WorkflowHistoryQueryPlugin wfHisPlugin = new WorkflowHistoryQueryPlugin();

	@Override
	public Map<String, Object> orgData(AbstractForm form, DataMsgBus bus) {
		return getData(bus);
	}

	private Map<String, Object> getData(DataMsgBus bus){
		Map<String, Object> rstMap = new HashMap<String, Object>();
		Map headMap = null;
		
		// HEAD is always present, even with no mainsql.
		if(StringUtils.isBlank(mainsql)){
			headMap = new HashMap(); 
		}
		else{
			Eso mainParam = (super.createSqlWithId(mainsql)).getEso(bus);
			// The SQL and its parameters come from the id's definition, resolved against the bus.
			headMap = getDbService().getOneRecorder(mainParam.getSql(), mainParam.getParams());
		}
		rstMap.put("HEAD", headMap);
		
		if(StringUtils.isNotBlank(detailsql)){
			Eso detailParam =( super.createSqlWithId(detailsql)).getEso(bus);
			rstMap.put("DETAIL", getDbService().executeQuery(detailParam));
		}
		
		// Any failure in the workflow part is swallowed. DETAIL2 is then left out, while HEAD and
		// DETAIL are still returned.
		try {
			List<Map> historys = null;
			String busid = bus.getString("cguid");
			WorkflowStatusQueryPlugin wfs = new WorkflowStatusQueryPlugin();
			if(wfs.existProcess(busid)){
				historys = wfHisPlugin.queryHistoryByProcessKey_outer(busid);
				
				for (Map<String, Object> mp : historys) {
					Object et = mp.get("endTime");
					// Timestamp end times are replaced in place with "yyyy-MM-dd" strings. Values
					// of other types are left as they are.
					if (et != null && et instanceof Timestamp) {
						Timestamp time = (Timestamp) et;
						String s = DateFormatUtils.format(time, "yyyy-MM-dd");
						mp.put("endTime", s);
					}
				}
				
				rstMap.put("DETAIL2", historys);
			}
		}
		catch (Exception e) {
		}
		
		return rstMap;
	}
	
	@Override
	public void setValue(String key, String values) {
		// Blank values are ignored entirely and are not even passed to super. Other values are
		// trimmed, and keys are matched case-insensitively.
		if(StringUtils.isBlank(values))return;
		values = values.trim();
		if("mainsql".equalsIgnoreCase(key)){
			this.mainsql = values;
		}
		else if("detailsql".equalsIgnoreCase(key)){
			this.detailsql = values;
		}
		else if("sumdetailsql".equalsIgnoreCase(key)){
			this.sumdetailsql = values;
		}
		super.setValue(key, values);
	}
	
}
