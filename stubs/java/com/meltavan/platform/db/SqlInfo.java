/* Stand-in for the web ERP platform (not its code): a SQL text with the platform's placeholders: {key} or {key:column} binds the bus value, inside a quoted literal it is put into the text, and $in(column, key) tests the bus list. A named SQL ns.name lives in sql/<ns>.properties on the classpath. */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SqlInfo {
	private static final Map<String, Properties> namespaces = new HashMap<String, Properties>();
	private final String sql;

	public SqlInfo(String sql) {
		this.sql = sql;
	}

	public static SqlInfo createWithId(String id) {
		int dot = id.indexOf('.');
		String text = dot < 0 ? null : namespace(id.substring(0, dot)).getProperty(id.substring(dot + 1));
		if (text == null) {
			throw new IllegalArgumentException("no named SQL " + id);
		}
		return new SqlInfo(text);
	}

	private static synchronized Properties namespace(String ns) {
		Properties texts = namespaces.get(ns);
		if (texts == null) {
			texts = load("/sql/" + ns + ".properties");
			namespaces.put(ns, texts);
		}
		return texts;
	}

	/** 类路径上UTF-8的properties文件，没有时为空 */
	public static Properties load(String resource) {
		Properties texts = new Properties();
		InputStream in = SqlInfo.class.getResourceAsStream(resource);
		if (in != null) {
			try {
				texts.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return texts;
	}

	public String getRawSql() {
		return sql;
	}

	public String getPureSql() {
		return sql;
	}

	public String getSql() {
		return sql;
	}

	/** 按总线取值，bus可为null */
	public Eso getEso(DataMsgBus bus) {
		StringBuffer out = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			int end;
			if (c == '{' && (end = sql.indexOf('}', i)) > 0) {
				Object value = bus == null ? null : bus.getValue(sql.substring(i + 1, end).split(":")[0].trim());
				if (quoted) {
					out.append(value == null ? "" : value.toString().replace("'", "''"));
				} else {
					out.append('?');
					params.add(value);
				}
				i = end;
			} else if (!quoted && sql.startsWith("$in(", i) && (end = sql.indexOf(')', i)) > 0) {
				String[] args = sql.substring(i + 4, end).split(",");
				List values = bus == null ? null : bus.getList(args[1].trim());
				if (values == null) {
					out.append("1=1");
				} else if (values.isEmpty()) {
					out.append("1=0");
				} else {
					out.append(args[0].trim()).append(" in (");
					for (int v = 0; v < values.size(); v++) {
						out.append(v == 0 ? "?" : ", ?");
						params.add(values.get(v));
					}
					out.append(')');
				}
				i = end;
			} else {
				if (c == '\'') {
					quoted = !quoted;
				}
				out.append(c);
			}
		}
		return new Eso(out.toString(), params.toArray());
	}
}
