/* Stand-in for the web ERP platform (not its code): the page of a request; each call records a line on the request's bus. */
package com.meltavan.platform.view;

import com.meltavan.platform.view.basicWidget.ReferEdit;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

public class AbstractForm {
	private final DataMsgBus bus;

	public AbstractForm(DataMsgBus bus) {
		this.bus = bus;
	}

	public String getId() {
		return bus.getString("formid");
	}

	public void updateWidgetValue(String id, Object value) {
		bus.record("widget " + id + "=" + value);
	}

	public void updateWidgetValue(String id, Object value, DataMsgBus msgBus) {
		updateWidgetValue(id, value);
	}

	public void disableWidget(String id, boolean flag) {
		bus.record("disable " + id + "=" + flag);
	}

	public void hideWidget(String id) {
		bus.record("hide " + id);
	}

	public void executeJs(String js) {
		bus.record("js " + js);
	}

	public void sendMessage(String text) {
		bus.record("message " + text);
	}

	public void setReturn(Object value) {
		bus.record("return " + value);
	}

	public void storeIntoPageBus(String key, Object value) {
		bus.record("page " + key + "=" + value);
	}

	public void sendCommand(GridCommand command) {
		bus.record("command " + command.getScriptContent());
	}

	public LayoutCmd getLayoutCmd(String name, DataMsgBus msgBus) {
		return new LayoutCmd(name, bus);
	}

	public ReferEdit getClonedWidget(String id) {
		return new ReferEdit(id);
	}
}
