/*
 * On submit, loads the approval history for the record whose identifier is in the bus field
 * "cguid" and shows it in the "historyGrid" widget. This happens only when the workflow exists and
 * the process named by the inherited ProcessDefinitionName is enabled. Both query methods take the
 * workflow service from the first entry of the inherited service list. The outer variant runs its
 * own workflow checks and returns null when they fail.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.platform.workflow.AbstractWorkflowPlugin;
import com.meltavan.platform.workflow.IWorkflowService;

import java.util.List;
import java.util.Map;

public class WorkflowHistoryQueryPlugin extends AbstractWorkflowPlugin implements SubmitListener  {

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// If the workflow is missing or disabled, the method returns before querying, so the grid
		// keeps its current content.
		if(!isWorkflowExist(bus)||!isProcessWorkflowEnable(ProcessDefinitionName)){
			return;
		}
		String cguid = bus.getString("cguid");
		
		// A null or empty identifier also returns without a query or a widget update.
		if(cguid==null || cguid.equals("")){
			return;
		}
		List<Map> list = queryHistoryByProcessKey(cguid);

		form.updateWidgetValue("historyGrid", list);
	}

	/**
	 * 查询指定业务单据的流程审批历史。
	 * @return 流程历史记录
	 */
	public List<Map> queryHistoryByProcessKey(String processKey ){
		// This relies on the first entry of the inherited service list being an IWorkflowService;
		// any other type makes the cast throw ClassCastException.
		IWorkflowService service = (IWorkflowService) this.service.get(0);
		return service.getProcessHistory(processKey);
	}
	
	/**
	 * 供外部调用的queryHistoryByProcessKey，流程不存在或未启用时返回null。
	 * @return null/historyData
	 */
	public List<Map> queryHistoryByProcessKey_outer(String processKey ){
		if(!isWorkflowExist()||!isProcessWorkflowEnable(ProcessDefinitionName)){
			return null;
		}
		IWorkflowService service = (IWorkflowService) this.service.get(0);
		return service.getProcessHistory(processKey);
	}
}
