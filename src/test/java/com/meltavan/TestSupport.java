/*
 * Shared test helpers: run executes raw statements on the default db service, accountTree seeds a
 * fixed account-type and account tree, bus builds a DataMsgBus from key=value strings, and line
 * searches a bus's log.
 */
package com.meltavan;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/**
 * 测试数据：执行语句、组织总线
 */
public class TestSupport {
	public static void run(String... statements) {
		// Statements run in the order given with no parameters, so deletes listed first clear the
		// tables before the inserts.
		for (String statement : statements) {
			DbSvr.getDbService(null).update(statement, new Object[0]);
		}
	}

	/** 科目类别两级（T0、T1），科目两级（A1、A2及其下级A21、A22），A3停用 */
	public static void accountTree() {
		run("delete from GL_AccountType", "delete from GL_Account",
				"insert into GL_AccountType values ('T0', '1', '资产', '000000', 1), ('T1', '101', '流动资产', 'T0', 1)",
				"insert into GL_Account (cGUID, cCode, cName, cParentID, cAcctTypeGUID, iLeaf, iStatus, cCurGUID, cCtrlAcct) values"
						+ " ('A1', '1001', '现金', '000000', 'T1', 1, 1, null, null),"
						+ " ('A2', '1002', '银行存款', '000000', 'T1', 0, 1, null, 'AR'),"
						+ " ('A21', '100201', '美元户', 'A2', 'T1', 1, 1, 'USD', null),"
						+ " ('A22', '100202', '人民币户', 'A2', 'T1', 1, 1, null, null),"
						+ " ('A3', '1003', '备用金', '000000', 'T1', 1, 0, null, null)");
	}

	/** key=value对放到新的总线上 */
	public static DataMsgBus bus(String... pairs) {
		DataMsgBus bus = new DataMsgBus();
		for (String pair : pairs) {
			// Limit 2 keeps any later '=' in the value, so "a=b=c" gives key a and value "b=c",
			// and "cGUID=" gives an empty value. A pair with no '=' makes kv[1] throw.
			String[] kv = pair.split("=", 2);
			bus.put(kv[0], kv[1]);
		}
		return bus;
	}

	/** 总线记录的行中以text开头的那一行，没有时为null */
	public static String line(DataMsgBus bus, String text) {
		// The log is scanned in order, so the earliest matching line wins.
		for (String line : bus.getLog()) {
			if (line.startsWith(text)) {
				return line;
			}
		}
		return null;
	}
}
