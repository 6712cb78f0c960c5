/* Stand-in for the web ERP platform (not its code): the base of a bill plug-in with preferences. */
package com.meltavan.platform.bill;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

public abstract class BillActionBeforeAfterConductor extends SqlPlugin {
	public abstract Map<String, String> initPreference(AbstractForm form, DataMsgBus bus);
}
