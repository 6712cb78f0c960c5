/*
 * Caches a grid's data in a temp table named after the form id and pages over it, logging the time
 * taken by each step at debug level. The "action" bus value and the current page decide whether
 * the table is dropped, truncated or reused. On a rebuild, the mounted CommonDynamicGridPlugin
 * supplies the rows, and the inherited submit runs the paged query over dataSql.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;
import com.meltavan.u3Common.busutil.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 将数据存放在临时表中，再进行分页查询
 *
 */
public class TempTableGridQueryPlugin extends CommonDynamicGridPlugin{

	private Logger logger = Logger.getLogger(TempTableGridQueryPlugin.class);
	/**
	 * Set by mountPlugin. Required whenever the table must be rebuilt.
	 */
	private CommonDynamicGridPlugin dynGridPlugin;


	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		String temp_table_name  = DBUtil.getTempTableName(form.getId());
		String action = bus.getString("action");
		String currentPage = bus.getString("pt_control_currentpage");
		// A missing page value counts as the first page.
		currentPage = currentPage == null ? "1" : currentPage;

		//删除或第一页刷新
		if("delete".equals(action) || ("refresh".equals(action) && currentPage.equals("1")))
		{
			// Dropping happens only when the table exists, so a refresh on the first page with no
			// table goes straight to the rebuild.
			if(DBUtil.isTableExists(temp_table_name))
			{
				Date start = new Date();
				DBUtil.dropTable(temp_table_name);
				logger.debug("删除临时表:" + DateUtil.getDistance(start, new Date()) + "ms");
			}

			// delete stops here, without a query or paging.
			if("delete".equals(action)) return;	//删除操作，不执行查询。
		}
		else if("truncate".equals(action) && DBUtil.isTableExists(temp_table_name))
		{
			Date start = new Date();
			DBUtil.truncateTable(temp_table_name);
			logger.debug("清空临时表:" + DateUtil.getDistance(start, new Date()) + "ms");

		}
		// Rebuilds when the table is missing or empty, which covers the drop and truncate cases
		// above. Example: "truncate" on an existing table empties it, and this step refills it.
		if(!DBUtil.isTableExists(temp_table_name) || DBUtil.getRecordCount(temp_table_name)==0)
		{
			Date start1 = new Date();
			List data_list  = dynGridPlugin.getDataList(form,bus);
			logger.debug("执行业务逻辑:" + DateUtil.getDistance(start1, new Date()) + "ms");

				start1 = new Date();
				// The third argument passes whether the table is missing.
				DBUtil.rapidBatchInsert(temp_table_name, data_list, !DBUtil.isTableExists(temp_table_name),true );
				logger.debug("插入业务数据到临时表:" + DateUtil.getDistance(start1, new Date()) + "ms");
		}

         // No ORDER BY, so row order is whatever the database returns.
         String sql = "select * from [tempdb].." + temp_table_name;
         // If there are still no rows, a one-row query returning cGUID 'NULL' replaces the table
         // query.
         if(!DBUtil.isTableExists(temp_table_name) || DBUtil.getRecordCount(temp_table_name)==0)
         {
         	sql = "select 'NULL' as cGUID";
         }
		super.setValue("dataSql", sql);

		Date start2 = new Date();
		// Paging runs in the parent against the dataSql just set.
		super.doSubmitAction(form, bus);
		logger.debug("分页查询:" + DateUtil.getDistance(start2, new Date()) + "ms");

	}

	/**
	 * Runs the same flow at form creation. With no matching action, a non-empty table is reused.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {

		 doSubmitAction(form,bus);
	}

	@Override
	public void mountPlugin(Object plugin) {
		// Keeps the generating plugin and still passes it to super.
		if(plugin instanceof CommonDynamicGridPlugin)
		{
			dynGridPlugin = (CommonDynamicGridPlugin)plugin;
		}

		super.mountPlugin(plugin);
	}

}
