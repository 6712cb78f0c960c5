/* Stand-in for the web ERP platform (not its code): the workflow engine's service. */
package com.meltavan.platform.workflow;

import java.util.List;
import java.util.Map;

public interface IWorkflowService {
	/** 审批历史，每行的endTime为Timestamp */
	List<Map> getProcessHistory(String processKey);
}
