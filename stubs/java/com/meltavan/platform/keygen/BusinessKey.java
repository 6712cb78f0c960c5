/* Stand-in for the web ERP platform (not its code): business numbers: each generator gives its next serial behind its prefix, padded to its length. */
package com.meltavan.platform.keygen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusinessKey {
	private static final Map<String, Integer> serials = new HashMap<String, Integer>();
	private final String name;
	private final String prefix;
	private final int length;

	private BusinessKey(String name, String prefix, int length) {
		this.name = name;
		this.prefix = prefix;
		this.length = length;
	}

	public static BusinessKey initAsDbTemplateKey(String key) {
		return new BusinessKey("template:" + key, "", 0);
	}

	public static BusinessKey initAsNamedKey(String key, int length) {
		return new BusinessKey("named:" + key, "", length);
	}

	public static BusinessKey initAsStaticPrefixKey(String key, int length) {
		return new BusinessKey("static:" + key, key, length);
	}

	/** name为编号器的名字，前缀为key加当天的yyyyMMdd */
	public static BusinessKey initAsStaticAndDatePrefixKey(String key, String name, int length) {
		String prefix = key + new SimpleDateFormat("yyyyMMdd").format(new Date());
		return new BusinessKey("date:" + name + ":" + prefix, prefix, length);
	}

	public String genKey(Object context) {
		int serial;
		synchronized (serials) {
			Integer last = serials.get(name);
			serial = last == null ? 1 : last + 1;
			serials.put(name, serial);
		}
		StringBuffer key = new StringBuffer(String.valueOf(serial));
		while (key.length() < length) {
			key.insert(0, '0');
		}
		return prefix + key;
	}
}
