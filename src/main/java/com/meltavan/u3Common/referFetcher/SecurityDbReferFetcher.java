/*
 * A database reference fetcher that lets SecurityPlugin refresh the bus for a configured data item
 * before each list lookup, then delegates to the parent fetcher. Configuration passes through to
 * the parent unchanged, and "dataItem" is also kept here.
 */
package com.meltavan.u3Common.referFetcher;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.fetcher.DbReferFetcher;
import com.meltavan.u3Common.plugin.SecurityPlugin;

import java.util.List;
import java.util.Map;

public class SecurityDbReferFetcher extends DbReferFetcher {
	
	private String dataItem;
	@Override
	public void setValue(String k, String v) {
		super.setValue(k, v);
		if("dataItem".equals(k)){
			this.dataItem=v;
		}
	}
	@Override
	public List<Map> getListItems(AbstractForm form, DataMsgBus bus, String input) {
		// This runs on every lookup; when no "dataItem" was configured, it passes null.
		SecurityPlugin.refreshBus(bus, dataItem);
		return super.getListItems(form, bus, input);
	}

}
