/*
 * Tests four sales plugins through the log the bus keeps of widget, js, return and other UI calls.
 * Data rights and the user id are read from system properties. clear() removes the four right
 * properties after each test so later tests do not see them.
 */
package com.meltavan.u3.business.sa.util.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.line;
import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SalesPluginsTest {
	@After
	public void clear() {
		System.clearProperty("u3.right.ASJQX.cStorGUID");
		System.clearProperty("u3.right.ASJQX.cAcctIItem1Guid");
		System.clearProperty("u3.right.ASJQX.cAcctIItem3Guid");
		System.clearProperty("u3.right.ASJQX.cMatGUID");
	}

	@Test
	public void customFieldLabels() {
		// Only SA01 rows count; up and down go to the head prefix, list to the grid prefix.
		// Material defines count only with flag 1. The expected labels show an upper-case name
		// such as CDEFINE1 still yielding head.cDefine1, the number appended to the configured
		// prefix.
		run("delete from PT_DefinedMetadata", "delete from CM_MaterialDefine",
				"insert into PT_DefinedMetadata values ('SA01', 'up', 'CDEFINE1', '颜色'), ('SA01', 'down', 'cDefine2', '产地'),"
						+ " ('SA01', 'list', 'cDefine3', '尺寸'), ('SA02', 'up', 'cDefine4', '别的')",
				"insert into CM_MaterialDefine values ('材质', 'CDEFINE5', 1), ('停用', 'cDefine6', 0)");
		CreateDefineByBusCodePlugin plugin = new CreateDefineByBusCodePlugin();
		plugin.setValue("busCode", "SA01");
		plugin.setValue("headColIds", "head.cDefine");
		plugin.setValue("listColIds", "grid.cDefine");
		plugin.setValue("matDefineIds", "mat.cDefine");
		DataMsgBus bus = bus();
		plugin.onFormCreate(bus.getForm(), bus);
		assertEquals("[js if(w('head.cDefine1.label')){w('head.cDefine1.label').set('颜色');}"
				+ "if(w('head.cDefine2.label')){w('head.cDefine2.label').set('产地');}"
				+ "if(w('grid.cDefine3.label')){w('grid.cDefine3.label').set('尺寸');}"
				+ "if(w('mat.cDefine5.label')){w('mat.cDefine5.label').set('材质');}]", bus.getLog().toString());
	}

	@Test
	public void dataRightsOnBus() {
		// The two item properties (1 and 3) are expected merged into one list,
		// right_cAcctIItemGuid. right_cDeptGUID, with no property, is put on the bus as null.
		System.setProperty("u3.right.ASJQX.cStorGUID", "S1,S2");
		System.setProperty("u3.right.ASJQX.cAcctIItem1Guid", "A1");
		System.setProperty("u3.right.ASJQX.cAcctIItem3Guid", "A3");
		System.setProperty("u3.right.ASJQX.cMatGUID", "M1");
		System.setProperty("u3.user.id", "U1");
		SaBeforeSearchPlugin plugin = new SaBeforeSearchPlugin();
		// Right settings use the form <group>;<field>.
		plugin.setValue("right_cMatGUID", "ASJQX;cMatGUID");
		DataMsgBus bus = bus();
		SqlInfo sql = new SqlInfo("select 1");
		// The SQL comes back unchanged; the plugin only adds values to the bus.
		assertEquals(sql, plugin.doBeforeQuery(sql, bus));
		assertEquals(Arrays.asList("S1", "S2"), bus.getValue("right_cStorGUID"));
		assertEquals(Arrays.asList("M1"), bus.getValue("right_cMatGUID"));
		List merged = bus.getList("right_cAcctIItemGuid");
		assertTrue(merged.size() == 2 && merged.contains("A1") && merged.contains("A3"));
		assertTrue(bus.getLog().contains("bus right_cDeptGUID=null"));
		assertEquals("U1", bus.getValue("userid"));
		// A submit also puts userid on the bus, not only the before-query call.
		DataMsgBus submit = bus();
		plugin.doSubmitAction(submit.getForm(), submit);
		assertEquals("U1", submit.getValue("userid"));
	}

	@Test
	public void referValuesThenJs() {
		UpdateReferByIDPlugin plugin = new UpdateReferByIDPlugin();
		// srcToDes pairs are widget:busKey joined by ';'. A missing bus key (custName) sets the
		// widget to null, and exjs runs after every widget is set.
		plugin.setValue("srcToDes", "cCustGUID:custId;cCustName:custName");
		plugin.setValue("exjs", "refresh();");
		DataMsgBus bus = bus("custId=C1");
		plugin.onFormCreate(bus.getForm(), bus);
		assertEquals("[widget cCustGUID=C1, widget cCustName=null, js refresh();]", bus.getLog().toString());
	}

	@Test
	public void processInstanceAsReturn() {
		run("delete from JBPM4_HIST_PROCINST", "insert into JBPM4_HIST_PROCINST (DBID_, ID_, KEY_) values (5, 'p.5', 'B1')");
		DataMsgBus bus = bus("cGUID=B1");
		new WorkflowLogQueryPlugin().doSubmitAction(bus.getForm(), bus);
		// A found instance returns its DBID_ as flowGUID. An unknown bill returns an empty value
		// and sets no widget.
		assertEquals("return {flowGUID=5}", line(bus, "return"));
		bus = bus("cGUID=B2");
		new WorkflowLogQueryPlugin().doSubmitAction(bus.getForm(), bus);
		assertEquals("return ", line(bus, "return"));
		assertNull(line(bus, "widget"));
	}
}
