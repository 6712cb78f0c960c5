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

    public void setValue(String key, String arg0) {
        map.put(key, arg0);
    }

    public void onFormCreate(AbstractForm arg0, DataMsgBus arg1) {
        arg1.sendout(map);
        String cSubSysCode = arg1.getString("cSubSysCode");
        String rootId = (String)ApUtil.NVL(map.get("rootid"),"000000");
        String rootLabel = (String)ApUtil.NVL(map.get("rootlabel"), "ERP系统");
        if(cSubSysCode != null && !"".equals(cSubSysCode)){
            boolean isLink = DbSvr.getDbService(null).isHasResult("select 1 from GL_Account where cCtrlAcct like ?", new Object[]{cSubSysCode});
            if(isLink){
                rootId = "NULL";
                rootLabel = "受控科目";
            }else{
                arg0.updateWidgetValue("cSubSysCode", "");
                arg1.send("cSubSysCode", "");
            }
        }
        arg1.send("rootId",rootId);
        arg1.send("rootLabel",rootLabel);

    }

}
