/* Stand-in for the web ERP platform (not its code): named platform services; SmsService is the SMS gateway stand-in: it records each message's mobile and content and sends nothing. */
package com.meltavan.platform.core;

import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class MS {
	private final String name;

	public MS(String name) {
		this.name = name;
	}

	public Object doService(Object[] args) {
		if (!"SmsService".equals(name)) {
			throw new IllegalArgumentException("no service " + name);
		}
		for (Map message : (List<Map>) args[0]) {
			DataMsgBus.getCurrBus().record("sms " + message.get("mobile") + " " + message.get("content"));
		}
		return null;
	}
}
