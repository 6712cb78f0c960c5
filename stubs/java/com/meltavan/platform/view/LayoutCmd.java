/* Stand-in for the web ERP platform (not its code): redefines widgets of a layout section; flush sends them to the page. */
package com.meltavan.platform.view;

import com.meltavan.platform.view.basicWidget.ReferEdit;

import java.util.ArrayList;
import java.util.List;

public class LayoutCmd {
	private final String name;
	private final DataMsgBus bus;
	private final List<ReferEdit> widgets = new ArrayList<ReferEdit>();

	LayoutCmd(String name, DataMsgBus bus) {
		this.name = name;
		this.bus = bus;
	}

	public void defBasic(ReferEdit widget) {
		widgets.add(widget);
	}

	public void flush() {
		for (ReferEdit widget : widgets) {
			bus.record("layout " + name + " " + widget);
		}
		widgets.clear();
	}
}
