/* Stand-in for the web ERP platform (not its code): the values of one request. Whatever the plug-ins send to the page, here or through the form, is recorded as a line for the host runner to print. */
package com.meltavan.platform.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataMsgBus {
	private static final ThreadLocal<DataMsgBus> current = new ThreadLocal<DataMsgBus>();
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<String> log = new ArrayList<String>();
	private final AbstractForm form = new AbstractForm(this);

	/** 新的总线即当前请求的总线 */
	public DataMsgBus() {
		current.set(this);
	}

	public static DataMsgBus getCurrBus() {
		return current.get();
	}

	/** 页面传来的值，不回送页面 */
	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void record(String line) {
		log.add(line);
	}

	public List<String> getLog() {
		return log;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public List getList(String key) {
		return (List) values.get(key);
	}

	/** Date或yyyy-MM-dd[ HH:mm:ss]文本，其他文本抛异常 */
	public Date getDate(String key) {
		Object value = values.get(key);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		String text = value.toString().trim();
		if (text.length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text);
		}
	}

	/** 放到总线上并回送页面 */
	public Object send(String key, Object value) {
		values.put(key, value);
		record("bus " + key + "=" + value);
		return value;
	}

	public void sendout(Map map) {
		for (Object key : map.keySet()) {
			send(key.toString(), map.get(key));
		}
	}

	/** 除pt_control_*以外的值 */
	public Map<String, Object> getParamValues() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (!entry.getKey().startsWith("pt_control_")) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		return params;
	}

	public Object getControlInfo(String name) {
		return name.startsWith("pt_control_") ? values.get(name) : null;
	}

	public String getCurrentFormState() {
		return getString("pt_control_formstate");
	}

	public boolean isAction(String action) {
		return action.equals(getString("action"));
	}

	/** logindate：设置u3.logindate（yyyy-MM-dd），默认今天 */
	public Object getInSession(String key) {
		if (!"logindate".equals(key)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(System.getProperty("u3.logindate", format.format(new Date())));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public AbstractForm getForm() {
		return form;
	}
}
