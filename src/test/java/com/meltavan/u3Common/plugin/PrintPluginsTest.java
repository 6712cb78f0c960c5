/*
 * Checks how print plugins assemble the map passed to printing: HEAD holds one record, and DETAIL
 * entries hold lists of line rows taken from named SQL ids (u3test.mat, u3test.mats), bus values
 * or workflow history. Setup seeds two materials and one process instance keyed to M1, whose
 * history tasks feed DETAIL2. A task under another instance id is also seeded, and its absence
 * from every result shows the history is limited to the bill's instance.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class PrintPluginsTest {
	@Before
	public void data() {
		run("delete from CM_Material", "insert into CM_Material (cGUID, cMatName) values ('M1', '螺丝'), ('M2', '垫片')",
				"delete from JBPM4_HIST_PROCINST", "delete from JBPM4_HIST_TASK",
				"insert into JBPM4_HIST_PROCINST (DBID_, ID_, PROCDEFID_, KEY_) values (5, 'bill.5', 'bill-1', 'M1')",
				"insert into JBPM4_HIST_TASK values (1, 'bill.5', '张三', '同意', '2026-12-01 10:00:00', '2026-12-02 11:00:00'),"
						+ " (2, 'bill.5', '李四', null, '2026-12-02 11:00:00', null), (3, 'other', '王五', '同意', null, null)");
	}

	@Test
	public void commandPrint() {
		// HEAD comes from mainSql for the bus cGUID M2, while lineSql returns both materials as
		// DETAIL.
		assertEquals("{HEAD={cGUID=M2, cMatName=垫片}, DETAIL=[{cGUID=M1, cMatName=螺丝}, {cGUID=M2, cMatName=垫片}]}",
				plugin(new CommondPrintPlugin(), "mainSql=u3test.mat", "lineSql=u3test.mats").orgData(null, bus("cGUID=M2")).toString());
	}

	@Test
	public void simplePrint() {
		DataMsgBus bus = bus("formid=f", "cCode=X");
		bus.put("lines", Arrays.asList("a", "b"));
		// gridName picks the bus list that becomes DETAIL. HEAD holds the configured cAccountGUID,
		// the remaining bus fields except formid and the list, and an empty cPatternGUID.
		Map data = plugin(new SimplePrintPlugin(), "gridName=lines", "cAccountGUID=A").orgData(null, bus);
		assertEquals("{cAccountGUID=A, cCode=X, cPatternGUID=}", new TreeMap((Map) data.get("HEAD")).toString());
		assertEquals(Arrays.asList("a", "b"), data.get("DETAIL"));
		// With include, HEAD keeps only the listed keys other than formid, and a listed key absent
		// from the bus maps to null.
		assertEquals("{HEAD={cName=null}}", plugin(new SimplePrintPlugin(), "include=formid,cName").orgData(null, bus("formid=f")).toString());
	}

	@Test
	public void sqlPrintWithHistory() {
		// Settings are trimmed, and a blank sumdetailsql adds no entry. DETAIL2 lists M1's tasks
		// in order, with end times cut to the date.
		WYCommonSqlPrintPlugin plugin = plugin(new WYCommonSqlPrintPlugin(), "mainsql= u3test.mat ", "detailsql=u3test.mats", "sumdetailsql= ");
		assertEquals("{DETAIL=[{cGUID=M1, cMatName=螺丝}, {cGUID=M2, cMatName=垫片}], "
				+ "DETAIL2=[{assignee=张三, outcome=同意, endTime=2026-12-02}, {assignee=李四, outcome=null, endTime=null}], "
				+ "HEAD={cGUID=M1, cMatName=螺丝}}", new TreeMap(plugin.orgData(null, bus("cGUID=M1", "cguid=M1"))).toString());
		// Without mainsql, HEAD is empty and no other entry is added.
		assertEquals("{HEAD={}}", new WYCommonSqlPrintPlugin().orgData(null, bus("cguid=M2")).toString());
	}

	@Test
	public void historyDateInServerZone() {
		// The zone is restored in finally so later tests keep the JVM default, and the assertion
		// shows the end date follows the local zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// 以参数写入，本地时间2021-03-05 07:30（格林尼治时间为前一天）
			DbSvr.getDbService(null).update("update JBPM4_HIST_TASK set END_ = ? where DBID_ = 1",
					new Object[] { Timestamp.valueOf("2021-03-05 07:30:00") });
			Map data = new WYCommonSqlPrintPlugin().orgData(null, bus("cguid=M1"));
			assertEquals("2021-03-05", ((Map) ((List) data.get("DETAIL2")).get(0)).get("endTime"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void approvalHistory() {
		DataMsgBus bus = bus("cguid=M1");
		// The approval grid receives full timestamps, unlike the date-only DETAIL2 rows of the
		// print map.
		new WorkflowHistoryQueryPlugin().doSubmitAction(bus.getForm(), bus);
		assertEquals("[widget historyGrid=[{assignee=张三, outcome=同意, endTime=2026-12-02 11:00:00.0}, "
				+ "{assignee=李四, outcome=null, endTime=null}]]", bus.getLog().toString());
		// An empty cguid logs nothing at all.
		bus = bus("cguid=");
		new WorkflowHistoryQueryPlugin().doSubmitAction(bus.getForm(), bus);
		assertEquals(0, bus.getLog().size());
	}
}
