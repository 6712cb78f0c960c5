/*
 * Produces timestamp strings from the system clock and stamps bills with creation time,
 * modification time and the current user's name. The three setBillModifyInfo variants differ only
 * in where the stamp goes: onto the message bus, onto the bus plus the form's display widgets, or
 * into a plain map. The bus variants set the creation time only when the form state is
 * "editnewbill", so a bill that already exists keeps its creation time.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 日期处理工具
 */
public class DateUtil {
    /**
     * 获取日期型字符串
     *
     * @return 日期型字符串
     */
    public static String getCurrTime() {
        //获得当前日期
        java.util.Date today = new java.util.Date();
        //设定时间格式
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        //日期的格式化字符串
        return formatter.format(today);
    }

    /**
     * 计算日期差异
     *
     * @param date    参照日期
     * @param curDate 当前日期
     * @return 相差的毫秒数
     */
    public static int getDistance(Date date, Date curDate) {
        // Subtracts epoch milliseconds, so the result is positive when curDate is later, and
        // narrows the long through double to int. A gap beyond about 24.8 days exceeds int range
        // and saturates at Integer.MAX_VALUE or Integer.MIN_VALUE. A null argument throws
        // NullPointerException.
        return Double.valueOf(curDate.getTime() - date.getTime()).intValue();
    }

    /**
     * 获取日期型字符串
     *
     * @return 日期型字符串
     */
    public static String getCurrTime2() {
        java.util.Date today = new java.util.Date();
        // Uses seconds precision, unlike getCurrTime. setBillModifyInfo(form, bus) relies on the
        // first 10 characters being the yyyy-MM-dd date part.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return formatter.format(today);
    }

    /**
     * 保存单据时，单据建单时间和修改时间
     *
     * @param bus 消息总线
     */
    public static void setBillModifyInfo(DataMsgBus bus) {
        String formState = bus.getCurrentFormState();
        String nowTime = getCurrTime2();
        // The constant comes first, so a null form state falls to the else branch instead of
        // throwing.
        if ("editnewbill".equals(formState)) {
            bus.send("dCreatorTime", nowTime);
            bus.send("dModifyTime", nowTime);
            bus.send("cModifyName", SecurityService.getName());
        } else {
            bus.send("dModifyTime", nowTime);
            bus.send("cModifyName", SecurityService.getName());
        }
    }

    public static void setBillModifyInfo(AbstractForm form, DataMsgBus bus) {
        String formState = bus.getCurrentFormState();
        String nowTime = getCurrTime2();
        if ("editnewbill".equals(formState)) {
            bus.send("dCreatorTime", nowTime);
            bus.send("dModifyTime", nowTime);
            bus.send("cModifyName", SecurityService.getName());

            // Keeps only the first 10 characters of the 19-character yyyy-MM-dd HH:mm:ss string.
            // The bus has already received the full timestamp, so only the display widgets get the
            // date alone.
            nowTime = nowTime.substring(0, 10);
            form.updateWidgetValue("cModifyName_s", SecurityService.getName());
            form.updateWidgetValue("dCreatorTime_s", nowTime);
            form.updateWidgetValue("dModifyTime_s", nowTime);
        } else {
            bus.send("dModifyTime", nowTime);
            bus.send("cModifyName", SecurityService.getName());

            nowTime = nowTime.substring(0, 10);
            form.updateWidgetValue("cModifyName_s", SecurityService.getName());
            form.updateWidgetValue("dModifyTime_s", nowTime);
        }
    }

    /**
     * Unlike the bus variants, this always writes dCreatorTime, so calling it for an existing
     * record overwrites its creation time.
     */
    public static void setBillModifyInfo(Map map) {
        String nowTime = getCurrTime2();
        map.put("dCreatorTime", nowTime);
        map.put("dModifyTime", nowTime);
        map.put("cModifyName", SecurityService.getName());
    }
}
