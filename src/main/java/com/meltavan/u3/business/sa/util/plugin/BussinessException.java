/*
 * Checked exception thrown by IBeforeSendMessage.valid; SendMessage gathers these messages and
 * refuses to send.
 */
package com.meltavan.u3.business.sa.util.plugin;

/**
 * 自定义业务异常，用于发送短信前的校验。
 */
public class BussinessException extends Exception {
	
	public BussinessException() {
		super();
	}

	public BussinessException(String msg) {
		super(msg);
	}

}
