/* Stand-in for the web ERP platform (not its code): the defined metadata of a business form, from the stand-in's table PT_DefinedMetadata. */
package com.meltavan.platform.metadata.service;

import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

public class MetaDataUtil {
	/** 某业务某位置（up、down、list）的自定义项：WidgetId、cDisplayName */
	public static List<Map<String, Object>> getDefinedMetadata(String busCode, String position) {
		return DbSvr.getDbService(null).getListResult(
				"select WidgetId, cDisplayName from PT_DefinedMetadata where cBusCode = ? and cPosition = ? order by WidgetId",
				busCode, position);
	}
}
