package com.meltavan;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/**
 * 测试数据：执行语句、组织总线
 */
public class TestSupport {
	public static void run(String... statements) {
		for (String statement : statements) {
			DbSvr.getDbService(null).update(statement, new Object[0]);
		}
	}

	/** key=value对放到新的总线上 */
	public static DataMsgBus bus(String... pairs) {
		DataMsgBus bus = new DataMsgBus();
		for (String pair : pairs) {
			String[] kv = pair.split("=", 2);
			bus.put(kv[0], kv[1]);
		}
		return bus;
	}

	/** 总线记录的行中以text开头的那一行，没有时为null */
	public static String line(DataMsgBus bus, String text) {
		for (String line : bus.getLog()) {
			if (line.startsWith(text)) {
				return line;
			}
		}
		return null;
	}
}
