/* Stand-in for the web ERP platform (not its code): the host runner. It loads one plug-in by class name,
 * configures it as a form definition would, fires the events given on it and prints one line for each
 * thing the plug-in did.
 *   Runner <PluginClass> [key=value ...] [-m <Class> [key=value ...]] [-b key=value] [-l key=a,b,c]
 *          [-f name=path] [-e create|submit|before|bill|query=<sql>|print|tree=<parentId>|options|refer|items=<input>] */
package com.meltavan.platform.host;

import com.meltavan.platform.bill.BillConductor;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.DbReferFetcher;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Runner {
	public static void main(String[] args) {
		DataMsgBus bus = new DataMsgBus();
		try {
			Object plugin = load(args[0]);
			Object target = plugin;
			Object child = null;
			Map<String, File> files = new LinkedHashMap<String, File>();
			List<String> events = new ArrayList<String>();
			for (int i = 1; i < args.length; i++) {
				String option = args[i];
				if ("-m".equals(option)) {
					mount(plugin, child);
					child = target = load(args[++i]);
				} else if ("-e".equals(option)) {
					events.add(args[++i]);
				} else if (option.startsWith("-")) {
					String[] pair = args[++i].split("=", 2);
					if ("-b".equals(option)) {
						bus.put(pair[0], pair[1]);
					} else if ("-l".equals(option)) {
						bus.put(pair[0], new ArrayList<String>(Arrays.asList(CsUtil.splitString(pair[1]))));
					} else if ("-f".equals(option)) {
						files.put(pair[0], new File(pair[1]));
						bus.put("fileupload", files);
					} else {
						throw new IllegalArgumentException("unknown option " + option);
					}
				} else {
					String[] pair = option.split("=", 2);
					((ValueInf) target).setValue(pair[0], pair.length > 1 ? pair[1] : "");
				}
			}
			mount(plugin, child);
			for (String event : events) {
				fire(plugin, event, bus);
			}
		} catch (RuntimeException e) {
			flush(bus);
			System.out.println("error " + (e.getMessage() == null ? e.toString() : e.getMessage()));
			System.exit(1);
		}
	}

	private static Object load(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot load " + className + ": " + e);
		}
	}

	private static void mount(Object plugin, Object child) {
		if (child != null) {
			((ExtendPoint) plugin).mountPlugin(child);
		}
	}

	private static void fire(Object plugin, String event, DataMsgBus bus) {
		AbstractForm form = bus.getForm();
		String[] parts = event.split("=", 2);
		String name = parts[0];
		String arg = parts.length > 1 ? parts[1] : null;
		List<Object> results = new ArrayList<Object>();
		if ("create".equals(name)) {
			((FormCreateListener) plugin).onFormCreate(form, bus);
		} else if ("submit".equals(name)) {
			((SubmitListener) plugin).doSubmitAction(form, bus);
		} else if ("before".equals(name)) {
			results.add(((IBeforeAction) plugin).doBeforeAction(bus));
		} else if ("bill".equals(name)) {
			((BillConductor) plugin).doBeforeBillSubmit(form, bus);
			((BillConductor) plugin).doAfterBillSubmit(form, bus);
		} else if ("query".equals(name)) {
			SqlInfo sql = ((IBeforeQuery) plugin).doBeforeQuery(new SqlInfo(arg), bus);
			List<Map> rows = DbSvr.getDbService(null).executeQuery(sql.getEso(bus));
			if (plugin instanceof IDoResult) {
				rows = ((IDoResult) plugin).doResult(bus, sql, rows);
			}
			results.add(sql.getSql());
			results.add(rows);
		} else if ("print".equals(name)) {
			results.add(((AbstractCommonPrintPlugin) plugin).orgData(form, bus));
		} else if ("tree".equals(name)) {
			results.add(((AbstractTreeFetcher) plugin).getNodes(bus, arg));
		} else if ("options".equals(name)) {
			results.add(((SelectOptionGetter) plugin).getOptions(bus));
		} else if ("refer".equals(name)) {
			GridReferGetter getter = (GridReferGetter) plugin;
			results.add(getter.getReferContent(new GridCommand(bus.getString("pt_widgetid")), bus));
			results.add(getter.getAcSql(bus));
		} else if ("items".equals(name)) {
			results.add(((DbReferFetcher) plugin).getListItems(form, bus, arg));
		} else {
			throw new IllegalArgumentException("unknown event " + event);
		}
		flush(bus);
		for (Object result : results) {
			System.out.println("result " + name + " " + text(result));
		}
	}

	private static void flush(DataMsgBus bus) {
		for (String line : bus.getLog()) {
			System.out.println(line);
		}
		bus.getLog().clear();
	}

	private static String text(Object value) {
		if (value instanceof Object[]) {
			value = Arrays.asList((Object[]) value);
		}
		if (value instanceof Map) {
			List<String> entries = new ArrayList<String>();
			for (Object entry : ((Map) value).entrySet()) {
				entries.add(((Map.Entry) entry).getKey() + "=" + text(((Map.Entry) entry).getValue()));
			}
			return "{" + String.join(", ", entries) + "}";
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Collection) value) {
				items.add(text(item));
			}
			return "[" + String.join(", ", items) + "]";
		}
		return String.valueOf(value);
	}
}
