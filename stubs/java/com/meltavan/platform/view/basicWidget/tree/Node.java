/* Stand-in for the web ERP platform (not its code): a tree node. */
package com.meltavan.platform.view.basicWidget.tree;

import java.util.Arrays;

public class Node {
	private String id;
	private String text;
	private String iconCls;
	private boolean leaf;
	private String[] arguments;

	public Node() {
	}

	public Node(String id, String text, String iconCls, boolean leaf, String[] arguments) {
		this.id = id;
		this.text = text;
		this.iconCls = iconCls;
		this.leaf = leaf;
		this.arguments = arguments;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 与构造方法的第四个参数是同一标志：true为末级 */
	public void setFolder(boolean leaf) {
		this.leaf = leaf;
	}

	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	public String toString() {
		return id + " " + text + " " + iconCls + " leaf=" + leaf + " " + Arrays.toString(arguments);
	}
}
