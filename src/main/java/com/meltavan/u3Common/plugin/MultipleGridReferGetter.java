/*
 * Turns a multi-selection from a grid reference lookup into one script that fills consecutive grid
 * rows. getReferContent reads the column name, the semicolon-separated codes, the start row index
 * and the grid widget id from the bus. It asks subclasses, through getSingleReferContent, for the
 * script that fills one row with one code. It concatenates those pieces, emitting row-adding
 * script before each later code. Subclasses also supply setValue and getAcSql.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

/**
 * 描述 ：获得表格多选字段内容<br>
 */
public abstract class MultipleGridReferGetter extends SqlPlugin implements ValueInf, GridReferGetter {
    private String keyColumn = "cMatCode";
    public abstract void setValue(String key, String val);
     
    @Override
    public Object getReferContent(GridCommand gc, DataMsgBus bus) {
        // Each call replaces keyColumn with the column name from the bus, so the field holds the
        // column of the most recent call on this instance.
        keyColumn = bus.getString("gridColName");
        String rtnCode = bus.getString("code");
        // A missing code still yields one empty code for the first row. For "A;B;C", A fills
        // rowindex and B and C fill the next two rows.
        String[] codes = rtnCode == null ?new String[]{""}:rtnCode.split(";");
        // rowindex must be an integer string.
        Integer rowindex = Integer.valueOf(bus.getString("rowindex"));
        String wid = "PT.wid('" + escapeJs(bus.getString("pt_widgetid")) + "')";
        StringBuffer sb = new StringBuffer();
        String rowid1 = wid + ".getRowId('"+rowindex+"')";
        String ctnt1= getSingleReferContent(gc, bus, rowid1,codes[0]);
        if (ctnt1 != null) {
            sb.append(ctnt1);
        }
        // 其余选中项依次填入后续行
        Integer rowindex2 = rowindex + 1;
        for (int i = 1; i < codes.length; i++) {
            // For each extra code, the emitted script adds a row when the target index equals the
            // row count, adds another when the row id there is 'hj', and calls addRow with the
            // index when that row's key column is non-empty.
            sb.append("if("+rowindex2+"=="+wid+".getRowsNum()) "+wid+".addRow({});");
            sb.append("var rowId = "+wid+".getRowId('"+rowindex2+"');");
            sb.append("if(rowId=='hj') "+wid+".addRow({});");
            sb.append("var keyColumnIndex = "+wid+".getIndexByColName('"+escapeJs(keyColumn)+"');");
            sb.append("if("+wid+".getRowCellValue(rowId, keyColumnIndex)!='') "+wid+".addRow({},"+rowindex2+");");
            // The row id is resolved by the script at run time, after any rows added above, not
            // computed here.
            String rowid2 = wid + ".getRowId('"+rowindex2+"')";
            String ctnt= getSingleReferContent(gc, bus, rowid2,codes[i]);
            if (ctnt != null) {
                sb.append(ctnt);
            }
            rowindex2 = rowindex2 + 1;
        }
        return sb.toString();
    }

    /**
     * 转义脚本字符串字面量中的字符
     * @param s 原始字符串
     * @return 转义后的字符串
     */
    private static String escapeJs(String s) {
        // Null stays null. Backslash, quotes, angle brackets, characters below 0x20 and
        // U+2028/U+2029 become escapes, so the widget id and column name can sit inside
        // single-quoted script strings.
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '<': sb.append("\\u003c"); break;
            case '>': sb.append("\\u003e"); break;
            default:
                if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
  
    /**
     * 获得单个选中项填入指定行的脚本
     * @param gc 表格命令
     * @param bus 数据交换总线
     * @param rowid 行号脚本
     * @param code 选中项编码
     * @return 脚本内容
     */
    abstract public String getSingleReferContent(GridCommand gc, DataMsgBus bus, String rowid, String code);
    
    /**
     * 获得主表tosql接口
     * @param bus
     * @return
     */
    public abstract String getAcSql(DataMsgBus bus);

}
