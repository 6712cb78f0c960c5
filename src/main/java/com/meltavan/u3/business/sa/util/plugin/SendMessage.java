/*
 * Builds SMS messages on submit and hands them to the SmsService. Mounted IBeforeSendMessage
 * plugins first validate the submit, and any failures abort it with one combined message. Next,
 * the configured SQL is run, its columns are formatted and optionally merged into one row, and
 * each row fills the '*' placeholders of the content template. Mounted plugins may then replace
 * the list. With returnData 'y', a submit with no 'smsData' on the bus only returns the data
 * through 'smsData', and a later submit sends the list found there.
 */
package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.MS;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 发送短信的字段组织类
 */
public class SendMessage extends Plugin implements SubmitListener, ExtendPoint {
	private String content = null; // 短信内容，其中的*依次被查询结果的字段值替换
	private String sqlid = null; // sqlid，获取手机号对应的信息
	private String sql = null; // sql，获取手机号对应的信息
	private String combination = null; // 合并字段，即将字段中相同字段的值合并，使用";"将字段分割，如"cCustCode;cCustName"
	private String format = null; // 格式，使用";"分割不同字段，"cQty:##,###,###.00;cAmount:##,###,###.00"
	private String accuracy = null; // 精度取，使用";"分割不同字段，"cCustCode:Quote.Js.Amount;cCustName:Quote.Js.Amount"
	private String returnData = "n"; // 是否返回发送的数据

	/**
	 * Set by the 'sqlid' or 'sql' property, whichever is set last. Without it, only mounted
	 * plugins supply messages.
	 */
	private SqlInfo sqlInfo = null;//sql语句
	
	/**
	 * Filled by mountPlugin in mount order; it stays null until the first plugin is mounted.
	 */
	private List<IBeforeSendMessage> beforeSendList = null;
	
