/*
 * Exercises form-setup plugins against the test database. Each test builds a bus with
 * TestSupport.bus, configures a plugin through ValidationPluginsTest.plugin, fires onFormCreate or
 * doSubmitAction, and compares the bus log, which lists bus puts, widget values and layout changes
 * in call order. Setup leaves AP as the only subsystem in CO_SysInit and December 2026 as the only
 * CO_Period row. clear removes the properties the tests set, so they cannot leak into later tests.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormPluginsTest {
	@Before
	public void data() {
		run("delete from CO_SysInit", "delete from CO_Period", "insert into CO_SysInit values ('AP', 2026, 1, 1, 2026, 12)",
				"insert into CO_Period values (2026, 12, '2026-12-01', '2026-12-31')");
	}

	@After
	public void clear() {
		System.clearProperty("u3.logindate");
		System.clearProperty("u3.right.ASJQX.cDeptGUID");
	}

	@Test
	public void accountRequiredWithGl() {
		DataMsgBus bus = bus();
		// Without a GL row the field stays optional. After the row is added, require becomes true,
		// and the layout or acct setting picks the logged layout and field name.
		plugin(new AcctControlPlugin(), "layout=main").onFormCreate(bus.getForm(), bus);
		assertEquals("[layout main cAcctGUID require=false]", bus.getLog().toString());
		run("insert into CO_SysInit values ('GL', 2026, 1, 1, 2026, 12)");
		bus = bus();
		plugin(new AcctControlPlugin(), "acct=cAcct").onFormCreate(bus.getForm(), bus);
		assertEquals("[layout head cAcct require=true]", bus.getLog().toString());
	}

	@Test
	public void firstQueryDates() {
		System.setProperty("u3.logindate", "2026-12-17");
		// The lower bound is the first day of the CO_Period period that holds the login date, and
		// the upper bound is the login date; both go to the bus and the page filter.
		DataMsgBus bus = bus("noEnd=TRUE");
		plugin(new BeforeFirstQueryPlugin(), "field=dDate").onFormCreate(bus.getForm(), bus);
		assertEquals("[bus dDateLower=2026-12-01, bus dDateUpper=2026-12-17, page filter={dDateLower=2026-12-01, dDateUpper=2026-12-17}]",
				bus.getLog().toString());
		System.setProperty("u3.logindate", "2026-11-20");
		// No CO_Period row covers 2026-11-20, so only a lower bound equal to the login date is
		// set, named after the field prefix d.
		bus = bus("cFlag=AP");
		plugin(new BeforeFirstQueryPlugin(), "cSubSysCode=GL", "field=d").onFormCreate(bus.getForm(), bus);
		assertEquals("[bus dLower=2026-11-20, page filter={dLower=2026-11-20}]", bus.getLog().toString());
	}

	@Test
	public void valuesVersionSysAndRights() {
		DataMsgBus bus = bus();
		DynamicLoadValuePlugin values = plugin(new DynamicLoadValuePlugin(), "a=1");
		values.onFormCreate(bus.getForm(), bus);
		values.doSubmitAction(bus.getForm(), bus);
		// The version widget receives only the leading number of 12.5.1.
		run("delete from Co_versionInfo", "insert into Co_versionInfo values ('12.5.1')");
		new GetVersionOnFromCreatePlugin().onFormCreate(bus.getForm(), bus);
		// Passes without logging, since CO_SysInit holds AP.
		plugin(new JudgeSysInitedPlugin(), "sys=AP").doSubmitAction(bus.getForm(), bus);
		// The rights property is a comma list, which SecurityPlugin puts on the bus as the cGUIDs
		// list.
		System.setProperty("u3.right.ASJQX.cDeptGUID", "D1,D2");
		plugin(new SecurityPlugin(), "dataItem=cDeptGUID").onFormCreate(bus.getForm(), bus);
		assertEquals("[bus a=1, bus a=1, widget version=12, bus cGUIDs=[D1, D2]]", bus.getLog().toString());
		try {
			// GL has no CO_SysInit row here, so a CodeException is thrown whose message begins
			// with the configured name.
			plugin(new JudgeSysInitedPlugin(), "sys=GL", "name=总账").onFormCreate(bus.getForm(), bus);
			fail();
		} catch (CodeException e) {
			assertEquals("总账尚未初始化！", e.getMessage());
		}
	}
}
