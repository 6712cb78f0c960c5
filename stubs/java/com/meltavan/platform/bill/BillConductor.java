/* Stand-in for the web ERP platform (not its code): fired around a bill's save. */
package com.meltavan.platform.bill;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface BillConductor {
	void doBeforeBillSubmit(AbstractForm form, DataMsgBus bus);

	void doAfterBillSubmit(AbstractForm form, DataMsgBus bus);
}
