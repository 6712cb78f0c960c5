/*
 * Runs the inherited ValidatePlugin submit validation before a bill is submitted, while the
 * generic submit action is overridden to do nothing. The other conductor hooks are empty, and code
 * exceptions are returned unchanged.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.Bill;
import com.meltavan.platform.bill.BillConductor;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public class BillValidatePlugin extends ValidatePlugin implements BillConductor {

    public void doAfterBillSubmit(AbstractForm form, DataMsgBus bus) {

    }

    public void doBeforeBillSubmit(AbstractForm form, DataMsgBus bus) {
        // This must call super, because this class's own doSubmitAction override does nothing.
        super.doSubmitAction(form, bus);
    }

    public void setBillObject(Bill bill) {

    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

    }

    public CodeException onCodeException(AbstractForm form, DataMsgBus dataBus, CodeException codeEx) {
        return codeEx;
    }

}
