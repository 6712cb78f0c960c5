/*
 * Checks the script that the multi-code grid refer getters build when several codes, separated by
 * ';', are chosen in one cell. Anonymous subclasses stub getSingleReferContent to return a
 * fill(...) call per code, or null for code N, so only the surrounding script is tested. The first
 * code fills the row at rowindex, and each later code fills the next row index, with rows added
 * first when needed.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import org.junit.Test;

public class GridReferGettersTest {
	/**
	 * Emitted before each code after the first: adds a row when the grid holds exactly 3 rows,
	 * then adds another if the row at index 3 has id 'hj'.
	 */
	private static final String ADD_ROW = "if(3==PT.wid('gd').getRowsNum()) PT.wid('gd').addRow({});var rowId = PT.wid('gd').getRowId('3');"
			+ "if(rowId=='hj') PT.wid('gd').addRow({});";

	@Test
	public void oneRowPerCode() {
		MultipleGridReferGetter getter = new MultipleGridReferGetter() {
			public void setValue(String key, String val) {
			}

			public String getSingleReferContent(GridCommand gc, DataMsgBus bus, String rowid, String code) {
				return "N".equals(code) ? null : "fill(" + rowid + ",'" + code + "');";
			}

			public String getAcSql(DataMsgBus bus) {
				return null;
			}
		};
		// rowindex=2 puts A into row 2 and B into row 3. gridColName names the key column whose
		// non-empty value at index 3 causes a row to be inserted there.
		DataMsgBus bus = bus("code=A;B", "rowindex=2", "pt_widgetid=gd", "gridColName=cMatCode");
		assertEquals("fill(PT.wid('gd').getRowId('2'),'A');" + ADD_ROW
				+ "var keyColumnIndex = PT.wid('gd').getIndexByColName('cMatCode');"
				+ "if(PT.wid('gd').getRowCellValue(rowId, keyColumnIndex)!='') PT.wid('gd').addRow({},3);"
				+ "fill(PT.wid('gd').getRowId('3'),'B');", getter.getReferContent(new GridCommand("gd"), bus));
		// A null single-row script for code N is skipped rather than concatenated as the text
		// null.
		assertFalse(getter.getReferContent(new GridCommand("gd"), bus("code=A;N", "rowindex=2", "pt_widgetid=gd", "gridColName=c")).toString().contains("null"));
	}

	@Test
	public void securedRowsAndAcSql() {
		SecurityMultipleGridReferGetter getter = new SecurityMultipleGridReferGetter() {
			public String getSingleReferContent(GridCommand cmd, DataMsgBus bus, String rowid, String code) {
				return "N".equals(code) ? null : "fill(" + rowid + ",'" + code + "');";
			}

			protected String acSql(DataMsgBus bus) {
				return "cGUID in " + bus.getValue("cGUIDs");
			}
		};
		DataMsgBus bus = bus("code=A;B", "rowindex=2", "pt_widgetid=gd");
		// The security variant tests column index 1 directly instead of looking up a named key
		// column.
		assertEquals("fill(PT.wid('gd').getRowId('2'),'A');" + ADD_ROW
				+ "if(PT.wid('gd').getRowCellValue(rowId, 1)!='') PT.wid('gd').addRow({},3);"
				+ "fill(PT.wid('gd').getRowId('3'),'B');", getter.getReferContent(new GridCommand("gd"), bus));
		assertFalse(getter.getReferContent(new GridCommand("gd"), bus("code=A;N", "rowindex=2", "pt_widgetid=gd")).toString().contains("null"));
		// No dataItem is set yet, so nothing puts cGUIDs on the bus and the stubbed acSql sees
		// null.
		assertEquals("cGUID in null", getter.getAcSql(bus));
		// The rights property key is the dataItem followed by 2Guid, so cAcctIItem reads this
		// property and the bus gets cGUIDs=[I2].
		System.setProperty("u3.right.ASJQX.cAcctIItem2Guid", "I2");
		getter.setValue("dataItem", "cAcctIItem");
		assertEquals("cGUID in [I2]", getter.getAcSql(bus));
		System.clearProperty("u3.right.ASJQX.cAcctIItem2Guid");
	}
}
