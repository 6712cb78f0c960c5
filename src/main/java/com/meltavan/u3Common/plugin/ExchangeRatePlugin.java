/*
 * Computes a voucher's native-currency amount from its foreign amount, exchange rate and operator
 * each time the form submits. setValue binds configuration keys to widget names, and valid()
 * requires six of them to be non-empty. doSubmitAction uses the bus's updateWidget value to decide
 * which of the operator and rate to reload from the database. It then multiplies or divides the
 * foreign amount and rounds the result to the currency fraction. The results go back to the page
 * as generated script lines that set each widget's fraction and value, with string values passed
 * through escapeJs.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 描述：外币汇率计算
 *  组件说明：curWidget币种控件名
 * exchWidget汇率控件名,operWidget操作符控件名,AMTFWidget外币金额控件名,AMTWidget本币金额控件名
 */
public class ExchangeRatePlugin extends Plugin implements SubmitListener{
	//币种控件名
	private String curWidget = "cCurGUID";
	//汇率控件名
	private String exchWidget = "iExchRate";
	//操作符控件
	private String operWidget = "oper";
	//外币金额控件名
	private String AMTFWidget = "";
	//本币金额控件名
	private String AMTWidget = "";
	//日期控件名
	private String dateWidget = "dVouDate";
	//选择框控件名
	private String chooseWidget = "choose";
	//取整模式
	private static RoundingMode ROUNDINGMODE = RoundingMode.HALF_UP;
	/**
	 * 设置属性值
	 */
	public void setValue(String key, String val) {
		// Key names match ignoring case. Unrecognised keys are dropped.
		if("curWidget".equalsIgnoreCase(key)){
			curWidget = val;
		}else if("exchWidget".equalsIgnoreCase(key)){
			exchWidget = val;
		}else if("operWidget".equalsIgnoreCase(key)){
			operWidget = val;
		}else if("AMTFWidget".equalsIgnoreCase(key)){
			AMTFWidget = val;
		}else if("AMTWidget".equalsIgnoreCase(key)){
			AMTWidget = val;
		}else if("dateWidget".equalsIgnoreCase(key)){
			dateWidget = val;
		}else if("chooseWidget".equalsIgnoreCase(key)){
			chooseWidget = val;
		}
	}

	/**
	 * 提交动作
	 */
	public void doSubmitAction(AbstractForm a, DataMsgBus bus) {
		//判断是否给插件需要的属性赋值
		valid();
		//币种
		String cur = bus.getString(curWidget);
		//汇率
		Number exch = ApUtil.getNumber(bus.getValue(exchWidget));
		//操作符
		String oper = bus.getString(operWidget);
		//单据日期
		Date date;
        try {
            // Read failures become the arap.invalidDate coded error. A null date is rejected below
            // with the same code.
            date = bus.getDate(dateWidget);
        } catch (Exception e) {
            throw new CodeException("arap.invalidDate", new String[0]);
        }
		//外币金额
		Number am_f = ApUtil.getNumber(bus.getValue(AMTFWidget));
		//本币金额
		Number am = ApUtil.getNumber(bus.getValue(AMTWidget));
		//更新控件
		String updateWidget = bus.getString("updateWidget");
		
		// This comparison is case-sensitive, so the currency code must match the native code
		// exactly to count as native.
		boolean isNative = ApUtil.getNative().equals(cur);
		//单据日期为空时抛出异常
		if(date == null){
			throw new CodeException("arap.invalidDate", new String[0]);
		}else if(curWidget.equalsIgnoreCase(updateWidget)){
			//换币种时
			if(isNative){
				//如果币种是本币，汇率为1
				exch = 1;
				// For the native currency, a rate of 1 with multiplication makes the native amount
				// equal the rounded foreign amount.
				oper = "*";
			}else{
				// A currency change reloads both the operator and the rate for the voucher date,
				// discarding what the form held.
				oper = getOperator(cur);
				//获取当日汇率
				exch = getExchangeRate(cur, date);
			}
		}else if(chooseWidget.equalsIgnoreCase(updateWidget)){
			// A change in the choose widget reloads only the operator and keeps the rate shown in
			// the form.
			if(isNative){
				oper = "*";
			}else{
				oper = getOperator(cur);
			}
		}else if(dateWidget.equalsIgnoreCase(updateWidget)){
			// A date change keeps any operator already on the form and refetches the rate for the
			// new date. The native currency stays at 1.
			if(oper == null){
				oper = getOperator(cur);
			}
			exch = isNative?1:getExchangeRate(cur, date);
		}else{
			// Any other trigger, including view, only fills in an operator or rate that the form
			// left empty.
			if(oper == null){
				oper = getOperator(cur);
			}
			if(bus.getValue(exchWidget) == null){
				exch = isNative?1:getExchangeRate(cur, date);
			}
		}
		// Worked example with a fraction of 2: a foreign amount of 100, a rate of 6.5 and operator
		// * give 650.00. With any other operator, 100 / 6.5 gives 15.38. A zero rate under
		// division yields 0 instead of dividing.
		if("*".equals(oper)){
			am = round(ApUtil.multiple(am_f, exch));
		}else{
			am = exch.doubleValue()==0?0:round(ApUtil.division(am_f, exch));
		}
		// In view mode the rate widget's enabled state is left as it is. Otherwise the widget is
		// locked for the native currency and editable for others.
		if(!"view".equals(updateWidget)){
			a.disableWidget(exchWidget, isNative);
		}
		// The rate widget uses the currency's own decimal places from the getPrecision query,
		// while the foreign amount uses the general currency fraction.
		int curFraction =  ApUtil.getCurFraction();
		int precision = getPrecision(cur);
		
		a.executeJs("PT.wid('"+exchWidget+"').setfraction("+precision+");");
		a.executeJs("PT.wid('"+AMTFWidget+"').setfraction("+curFraction+");");
		//更新控件的值
		a.executeJs("PT.wid('"+curWidget+"').value='"+escapeJs(cur)+"';");
		// Numbers are written unquoted as script literals, while the currency and operator go
		// through escapeJs inside single quotes.
		a.executeJs("PT.wid('"+exchWidget+"').value="+exch+";");
		a.executeJs("PT.wid('"+operWidget+"').value='"+escapeJs(oper)+"';");
		a.executeJs("PT.wid('"+AMTFWidget+"').value="+am_f+";");
		a.executeJs("PT.wid('"+AMTWidget+"').value="+am+";");
	}
	
