/*
 * Echoes configured values back to the page. setValue stores every key/value pair in one map,
 * where a later value replaces an earlier one for the same key. Both form creation and submit send
 * that whole map out through the bus.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述 ：动态加载插件<br>
 * 将配置的属性值放入总线中返回页面。
 */
public class DynamicLoadValuePlugin extends Plugin implements SubmitListener ,FormCreateListener{

	private Map<String, Object> map = new HashMap<String, Object>();
	

	@Override
	public void setValue(String key, String val) {
			 map.put(key, val);
	}

	@Override
	public void doSubmitAction(AbstractForm a, DataMsgBus bus) {
		    bus.sendout(map);
		
	}

	@Override
	public void onFormCreate(AbstractForm f, DataMsgBus bus) {
        bus.sendout(map);
		
	}

}
