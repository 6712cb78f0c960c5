/*
 * At form creation, sends out every configured value, then sends rootId and rootLabel for a tree,
 * taken from the configured rootid/rootlabel or from defaults. A cSubSysCode that matches some
 * GL_Account cCtrlAcct replaces both with fixed values. A cSubSysCode that matches nothing is
 * cleared on both the form and the bus.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.HashMap;
import java.util.Map;

public class InitRoot extends Plugin implements FormCreateListener {

    private Map<String,Object> map=new HashMap<String,Object>();

    public void setValue(String key, String value) {
        map.put(key, value);
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        bus.sendout(map);
        String cSubSysCode = bus.getString("cSubSysCode");
        String rootId = (String)ApUtil.NVL(map.get("rootid"),"000000");
        String rootLabel = (String)ApUtil.NVL(map.get("rootlabel"), "ERP系统");
        if(cSubSysCode != null && !"".equals(cSubSysCode)){
            // The code is used directly as the LIKE pattern, so any % or _ inside it act as
            // wildcards.
            boolean isLink = DbSvr.getDbService(null).isHasResult("select 1 from GL_Account where cCtrlAcct like ?", new Object[]{cSubSysCode});
            if(isLink){
                // rootId becomes the four-letter text "NULL", not a Java null.
                rootId = "NULL";
                rootLabel = "受控科目";
            }else{
                form.updateWidgetValue("cSubSysCode", "");
                bus.send("cSubSysCode", "");
            }
        }
        bus.send("rootId",rootId);
        bus.send("rootLabel",rootLabel);

    }

}
