/*
 * Tests DateUtil's stamping of creator, modifier and modify time onto a bus, form or map, and its
 * time helpers.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltavan.platform.view.DataMsgBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DateUtilTest {
	@Test
	public void billModifyInfo() {
		System.setProperty("u3.user.name", "张三");
		DataMsgBus newBill = bus("pt_control_formstate=editnewbill");
		DateUtil.setBillModifyInfo(newBill);
		// In state editnewbill, creator time and modify time get the same value.
		assertEquals(newBill.getValue("dCreatorTime"), newBill.getValue("dModifyTime"));
		assertEquals("张三", newBill.getValue("cModifyName"));

		DataMsgBus edited = bus("pt_control_formstate=edit");
		DateUtil.setBillModifyInfo(edited.getForm(), edited);
		// In plain edit state the creator time is left unset.
		assertNull(edited.getValue("dCreatorTime"));
		// Modify time is 19 characters, date and time to the second; the widget dModifyTime_s gets
		// its first 10, the date.
		assertEquals(19, edited.getString("dModifyTime").length());
		assertTrue(edited.getLog().contains("widget dModifyTime_s=" + edited.getString("dModifyTime").substring(0, 10)));
		assertNull(com.meltavan.TestSupport.line(edited, "widget dCreatorTime_s"));

		Map map = new HashMap();
		// A plain map with no form state still gets a creator time.
		DateUtil.setBillModifyInfo(map);
		assertNotNull(map.get("dCreatorTime"));
	}

	@Test
	public void distanceAndTime() {
		// getDistance is the second date minus the first in milliseconds. Thirty days is
		// 2,592,000,000 ms, beyond int range, so it is capped at Integer.MAX_VALUE.
		assertEquals(-1500, DateUtil.getDistance(new Date(3000), new Date(1500)));
		assertEquals(Integer.MAX_VALUE, DateUtil.getDistance(new Date(0), new Date(30L * 24 * 3600 * 1000)));
		assertTrue(DateUtil.getCurrTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
	}
}
