/*
 * Decides at form creation whether the account field is mandatory, treating the general ledger as
 * in use when it has a current period date. Both branches clone the configured widget, set its
 * required flag, redefine it in the configured layout and flush the layout command. The widget and
 * layout names default to cAcctGUID and head and can be changed through setValue.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.LayoutCmd;
import com.meltavan.platform.view.basicWidget.ReferEdit;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

/**
 * 录入单据时判断是否启用总账，
 * 如果启用总账则科目字段必填，
 * 不启用总账则科目字段非必填
 *
 */
public class AcctControlPlugin extends Plugin implements FormCreateListener {
    private String acct = "cAcctGUID";
    private String layout = "head";

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        //如果总账没有经营期间则认为没有启用总账
        if (null == ApUtil.getCurPeriodDateNoException("GL")) {
            LayoutCmd lc = form.getLayoutCmd(layout, bus);
            // The cast assumes the configured widget is a ReferEdit; any other widget type throws
            // ClassCastException.
            ReferEdit acct = (ReferEdit) form.getClonedWidget(this.acct);
            acct.setRequire(false);
            lc.defBasic(acct);
            lc.flush();
        } else {
            LayoutCmd lc = form.getLayoutCmd(layout, bus);
            ReferEdit acct = (ReferEdit) form.getClonedWidget(this.acct);
            acct.setRequire(true);
            lc.defBasic(acct);
            lc.flush();

        }
    }

    @Override
    public void setValue(String name, String value) {
        // Unknown names are ignored.
        if ("acct".equals(name))
            this.acct = value;
        else if ("layout".equals(name))
            this.layout = value;
    }
}
