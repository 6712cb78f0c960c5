/*
 * After a submit, writes a newly generated key into the cTimeStamp column of the row whose cGUID
 * equals the bus value under varName. It then sends that key to the bus and to the cTimeStamp
 * widget, so the form carries the current stamp for the next comparison.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

/**
 * 给时间戳字段赋值的插件
 */

public class TimeStampSavePlugin extends Plugin implements SubmitListener {
	private String tableName = "";
	/**
	 * Bus key that holds the row's key. The SQL always compares it against the column cGUID.
	 */
	private String varName = "cGUID";

    public void setValue(String key, String values) {
        if ("tableName".equals(key)) {
            tableName = values;
        }
        else if("varName".equals(key))
        {
        	varName = values;
        }
    }
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// tableName must be configured, because it is concatenated into the UPDATE.
		if("".equals(tableName))
		{
			throw new MsgException("未设置TimeStampSavePlugin的tableName参数");
		}
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		// Each submit gets a new key, so any earlier stamp held by another form no longer matches.
		String timeStamp = SimpleKey.getInstance().genKey();
		Object pk_value = bus.getValue(varName);
		if(pk_value==null){
			throw new MsgException("cGUID is null! Please put cGUID into bus.");
		}
		String sql = "update " + tableName + " set cTimeStamp = ? where cGUID = ?";
		dbSvr.update(sql, new Object[]{timeStamp,pk_value});
		bus.send("cTimeStamp", timeStamp);
		// Updating the widget means a later submit from this form sends the stamp just written.
		form.updateWidgetValue("cTimeStamp", timeStamp);
	}

}
