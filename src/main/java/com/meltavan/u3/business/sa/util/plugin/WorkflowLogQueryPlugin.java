/*
 * Handles a form submit by looking up the workflow history row whose KEY_ equals the bus value
 * cGUID. It sets that row's DBID_ as the form result, or an empty string when nothing matches.
 */
package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class WorkflowLogQueryPlugin extends Plugin implements SubmitListener{

	/**
	 * Field changes are ignored, so this plugin acts only on submit.
	 */
	@Override
	public void setValue(String fieldId, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		List listResult = dbsvr.getListResult("select JBPM4_HIST_PROCINST.DBID_ flowGUID from JBPM4_HIST_PROCINST where JBPM4_HIST_PROCINST.KEY_ = ?", 
				new Object[]{dataMsgBus.getString("cGUID")});
		if(listResult != null && listResult.size() > 0)
		{
			// Only the first element of the list is returned, even if several rows match.
			form.setReturn(listResult.get(0));
		}
		else{
			form.setReturn("");
		}
		
	}

}
