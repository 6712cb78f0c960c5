/*
 * Checks grid plugins that copy a query result into a per-form temporary table and page through
 * it. plugin mounts a CommonDynamicGridPlugin holding dataSql under the grid plugin. submit runs
 * one doSubmitAction with formid tt and a page size of 2, and it strips the temp table's row-count
 * entry from the log. The action value decides whether the temp table is kept, reloaded or
 * dropped, and the assertions trace each case in order.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;

import org.junit.Before;
import org.junit.Test;

public class TempTableGridQueryPluginsTest {
	@Before
	public void data() {
		run("delete from GL_Account", "insert into GL_Account (cGUID, cCode) values ('A1', '1001'), ('A2', '1002'), ('A3', '1003')");
	}

	private static CommonDynamicGridPlugin plugin(CommonDynamicGridPlugin plugin, String sql) {
		plugin.setValue("grid", "g");
		CommonDynamicGridPlugin data = new CommonDynamicGridPlugin();
		data.setValue("dataSql", sql);
		plugin.mountPlugin(data);
		return plugin;
	}

	private static String submit(CommonDynamicGridPlugin plugin, String... values) {
		DataMsgBus bus = bus(values);
		bus.put("formid", "tt");
		bus.put("pt_control_pagesize", "2");
		plugin.doSubmitAction(bus.getForm(), bus);
		// Only one digit is stripped, which is enough for the four-row tables used here.
		return bus.getLog().toString().replaceAll(", TMP_TT_127_0_0_1_num=\\d", "");
	}

	@Test
	public void tempTablePaged() {
		CommonDynamicGridPlugin plugin = plugin(new TempTableGridQueryPlugin(), "select cGUID, cCode from GL_Account order by cCode");
		DataMsgBus bus = bus("formid=tt", "action=delete");
		plugin.onFormCreate(bus.getForm(), bus);
		assertEquals("[widget g=[{cGUID=A1, cCode=1001}, {cGUID=A2, cCode=1002}]]", submit(plugin, "action=refresh"));
		// With no action, page 2 is read from the existing temp table: A3 only.
		assertEquals("[widget g=[{cGUID=A3, cCode=1003}]]", submit(plugin, "pt_control_currentpage=2"));
		run("insert into GL_Account (cGUID, cCode) values ('A0', '1000')");
		// After A0 is added to GL_Account, refresh still shows A3 alone on page 2. truncate
		// reloads, so A0 shifts page 2 to A2 and A3.
		assertEquals("[widget g=[{cGUID=A3, cCode=1003}]]", submit(plugin, "pt_control_currentpage=2", "action=refresh"));
		assertEquals("[widget g=[{cGUID=A2, cCode=1002}, {cGUID=A3, cCode=1003}]]", submit(plugin, "pt_control_currentpage=2", "action=truncate"));
		run("delete from GL_Account");
		// The copied rows survive emptying GL_Account.
		assertEquals("[widget g=[{cGUID=A2, cCode=1002}, {cGUID=A3, cCode=1003}]]", submit(plugin, "pt_control_currentpage=2"));
		// After the source is emptied, refresh yields a single row whose cGUID is NULL.
		assertEquals("[widget g=[{cGUID=NULL}]]", submit(plugin, "action=refresh"));
		// delete logs no rows, and DBUtil.isTableExists confirms the table for form tt is gone.
		assertEquals("[]", submit(plugin, "action=delete"));
		assertFalse(DBUtil.isTableExists(DBUtil.getTempTableName("tt")));
	}

	@Test
	public void sqlTempTableOrdered() {
		CommonDynamicGridPlugin plugin = new SqlTempTableGridQueryPlugin();
		plugin.setValue("grid", "g");
		plugin.setValue("orderBy", "cCode desc");
		CommonDynamicGridPlugin data = new CommonDynamicGridPlugin();
		data.setValue("dataSql", "select cCode, cName from GL_Account $");
		// The filter plugin mounted under the data plugin fills the $ in dataSql from cCodeLower,
		// so 1002 leaves two rows: 1003, then 1002 under the descending orderBy.
		data.mountPlugin(ValidationPluginsTest.plugin(new CommonFilterPlugin(), "include=cCodeLower"));
		plugin.mountPlugin(data);
		submit(plugin, "action=delete");
		String page = submit(plugin, "action=refresh", "cCodeLower=1002");
		// Each row gains a cGUID column after the selected columns.
		assertTrue(page.startsWith("[widget g=[{cCode=1003, cName=null, cGUID="));
		assertEquals(3, page.split("cCode=").length);
		run("insert into GL_Account (cGUID, cCode) values ('A4', '1004')");
		// Without an action, the new A4 row stays invisible. truncate reloads the table, and 1004
		// then comes first.
		assertEquals(page, submit(plugin, "cCodeLower=1002"));
		assertTrue(submit(plugin, "action=truncate", "cCodeLower=1002").startsWith("[widget g=[{cCode=1004, cName=null, cGUID="));
	}
}
