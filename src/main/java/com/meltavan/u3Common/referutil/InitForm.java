/*
 * Stores every configured key/value pair and sends them out on the bus at form creation. It then
 * turns refer_type into a condition by replacing ':' with '=', and sends the result as both
 * conGrid and type. When conGUID is present, it overrides conGrid.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.HashMap;
import java.util.Map;

public class InitForm extends Plugin implements FormCreateListener{
    private Map<String,Object> map=new HashMap<String,Object>();

    public void setValue(String key, String value) {
        map.put(key,value);
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        bus.sendout(map);
        // refer_type must be on the bus, or replace throws NullPointerException; for example
        // "cType:'A'" becomes "cType='A'".
        String type = bus.getString("refer_type").replace(':','=');
        bus.send("conGrid", type);
        bus.send("type", type);
        if (bus.getValue("conGUID")!=null)
            bus.send("conGrid", bus.getString("conGUID"));
    }

}
