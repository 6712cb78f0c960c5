/*
 * Fills the default date range of a query form when the form is created. The lower bound is the
 * earlier of the login date and the module's period begin date. The upper bound is the login date,
 * set only when the bus flag noEnd is true. Both bounds go onto the bus as <field>Lower and
 * <field>Upper and are also stored in the page bus under "filter".
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 进入查询时默认查询的日期处理
 */
public class BeforeFirstQueryPlugin extends Plugin implements FormCreateListener {
    /**
     * 模块标识:注意，功能对此对象属性赋值
     */
    private String cSubSysCode = "AP";
    private String field = "";

    @Override
    public void setValue(String name, String value) {
        if ("cSubSysCode".equals(name)) {
            this.cSubSysCode = value;
        }
        if ("field".equals(name)) {
            this.field = value;
        }
    }

    public void onFormCreate(AbstractForm form, DataMsgBus bus) {
        String cSubSysCode = this.cSubSysCode;
        if (bus.getString("cFlag") != null) {
            // A cFlag on the bus overrides the configured module code for this form only.
            cSubSysCode = bus.getString("cFlag");
        }

        // If the map or either date comes back null, the lines below throw NullPointerException.
        Map map = ApUtil.getCurPeriodDate(cSubSysCode);
        //uap系统登录日期
        Date logindate = (Date) ApUtil.getValue(bus.getInSession("logindate"));
        //某一模块开账日期
        Date begin = (Date) ApUtil.getValue(map.get("begin"));

        // Picks the earlier date: a login on the 20th with a period beginning on the 1st gives the
        // 1st. Equal dates give the login date.
        Date fromDate = (logindate.compareTo(begin) > 0) ? begin : logindate;

        // If field is left at its default empty string, the keys are just Lower and Upper.
        bus.send(field + "Lower", DateUtil.date2Str(fromDate));

        // 将默认时间写入 filter 中
        Map<String, String> filterMap = new HashMap<String, String>();
        filterMap.put(field + "Lower", DateUtil.date2Str(fromDate));

        // 界面中的参数 noEnd 为 true 时，结束时间取登录日期
        if (bus.getValue("noEnd") != null && bus.getString("noEnd").equalsIgnoreCase("true")) {
            bus.send(field + "Upper", DateUtil.date2Str(logindate));
            filterMap.put(field + "Upper", DateUtil.date2Str(logindate));
        }

        form.storeIntoPageBus("filter", filterMap);
    }


}
