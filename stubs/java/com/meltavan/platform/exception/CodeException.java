/* Stand-in for the web ERP platform (not its code): an error known by its code; the text comes from the product's messages.properties. */
package com.meltavan.platform.exception;

import com.meltavan.platform.db.SqlInfo;

import java.text.MessageFormat;
import java.util.Properties;

public class CodeException extends RuntimeException {
	private static Properties messages;
	private String code;
	private String[] params;

	public CodeException() {
	}

	public CodeException(String code) {
		this(code, new String[0]);
	}

	public CodeException(String code, String[] params) {
		this.code = code;
		this.params = params;
	}

	/** 编码对应的文本，{0}等参数依次替换；没有文本时为编码本身 */
	public String getMessage() {
		String text = code == null ? null : messages().getProperty(code);
		return text == null ? code : MessageFormat.format(text, (Object[]) params);
	}

	private static synchronized Properties messages() {
		if (messages == null) {
			messages = SqlInfo.load("/messages.properties");
		}
		return messages;
	}
}
