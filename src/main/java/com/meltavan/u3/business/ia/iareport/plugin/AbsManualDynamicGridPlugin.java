/*
 * Lets a subclass supply its own query instead of the configured dataSql. On form creation and on
 * submit it first runs the subclass hook, then asks for the SqlInfo and shows one page of it in
 * the grid through the inherited showPage.
 */
package com.meltavan.u3.business.ia.iareport.plugin;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/**
 * 手工组织sql的动态表格：子类处理创建、提交，并给出要分页显示的sql。
 */
public abstract class AbsManualDynamicGridPlugin extends CommonDynamicGridPlugin {

	public abstract void doFormCreate(AbstractForm form, DataMsgBus bus);

	public abstract void doFormSubmit(AbstractForm form, DataMsgBus bus);

	/**
	 * 要显示的sql，为null时不查询
	 */
	public abstract SqlInfo getSqlInfo(AbstractForm form, DataMsgBus bus);

	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doFormCreate(form, bus);
		showSqlInfo(form, bus);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		doFormSubmit(form, bus);
		showSqlInfo(form, bus);
	}

	/**
	 * Mounted before-query plugins are not applied to this SQL, but result plugins still are,
	 * through showPage.
	 */
	private void showSqlInfo(AbstractForm form, DataMsgBus bus) {
		SqlInfo sqlInfo = getSqlInfo(form, bus);
		if (sqlInfo != null) {
			showPage(form, bus, sqlInfo);
		}
	}
}
