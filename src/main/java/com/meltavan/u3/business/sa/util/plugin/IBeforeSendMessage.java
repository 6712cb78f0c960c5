package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 * 发送信息之前的处理
 */
public interface IBeforeSendMessage {
	/**
	 * 对要发送的短信数据进行组织。
	 * 返回非空的列表时替换原数据，返回null或空列表时保留原数据。
	 * 每条数据需含"mobile"和"content"，否则不发送。
	 */
	public List<Map> organizeData(List<Map> saveMap, AbstractForm form,
			DataMsgBus msgBus);
	/**
	 * 发送前的校验，不通过时抛出BussinessException。
	 */
	public void valid(AbstractForm form, DataMsgBus msgBus)
			throws BussinessException;
}
