/*
 * Checks exchange-rate lookup and native-amount calculation. Setup seeds four currencies with a
 * native flag, a rate operator and a rate precision (RMB native, USD '*', JPY '/', EUR without a
 * rate), rates valid through December 2026, and CurFraction 2 as the amount precision. curRate and
 * exchange fire CurRateGetPlugin or ExchangeRatePlugin on a fresh bus and return its log, so each
 * assertion also fixes the order of widget updates.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static com.meltavan.u3Common.plugin.ValidationPluginsTest.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.MsgException;

import org.junit.Before;
import org.junit.Test;

public class RatePluginsTest {
	@Before
	public void data() {
		run("delete from CO_Currency", "delete from CO_ExchangeRate", "delete from CO_Option",
				"insert into CO_Currency values ('RMB', 1, '*', 4), ('USD', 0, '*', 6), ('JPY', 0, '/', 2), ('EUR', 0, '*', 4)",
				"insert into CO_ExchangeRate values ('USD', '2026-12-01', '2026-12-31', 7.1), ('JPY', '2026-12-01', '2026-12-31', 8)",
				"insert into CO_Option values ('CurFraction', '2')");
	}

	/**
	 * showrate and hiderate name the visible and hidden rate widgets, and the hidden one receives
	 * the rate in multiplier form.
	 */
	private static String curRate(String cur, String date) {
		DataMsgBus bus = bus("cCurGUID=" + cur, "dVouDate=" + date);
		plugin(new CurRateGetPlugin(), "showrate=rate", "hiderate=hide", "cFlag=1").doSubmitAction(bus.getForm(), bus);
		return bus.getLog().toString();
	}

	@Test
	public void currencyRate() {
		// JPY divides: its rate 8 stays visible and the hidden widget holds 1/8 = 0.125. USD
		// multiplies, so both widgets hold 7.1. RMB is native, so the rate field is disabled and
		// set to 1. A date after the rate range gives 0.
		assertEquals("[bus cFlag=1, disable rate=false, widget rate=8.0, widget oper=/, widget hide=0.125]", curRate("JPY", "2026-12-17"));
		assertEquals("[bus cFlag=1, disable rate=false, widget rate=7.1, widget oper=*, widget hide=7.1]", curRate("USD", "2026-12-17"));
		assertEquals("[bus cFlag=1, disable rate=true, widget oper=*, widget rate=1, widget hide=1]", curRate("RMB", "2026-12-17"));
		assertEquals("[bus cFlag=1, disable rate=false, widget oper=*, widget rate=0, widget hide=0]", curRate("USD", "2027-01-05"));
		try {
			// An impossible date raises CodeException, while an empty date raises MsgException.
			curRate("USD", "2026-13-45");
			fail();
		} catch (CodeException e) {
			assertEquals("单据日期无效！", e.getMessage());
		}
		try {
			curRate("USD", "");
			fail();
		} catch (MsgException e) {
			assertEquals("请设置单据日期!", e.getMessage());
		}
	}

	/**
	 * AMTFWidget and AMTWidget name the foreign-amount and native-amount widgets.
	 */
	private static String exchange(String... values) {
		DataMsgBus bus = bus(values);
		plugin(new ExchangeRatePlugin(), "AMTFWidget=amtf", "AMTWidget=amt").doSubmitAction(bus.getForm(), bus);
		return bus.getLog().toString();
	}

	@Test
	public void nativeAmount() {
		String usd = exchange("cCurGUID=USD", "dVouDate=2026-12-17", "updateWidget=cCurGUID", "amtf=100");
		// USD: the rate is written with 8 decimals and its precision 6 is set on iExchRate, and
		// 100 × 7.1 = 710.00 is written with CurFraction's 2 decimals.
		assertEquals("[disable iExchRate=false, js PT.wid('iExchRate').setfraction(6);, js PT.wid('amtf').setfraction(2);, "
				+ "js PT.wid('cCurGUID').value='USD';, js PT.wid('iExchRate').value=7.10000000;, js PT.wid('oper').value='*';, "
				+ "js PT.wid('amtf').value=100.000000000;, js PT.wid('amt').value=710.00;]", usd);
		// When updateWidget is dVouDate or cCurGUID, the stored rate replaces any bus rate: JPY
		// gives 100 / 8 = 12.50, and RMB ignores iExchRate=3 and gives 100.00.
		assertEquals("js PT.wid('amt').value=12.50;", lastOf(exchange("cCurGUID=JPY", "dVouDate=2026-12-17", "updateWidget=dVouDate", "amtf=100")));
		assertEquals("js PT.wid('amt').value=100.00;", lastOf(exchange("cCurGUID=RMB", "dVouDate=2026-12-17", "updateWidget=cCurGUID",
				"amtf=100", "iExchRate=3", "oper=/")));
		// With updateWidget=view the bus rate is kept: 100 / 5 = 20.00.
		assertEquals("js PT.wid('amt').value=20.00;", lastOf(exchange("cCurGUID=JPY", "dVouDate=2026-12-17", "updateWidget=view",
				"amtf=100", "iExchRate=5", "oper=/")));
		// A zero bus rate with '/' gives an amount of 0 rather than a division error.
		assertEquals("js PT.wid('amt').value=0;", lastOf(exchange("cCurGUID=JPY", "dVouDate=2026-12-17", "amtf=100", "iExchRate=0", "oper=/")));
		try {
			// A missing dVouDate is reported like an invalid date.
			exchange("cCurGUID=JPY", "amtf=100");
			fail();
		} catch (CodeException e) {
			assertEquals("单据日期无效！", e.getMessage());
		}
		try {
			// Without the AMTFWidget setting, MsgException names that missing parameter.
			new ExchangeRatePlugin().doSubmitAction(null, bus());
			fail();
		} catch (MsgException e) {
			assertEquals("未给汇率计算控件配置参数（AMTFWidget：外币金额控件名）", e.getMessage());
		}
	}

	@Test
	public void missingRateFilledIn() {
		// A change to amtf with no iExchRate on the bus still uses the stored rate: USD 7.1 and
		// native RMB 1.
		assertEquals("js PT.wid('amt').value=710.00;", lastOf(exchange("cCurGUID=USD", "dVouDate=2026-12-17", "updateWidget=amtf", "amtf=100")));
		assertEquals("js PT.wid('amt').value=100.00;", lastOf(exchange("cCurGUID=RMB", "dVouDate=2026-12-17", "updateWidget=amtf", "amtf=100")));
	}

	/**
	 * Returns the last log entry by cutting after the final ", " and dropping the closing "]".
	 */
	private static String lastOf(String log) {
		return log.substring(log.lastIndexOf(", ") + 2, log.length() - 1);
	}
}
