/*
 * Puts the GUIDs permitted by data rights into the bus under "cGUIDs", both when the form is
 * created and again on submit, based on the configured dataItem. refreshBus is static, so
 * reference getters can call it with their own item.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.system.security.dataright.DataService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据权限控制插件
 * 
 */
public class SecurityPlugin extends Plugin implements SubmitListener, FormCreateListener {
    private String dataItem;

    public void setValue(String key, String values) {
        if ("dataItem".equals(key)) {
            dataItem = values;
        }
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        refreshBus(bus, dataItem);
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        refreshBus(bus, dataItem);
    }

    /** 用于请求参照时刷新接口数据 */
    public static void refreshBus(DataMsgBus bus, String dataItem) {
        List<String> values = new ArrayList<String>();
        // A case-insensitive match on "cAcctIItem" merges the lists for the ten numbered items,
        // cAcctIItem1Guid through cAcctIItem10Guid, and skips any null list. Any other dataItem is
        // looked up directly.
        if ("cAcctIItem".equalsIgnoreCase(dataItem)) {
            for (int i = 1; i <= 10; i++) {
                List<String> mulValues = DataService.getDataRightStringList("ASJQX",
                        "cAcctIItem" + i + "Guid");
                if (mulValues != null) {
                    values.addAll(mulValues);
                }
            }
        } else {
            values = DataService.getDataRightStringList("ASJQX", dataItem);
        }
        // Sent on every call, so each refresh replaces the previous "cGUIDs" value.
        bus.send("cGUIDs", values);
    }
}