	/**
	 * 转义脚本字符串字面量中的字符
	 * @param s 原始字符串
	 * @return 转义后的字符串
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 通过币种获得操作符
	 * @param cur 币种
	 * @return 操作符
	 */
	private String getOperator(String cur){
		DbSvr bd = (DbSvr)Context.getBean("dbsvr");
		// Returns whatever the getOper query yields for the currency. doSubmitAction treats "*" as
		// multiply and any other value as divide.
		return bd.queryForString("u3_ap_aputil.getOper", new Object[]{cur});
	}
	
	/**
	 * 通过币种获得小数位数
	 * @param cur 币种
	 * @return 小数位数
	 */
	private int getPrecision(String cur){
		DbSvr bd = (DbSvr)Context.getBean("dbsvr");
		return bd.queryForNumber("u3_ap_aputil.getPrecision", new Object[]{cur}).intValue();
	}
	
	/**
	 * 通过币种和日期获得汇率
	 * @param cur 币种
	 * @param date 单据日期
	 * @return 汇率
	 */
	@SuppressWarnings("unchecked")
	private Number getExchangeRate(String cur,Date date){
		DbSvr dao = (DbSvr)Context.getBean("dbsvr");
		List<Map<String,Object>> list = dao.queryForList("u3_ap_aputil.getRate",new Object[]{date,date,cur});
		// No rate row, or a row with an empty code column, gives 0, which makes the computed
		// native amount 0 under either operator.
		if(list == null || list.isEmpty()){
			return 0;
		}else{
			Number number = ApUtil.getNumber(list.get(0).get("code"));
            if (number == null) {
            	number = 0;
            }
			return number;
		}
	}
	
	  /**
     * 对x进行精确四舍五入
     * @param x 需要计算的值
     * @return 对x进行四舍五入的到的值
     */
    private Number round(Number x) {
        // BigDecimal values are rounded half-up to the currency fraction exactly, and BigInteger
        // values are whole and returned unchanged. Any other Number goes through double
        // arithmetic, e.g. with a fraction of 2, 3.14159 scales to 314.159, rounds to 314 and
        // divides back to 3.14.
        if(x instanceof BigDecimal) {
            return ((BigDecimal)x).setScale(ApUtil.getCurFraction(), ROUNDINGMODE);
        }else if(x instanceof BigInteger) {
            return x;
        }
        double rate = Math.pow(10,ApUtil.getCurFraction()); //最小货币单位
        return Math.round(x.doubleValue() * rate) / rate;
    }
	
	/**
	 * 验证属性值是否给出
	 */
	private void valid(){
		// The checks run in a fixed order and report only the first missing name. chooseWidget is
		// not checked.
		if(curWidget == null || "".equals(curWidget)){
			throw new MsgException("未给汇率计算控件配置参数（curWidget：币种控件名）");
		}else if(exchWidget == null || "".equals(exchWidget)){
			throw new MsgException("未给汇率计算控件配置参数（exchWidget：汇率控件名）");
		}else if(operWidget == null || "".equals(operWidget)){
			throw new MsgException("未给汇率计算控件配置参数（operWidget：操作符控件名）");
		}else if(AMTFWidget == null || "".equals(AMTFWidget)){
			throw new MsgException("未给汇率计算控件配置参数（AMTFWidget：外币金额控件名）");
		}else if(AMTWidget == null || "".equals(AMTWidget)){
			throw new MsgException("未给汇率计算控件配置参数（AMTWidget：本币金额控件名）");
		}else if(dateWidget == null || "".equals(dateWidget)){
			throw new MsgException("未给汇率计算控件配置参数（dateWidget：单据日期控件名）");
		}
	}
}
