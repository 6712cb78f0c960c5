/*
 * Tests BillVersionConductorPlugin, which hides fields and grid columns both on create and on
 * submit. It hides by the edition in u3.edition and for subsystems that have no CO_SysInit row: GL
 * has one here, so only cIA is hidden among the subsys entries.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.view.DataMsgBus;

import org.junit.Test;

public class BillVersionConductorPluginTest {
	@Test
	public void hiddenByEditionAndSubsystem() {
		run("delete from CO_SysInit", "insert into CO_SysInit (cSubSysCode) values ('GL')");
		System.setProperty("u3.edition", "std");
		// Keys are sys:<edition> or subsys:<code>, and values list fields joined by ';'. A
		// grid.<id>:c1,c2 item hides those columns of that grid through a command.
		BillVersionConductorPlugin plugin = plugin(new BillVersionConductorPlugin(), "sys:std=cA;grid.lines:c1,c2",
				"sys:pro=cB", "subsys:IA=cIA", "subsys:GL=cGL");
		DataMsgBus bus = bus();
		plugin.onFormCreate(bus.getForm(), bus);
		String hidden = "[hide cA, command PT.wid('lines').setColumnHidden('c1',true);PT.wid('lines').setColumnHidden('c2',true);, hide cIA]";
		assertEquals(hidden, bus.getLog().toString());
		bus = bus();
		plugin.doSubmitAction(bus.getForm(), bus);
		assertEquals(hidden, bus.getLog().toString());
		System.clearProperty("u3.edition");
		bus = bus();
		plugin.onFormCreate(bus.getForm(), bus);
		// With no edition property no sys: setting applies.
		assertEquals("[hide cIA]", bus.getLog().toString());
	}

	@Test
	public void everyGridOfASettingHidden() {
		System.setProperty("u3.edition", "std");
		// A grid. item covers only its own columns; the following plain item (cBatch) is hidden as
		// a field again.
		BillVersionConductorPlugin plugin = plugin(new BillVersionConductorPlugin(), "sys:std=grid.lines:iTax;cBatch;grid.detail:iCost");
		DataMsgBus bus = bus();
		plugin.onFormCreate(bus.getForm(), bus);
		System.clearProperty("u3.edition");
		assertEquals("[command PT.wid('lines').setColumnHidden('iTax',true);, hide cBatch, "
				+ "command PT.wid('detail').setColumnHidden('iCost',true);]", bus.getLog().toString());
	}
}
