/*
 * Tests ApUtil's period, currency, record lookup and arithmetic helpers. Before each test, data()
 * reseeds the tables: AP starting January 2026 with current period December 2026, periods for both
 * months, native RMB and foreign USD, a currency fraction option of 2, and two materials.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ApUtilTest {
	@Before
	public void data() {
		run("delete from CO_SysInit", "delete from CO_Period", "delete from CO_Currency", "delete from CO_Option",
				"delete from CM_Material",
				"insert into CO_SysInit values ('AP', 2026, 1, 1, 2026, 12)",
				"insert into CO_Period values (2026, 1, '2026-01-01', '2026-01-31'), (2026, 12, '2026-12-01', '2026-12-31')",
				"insert into CO_Currency values ('RMB', 1, '*', 4), ('USD', 0, '/', 6)",
				"insert into CO_Option values ('CurFraction', '2')",
				"insert into CM_Material values ('M1', '螺丝', 'U1', 1, 0), ('M2', '螺母', 'U1', 0, 0)");
	}

	@Test
	public void periods() {
		// iInitPeriod is text joining the year and two-digit month: 2026 and 1 give "202601".
		Map<String, Object> init = ApUtil.getInitPeriod("AP");
		assertEquals(2026, init.get("iInitYear"));
		assertEquals(1, init.get("iInitMonth"));
		assertEquals(1, init.get("iInitState"));
		assertEquals("202601", init.get("iInitPeriod"));
		assertEquals(Date.valueOf("2026-01-31"), ApUtil.getInitPeriodDate("AP").get("end"));
		// 2026-12-15 falls inside the December row's begin and end, giving "202612".
		assertEquals("202612", ApUtil.getPeriodByDate(Date.valueOf("2026-12-15")).get("iPeriod"));
		assertEquals(12, ApUtil.getCurPeriod("AP").get("iMonth"));
		assertEquals(Date.valueOf("2026-12-01"), ApUtil.getCurPeriodDate("AP").get("begin"));
		assertEquals(Date.valueOf("2026-12-31"), ApUtil.getCurPeriodDateNoException("AP").get("end"));
		assertEquals(Date.valueOf("2026-01-01"), ApUtil.getPeriodDate(2026, 1).get("begin"));
	}

	@Test
	public void periodErrors() {
		// GL has no CO_SysInit row: the NoException variant returns null where getCurPeriod
		// throws.
		assertNull(ApUtil.getCurPeriodDateNoException("GL"));
		assertCode("没有找到当前会计期间！", new Runnable() {
			public void run() {
				ApUtil.getCurPeriod("GL");
			}
		});
		assertCode("没有找到当前会计期间！", new Runnable() {
			public void run() {
				// 2025-06-01 lies in no CO_Period row, so the date lookup throws.
				ApUtil.getPeriodByDate(Date.valueOf("2025-06-01"));
			}
		});
		assertCode("没有找到该会计期间！", new Runnable() {
			public void run() {
				ApUtil.getPeriodDate(2025, 6);
			}
		});
	}

	@Test
	public void currency() {
		assertEquals("RMB", ApUtil.getNative());
		assertEquals(2, ApUtil.getCurFraction());
		// Flagging every currency as native leaves two native rows, which getNative rejects.
		run("update CO_Currency set iNative = 1");
		assertCode("本位币不唯一！", new Runnable() {
			public void run() {
				ApUtil.getNative();
			}
		});
	}

	@Test
	public void records() {
		// seekData takes a raw where clause and a table name.
		assertTrue(ApUtil.seekData("cMatName = '螺丝'", "CM_Material"));
		assertFalse(ApUtil.seekData("cMatName = '垫片'", "CM_Material"));
		assertEquals("螺丝", ApUtil.loadMain("CM_Material", "cGUID", "M1").get("cMatName"));
		assertNull(ApUtil.loadMain("CM_Material", "cGUID", "M9"));
		// loadDetail pairs column names with values by position; both seeded materials match,
		// giving 2.
		assertEquals(2, ApUtil.loadDetail("CM_Material", new String[] { "cUnitGUID", "iGuaranteeFlag" },
				new Object[] { "U1", 0 }).size());
	}

	@Test
	public void arithmetic() {
		// BigDecimal results are rounded to nine decimal places, so 2/3 gives 0.666666667.
		assertEquals(new BigDecimal("0.333333333"), ApUtil.division("1", 3));
		assertEquals(new BigDecimal("0.666666667"), ApUtil.bigDiv(2, "3"));
		// Return type follows the arguments: two ints give a double (5/2 = 2.5), while a String or
		// BigDecimal argument gives a BigDecimal.
		assertEquals(2.5, ApUtil.division(5, 2));
		assertEquals(new BigDecimal("3.500000000"), ApUtil.plug("1.5", 2));
		assertEquals(-1.0, ApUtil.subtration(1, 2));
		assertEquals(new BigDecimal("-1.500000000"), ApUtil.getNegative("1.5"));
		assertEquals(new BigDecimal("6.000000000"), ApUtil.multiple(new BigDecimal("2"), 3));
		// Null counts as 0, while a non-numeric string raises MsgException.
		assertEquals(0, ApUtil.getNumber(null));
		try {
			ApUtil.division("1", "0");
			fail();
		} catch (MsgException e) {
			assertEquals("除数不能为0！", e.getMessage());
		}
		try {
			ApUtil.getNumber("abc");
			fail();
		} catch (MsgException e) {
			assertEquals("输入的值不是有效的数字！", e.getMessage());
		}
	}

	/**
	 * Fails unless the call throws CodeException with exactly this message; any other exception
	 * propagates.
	 */
	static void assertCode(String message, Runnable call) {
		try {
			call.run();
			fail();
		} catch (CodeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
