/*
 * On form creation, reads the data version string from Co_versionInfo and writes its first two
 * characters into the version widget. A null result leaves the widget untouched.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

/**
 * 窗体创建时取数据版本号，放入version控件
 */
public class GetVersionOnFromCreatePlugin extends SqlPlugin implements FormCreateListener {
    
    public void setValue(String key, String val) {}
    
    public void onFormCreate(AbstractForm form,DataMsgBus bus){
        String sql ="select Co_versionInfo.cDataVersion from Co_versionInfo";
        String version = getDbService().getStringResult(sql, new Object[0]);
        if(version != null){
            // substring(0, 2) needs at least two characters in the version string.
            form.updateWidgetValue("version", version.substring(0, 2));  
        }
    }
}
