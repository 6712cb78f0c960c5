/*
 * Tests SendMessage, which sends one SMS per row of a configured SQL, logged on the bus as "sms
 * <mobile> <text>". The expected texts show each '*' in the content filled, in order, from the
 * row's columns after mobile. Settings cover number format, precision, combining rows, returning
 * the data instead of sending, and mounted before-send plugins.
 */
package com.meltavan.u3.business.sa.util.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SendMessageTest {
	/**
	 * Three rows: 138 is complete, 139 has a null name, and 137 is the second complete row.
	 */
	private static final String ROWS = "select '138' mobile, '螺丝' cName, 1234.5 iAmt union all select '139', null, 1"
			+ " union all select '137', '垫片', 2";

	private static SendMessage plugin(String... settings) {
		SendMessage plugin = new SendMessage();
		plugin.setValue("sql", ROWS);
		plugin.setValue("content", "您好*，金额*");
		// Extra settings are applied after the defaults, so a later sql setting replaces ROWS.
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			plugin.setValue(kv[0], kv[1]);
		}
		return plugin;
	}

	private static DataMsgBus submit(SendMessage plugin) {
		DataMsgBus bus = bus();
		plugin.doSubmitAction(bus.getForm(), bus);
		return bus;
	}

	@Test
	public void oneMessagePerRow() {
		DataMsgBus bus = submit(plugin("format=iAmt:#,##0.00"));
		assertEquals("sms 138 您好螺丝，金额1,234.50", line(bus, "sms 138"));
		assertEquals("sms 137 您好垫片，金额2.00", line(bus, "sms 137"));
		// 有空值的行不发送
		assertNull(line(bus, "sms 139"));
		// Checks that a '$' in a value is copied literally into the text.
		assertEquals("sms 136 您好US$5，金额1", line(submit(plugin("sql=select '136' mobile, 'US$5' cName, 1 iAmt")), "sms 136"));
	}

	@Test
	public void accuracyAndCombination() {
		// Precision 1 is read from the u3.prefer property named by the accuracy setting.
		// combination=cName joins the names with ',' into one message to the first row's mobile.
		System.setProperty("u3.prefer.Quote.Js.Amount", "1");
		DataMsgBus bus = submit(plugin("accuracy=iAmt:Quote.Js.Amount", "combination=cName"));
		assertEquals("[sms 138 您好螺丝,垫片，金额1,234.5]", bus.getLog().toString());
		// 格式与精度按字段名配对
		bus = submit(plugin("format=iAmt:#0.00", "accuracy=iQty:Quote.Js.Amount;iAmt:Quote.Js.Amount"));
		// 1234.5 rather than 1234.50 shows the one-place accuracy winning over the #0.00 format on
		// the same field.
		assertEquals("sms 138 您好螺丝，金额1234.5", line(bus, "sms 138"));
	}

	@Test
	public void returnDataFirst() {
		// returnData=y puts the two sendable rows on the bus as smsData instead of sending.
		// Feeding that list back sends from it, here with no format, so 2 rather than 2.00.
		DataMsgBus bus = submit(plugin("returnData=y"));
		assertNull(line(bus, "sms"));
		List data = bus.getList("smsData");
		assertEquals(2, data.size());
		bus = bus();
		bus.put("smsData", data);
		plugin("returnData=y").doSubmitAction(bus.getForm(), bus);
		assertEquals("sms 137 您好垫片，金额2", line(bus, "sms 137"));
	}

	@Test
	public void mountedPlugins() {
		SendMessage plugin = plugin();
		plugin.mountPlugin(new Before(null));
		DataMsgBus bus = submit(plugin);
		// The mounted plugin's organizeData replaces the messages, and its empty map yields no
		// sms.
		assertEquals("[sms 150 改写]", bus.getLog().toString());

		plugin.mountPlugin(new Before("客户没有手机号"));
		plugin.mountPlugin(new Before("内容为空"));
		try {
			submit(plugin);
			fail();
		} catch (MsgException e) {
			// Every valid error is gathered into one MsgException, one bullet line each, and
			// nothing is logged as sent.
			assertEquals("因为以下原因不能完成该操作：\n● 客户没有手机号\n● 内容为空\n", e.getMessage());
		}
		assertEquals(0, DataMsgBus.getCurrBus().getLog().size());
	}

	/** 调用方挂载的发送前插件 */
	static class Before implements IBeforeSendMessage {
		private final String error;

		Before(String error) {
			this.error = error;
		}

		/**
		 * Ignores its input and returns one fixed message plus an empty map.
		 */
		public List<Map> organizeData(List<Map> saveMap, AbstractForm form, DataMsgBus msgBus) {
			List<Map> list = new ArrayList<Map>();
			Map message = new HashMap();
			message.put("mobile", "150");
			message.put("content", "改写");
			list.add(message);
			list.add(new HashMap());
			return list;
		}

		public void valid(AbstractForm form, DataMsgBus msgBus) throws BussinessException {
			// A null error passes, so one class serves both the passing and the failing cases.
			if (error != null) {
				throw new BussinessException(error);
			}
		}
	}
}
