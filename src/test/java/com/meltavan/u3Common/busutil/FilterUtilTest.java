/*
 * Tests FilterUtil's building of bracketed SQL conditions with {name} placeholders from bus
 * values; a field with no value gives an empty string.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.view.DataMsgBus;

import org.junit.Test;

public class FilterUtilTest {
	@Test
	public void conditions() {
		DataMsgBus bus = bus("cCode=A", "dDateLower=2026-01-01", "iQtyUpper=5", "dDateUpper=2026-12-31");
		assertEquals("(cCode={cCode})", FilterUtil.equal("cCode", bus));
		assertEquals("", FilterUtil.equal("cName", bus));
		// between reads <field>Lower and <field>Upper, and with only Upper present iQty gets a
		// single <= condition.
		assertEquals("((dDate>={dDateLower}) and (dDate<={dDateUpper}))", FilterUtil.between("dDate", bus));
		assertEquals("(iQty<={iQtyUpper})", FilterUtil.between("iQty", bus));
		assertEquals("(cCode!={cCode})", FilterUtil.compare("cCode", bus, "!="));
		// and and or skip empty parts and return an empty string when none remain.
		assertEquals("((a) and (b))", FilterUtil.and(new String[] { "(a)", "", "(b)" }));
		assertEquals("((a) or (b))", FilterUtil.or(new String[] { "(a)", "(b)" }));
		assertEquals("", FilterUtil.or(new String[] { "", "" }));
	}
}
