/*
 * Builds the SQL query that fills a grid from configured settings, or loads one chosen record into
 * the grid directly. setValue collects the settings. On form creation the plugin either loads the
 * rows matching the bus "code" value or builds the query, and each submit rebuilds the query from
 * the current bus values. getSqlInfo only returns the statement that doQuery last stored. With
 * cascade on, the key widget's value is expanded into every leaf key below it through recursive
 * parent-column lookups, and these keys are OR'd into the key filter.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.db.Page;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.business.ia.iareport.plugin.AbsManualDynamicGridPlugin;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitCascadeGridAddFormat extends AbsManualDynamicGridPlugin implements SubmitListener, FormCreateListener{

    /**
     * Holds the statement last built by doQuery. It stays null until a create or submit has taken
     * the query path, and getSqlInfo returns it as it is.
     */
    private SqlInfo getDataInfo;
    private Integer pageSize = 100;
    private String grid;
    private String tablename;			// 主表名
    private String parentColumnName = "cParentID";	// 上级外键字段名
    private String isLeafColumnName = "iLeaf";		// 是否末级字段名
    /**
     * Extra predicates, each ANDed after the key filter. Any setting whose trimmed name contains
     * "con" and matched no earlier branch lands here.
     */
    private List<String> conditions = new ArrayList<String>();
    private boolean cascade;
    private String queryField;
    private String keyWidget;
    private String keyField;
    private String codeField;

    private String cascadeTable;// 关联表

    private String cascadeField;// 关联表外键字段

    /**
     * When false, doFormCreate does nothing, so getDataInfo stays null until the first submit.
     */
    private boolean onFormCreate = true;
    @Override
    public void setValue(String name, String value) {
        super.setValue(name, value);
        // Both name and value are trimmed before matching, so a null name or value throws
        // NullPointerException.
        String key = name.trim();
        String val = value.trim();
        if ("grid".equalsIgnoreCase(key)) {
            grid = val;
        } else if ("tablename".equalsIgnoreCase(key)) {
            tablename = val;
        } else if ("parentColumnName".equalsIgnoreCase(key)) {
            parentColumnName = val;
        }else if ("isLeafColumnName".equalsIgnoreCase(key)) {
            isLeafColumnName = val;
        }else if ("queryField".equalsIgnoreCase(key)) {
            queryField = val;
        }else if ("cascade".equalsIgnoreCase(key)) {
            cascade = Boolean.valueOf(val);
        }else if ("keyWidget".equalsIgnoreCase(key)) {
            keyWidget = val;
        }else if ("keyField".equalsIgnoreCase(key)) {
            keyField = val;
        }else if ("codeField".equals(key)) {
            codeField = val;
        }else if ("cascadeTable".equalsIgnoreCase(key)) {
            cascadeTable = val;
        }else if ("cascadeField".equalsIgnoreCase(key)) {
            cascadeField = val;
        }else if (key.contains("con")) {
            conditions.add(val);
        }else if ("formCreate".equalsIgnoreCase(key)) {
            onFormCreate = Boolean.valueOf(val);
        }

    }

    private void initParams() {
        // The cascade lookup defaults to the main table and keyField when they are not configured
        // separately.
        cascadeTable = cascadeTable == null ? tablename : cascadeTable;

        cascadeField = cascadeField == null ? keyField : cascadeField;
    }

    private void doQuery(AbstractForm form, DataMsgBus bus) {
        initParams();
        StringBuffer buffer = new StringBuffer("select top 99999999 ");

        buffer.append(queryField)
            .append(" from ").append(tablename)
            .append(" where (").append(keyField + " like '%{" + keyWidget + "}%'");

        // Cascade applies only when the widget has a non-empty value. For example, value A whose
        // leaves are B and C gives "(k like '%{w}%' or k = 'B' or k = 'C')", with any single
        // quotes in the keys doubled.
        if (cascade && bus.getValue(keyWidget) != null && !"".equals(bus.getValue(keyWidget).toString())) {
            String cascadeValue = bus.getValue(keyWidget).toString();
            String or = "";
            List<String> allSubKey = getAllSubKey(cascadeTable,cascadeField,cascadeValue);
            if (!allSubKey.isEmpty()) {
                for (String subKey : allSubKey) {
                    or += " or " + keyField + " = '"+subKey.replace("'", "''")+"'";
                }

                buffer.append(or);
            }

        }

        // A trailing " and " is always appended so that the cut below removes exactly one
        // separator, whether or not any conditions follow.
        buffer.append(") and ");

        for (String con : conditions) {
            buffer.append(con + " and ");
        }

        String sql = buffer.toString();
        // Drops the final five characters, which are the last " and ".
        sql = sql.substring(0, sql.length() - 5);

        SqlInfo sqlInfo = new SqlInfo(sql);
        // The default page size is applied only when the bus carries no page-size control.
        if (bus.getControlInfo("pt_control_pagesize") == null) {
            Page.setPageSize(bus, pageSize);
        }

        getDataInfo = sqlInfo;

    }

    /**
     * @param tableName 表名
     * @param idField	id字段
     * @param tableId	表id
     * @return	所有id
     */
    private List<String> getAllSubKey(String tableName, String idField ,String tableId){
        List<String> datas = new ArrayList<String>();
        // Only children whose leaf flag is "1" or "Y" (any case) are collected; every other child
        // is descended into. The starting id itself is never included. A child row with a null
        // leaf column throws NullPointerException.
        String qrySQL = "select * from "+tableName+" where "+parentColumnName+" = ?";
        List<Map> subDatas = (List) getDbService().getListResult(qrySQL, new Object[]{tableId});
        for (Map data : subDatas) {
            String isLeaf = data.get(isLeafColumnName).toString();
            if ("1".equals(isLeaf) || "Y".equalsIgnoreCase(isLeaf)) {
                datas.add(data.get(idField).toString());
            }else {
                datas.addAll(getAllSubKey(tableName, idField, data.get(idField).toString()));
            }
        }
        return datas;
    }

    /**
     * 根据key值加载数据，用于添加记录
     */
    private void showChosedRecord(AbstractForm form,DataMsgBus bus) {
        // Loads the rows of tablename whose codeField equals the bus "code" value and writes them
        // straight into the grid widget.
        List list = ApUtil.loadDetail(tablename, new String[]{codeField}, new Object[]{bus.getString("code")});
        form.updateWidgetValue(grid, list, bus);
    }

    public void doFormCreate(AbstractForm form, DataMsgBus bus) {
        if (!onFormCreate) {
            return;
        }

        // Loading takes over only when codeField is configured and the bus carries a code;
        // otherwise the query is built.
        if (codeField != null && bus.getString("code") != null) {
            showChosedRecord(form, bus);
        }else {
            doQuery(form, bus);
        }
    }

    public void doFormSubmit(final AbstractForm form, final DataMsgBus bus) {
        doQuery(form, bus);
    }

    public SqlInfo getSqlInfo(final AbstractForm form, final DataMsgBus bus) {
        return getDataInfo;
    }
}
