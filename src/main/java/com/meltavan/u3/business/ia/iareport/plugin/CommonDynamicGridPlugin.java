/*
 * Runs a configured SQL as a paged grid. setValue stores the query text and the grid widget id,
 * and mountPlugin collects before-query and result plugins. On form creation or submit, the SQL
 * passes through each before-query plugin in mount order. It is then run for the current page
 * only, passed through each result plugin in mount order, and written to the grid. getDataList
 * uses the same chain but fetches all rows.
 */
package com.meltavan.u3.business.ia.iareport.plugin;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态表格查询：按dataSql查询，经挂载的查询前、结果处理插件处理后，分页放入grid表格。
 */
public class CommonDynamicGridPlugin extends SqlPlugin implements SubmitListener,
		FormCreateListener, ExtendPoint {

	private String dataSql;
	private String grid;
	private List<IBeforeQuery> beforeQueryList = new ArrayList<IBeforeQuery>();
	private List<IDoResult> doResultList = new ArrayList<IDoResult>();

	/**
	 * Keys other than dataSql and grid are ignored, and both fields stay null until set.
	 */
	public void setValue(String key, String value) {
		if ("dataSql".equals(key)) {
			dataSql = value;
		} else if ("grid".equals(key)) {
			grid = value;
		}
	}

	/**
	 * The two checks are independent, so a plugin implementing both interfaces lands in both
	 * lists.
	 */
	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeQuery) {
			beforeQueryList.add((IBeforeQuery) plugin);
		}
		if (plugin instanceof IDoResult) {
			doResultList.add((IDoResult) plugin);
		}
	}

	/**
	 * dataSql经各查询前插件处理后的sql
	 */
	public SqlInfo getSqlAfterDobefore(DataMsgBus bus) {
		// Each plugin receives the SqlInfo returned by the previous one, so mount order decides
		// the order of rewriting. With no plugins the raw dataSql is used.
		SqlInfo sqlInfo = new SqlInfo(dataSql);
		for (IBeforeQuery plugin : beforeQueryList) {
			sqlInfo = plugin.doBeforeQuery(sqlInfo, bus);
		}
		return sqlInfo;
	}

	/**
	 * 全部数据（不分页），经结果处理插件处理
	 */
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		SqlInfo sqlInfo = getSqlAfterDobefore(bus);
		// Unlike showPage, this runs the full query without paging, but applies the same result
		// plugins.
		return doResult(bus, sqlInfo, getDbService().executeQuery(sqlInfo.getEso(bus)));
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		showPage(form, bus, getSqlAfterDobefore(bus));
	}

	/**
	 * Creating the form shows the same first page a submit would.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doSubmitAction(form, bus);
	}

	/**
	 * 当前页数据放入表格
	 */
	protected void showPage(AbstractForm form, DataMsgBus bus, SqlInfo sqlInfo) {
		List<Map> list = getDbService().executeQueryByPage(sqlInfo.getEso(bus), bus);
		form.updateWidgetValue(grid, doResult(bus, sqlInfo, list), bus);
	}

	/**
	 * Each result plugin may replace the list. With none mounted, the paged rows go to the grid
	 * unchanged.
	 */
	private List<Map> doResult(DataMsgBus bus, SqlInfo sqlInfo, List<Map> list) {
		for (IDoResult plugin : doResultList) {
			list = plugin.doResult(bus, sqlInfo, list);
		}
		return list;
	}
}
