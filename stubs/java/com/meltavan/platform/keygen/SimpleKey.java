/* Stand-in for the web ERP platform (not its code): unique keys of at most 18 characters. */
package com.meltavan.platform.keygen;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleKey {
	private static final SimpleKey INSTANCE = new SimpleKey();
	private final AtomicLong last = new AtomicLong(System.currentTimeMillis() * 1000);

	public static SimpleKey getInstance() {
		return INSTANCE;
	}

	public String genKey() {
		return Long.toString(last.incrementAndGet());
	}

	public String genKey(Object context) {
		return genKey();
	}
}
