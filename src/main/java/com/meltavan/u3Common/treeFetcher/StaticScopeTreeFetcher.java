/*
 * Serves a fixed flat list of leaf nodes built from setValue pairs, whatever parent is asked for:
 * the key is the node id and the value is its text.
 */
package com.meltavan.u3Common.treeFetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.tree.AbstractTreeFetcher;
import com.meltavan.platform.view.basicWidget.tree.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * 功能说明 : 静态树数据获取
 */
public class StaticScopeTreeFetcher extends AbstractTreeFetcher {
	/**
	 * The TreeMap keeps nodes sorted by key as strings, so "10" comes before "2".
	 */
	private Map<String, String> map = new TreeMap<String, String>();

	@Override
	protected List<Node> getSubNode(DataMsgBus bus,String parentCode) {
		List<Node> nodes = new ArrayList<Node>();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			
			String key = it.next();
			String text = map.get(key);
			
			// 键按 "-" 拆分后作为节点参数
			StringTokenizer st = new StringTokenizer(key, "-");
			List<String> tokens = new ArrayList<String>();
			int tokenCount=0;
			// StringTokenizer drops empty tokens: "A--B" gives the arguments A and B, and a key
			// made only of dashes gives none.
			while (st.hasMoreTokens()) {
				tokens.add(st.nextToken());
				tokenCount++;
			}
			String[] arguments = new String[tokenCount];
			for(int i=0;i<tokenCount;i++){
				arguments[i] = tokens.get(i);
			}
			Node node = new Node(key, text, "", true, arguments);
			nodes.add(node);
		}
		
		return nodes;
	}

	@Override
	public void setValue(String key, String value) {
		map.put(key, value);
	}

}
