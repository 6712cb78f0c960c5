/*
 * Fills a form's currency rate fields on submit. setValue maps configuration keys onto the names
 * of the currency, date, operator and two rate widgets, and stores any other key in a result map
 * that doSubmitAction sends back to the page first. doSubmitAction then reads the currency and
 * voucher date from the bus, looks up the currency's operator and its rate for that date through
 * the dbsvr bean, and writes the operator, the shown rate and a hidden rate into the form. When no
 * rate row exists, the native currency gets a locked rate of 1 and any other currency gets an
 * editable rate of 0.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取币种、汇率、操作符信息
 */
@SuppressWarnings("unchecked")
public class CurRateGetPlugin extends Plugin implements SubmitListener {
    SqlInfo sql;
    //结果传递map
    private Map<String,Object> map = new HashMap<String,Object>();
    //币种组件
    private String widgetCur = "cCurGUID";
    //日期组件
    private String widgetDate = "dVouDate";
    //操作符组件
    private String widgetOper = "oper";
    // 显示的汇率
    private String widgetShowRate = "";
    // 隐藏的汇率
    private String widgetHideRate = "";
    
    /**
     * 公共属性设置方法(接口实现)
     * @param key 属性名 有效属性名：cur、date、oper、showrate、hiderate，其他属性放入结果传递map
     * @param val 属性值
     */
    public void setValue(String key, String val) {
        // Keys match ignoring case, so "CUR" and "cur" both set the currency widget name, and a
        // repeated key keeps the last value.
        if("cur".equalsIgnoreCase(key)){
            widgetCur = val;
        }else if("date".equalsIgnoreCase(key)){
            widgetDate = val;
        }else if("oper".equalsIgnoreCase(key)){
            widgetOper = val;
        }else if("showrate".equalsIgnoreCase(key)){
            widgetShowRate = val;
        }else if("hiderate".equalsIgnoreCase(key)){
            widgetHideRate = val;
        }else{
            // Unrecognised keys are not rejected. They become extra results, overwriting any
            // earlier value for the same key, and are sent to the page on every submit.
            map.put(key, val);
        }
    }

    /**
     * 提交动作(接口实现)
     * 
     * @param a
     *            抽象窗体对象
     * @param bus
     *            数据交换总线
     */
    public void doSubmitAction(AbstractForm a, DataMsgBus bus) {
        //结果要返回页面
        bus.sendout(map);
        //取出币种组件
        String cur = bus.getString(widgetCur);
        //取出单据日期
        Date date;
        try{
            // Any failure while reading the date, such as an unparsable value, is reported as the
            // arap.invalidDate coded error. A missing date comes back as null and is handled just
            // below.
            date = bus.getDate(widgetDate);
        }catch(Exception e){
            throw new CodeException("arap.invalidDate", new String[0]);
        }
        //验证单据日期是否为空
        if(date == null){
            throw new MsgException("请设置单据日期!");
        }
        DbSvr bd = ((DbSvr)Context.getBean("dbsvr"));
        //查询操作符
        String oper = bd.queryForString("u3_ap_aputil.getOper", new Object[]{cur});
        //通过币种和日期查询本币之间的汇率
        List<Map<String,Object>> list = bd.queryForList("u3_ap_aputil.getRate", new Object[]{date,date,cur});
        //如果存在币种和日期与传入的参数相同的则为此币种与本币的汇率
        if(!list.isEmpty()){
        	// A rate row exists, so the shown rate stays editable. Only the first row's code
        	// column is used.
        	a.disableWidget(widgetShowRate, false);
            //如果存在汇率设定,则算出汇率
            double showRate = ApUtil.getNumber(list.get(0).get("code")).doubleValue();
            a.updateWidgetValue(widgetShowRate, showRate,bus);
            // With the multiply operator the hidden rate equals the shown rate. With any other
            // operator it is the reciprocal, e.g. a shown rate of 4 gives a hidden rate of 0.25.
            double hideRate = showRate;
            if(!oper.equalsIgnoreCase("*")){ // 除法才求倒数
            	hideRate = 1 / showRate;
            }
            a.updateWidgetValue(widgetOper, oper,bus);
            a.updateWidgetValue(widgetHideRate, hideRate,bus);
        }else{
        	//如果所选参数为本币，就不允许修改汇率
        	if(cur.equalsIgnoreCase(ApUtil.getNative())){
        		// The native currency has no rate row, so its rate is fixed at 1 and locked
        		// against editing.
        		a.disableWidget(widgetShowRate, true);
        		a.updateWidgetValue(widgetOper, oper,bus);
        		a.updateWidgetValue(widgetShowRate, "1",bus);
        		a.updateWidgetValue(widgetHideRate, "1",bus);
        	}else{
        		//否则汇率为0，可修改汇率
        		a.disableWidget(widgetShowRate, false);
        		a.updateWidgetValue(widgetOper, oper,bus);
        		// Other currencies without a rate row get 0 as a placeholder that the user can
        		// overwrite.
        		a.updateWidgetValue(widgetShowRate, "0",bus);
        		a.updateWidgetValue(widgetHideRate, "0",bus);
        	}
        }
    }
}
