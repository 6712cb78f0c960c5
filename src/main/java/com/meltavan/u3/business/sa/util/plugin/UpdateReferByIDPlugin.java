/*
 * On form creation, copies bus values into widgets as configured by srcToDes, then runs the
 * configured script.
 */
package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

public class UpdateReferByIDPlugin extends SqlPlugin implements FormCreateListener{
	
	String exjs =null;
	String srcToDes =null;
	
	public void setValue(String name, String content) {
		
		if("exjs".equals(name)) {
			this.exjs = content;
		} else if("srcToDes".equals(name)) {
			this.srcToDes = content; 
		}
		return;
	}

	public void onFormCreate(AbstractForm form, DataMsgBus msgBus) {
		
		// With no pairs configured, the exjs script is not run either.
		if(null == this.srcToDes || "".equals(srcToDes)){
			return;
		}
		// Pairs are 'widgetId:busName' separated by ';'. For example, 'cName:custName' sets widget
		// cName to the bus value custName. Each pair must contain ':', or substring throws.
		String[] pairsSrcToDes = srcToDes.split(";");
		
		for(int i=0;i < pairsSrcToDes.length ; i++){
			String critria = pairsSrcToDes[i];
			
			if(null == critria){
				continue;
			}
			String sname = critria.substring(critria.indexOf(":")+1);
			String svale = msgBus.getString(sname);
			System.out.println(critria.substring(0,critria.indexOf(":")) + "---" +svale);
			form.updateWidgetValue(critria.substring(0,critria.indexOf(":")), svale);
		}
		form.executeJs(exjs);
		return ;
	}
}
