/* Stand-in for the web ERP platform (not its code): fired when a form opens. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface FormCreateListener {
	void onFormCreate(AbstractForm form, DataMsgBus bus);
}
