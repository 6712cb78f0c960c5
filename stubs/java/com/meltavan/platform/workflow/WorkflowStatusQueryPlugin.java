/* Stand-in for the web ERP platform (not its code): the state of a bill's process. */
package com.meltavan.platform.workflow;

import com.meltavan.platform.db.DbSvr;

public class WorkflowStatusQueryPlugin {
	public boolean existProcess(String key) {
		return DbSvr.getDbService(null).isHasResult("select 1 from JBPM4_HIST_PROCINST where KEY_ = ?", key);
	}
}
