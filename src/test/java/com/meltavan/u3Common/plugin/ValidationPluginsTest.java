/*
 * Checks field validators and BillValidatePlugin, which runs them together. Each validator's
 * doBeforeAction returns false and puts its message under msg on the bus, except where a setting
 * or bad input makes it throw. Setup seeds the single material M1 for the SQL-based check.
 */
package com.meltavan.u3Common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.MsgException;

import org.junit.Before;
import org.junit.Test;

public class ValidationPluginsTest {
	@Before
	public void data() {
		run("delete from CM_Material", "insert into CM_Material (cGUID, cMatName) values ('M1', '螺丝')");
	}

	/**
	 * Shared by the other plugin tests. Each setting is split at its first '=' only, so a value
	 * may itself contain '=', but every setting must contain one.
	 */
	static <T extends Plugin> T plugin(T plugin, String... settings) {
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			plugin.setValue(kv[0], kv[1]);
		}
		return plugin;
	}

	@Test
	public void everyFailedCheckListed() {
		ValidatePlugin validate = new BillValidatePlugin();
		validate.mountPlugin(plugin(new NumberValidPlugin(), "fields=iQty", "names=数量", "mins=1"));
		validate.mountPlugin(plugin(new OnlyCharAndNumValidPlugin(), "fields=cCode", "names=编码"));
		validate.mountPlugin(plugin(new CommonValidPlugin(), "sqlid=u3test.matByName", "expid=物料不存在"));
		// A mounted object that is not a validator is ignored.
		validate.mountPlugin("不是校验");
		DataMsgBus bus = bus("iQty=0", "cCode=a-1", "cMatName=垫片");
		validate.doSubmitAction(bus.getForm(), bus);
		try {
			((BillValidatePlugin) validate).doBeforeBillSubmit(bus.getForm(), bus);
			fail();
		} catch (MsgException e) {
			assertEquals("因为以下原因不能完成该操作：\n● 数量输入的值小于最小值1！\n● 编码输入的字符无效，必须只能是英文字符和数字！\n● 物料不存在\n",
					e.getMessage());
		}
		// The same plugin returns normally once every check passes.
		bus = bus("iQty=1", "cCode=a1", "cMatName=螺丝");
		((BillValidatePlugin) validate).doBeforeBillSubmit(bus.getForm(), bus);
	}

	/**
	 * Asserts that false always comes with a message and true with none, then returns the message.
	 */
	private static String number(String setting, String value) {
		DataMsgBus bus = bus("a=" + value);
		boolean passed = plugin(new NumberValidPlugin(), "fields=a", setting).doBeforeAction(bus);
		assertEquals(passed, bus.getValue("msg") == null);
		return bus.getString("msg");
	}

	@Test
	public void numberRules() {
		assertEquals("a输入的值小于最小值1！", number("mins=1", "0"));
		assertEquals("a输入的值大于最大值10！", number("maxes=10", "10.5"));
		// lengths counts integer digits only: -1234.5 has four and fails, -123.45 has three and
		// passes.
		assertEquals("a输入的值不能超过3位数字！", number("lengths=3", "-1234.5"));
		assertNull(number("lengths=3", "-123.45"));
		assertEquals("a输入的值的精度不能超过2位！", number("fractions=2", "1.234"));
		// Trailing zeros are ignored, so 1.2300 has precision 2.
		assertNull(number("fractions=2", "1.2300"));
		// 0.00 is compared numerically, so it equals 0.
		assertEquals("a输入的值不能等于0！", number("noequals=0", "0.00"));
		assertEquals("a输入的值必须大于0！", number("morethan=0", "0"));
		assertEquals("a输入的值必须小于5！", number("lessthan=5", "5"));
		assertNull(number("lessthan=5", "4.9"));
		DataMsgBus bus = bus("a=0", "b=20");
		// Settings are comma lists matched to fields by position. b has no name, so its key is
		// used, and the messages are joined by a newline and a bullet.
		assertFalse(plugin(new NumberValidPlugin(), "fields=a,b", "names=甲", "mins=1,1", "maxes=9,9").doBeforeAction(bus));
		assertEquals("甲输入的值小于最小值1！\n●b输入的值大于最大值9！", bus.getString("msg"));
		try {
			// A non-numeric value throws MsgException instead of returning false.
			number("mins=1", "x");
			fail();
		} catch (MsgException e) {
			assertEquals("a输入的值不是有效的数字！", e.getMessage());
		}
	}

	@Test
	public void onlyCharAndNumber() {
		DataMsgBus bus = bus("a=ab_1", "b=自动编号", "c=x y", "d=b");
		// The underscore in ab_1 is accepted, 自动编号 and b pass, and the absent e is skipped. Only c
		// fails, and it is reported by its key because names covers only a.
		assertFalse(plugin(new OnlyCharAndNumValidPlugin(), "fields=a,b,c,d,e", "names=甲", "exclude=ab").doBeforeAction(bus));
		assertEquals("c输入的字符无效，必须只能是英文字符和数字！", bus.getString("msg"));
		assertTrue(plugin(new OnlyCharAndNumValidPlugin(), "fields=a").doBeforeAction(bus));
	}

	@Test
	public void commonValidRules() {
		// By default the check passes when the named query matches the bus cMatName.
		assertTrue(plugin(new CommonValidPlugin(), "sqlid=u3test.matByName").doBeforeAction(bus("cMatName=螺丝")));
		DataMsgBus bus = bus("cMatName=螺丝");
		// trueValue=n makes the same match fail. The expid resource message gets exp_paras in its
		// placeholder, and the trueValue setting is also put on the bus.
		assertFalse(plugin(new CommonValidPlugin(), "sqlid=u3test.matByName", "trueValue=n", "expid=u3Common.sys.is.not.inited",
				"exp_paras=物料").doBeforeAction(bus));
		assertEquals("物料尚未初始化！", bus.getValue("msg"));
		assertEquals("n", bus.getValue("trueValue"));
		assertTrue(plugin(new CommonValidPlugin(), "validType=other", "sqlid=u3test.matByName").doBeforeAction(bus("cMatName=垫片")));
		try {
			// With throwImmediately, a failure raises the expid message as CodeException.
			plugin(new CommonValidPlugin(), "sqlid=u3test.matByName", "expid=ap.noNative", "throwImmediately=true")
					.doBeforeAction(bus("cMatName=垫片"));
			fail();
		} catch (CodeException e) {
			assertEquals("没有设置本位币！", e.getMessage());
		}
	}
}
