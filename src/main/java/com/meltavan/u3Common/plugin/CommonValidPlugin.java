/*
 * Checks before an action by running a configured SQL, given by id, against the bus values and
 * judging whether the result is empty. Every configured property is first sent onto the bus, so
 * the SQL can read the properties as parameters. When the check fails, it either throws the
 * configured CodeException or writes that exception's message to the bus field msg and returns
 * false.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数属性包含
 * validType 为空或 exists 时执行校验
 * sqlid 校验所用的sql标识
 * trueValue (y:结果非空为通过,其他:结果为空为通过)
 * expid, exp_paras 不通过时的异常标识与参数
 * throwImmediately 为 true 时直接抛异常
 */
public class CommonValidPlugin extends Plugin implements IBeforeAction {
    private Map<String, Object> map = new HashMap<String, Object>();

    @Override
    public void setValue(String name, String value) {
        map.put(name, value);
    }

    public boolean doBeforeAction(DataMsgBus dataBus) {
        dataBus.sendout(this.map);

        // A validType other than exists skips the check and allows the action.
        if (getValue("validType") == null || getValue("validType").equals("exists")) {
            String sql = getString("sqlid");
            List list = ((DbSvr) Context.getBean("dbsvr")).executeQuery(SqlInfo.createWithId(sql).getEso(dataBus));
            String status = getString("trueValue");
            if (status == null)
                status = "y";
            String expid = getString("expid");
            if (!exists(list, status)) {
                // 查询结果不符合条件，准备异常
                String[] expParas = CsUtil.splitString(getString("exp_paras"));
                CodeException ce = new CodeException(expid, expParas);

                // 配置为立即抛出时抛异常
                if (getValue("throwImmediately") != null && getValue("throwImmediately").equals("true")) {
                    throw ce;
                }
                // 没有抛异常, 将消息写入msg字段
                else
                    dataBus.send("msg", ce.getMessage());

                return false;
            }
        }
        return true;
    }

    private Object getValue(String name) {
        return map.get(name);
    }

    private String getString(String name) {
        return map.get(name) != null ? map.get(name).toString() : null;
    }

    /**
     * With "y", a result of 3 rows passes and 0 rows fails. Any other text inverts this, so 0 rows
     * pass. The comparison with "y" ignores case.
     */
    private boolean exists(List list, String text) {
        int size = list.size();
        if (text.equalsIgnoreCase("y")) {
            if (size == 0)
                return false;
            else
                return true;
        } else {
            if (size == 0)
                return true;
            else
                return false;
        }
    }
}
