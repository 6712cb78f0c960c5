/*
 * Serves a paged grid from a temp table named after the form id. The mounted
 * CommonDynamicGridPlugin produces the rows once, they are bulk-inserted, and later pages read
 * them through dataSql using the inherited paging. The "action" bus value and the current page
 * decide whether the table is dropped, truncated or reused. mountPlugin must supply the generating
 * plugin before any rebuild.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;

import java.util.List;

/**
 * 在父子层实现分页查询
 * 传入参数 orderBy ， 格式：col1 asc/desc,col2 asc/desc,col3 asc/desc
 *
 */
public class SqlTempTableGridQueryPlugin extends CommonDynamicGridPlugin{

	private CommonDynamicGridPlugin dynGridPlugin;
	private String orderBy;


	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		String temp_table_name  = DBUtil.getTempTableName(form.getId());
		String action = bus.getString("action");
		String currentPage = bus.getString("pt_control_currentpage");
		// A missing page value counts as the first page.
		currentPage = currentPage == null ? "1" : currentPage;

		//删除或第一页刷新，删除临时表
		if("delete".equals(action) || ("refresh".equals(action) && currentPage.equals("1")))
		{
			// Example: action "refresh" on page 3 skips this block and keeps the cached rows. On
			// page 1 the table is dropped and rebuilt below.
			if(DBUtil.isTableExists(temp_table_name))
			{
				DBUtil.dropTable(temp_table_name);
			}

			// delete drops the table and returns without setting dataSql or calling super.
			if("delete".equals(action)) return;	//删除操作，不执行查询。
		}
		//清空数据
		else if("truncate".equals(action) && DBUtil.isTableExists(temp_table_name))
		{
				DBUtil.truncateTable(temp_table_name);
		}
		// The table is rebuilt when it is missing or empty. After a truncate it still exists, so
		// it is refilled in place. The fourth argument passes whether the table is missing.
		if(!DBUtil.isTableExists(temp_table_name) || DBUtil.getRecordCount(temp_table_name)==0)
		{
			List data_list  = dynGridPlugin.getDataList(form,bus);

				DBUtil.rapidBatchInsert(temp_table_name, data_list, dynGridPlugin.getSqlAfterDobefore(bus), !DBUtil.isTableExists(temp_table_name), true);
		}

         // orderBy is appended exactly as configured, in the form "col asc/desc,...". The query
         // returns at most 99999 rows.
         String sql = "select top 99999 * from [tempdb].." + temp_table_name + (orderBy == null? "":" order by " + orderBy);
         // If the table still has no rows, a one-row query returning cGUID 'NULL' is used instead.
         if(!DBUtil.isTableExists(temp_table_name) || DBUtil.getRecordCount(temp_table_name)==0)
         {
         	sql = "select 'NULL' as cGUID";
         }

        super.setValue("dataSql", sql);

		super.doSubmitAction(form, bus);
	}

	/**
	 * Runs the same flow at form creation. When action is neither delete, refresh nor truncate, an
	 * existing non-empty table is reused.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {

		 doSubmitAction(form,bus);
	}

	@Override
	public void mountPlugin(Object plugin) {
		if(plugin instanceof CommonDynamicGridPlugin)
		{
			dynGridPlugin = (CommonDynamicGridPlugin)plugin;
		}

		super.mountPlugin(plugin);
	}

	@Override
	public void setValue(String key, String values) {
		// orderBy is also passed on to super, like every other key.
		if("orderBy".equals(key))
		{
			orderBy = values;
		}

		super.setValue(key, values);
	}


}
