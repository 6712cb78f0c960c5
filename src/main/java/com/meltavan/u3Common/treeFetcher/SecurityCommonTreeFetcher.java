/*
 * Adds data-permission scoping to the common tree: refreshBus(bus, dataItem) runs before each
 * fetch, and getCon appends $in(cGUID, cGUIDs) to the configured conditions.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.Node;
import com.meltavan.u3Common.plugin.SecurityPlugin;

import java.util.List;

public class SecurityCommonTreeFetcher extends CommonTreeFetcher {

	private String dataItem;
	
	public void setValue(String key, String obj) {
		
		if("dataItem".equals(key)) {
			this.dataItem = obj;
		}
		else {
			 super.setValue(key, obj);
		}
		
	}

	@Override
	protected List<Node> getSubNode(DataMsgBus bus, String parentCode) {
		
		// Runs first because the inherited query is resolved against this same bus.
		SecurityPlugin.refreshBus(bus, dataItem);
		return super.getSubNode(bus, parentCode);
		
	}

	@Override
	public String getCon() {
		return super.getCon() + " and $in(cGUID, cGUIDs)";
	}
	 
}
