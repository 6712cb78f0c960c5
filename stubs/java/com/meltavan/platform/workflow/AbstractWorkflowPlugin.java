/* Stand-in for the web ERP platform (not its code): the base of a workflow plug-in; its service list holds the workflow service. */
package com.meltavan.platform.workflow;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWorkflowPlugin {
	protected String ProcessDefinitionName;
	protected List service = new ArrayList();

	public AbstractWorkflowPlugin() {
		service.add(new JbpmHistoryService());
	}

	public boolean isWorkflowExist() {
		return !service.isEmpty();
	}

	public boolean isWorkflowExist(DataMsgBus bus) {
		return isWorkflowExist();
	}

	/** 没有指定流程定义时为真；否则该定义（jBPM的id为“名字-版本”）有流程 */
	public boolean isProcessWorkflowEnable(String name) {
		return name == null || DbSvr.getDbService(null).isHasResult(
				"select 1 from JBPM4_HIST_PROCINST where PROCDEFID_ like ?", name + "-%");
	}
}
