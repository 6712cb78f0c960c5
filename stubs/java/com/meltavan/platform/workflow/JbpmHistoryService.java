/* Stand-in for the web ERP platform (not its code): the workflow engine's history, read from the jBPM 4 history tables of platform.sql. */
package com.meltavan.platform.workflow;

import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

public class JbpmHistoryService implements IWorkflowService {
	public List<Map> getProcessHistory(String processKey) {
		return DbSvr.getDbService(null).getListResult("select t.ASSIGNEE_ assignee, t.OUTCOME_ outcome, t.END_ endTime "
				+ "from JBPM4_HIST_TASK t join JBPM4_HIST_PROCINST p on t.EXECUTION_ = p.ID_ where p.KEY_ = ? order by t.DBID_",
				processKey);
	}
}
