/*
 * Base class for grid reference lookups that limit choices by data rights and can fill several
 * grid rows from one multi-value pick. getAcSql first puts the permitted GUID list into the bus
 * and then lets the subclass's acSql build its SQL fragment. getReferContent splits the picked
 * codes and builds a JavaScript string that places each code in consecutive rows. It delegates the
 * script for each row to getSingleReferContent.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class SecurityMultipleGridReferGetter extends SqlPlugin implements ValueInf,
        GridReferGetter {
    /** 数据权限使用的字段 */
    protected String dataItem;

    public void setValue(String key, String values) {
        if ("dataItem".equals(key)) {
            dataItem = values;
        }
    }

    /**
     * The bus is refreshed only when dataItem is configured. Otherwise acSql sees whatever
     * "cGUIDs" the bus already holds.
     */
    public String getAcSql(DataMsgBus bus) {
        if (dataItem != null) {
            SecurityPlugin.refreshBus(bus, dataItem);
        }
        return acSql(bus);
    }

    /**
     * Requires "code" (codes separated by ';') and "rowindex" in the bus. rowindex must parse as
     * an integer, or Integer.valueOf throws.
     */
    public Object getReferContent(GridCommand cmd, DataMsgBus bus) {
        String values = bus.getString("code");
        String[] arr = values.split(";");
        String rowindex = bus.getString("rowindex");
        Integer index = Integer.valueOf(rowindex);
        String widgetId = bus.getString("pt_widgetid");
        String grid = "PT.wid('" + StringEscapeUtils.escapeJavaScript(widgetId) + "')";
        StringBuffer sb = new StringBuffer();
        // The post-increment makes the first code target the starting row and later codes the rows
        // after it. Example: rowindex "2" and code "a;b;c" put a in row 2, b in row 3 and c in row
        // 4.
        String cmd1 = getSingleReferContent(cmd, bus, grid + ".getRowId('" + index++ + "')", arr[0]);
        if (cmd1 != null) {
            sb.append(cmd1);
        }
        for (int i = 1; i < arr.length; i++) {
            // For each further code, the generated script first prepares its row. It appends a row
            // when the target index equals the row count, and appends another when the row id is
            // 'hj'. When column 1 of that row is not empty, it inserts a new row at the index.
            sb.append("if(" + index + "==" + grid + ".getRowsNum()) " + grid + ".addRow({});");
            sb.append("var rowId = " + grid + ".getRowId('" + index + "');");
            sb.append("if(rowId=='hj') " + grid + ".addRow({});");
            sb.append("if(" + grid + ".getRowCellValue(rowId, 1)!='') " + grid + ".addRow({},"
                    + index + ");");
            // A null from getSingleReferContent adds nothing; only the row-preparation script for
            // that code remains.
            String cmdi = getSingleReferContent(cmd, bus, grid + ".getRowId('" + index + "')", arr[i]);
            if (cmdi != null) {
                sb.append(cmdi);
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * 获取单个参照选择后的内容
     * 
     * @param rowid
     *            "PT.wid('gdVoucher').getRowId('" + rowindex + "')"
     * @param code
     *            参照值
     */
    public abstract String getSingleReferContent(GridCommand cmd, DataMsgBus bus, String rowid,
            String code);

    /**
     * 获取基于数据权限控制的 sql 片段
     */
    protected abstract String acSql(DataMsgBus bus);
}
