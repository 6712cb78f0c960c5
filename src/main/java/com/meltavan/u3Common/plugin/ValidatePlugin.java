/*
 * Runs every mounted IBeforeAction on submit, in mount order. If any returns false, it throws one
 * MsgException that lists a bullet line per failure, each holding the bus "msg" read right after
 * that check.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.ArrayList;
import java.util.List;

public class ValidatePlugin extends Plugin implements ExtendPoint,SubmitListener{
	// 扩展action
    private List<IBeforeAction> beforeaction = null;

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        // With no checks mounted, the submit passes.
        if (beforeaction != null && !beforeaction.isEmpty()) {
            StringBuffer rtn = new StringBuffer();
            for (IBeforeAction beforeAction : beforeaction) {
                // There is no short-circuit, so every check runs. A check that fails without
                // sending "msg" repeats whatever "msg" already held.
                if (!beforeAction.doBeforeAction(bus)) {
                    rtn.append("● " + bus.getString("msg") + "\n");
                }
            }
            if (!"".equals(rtn.toString())) {
                throw new MsgException("因为以下原因不能完成该操作：\n" + rtn.toString());
            }
        }
    }

    public void mountPlugin(Object plugin) {
        // Plugins that are not IBeforeAction are ignored. The list is created on the first match.
        if (plugin instanceof IBeforeAction) {
            if (beforeaction == null) {
                beforeaction = new ArrayList<IBeforeAction>();
            }
            beforeaction.add((IBeforeAction) plugin);
        }
       

    }

    public void setValue(String key, String values) {

    }

}
