/*
 * Runs the same kinds of fetchers as option getters. Each helper call configures a getter from
 * key=value strings, takes its options for a bus and joins the options' text for comparison. The
 * bus value nodeId picks the parent; without it the root level is expected. accountTree() runs
 * before every test.
 */
package com.meltavan.u3Common.xTreeFetcher;

import static com.meltavan.TestSupport.accountTree;
import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class OptionGettersTest {
	@Before
	public void data() {
		accountTree();
	}

	/**
	 * Settings split at the first = only, as in the tree tests, so a value like "iStatus = 1"
	 * stays whole.
	 */
	static String options(SelectOptionGetter getter, DataMsgBus bus, String... settings) {
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			((ValueInf) getter).setValue(kv[0], kv[1]);
		}
		StringBuffer text = new StringBuffer();
		for (Map option : (List<Map>) getter.getOptions(bus)) {
			Object arguments = option.get("arguments");
			// A String[] would print as its identity, so arguments are turned into text like [A1,
			// 现金] before printing. A missing value stays null, as the leaf case below expects.
			option.put("arguments", arguments == null ? null : Arrays.toString((String[]) arguments));
			// Copying into a TreeMap sorts the keys, so each option prints in a fixed order
			// (arguments, code, leaf, name) whatever kind of map the getter returned.
			text.append(new TreeMap(option));
		}
		return text.toString();
	}

	@Test
	public void accountOptions() {
		assertEquals("{arguments=[T0, 1], ccode=1, code=T0, leaf=false, name=1 资产}{arguments=[T1, 1], ccode=101, code=T1, leaf=false, name=101 流动资产}",
				options(new AcctTreeFetcher(), bus()));
		assertEquals("{arguments=[A1, 0, T1], ccode=1001, cname=现金, code=A1, leaf=true, name=1001 现金}"
				+ "{arguments=[A2, 0, T1], ccode=1002, cname=银行存款, code=A2, leaf=false, name=1002 银行存款}", options(new AcctTreeFetcher(), bus("nodeId=T1")));
		// With nodeId=A2, foreign=true expects only 美元户, matching the tree test.
		assertEquals("{arguments=[A21, 0, T1], ccode=100201, cname=美元户, code=A21, leaf=true, name=100201 美元户}",
				options(new AcctTreeFetcher(), bus("nodeId=A2"), "foreign=true"));
	}

	@Test
	public void commonOptions() {
		assertEquals("{arguments=[A1, 现金], code=A1, leaf=true, name=1001 现金}{arguments=[A2, 银行存款], code=A2, leaf=false, name=1002 银行存款}",
				options(new CommonTreeFetcher(), bus(), "tablename=GL_Account", "con1=iStatus = 1"));
		// A1 has no children, so the one option expected is blank, with null arguments.
		assertEquals("{arguments=null, code=, leaf=true, name=}", options(new CommonTreeFetcher(), bus("nodeId=A1"), "tablename=GL_Account"));
		assertEquals("{arguments=[100201, 美元户, A21], code=A21, leaf=true, name=100201 美元户}",
				options(new CommonComapactTreeFetcher(), bus("nodeId=A2"), "tablename=GL_Account", "con1=cCurGUID = 'USD'"));
	}

	@Test
	public void securedAndStaticOptions() {
		// Only A21 is allowed, and the getter is expected to log that list to the bus. The
		// property is cleared again afterwards so that later tests do not see it.
		System.setProperty("u3.right.ASJQX.cAcctGUID", "A21");
		DataMsgBus bus = bus("nodeId=A2");
		assertEquals("{arguments=[A21, 美元户], code=A21, leaf=true, name=100201 美元户}",
				options(new SecurityCommonTreeFetcher(), bus, "tablename=GL_Account", "dataItem=cAcctGUID"));
		assertEquals("[bus cGUIDs=[A21]]", bus.getLog().toString());
		System.clearProperty("u3.right.ASJQX.cAcctGUID");
		// The static code 1-A is expected to be split at its dash into arguments [1, A], with the
		// set value as the name.
		assertEquals("{arguments=[1, A], code=1-A, leaf=true, name=甲}", options(new StaticScopeTreeFetcher(), bus(), "1-A=甲"));
	}
}
