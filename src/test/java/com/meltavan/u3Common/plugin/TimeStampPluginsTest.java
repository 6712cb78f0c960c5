/*
 * Checks stamp-based conflict detection on a cTimeStamp column. TimeStampSavePlugin writes a new
 * stamp for the bus cGUID into the tableName table and echoes it to the bus and widget.
 * TimeStampValidPlugin compares the bus stamp with the stored one. Setup creates TS_Bill with a
 * stamped row B1 and an unstamped row B2. On a conflict, the action setting chooses the outcome:
 * msg stores the message on the bus, throw raises it, and without action the call only returns
 * false.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.MsgException;

import org.junit.Before;
import org.junit.Test;

public class TimeStampPluginsTest {
	@Before
	public void data() {
		run("create table if not exists TS_Bill (cGUID varchar(18), cTimeStamp varchar(18))", "delete from TS_Bill",
				"insert into TS_Bill values ('B1', 'T1'), ('B2', null)");
	}

	@Test
	public void saveThenValid() {
		DataMsgBus bus = bus("cGUID=B1");
		plugin(new TimeStampSavePlugin(), "tableName=TS_Bill").doSubmitAction(bus.getForm(), bus);
		String stamp = bus.getString("cTimeStamp");
		assertEquals(stamp, DbSvr.getDbService(null).getStringResult("select cTimeStamp from TS_Bill where cGUID = 'B1'", null));
		assertTrue(bus.getLog().contains("widget cTimeStamp=" + stamp));

		// Right after saving, the bus stamp equals the stored one, so validation logs return true.
		TimeStampValidPlugin valid = plugin(new TimeStampValidPlugin(), "tableName=TS_Bill", "action=throw");
		bus.getLog().clear();
		valid.doSubmitAction(bus.getForm(), bus);
		assertEquals("[return true]", bus.getLog().toString());
		try {
			// tableName is required; without it, saving fails with MsgException.
			new TimeStampSavePlugin().doSubmitAction(bus.getForm(), bus);
			fail();
		} catch (MsgException e) {
			assertEquals("未设置TimeStampSavePlugin的tableName参数", e.getMessage());
		}
	}

	@Test
	public void conflicts() {
		// The three conflict kinds are: a stamped bus for a missing bill (deleted), no bus stamp
		// against a stored one (isNull), and differing stamps (noEquals).
		String[][] cases = { { "deleted", "cGUID=B9", "cTimeStamp=T1" }, { "isNull", "cGUID=B1" },
				{ "noEquals", "cGUID=B1", "cTimeStamp=T0" } };
		for (String[] conflict : cases) {
			// x= pads cases that have no stamp, so every bus gets two values.
			String[] values = { conflict[1], conflict.length > 2 ? conflict[2] : "x=" };
			DataMsgBus bus = bus(values);
			assertFalse(plugin(new TimeStampValidPlugin(), "tableName=TS_Bill", "action=msg").doBeforeAction(bus));
			// The default message is the resource ap.timestampValid, and throw raises it as a
			// CodeException.
			assertEquals(new CodeException("ap.timestampValid").getMessage(), bus.getValue("msg"));
			assertFalse(plugin(new TimeStampValidPlugin(), "tableName=TS_Bill").doBeforeAction(bus(values)));
			try {
				plugin(new TimeStampValidPlugin(), "tableName=TS_Bill", "action=throw").doBeforeAction(bus(values));
				fail();
			} catch (CodeException e) {
				assertEquals("数据已被修改，请刷新后再操作！", e.getMessage());
			}
			try {
				// Setting the conflict kind's name overrides the message, and the override is
				// raised as MsgException instead.
				plugin(new TimeStampValidPlugin(), "tableName=TS_Bill", "action=throw", conflict[0] + "=单据已变").doBeforeAction(bus(values));
				fail();
			} catch (MsgException e) {
				assertEquals("单据已变", e.getMessage());
			}
		}
		TimeStampValidPlugin valid = plugin(new TimeStampValidPlugin(), "tableName=TS_Bill", "action=throw");
		// A stored null matched by the text null, a missing bill without a bus stamp, and a bus
		// without cGUID all pass.
		assertTrue(valid.doBeforeAction(bus("cGUID=B2", "cTimeStamp=null")));
		assertTrue(valid.doBeforeAction(bus("cGUID=B9")));
		assertTrue(valid.doBeforeAction(bus("cTimeStamp=T1")));
	}
}
