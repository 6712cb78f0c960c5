/*
 * Checks refer fetchers over the account tree seeded by TestSupport.accountTree. The tree fetcher
 * lists the children of a parent id. The grid refer writes the first row of its SQL into a grid
 * row. The secured fetcher limits list items to the ids granted through a
 * u3.right.ASJQX.<dataItem> property.
 */
package com.meltavan.u3Common.referFetcher;

import static com.meltavan.TestSupport.accountTree;
import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import org.junit.Before;
import org.junit.Test;

public class ReferFetchersTest {
	@Before
	public void data() {
		accountTree();
	}

	@Test
	public void accountTree() {
		AcctTreeFetcher fetcher = new AcctTreeFetcher();
		// The root id 000000 yields type T0. Nodes with children are folders and the rest are leaf
		// files, each printed with id, code, name, kind, leaf flag and data.
		assertEquals("[T0 1 资产 folder leaf=false [T0, 资产, 1]]", fetcher.getNodes(bus(), "000000").toString());
		assertEquals("[T1 101 流动资产 folder leaf=false [T1, 流动资产, 101]]", fetcher.getNodes(bus(), "T0").toString());
		assertEquals("[A1 1001 现金 file leaf=true [A1, 现金, 1001], A2 1002 银行存款 folder leaf=false [A2, 银行存款, 1002]]",
				fetcher.getNodes(bus(), "T1").toString());
		assertEquals("[A21 100201 美元户 file leaf=true [A21, 美元户, 100201], A22 100202 人民币户 file leaf=true [A22, 人民币户, 100202]]",
				fetcher.getNodes(bus(), "A2").toString());
		// An unknown parent yields one blank leaf node rather than an empty list.
		assertEquals("[   leaf=true null]", fetcher.getNodes(bus(), "T9").toString());
	}

	@Test
	public void gridRowFromFirstRecord() {
		PurOrdGridRefer refer = new PurOrdGridRefer();
		// {code} is bound from the bus, and only the first match of 1002% (1002 itself) fills the
		// row.
		refer.setValue("sql", "select cCode, cName from GL_Account where cCode like {code} order by cCode");
		DataMsgBus bus = bus("rowid=r1", "code=1002%");
		assertEquals("PT.wid('gd').setCellValue('r1','cCode','1002');PT.wid('gd').setCellValue('r1','cName','银行存款');",
				refer.getReferContent(new GridCommand("gd"), bus));
		// The SQL template is put on the bus unchanged before it runs.
		assertEquals("bus sql=select cCode, cName from GL_Account where cCode like {code} order by cCode", bus.getLog().get(0));
		String blank = "PT.wid('gd').setCellValue('r1','cCode','');PT.wid('gd').setCellValue('r1','cName','');";
		// An empty or unmatched code writes blanks into every selected column.
		assertEquals(blank, refer.getReferContent(new GridCommand("gd"), bus("rowid=r1", "code=")));
		assertEquals(blank, refer.getReferContent(new GridCommand("gd"), bus("rowid=r1", "code=9")));
		// getAcSql stays null until vagsql is set.
		assertNull(refer.getAcSql(bus));

		// With vagsql and dataItem set, getAcSql returns vagsql unchanged and puts the granted ids
		// on the bus as cGUIDs for $in.
		refer.setValue("vagsql", "select cCode from GL_Account where $in(cGUID, cGUIDs)");
		refer.setValue("dataItem", "cAcctGUID");
		System.setProperty("u3.right.ASJQX.cAcctGUID", "A1");
		bus = bus();
		assertEquals("select cCode from GL_Account where $in(cGUID, cGUIDs)", refer.getAcSql(bus));
		assertEquals("[bus cGUIDs=[A1]]", bus.getLog().toString());
		System.clearProperty("u3.right.ASJQX.cAcctGUID");
	}

	@Test
	public void securedItems() {
		System.setProperty("u3.right.ASJQX.cAcctGUID", "A1,A21");
		SecurityDbReferFetcher fetcher = new SecurityDbReferFetcher();
		fetcher.setValue("sql", "select cCode from GL_Account where cCode like {input} and $in(cGUID, cGUIDs) order by cCode");
		fetcher.setValue("dataItem", "cAcctGUID");
		DataMsgBus bus = bus();
		// Granting A1 and A21 keeps 1001 and 100201. An empty property grants nothing, and with no
		// property the $in no longer restricts, so all five matches return.
		assertEquals("[{cCode=1001}, {cCode=100201}]", fetcher.getListItems(bus.getForm(), bus, "100%").toString());
		System.setProperty("u3.right.ASJQX.cAcctGUID", "");
		assertEquals("[]", fetcher.getListItems(bus.getForm(), bus, "100%").toString());
		System.clearProperty("u3.right.ASJQX.cAcctGUID");
		assertEquals(5, fetcher.getListItems(bus.getForm(), bus, "100%").size());
	}
}