	/**
	 * 设置插件参数,用于获取短信内容
	 */
	public void setValue(String key, String value) {
		if ("content".equalsIgnoreCase(key)) {
			this.content = value;
		} else if ("sqlid".equalsIgnoreCase(key)) {
			this.sqlInfo = SqlInfo.createWithId(value);
		} else if ("sql".equalsIgnoreCase(key)){
			this.sqlInfo = new SqlInfo(value);
		} else if ("combination".equalsIgnoreCase(key)) {
			this.combination = value;
		} else if ("format".equalsIgnoreCase(key)) {
			this.format = value;
		} else if ("accuracy".equalsIgnoreCase(key)) {
			this.accuracy = value;
		} else if ("returnData".equalsIgnoreCase(key)) {
			this.returnData = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		// 校验不通过时不发送
		List<BussinessException> exceptionList = organizeExceptionList(form, msgBus);
		if (exceptionList != null) {
			StringBuffer rtn = new StringBuffer();
			for (BussinessException e : exceptionList) {
				rtn.append("● " + e.getMessage() + "\n");
			}
			throw new MsgException("因为以下原因不能完成该操作：\n" + rtn.toString());
		}
		List<Map> result = null;
		// With returnData 'y' and no 'smsData' on the bus, the data is built and stored on the bus
		// and the page, result stays null and nothing is sent. When 'smsData' is present, it is
		// sent as given, without rebuilding.
		if("y".equalsIgnoreCase(returnData)){
			result = msgBus.getList("smsData");
			if(null == result){
				// 总线上没有短信数据时，只组织数据并返回给页面，不发送
				List<Map> data = this.organizeData(form ,msgBus);
				msgBus.send("smsData", data);
				form.storeIntoPageBus("smsData", data);
			}
		} else {
			result = this.organizeData(form ,msgBus);
		}
		if(result == null || result.isEmpty()){
			return ;
		}
		
		// The whole list is passed as the single service argument.
		new MS("SmsService").doService(new Object[] { result });
		
		System.out.println("信息发送完成!短信集合为:" + result);
	}
	
	/**
	 * 进行相关的逻辑校验，返回校验不通过的异常集合，没有时返回null
	 */
	private List<BussinessException> organizeExceptionList(AbstractForm form,DataMsgBus msgBus){
		
		List<BussinessException> exceptionList = null;
		
		if(beforeSendList != null && !beforeSendList.isEmpty()){
			
			for(IBeforeSendMessage plugin : beforeSendList){
				
				try {
					plugin.valid(form,msgBus);
				} catch (BussinessException e) {
					if(exceptionList == null ){
						exceptionList = new ArrayList<BussinessException>();
					}
					exceptionList.add(e);
				}
			}
		}
		
		return exceptionList;
	}

	/**
	 * 根据sql的查询结果和短信内容组织要发送的短信数据，
	 * 再交给挂载的插件进一步组织
	 * 
	 * @return List<Map>
	 */
	private List<Map> organizeData(AbstractForm form,DataMsgBus msgBus) {
		List<Map> result = new ArrayList<Map>();
		DbSvr db = DbSvr.getDbService(null);

		// Without a query, the list starts empty and only the plugins below can fill it.
		if (sqlInfo != null) {
			List<Map> list = db.executeQuery(sqlInfo.getEso(msgBus));
			/* 格式化字段 */
			format(list,format,accuracy);
			/* 组合字段 */
			combiField(list);

			for (Map map : list) {
				Map tempMap = new HashMap();
				// A literal \n or \t in the configured text becomes a CRLF or a tab.
				String smsContent = content.replace("\\n", "\r\n").replace("\\t", "\t");
				boolean flag = true;
				// Columns are taken in the map's key order, and each non-mobile value fills the
				// next '*'. For example, content 'Dear *, owe *' with cName 'Li' then cAmt
				// '1,200.00' gives 'Dear Li, owe 1,200.00'. A null or empty column drops the whole
				// row.
				for (Iterator it = map.keySet().iterator(); it.hasNext();) {
					String key = it.next().toString();
					if (null == map.get(key) || "".equals(map.get(key).toString())) {
						flag = false;
						break;
					} else if ("mobile".equals(key)){
						tempMap.put("mobile", map.get(key));
					} else {
						String temp = map.get(key).toString();
						// quoteReplacement keeps a '$' or '\' in a value literal.
						smsContent = smsContent.replaceFirst("\\*", Matcher.quoteReplacement(temp));
						tempMap.put(key, temp);
					}
				}

				if (flag) {
					tempMap.put("content", smsContent);
					// Every message built here is given iLoop 0.
					tempMap.put("iLoop", 0);
					result.add(tempMap);
				}
			}
		}
		
		if(beforeSendList != null && !beforeSendList.isEmpty()){
			//返回非空的数据时替换原数据，并去掉没有手机号或内容的数据
			for(IBeforeSendMessage plugin : beforeSendList){
				// Each plugin sees the list left by the one before it, so plugins chain in mount
				// order.
				List<Map> tempList = plugin.organizeData(result,form ,msgBus);
				if(null != tempList && !tempList.isEmpty()){
					result = tempList;
					
					for(Iterator<Map> it = result.iterator(); it.hasNext();){
						Map map = it.next();
						if(null == map.get("mobile") || "".equals(map.get("mobile").toString()) 
								|| null == map.get("content") || "".equals(map.get("content").toString())){
							it.remove();
						}else{
							map.put("iLoop", 0);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 合并字段
	 * 
	 * @param list List<Map>
	 */
	private void combiField(List<Map> list) {
		if (null == combination || "".equals(combination)) {
			return ;
		}
		// The list is wrapped in ';' so a name is matched whole as ';key;', and 'cCust' does not
		// match 'cCustName'.
		String combin = combination;
		if (!";".equals(combin.charAt(0))) {
			combin = ";" + combin;
		}
		if (!";".equals(combin.charAt(combin.length() - 1))) {
			combin = combin + ";";
		}

		// Collapses the whole list into one row. Fields named in combination have their non-null
		// values joined with ',' across rows, and every other field keeps its first non-null
		// value. For example, combination 'cCustName' with rows {cCustName:A, mobile:1} and
		// {cCustName:B, mobile:2} gives the single row {cCustName:'A,B', mobile:1}.
		Map map = new LinkedHashMap();
		for (Map m : list) {
			for (Iterator it = m.keySet().iterator(); it.hasNext();) {
				String key = it.next().toString();
				/* 合并字段的值用","连接 */
				if (combin.indexOf(";" + key + ";") != -1) {
					// 跳过为空的字段
					if (null == m.get(key)) {
						continue;
					}
					String temp = (map.get(key) == null ? "" : map.get(key).toString());
					String separator = ("".equals(temp) ? "" : ",");
					map.put(key, temp+ separator + m.get(key));
					continue;
				}
				
				/* 其他相同字段取第一次的值 */
				if (map.get(key) == null && m.get(key) != null) {
					map.put(key, m.get(key));
				}
			}
		}
		// The caller's list is changed in place, so organizeData then builds at most one message.
		list.clear();
		list.add(map);
	}

	/***
	 * 格式化，包括精度，金额显示
	 * 
	 * @param list
	 *            源数据
	 * @param format
	 *            格式
	 * @param accuracy
	 *            精度
	 */
	public static void format(List<Map> list, String format, String accuracy) {
		if (null == list || list.isEmpty()) {
			return;
		}
		if ((null == format || "".equals(format))
				&& (null == accuracy || "".equals(accuracy))) {
			return;
		}
		String defaultFormat = "##,###,###,###,##0.00";
		int defaultAccuracy = 2;

		String[] formatArray = null;
		int formatLength = 0;
		String[] accuracyArray = null;
		int accuracyLength = 0;

		if (null != format && !"".equals(format)) {
			formatArray = format.split(";");
			formatLength = formatArray.length;
		}
		if (null != accuracy && !"".equals(accuracy)) {
			accuracyArray = accuracy.split(";");
			accuracyLength = accuracyArray.length;
		}

		// Fields are taken from whichever array has more entries, with ties going to accuracy. A
		// field with no entry falls back to the default pattern and 2 decimals.
		String[] maxArray = getMaxArray(formatArray, accuracyArray);
		for (int i = 0; i < maxArray.length; i++) {
			String field = maxArray[i].split(":")[0];
			String currFormat = defaultFormat;
			int currAccuracy = defaultAccuracy;

			if (formatLength != 0) {
				try {
					String[] temp = getEntry(formatArray, field).split(":");
					if (!temp[0].equals(field)) {
						currFormat = defaultFormat;
					} else if (null == temp[1]) {
						currFormat = defaultFormat;
					} else {
						currFormat = temp[1];
					}
				} catch (Exception e) {
					currFormat = defaultFormat;
				}
			}
			if (accuracyLength == 0) {
				currAccuracy = defaultAccuracy;
			} else {
				try {
					String[] temp = getEntry(accuracyArray, field).split(":");
					if (!temp[0].equals(field)) {
						currAccuracy = defaultAccuracy;
					} else if (null == temp[1]) {
						currAccuracy = defaultAccuracy;
					} else {
						// The accuracy entry names a preference key whose value is the decimal
						// count. A missing or non-numeric value falls back to 2.
						currAccuracy = Integer.parseInt(Prefer.get(temp[1])); //获取精度信息
					}
				} catch (Exception e) {
					currAccuracy = defaultAccuracy;
				}
			}

			for (Map m : list) {
				Object o = m.get(field);
				if (null == o) {
					continue;
				}
				
				/* 格式化 */
				String value = o.toString();
				try {
					String tempStr = "";
					// The pattern's fraction is replaced by currAccuracy zeros: '##,##0.00' with
					// accuracy 3 becomes '##,##0.000', so 1234.5 is written '1,234.500'. The
					// separator comes from the default locale's format symbols.
					for(int j = 0; j < currAccuracy; j++) {
						tempStr += "0";
					}
					char dec = new DecimalFormat(currFormat).getDecimalFormatSymbols()
							.getMonetaryDecimalSeparator();
					if (currFormat.indexOf(dec) >= 0) {
						currFormat = currFormat.substring(0, currFormat.indexOf(dec) + 1) + tempStr;
					}
					value = new DecimalFormat(currFormat).format(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				m.put(field, value);
			}
		}
	}

	/***
	 * 按字段名取配置项，没有时返回空串
	 */
	private static String getEntry(String[] array, String field) {
		for (String entry : array) {
			if (entry.split(":")[0].equals(field)) {
				return entry;
			}
		}
		// An empty string gives a first part that is not the field name, so the caller falls back
		// to the default.
		return "";
	}

	/***
	 * 获取较大的那个数组
	 */
	private static String[] getMaxArray(String[] formatArray,
			String[] accuracyArray) {
		if (null == formatArray) {
			return accuracyArray;
		} else if (null == accuracyArray) {
			return formatArray;
		}

		if (formatArray.length > accuracyArray.length) {
			return formatArray;
		} else {
			return accuracyArray;
		}
	}

	/**
	 * 挂载发送前处理的插件
	 */
	public void mountPlugin(Object plugin) {
		
		// Objects of any other type are ignored.
		if(plugin instanceof IBeforeSendMessage){
			
			if(this.beforeSendList == null ){
				this.beforeSendList = new ArrayList<IBeforeSendMessage>();
			}
			
			beforeSendList.add((IBeforeSendMessage) plugin);
		}
	}
}
