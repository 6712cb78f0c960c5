/* Stand-in for the web ERP platform (not its code): fired when a form submits. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface SubmitListener {
	void doSubmitAction(AbstractForm form, DataMsgBus bus);
}
