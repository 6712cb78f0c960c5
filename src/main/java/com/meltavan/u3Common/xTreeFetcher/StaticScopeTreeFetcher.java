/*
 * Serves a fixed flat list of leaf options from setValue pairs and ignores the bus: code is the
 * key, name is the value, and the arguments are the key split on "-".
 */
package com.meltavan.u3Common.xTreeFetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class StaticScopeTreeFetcher implements ValueInf, SelectOptionGetter {
	/**
	 * The TreeMap orders options by key as strings, so "10" comes before "2".
	 */
	private Map<String, String> map = new TreeMap<String, String>();

	@Override
	public void setValue(String key, String obj) {
		map.put(key, obj);
	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		List<Map> newOptions = new ArrayList<Map>();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {

			String key = it.next();
			Map newOption = new HashMap();

			// 键按 "-" 拆分后作为选项参数
			StringTokenizer st = new StringTokenizer(key, "-");
			List<String> tokens = new ArrayList<String>();
			int tokenCount = 0;
			// StringTokenizer drops empty tokens: "A--B" gives the arguments A and B, and "-"
			// gives an empty array.
			while (st.hasMoreTokens()) {
				tokens.add(st.nextToken());
				tokenCount++;
			}
			String[] arguments = new String[tokenCount];
			for (int i = 0; i < tokenCount; i++) {
				arguments[i] = tokens.get(i);
			}
			
			newOption.put("code", key);
			newOption.put("name", map.get(key));
			// Every option is a leaf, so none can be expanded.
			newOption.put("leaf", true);
			newOption.put("arguments", arguments);

			newOptions.add(newOption);
		}

		return newOptions;
	}
}
