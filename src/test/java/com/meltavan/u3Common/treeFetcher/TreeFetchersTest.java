/*
 * Checks the account, common, secured, SQL-value and static tree fetchers. Each test configures a
 * fresh fetcher from key=value strings, asks it for the children of one parent id and compares the
 * text of the returned node list with an expected string. accountTree() runs before every test.
 * The secured test also feeds a rights list through a system property and reads the bus log.
 */
package com.meltavan.u3Common.treeFetcher;

import static com.meltavan.TestSupport.accountTree;
import static com.meltavan.TestSupport.bus;
import static org.junit.Assert.assertEquals;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;

import org.junit.Before;
import org.junit.Test;

public class TreeFetchersTest {
	@Before
	public void data() {
		accountTree();
	}

	/**
	 * Uses a fresh bus from bus(). A test that must read the bus log afterwards calls the overload
	 * below with its own bus.
	 */
	static String tree(AbstractTreeFetcher fetcher, String parent, String... settings) {
		return tree(fetcher, bus(), parent, settings);
	}

	static String tree(AbstractTreeFetcher fetcher, DataMsgBus bus, String parent, String... settings) {
		for (String setting : settings) {
			// The limit of 2 splits only at the first =, so a condition keeps its own:
			// "con1=iStatus = 1" sets con1 to "iStatus = 1". A setting with no = throws
			// ArrayIndexOutOfBoundsException on kv[1].
			String[] kv = setting.split("=", 2);
			fetcher.setValue(kv[0], kv[1]);
		}
		return fetcher.getNodes(bus, parent).toString();
	}

	@Test
	public void accountTreeLevels() {
		assertEquals("[T0 1 资产 null leaf=false [T0, 1], T1 101 流动资产 null leaf=false [T1, 1]]", tree(new AcctTreeFetcher(), "000000"));
		assertEquals("[A1 1001 现金 null leaf=true [A1, 0, T1], A2 1002 银行存款 null leaf=false [A2, 0, T1], "
				+ "A3 1003 备用金 null leaf=true [A3, 0, T1]]", tree(new AcctTreeFetcher(), "T1"));
		assertEquals("[A21 100201 美元户 null leaf=true [A21, 0, T1], A22 100202 人民币户 null leaf=true [A22, 0, T1]]",
				tree(new AcctTreeFetcher(), "A2", "foreign=no"));
		// With the same parent A2, foreign=TRUE expects only 美元户, where foreign=no expects both
		// sub-accounts.
		assertEquals("[A21 100201 美元户 null leaf=true [A21, 0, T1]]", tree(new AcctTreeFetcher(), "A2", "foreign=TRUE"));
	}

	@Test
	public void commonTrees() {
		// speTree：下级都被条件滤掉的非末级节点显示为文件
		assertEquals("[A1 1001 现金 file leaf=true [A1, 现金], A2 1002 银行存款 folder leaf=false [A2, 银行存款]]",
				tree(new CommonTreeFetcher(), "000000", "tablename=GL_Account", "speTree=1", "con1=iStatus = 1"));
		// Without speTree, the same xcon keeps A2 as a folder with leaf=false. The next assertion
		// adds speTree=1 and expects A2 as a file with leaf=true.
		assertEquals("[A2 1002 银行存款 folder leaf=false [A2, 银行存款]]",
				tree(new CommonTreeFetcher(), "000000", "tablename=GL_Account", "xcon=iLeaf = 0"));
		assertEquals("[A2 1002 银行存款 file leaf=true [A2, 银行存款]]",
				tree(new CommonTreeFetcher(), "000000", "tablename=GL_Account", "speTree=1", "xcon=iLeaf = 0"));
		// A1 has no children, yet the expected list holds one blank node with leaf=true and null
		// arguments rather than being empty.
		assertEquals("[   leaf=true null]", tree(new CommonTreeFetcher(), "A1", "tablename=GL_Account"));
		assertEquals("[A21 100201 美元户 file leaf=true [100201, 美元户, A21]]",
				tree(new CommonComapactTreeFetcher(), "A2", "tablename=GL_Account", "con=cCurGUID = 'USD'"));
		// A parent id holding a single quote is expected to give the same blank node, not a SQL
		// error.
		assertEquals("[   leaf=true null]", tree(new CommonComapactTreeFetcher(), "x'y", "tablename=GL_Account"));
	}

	@Test
	public void securedTree() {
		// With con1 alone the root gives A1 and A2 (see commonTrees), so the rights list A2,A3 is
		// expected to leave only A2. The fetcher is also expected to log those ids to the bus.
		System.setProperty("u3.right.ASJQX.cAcctGUID", "A2,A3");
		DataMsgBus bus = bus();
		assertEquals("[A2 1002 银行存款 folder leaf=false [A2, 银行存款]]",
				tree(new SecurityCommonTreeFetcher(), bus, "000000", "tablename=GL_Account", "dataItem=cAcctGUID", "con1=iStatus = 1"));
		assertEquals("[bus cGUIDs=[A2, A3]]", bus.getLog().toString());
		// Cleared here so that the rights list does not leak into later tests in the same JVM.
		System.clearProperty("u3.right.ASJQX.cAcctGUID");
		// With no rights property and no condition, the root is expected to give three nodes. The
		// instance initializer configures this anonymous subclass in place of the tree helper.
		assertEquals(3, new SecurityCommonTreeFetcher() {
			{
				setValue("tablename", "GL_Account");
				setValue("dataItem", "cAcctGUID");
			}
		}.getNodes(bus(), "000000").size());
	}

	@Test
	public void valueAndStaticTrees() {
		// The expected rows are A2's two sub-accounts, taken through {pid} = A2 from the bus, with
		// code and name from the sql's column aliases.
		assertEquals("[100201 美元户  leaf=true [100201], 100202 人民币户  leaf=true [100202]]", tree(new SingleValueTreeFetcher(),
				bus("pid=A2"), "x", "sql=select cCode code, cName name from GL_Account where cParentID = {pid} order by cCode"));
		// The settings are given as 2--B then 1-A, yet 1-A is expected first. Each code is
		// expected to be split at its dashes into arguments, so "2--B" gives [2, B].
		assertEquals("[1-A 甲  leaf=true [1, A], 2--B 乙  leaf=true [2, B]]", tree(new StaticScopeTreeFetcher(), "x", "2--B=乙", "1-A=甲"));
	}
}
