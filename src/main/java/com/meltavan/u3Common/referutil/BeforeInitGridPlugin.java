/*
 * On form creation, sets cParentID on the bus and in the widget. It becomes "000000" when neither
 * code nor name was passed, and null when either one is present.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

/**
 * 参照窗口创建时，若未传入code和name，则以cParentID = "000000"从根目录开始显示。
**/
public class BeforeInitGridPlugin extends Plugin implements FormCreateListener {

    @Override
    public void onFormCreate(AbstractForm form,DataMsgBus data) {
    	String code = data.getString("code");//用来存参照画面的code.
    	String name = data.getString("name");//用来存参照画面的name.
    	String guid="";
    	// Both must be null to start at the root; an empty string counts as present.
    	if(code==null&&name==null){
    		guid = "000000";
    	}else{
    		guid = null;
    	}
    	data.send("cParentID", guid);
    	form.updateWidgetValue("cParentID", guid);
    }
    
	@Override
	public void setValue(String k, String v) {}

}
