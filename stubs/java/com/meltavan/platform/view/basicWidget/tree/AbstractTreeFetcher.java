/* Stand-in for the web ERP platform (not its code): gives a tree the children of a node. */
package com.meltavan.platform.view.basicWidget.tree;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;

import java.util.List;

public abstract class AbstractTreeFetcher implements ValueInf {
	/** 页面展开parentId节点时调用 */
	public List<Node> getNodes(DataMsgBus bus, String parentId) {
		return getSubNode(bus, parentId);
	}

	protected abstract List<Node> getSubNode(DataMsgBus bus, String parentId);
}
