/* Stand-in for the web ERP platform (not its code): builds the script that changes a grid on the page. */
package com.meltavan.platform.view.basicWidget.grid;

public class GridCommand {
	private final String grid;
	private final StringBuffer script = new StringBuffer();

	public GridCommand(String grid) {
		this.grid = grid;
	}

	public void setColumnHidden(String column, boolean hidden) {
		script.append("PT.wid('" + quote(grid) + "').setColumnHidden('" + quote(column) + "'," + hidden + ");");
	}

	public void setCellValue(String row, String column, Object value) {
		script.append("PT.wid('" + quote(grid) + "').setCellValue('" + quote(row) + "','" + quote(column) + "','"
				+ quote(String.valueOf(value)) + "');");
	}

	public String getScriptContent() {
		return script.toString();
	}

	private static String quote(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
