/* Stand-in for the web ERP platform (not its code): a check run before an action; false stops it. */
package com.meltavan.platform.bill;

import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeAction {
	boolean doBeforeAction(DataMsgBus bus);
}
