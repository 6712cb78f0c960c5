/* Stand-in for the web ERP platform (not its code): a print plug-in; the report renderer is not rebuilt, the host prints what orgData returns. */
package com.meltavan.platform.print;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

public abstract class AbstractCommonPrintPlugin extends SqlPlugin {
	/** HEAD、DETAIL等打印数据 */
	public abstract Map<String, Object> orgData(AbstractForm form, DataMsgBus bus);

	/** 模板等设置归报表引擎，替身不用 */
	public void setValue(String key, String value) {
	}

	public SqlInfo createSqlWithId(String id) {
		return SqlInfo.createWithId(id);
	}
}
