/*
 * Checks refer utility plugins against the seeded account tree. set applies key=value settings
 * split at the first '='. fire applies the settings, then calls onFormCreate for a
 * FormCreateListener or otherwise casts to SubmitListener and calls doSubmitAction, and returns
 * the bus log. Several tests count how often an id appears in that log to count matching rows.
 */
package com.meltavan.u3Common.referutil;

import static com.meltavan.TestSupport.accountTree;
import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import org.junit.Before;
import org.junit.Test;

public class ReferUtilsTest {
	@Before
	public void data() {
		accountTree();
	}

	static <T extends Plugin> T set(T plugin, String... settings) {
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			plugin.setValue(kv[0], kv[1]);
		}
		return plugin;
	}

	static String fire(Plugin plugin, DataMsgBus bus, String... settings) {
		set(plugin, settings);
		if (plugin instanceof FormCreateListener) {
			((FormCreateListener) plugin).onFormCreate(bus.getForm(), bus);
		} else {
			((SubmitListener) plugin).doSubmitAction(bus.getForm(), bus);
		}
		return bus.getLog().toString();
	}

	@Test
	public void argumentsFiltered() {
		// Builds a 101-character value for d.
		StringBuffer longValue = new StringBuffer();
		for (int i = 0; i < 101; i++) {
			longValue.append('a');
		}
		// a passes as is. b with a hyphen and the long d become null, and c, absent from the bus,
		// is not logged.
		assertEquals("[bus a=abc1, bus b=null, bus d=null]",
				fire(new ArgumentsFilterPlugin(), bus("a=abc1", "b=a-1", "d=" + longValue), "args=a,b,c,d"));
	}

	@Test
	public void gridRoot() {
		// With no name the parent is the root 000000; once a name is given, cParentID is null.
		assertEquals("[bus cParentID=000000, widget cParentID=000000]", fire(new BeforeInitGridPlugin(), bus()));
		assertEquals("[bus cParentID=null, widget cParentID=null]", fire(new BeforeInitGridPlugin(), bus("name=现")));
	}

	@Test
	public void nodePath() {
		// code and name combine: the path runs from the root through T0, T1 and A2 to the A21
		// account. A code alone yields its own node's path.
		assertEquals("[bus nodedir=/000000/T0/T1/A2/A21, widget nodedir=/000000/T0/T1/A2/A21]", fire(new GetNodeDir(), bus("code=1002", "name=美元")));
		assertEquals("[bus nodedir=/000000/T0/T1, widget nodedir=/000000/T0/T1]", fire(new GetNodeDir(), bus("code=101")));
		// With no input only the widget gets the root path, and a name alone logs nothing.
		assertEquals("[widget nodedir=/000000]", fire(new GetNodeDir(), bus()));
		assertEquals("[]", fire(new GetNodeDir(), bus("name=现金")));
		// An unknown code yields a message instead of a path.
		assertEquals("[message 不存在此科目！]", fire(new GetNodeDir(), bus("code=9")));
	}

	@Test
	public void formRootAndAttach() {
		// Settings are put on the bus first. refer_type iStatus:1 becomes the condition iStatus=1
		// in conGrid and type, and conGUID then replaces conGrid.
		assertEquals("[bus a=1, bus conGrid=iStatus=1, bus type=iStatus=1, bus conGrid=c]",
				fire(new InitForm(), bus("refer_type=iStatus:1", "conGUID=c"), "a=1"));
		assertEquals("[bus rootId=NULL, bus rootLabel=受控科目]", fire(new InitRoot(), bus("cSubSysCode=AR")));
		// For AP the rootid setting becomes rootId and cSubSysCode is blanked on both the widget
		// and the bus; for AR rootId is NULL.
		assertEquals("[bus rootid=R, widget cSubSysCode=, bus cSubSysCode=, bus rootId=R, bus rootLabel=ERP系统]",
				fire(new InitRoot(), bus("cSubSysCode=AP"), "rootid=R"));
		// The tree expands the ancestor path below the type level, A2/A21, and selects the node. A
		// null key logs nothing. A quote in an unknown id is escaped, and its path is empty.
		assertEquals("[js PT.wid('tr').expandNode('A2/A21');PT.wid('tr').selectNode('A21');]",
				fire(new TreeAttachPlugin(), bus("acct=A21"), "tablename=GL_Account", "treename=tr", "keyWidget=acct"));
		assertEquals("[]", fire(new TreeAttachPlugin(), bus("acct=null"), "keyWidget=acct"));
		assertEquals("[js PT.wid('tr').expandNode('');PT.wid('tr').selectNode('a\\'b');]",
				fire(new TreeAttachPlugin(), bus("acct=a'b"), "tablename=GL_Account", "treename=tr", "keyWidget=acct"));
	}

	@Test
	public void initGrid() {
		InitGrid grid = new InitGrid();
		// Active leaf accounts matching 100 are A1, A21 and A22, so cGUID=A appears three times.
		String log = fire(grid, bus("inputValue=100", "conGrid=iLeaf = 1"), "grid=g", "tablename=GL_Account", "con=iStatus = 1");
		assertEquals(3, log.split("cGUID=A").length - 1);
		// A conGrid name condition works with or without quotes.
		assertEquals(1, fire(new InitGrid(), bus("conGrid=cName=现金"), "grid=g", "tablename=GL_Account").split("cGUID=A1").length - 1);
		assertEquals(1, fire(new InitGrid(), bus("conGrid=cName='现金'"), "grid=g", "tablename=GL_Account").split("cGUID=A1").length - 1);
		// act=1 switches to a search of subtablename by field1, where 户 matches both A21 and A22.
		DataMsgBus act = bus("act=1", "cName=户");
		grid.setValue("subtablename", "GL_Account");
		grid.setValue("field1", "cName");
		grid.doSubmitAction(act.getForm(), act);
		assertEquals(2, act.getLog().get(act.getLog().size() - 1).split("cGUID=A2").length - 1);

		DataMsgBus children = bus("cGUID=A2");
		set(new InitGrid(), "grid=g", "maintablename=GL_AccountType", "subtablename=GL_Account", "subfield=cAcctTypeGUID")
				.doSubmitAction(children.getForm(), children);
		String rows = children.getLog().get(children.getLog().size() - 1);
		// The child rows start at A21, and there are two of them.
		assertEquals("widget g=[{cGUID=A21", rows.substring(0, 20));
		assertEquals(2, rows.split("cGUID=").length - 1);
	}

	/**
	 * Cascade settings shared by the tests below: the key widget's value selects by cGUID, and
	 * cascading follows cGUID with cCode as the code field.
	 */
	static final String[] CASCADE = { "grid=g", "tablename=GL_Account", "queryField=cGUID", "keyWidget=key", "keyField=cGUID",
			"cascade=true", "cascadeField=cGUID", "codeField=cCode" };

	@Test
	public void cascadeGrids() {
		run("insert into GL_Account (cGUID, cCode, cParentID, iLeaf, iStatus) values ('X1', '2001', '000000', 0, 1),"
				+ " ('Y1', '200101', 'X1', 0, 1), ('Z1', '20010101', 'Y1', 1, 1)");
		// The cascade from X1 returns X1 and the leaf Z1 but not the middle node Y1. Without
		// cascade only X1 remains, and formCreate=false skips the form-create load.
		assertEquals("[widget g=[{cGUID=X1}, {cGUID=Z1}]]", fire(new InitCascadeGrid(), bus("key=X1"), CASCADE));
		assertEquals("[widget g=[{cGUID=X1}]]", fire(new InitCascadeGrid(), bus("key=X1"), "grid=g", "tablename=GL_Account",
				"queryField=cGUID", "keyWidget=key", "keyField=cGUID", "con1=iStatus = 1"));
		assertEquals("[]", fire(new InitCascadeGrid(), bus("key=X1"), "formCreate=false"));
		InitCascadeGrid paged = new InitCascadeGrid();
		// A code opens the grid on its account. The same instance then pages by key: page 2 of
		// size 1 is Z1.
		assertEquals("[widget g=[{cGUID=X1, cCode=2001", fire(paged, bus("code=2001"), CASCADE).substring(0, 32));
		DataMsgBus bus = bus("key=X1", "pt_control_pagesize=1", "pt_control_currentpage=2");
		paged.doSubmitAction(bus.getForm(), bus);
		assertEquals("[widget g=[{cGUID=Z1}]]", bus.getLog().toString());
		assertEquals("[widget g=[{cGUID=X1}, {cGUID=Z1}]]", fire(new InitCascadeGridAddFormat(), bus("key=X1"), CASCADE));
		String opened = fire(new InitCascadeGridAddFormat(), bus("code=2001"), CASCADE);
		assertEquals("[widget g=[{cGUID=X1, cCode=2001", opened.substring(0, 32));
		// The AddFormat variant returns the same cascade rows and logs one widget entry when
		// opened by code.
		assertEquals(1, opened.split("widget").length - 1);
	}
}
