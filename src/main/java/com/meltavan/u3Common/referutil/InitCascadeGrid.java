/*
 * Fills a grid with rows from a configured table whose key field contains the keyword typed in a
 * widget. It can optionally also match every descendant key found by walking the parent column,
 * ANDs on the fixed extra conditions, and applies paging. It runs on submit, and on form creation
 * unless formCreate is false. At creation, when codeField is set and a code was passed, it loads
 * the records for that code instead. All settings arrive through setValue before any query.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Page;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按关键字查询表格数据，可包含下级节点，并支持分页。
 * 参数：
 * 1.grid 显示结果的表格
 * 2.tablename 查询的表
 * 3.queryField 需要选出的字段
 * 4.keyWidget/keyField 关键字输入框及对应字段
 * 5.conX 为查询的固定不变的条件
 * 6.cascade 是否包含下级节点
 * 7.cascadeTable/cascadeField 下级节点所在的表和字段，默认为tablename/keyField
 * 8.codeField 按code定位记录所用的字段
 * 9.formCreate 创建窗体时是否查询
 */
public class InitCascadeGrid extends SqlPlugin implements SubmitListener,
		FormCreateListener {

	private Integer pageSize = 100;
	private String grid;
	private String tablename;// 数据表的id
	private String queryField;
	private String parentColumnName = "cParentID";
	private String isLeafColumnName = "iLeaf";
	private List<String> conditions = new ArrayList<String>();
	private boolean cascade;
	private String keyWidget;
	private String keyField;
	private String codeField;
	private String cascadeTable;
	private String cascadeField;
	private boolean onFormCreate = true;	//默认开启初始化
	
	public void setValue(String key, String value) {
		key = key.trim();
		value = value.trim();
		// Keys and values are trimmed, and every key except codeField is matched
		// case-insensitively. Any other key containing "con", such as con1 or con2, adds a fixed
		// condition in the order it arrives.
		if ("grid".equalsIgnoreCase(key))
			grid = value;
		else if ("tablename".equalsIgnoreCase(key))
			tablename = value;
		else if ("parentColumnName".equalsIgnoreCase(key))
			parentColumnName = value;
		else if ("isLeafColumnName".equalsIgnoreCase(key))
			isLeafColumnName = value;
		else if ("queryField".equalsIgnoreCase(key))
			queryField = value;
		else if ("cascade".equalsIgnoreCase(key))
			cascade = Boolean.valueOf(value);
		else if ("keyWidget".equalsIgnoreCase(key))
			keyWidget = value;
		else if ("keyField".equalsIgnoreCase(key))
			keyField = value;
		else if("codeField".equals(key))
			codeField=value;
		else if ("cascadeTable".equalsIgnoreCase(key))
			cascadeTable = value;
		else if ("cascadeField".equalsIgnoreCase(key))
			cascadeField = value;
		else if(key.contains("con"))
			conditions.add(value);
		else if("formCreate".equalsIgnoreCase(key)){
			onFormCreate=Boolean.valueOf(value);
		}
	}

	private void initParams() {
		// The cascade table and field default to tablename and keyField on the first query; once
		// filled, they stay as set.
		cascadeTable = cascadeTable == null ? tablename : cascadeTable;
		cascadeField = cascadeField == null ? keyField : cascadeField;
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus data) {
		//检索
		doQuery(form, data);
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus data) {
		if(!onFormCreate){
			return;
		}
		// When a code is passed and codeField is configured, the matching records are shown
		// instead of running a keyword search.
		if(codeField!=null&&data.getString("code")!=null){
			showChosedRecord(form, data);
		}else{
			doQuery(form, data);
		}
		
	}
	private void doQuery(AbstractForm form, DataMsgBus data) {
		initParams();

		StringBuffer sql = new StringBuffer("select top 99999999 ");

		// The {keyWidget} placeholder is resolved from the bus by SqlInfo; e.g. keyField cCode and
		// keyWidget "key" give "cCode like '%{key}%'".
		sql.append(queryField).append(" from ")
		.append(tablename).append(" where (")
				.append(keyField + " like '%{" + keyWidget + "}%'");

		// Cascading applies only to a non-empty keyword, which is used itself as the parent key.
		// Each descendant key adds an " or keyField = 'k'" term, with single quotes doubled.
		if (cascade && data.getValue(keyWidget) != null && !"".equals(data.getValue(keyWidget).toString())) {//所要检索的层级的上级
			String parentLevel = data.getValue(keyWidget).toString();
			String addsql = "";
			List<String> keylist = getAllSubKey(cascadeTable, cascadeField,
					parentLevel);
			if (!keylist.isEmpty()) {
				for (String key : keylist) {
					addsql += " or " + keyField + " = '" + key.replace("'", "''") + "'";
				}
				sql.append(addsql);
			}
		}
		// The parentheses keep the OR chain of keyword and cascade terms from escaping the ANDed
		// conditions.
		sql.append(") and ");
		for(String condition:conditions){
			sql.append(condition+" and ");
		}
		String useSQL=sql.toString();
		// Strips the final " and " (5 characters). Example: "(...) and a=1 and " becomes "(...)
		// and a=1", and with no condition "(...) and " becomes "(...)".
		useSQL=useSQL.substring(0, useSQL.length()-5);
		SqlInfo sqlInfo = new SqlInfo(useSQL);
		// The default page size of 100 applies only when the request does not carry its own page
		// size.
		if(data.getControlInfo("pt_control_pagesize")==null)	//未指定分页大小时使用默认值
			Page.setPageSize(data, pageSize);
		List list = getDbService().executeQueryByPage(sqlInfo.getEso(data),data);
		sqlInfo.getEso(data).getSql();
		form.updateWidgetValue(grid, list,data);

	}

	/**
	 * Recursively collects keys below parentkey. For ordinary tables, only rows marked leaf ("1"
	 * or "Y") are added, and any other row is descended into without adding its own key. For
	 * v_CustomAccountingItemsTree, every child key is added, and rows marked "0" or "N" are also
	 * descended into. Example: parent P holding leaf L1 and folder F, with F holding L2, gives
	 * [L1, L2] normally but [L1, F, L2] for that view.
	 */
	private List<String> getAllSubKey(String table, String field,
			String parentkey) {
		List<String> subKeyList = new ArrayList<String>();

		String sql = "select * from " + table + " where "
				+ parentColumnName + " = ?";

		List list = getDbService().getListResult(sql,
				new Object[] { parentkey });

		for (Object o : list) {
			Map map = (Map) o;
			String leaf = map.get(isLeafColumnName).toString();
			if("v_CustomAccountingItemsTree".equalsIgnoreCase(table)){
				subKeyList.add(map.get(field).toString());
				if("0".equals(leaf) || "N".equalsIgnoreCase(leaf)){
					subKeyList.addAll(getAllSubKey(table, field, map.get(field).toString()));
				}
			}else if("1".equals(leaf) || "Y".equalsIgnoreCase(leaf))
				subKeyList.add(map.get(field).toString());
			else
				subKeyList.addAll(getAllSubKey(table, field, map.get(field)
						.toString()));
		}

		return subKeyList;
	}
	private void showChosedRecord(AbstractForm form, DataMsgBus data){
		// Passes tablename, codeField and the passed code to ApUtil.loadDetail and shows the
		// returned list without keyword filtering or paging.
		List list = ApUtil.loadDetail(tablename,
				new String[]{codeField}, new Object[] { data.getString("code")});
		form.updateWidgetValue(grid, list, data);
	}
}
