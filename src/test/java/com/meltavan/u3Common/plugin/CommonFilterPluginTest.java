/*
 * Tests CommonFilterPlugin, which turns bus values into a condition placed at the '$' in a query.
 * Before each test, data() seeds GL_Account rows 1001 (leaf), 1002 (non-leaf), 1003 (inactive) and
 * 2001.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class CommonFilterPluginTest {
	@Before
	public void data() {
		run("delete from GL_Account", "insert into GL_Account (cGUID, cCode, iLeaf, iStatus) values "
				+ "('A1', '1001', 1, 1), ('A2', '1002', 0, 1), ('A3', '1003', 1, 0), ('A4', '2001', 1, 1)");
	}

	/**
	 * Rewrites the SQL through the plugin, runs it, and returns the cCode column in row order.
	 */
	private static List<String> codes(CommonFilterPlugin plugin, DataMsgBus bus, String sql) {
		SqlInfo info = plugin.doBeforeQuery(new SqlInfo(sql), bus);
		List<String> codes = new ArrayList<String>();
		for (Object row : DbSvr.getDbService(null).executeQuery(info.getEso(bus))) {
			codes.add((String) ((Map) row).get("cCode"));
		}
		return codes;
	}

	@Test
	public void whereClauseAtDollar() {
		// exclude keeps cName out of the filter, and the log shows widget cCodeLower set to null
		// because the bus holds cCodelower instead.
		CommonFilterPlugin plugin = plugin(new CommonFilterPlugin(), "exclude=cName", "updateWidgets=cCodeLower");
		plugin.mountPlugin(new CustomFilterPlugin() {
			public String doFilter(DataMsgBus bus) {
				return "(iStatus = 1)";
			}

			public String[] usedProperties() {
				return new String[] { "iStatus" };
			}
		});
		// Lower, Upper and NoEquals suffixes become >=, <= and !=, even in lower case, and the
		// mounted plugin supplies the iStatus condition. Only 1001 passes: 1002 is not a leaf,
		// 1003 is inactive and 2001 exceeds the upper bound.
		DataMsgBus bus = bus("formid=f", "cCodelower=1001", "cCodeUpper=1999", "iLeafNoEquals=0", "cName=x", "iStatus=9",
				"pt_control_pagesize=10", "cGUID=", "a>b=1");
		assertEquals("[1001]", codes(plugin, bus, "select cCode from GL_Account $ order by cCode").toString());
		assertEquals("widget cCodeLower=null", bus.getLog().get(0));
		// The condition applies to the table's cCode column, while the result shows cGUID selected
		// under that alias.
		assertEquals("[A4]", codes(new CommonFilterPlugin(), bus("cCode=2001"), "select cGUID cCode from GL_Account $").toString());
		// An empty bus adds no condition, so all four rows return.
		assertEquals(4, codes(new CommonFilterPlugin(), bus(), "select cCode from GL_Account $").size());
	}

	@Test
	public void includeAndJoin() {
		// include limits bus fields to cCodeUpper, so cCode=1001 is ignored, and join=and appends
		// after the existing where. The configured iLeaf=1 is put on the bus and still drops 1002,
		// leaving 1003 and 1001.
		CommonFilterPlugin plugin = plugin(new CommonFilterPlugin(), "include=cCodeUpper", "join=and", "iLeaf=1");
		DataMsgBus bus = bus("cCode=1001", "cCodeUpper=1999");
		assertEquals("[1003, 1001]", codes(plugin, bus, "select cCode from GL_Account where iStatus >= 0 $ order by cCode desc").toString());
		assertEquals("1", bus.getValue("iLeaf"));
		// Lower-case noequals is still read as not-equal, leaving only the non-leaf 1002.
		assertEquals("[1002]", codes(plugin(new CommonFilterPlugin(), "include=iLeafnoequals"), bus("iLeafnoequals=1"),
				"select cCode from GL_Account $").toString());
	}
}
