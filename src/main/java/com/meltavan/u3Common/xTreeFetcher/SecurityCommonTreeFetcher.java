/*
 * Scopes the common option list by data permission: refreshBus prepares the bus before each fetch,
 * and getCon appends $in(cGUID, cGUIDs).
 */
package com.meltavan.u3Common.xTreeFetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.plugin.SecurityPlugin;

import java.util.List;
import java.util.Map;

public class SecurityCommonTreeFetcher extends CommonTreeFetcher {

	private String dataItem;

	public void setValue(String key, String obj) {

		if ("dataItem".equals(key)) {
			// Kept out of the map, where it would add one more getCon iteration.
			this.dataItem = obj;
		} else {
			super.setValue(key, obj);
		}

	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		SecurityPlugin.refreshBus(bus, dataItem);
		return super.getOptions(bus);
	}

	@Override
	public String getCon() {
		return super.getCon() + " and $in(cGUID, cGUIDs)";
	}

}
