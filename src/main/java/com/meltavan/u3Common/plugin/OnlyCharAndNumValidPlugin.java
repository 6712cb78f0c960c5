/*
 * Checks that each configured bus field holds only word characters. If any field fails, it sends
 * one combined message under "msg" and returns false, so the action stops. setValue supplies the
 * field keys, their display names and an exclusion string.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.regex.Pattern;

public class OnlyCharAndNumValidPlugin extends Plugin implements IBeforeAction {
    /**
     * Bus keys to check, as split by CsUtil.splitString. Names are matched to them by position.
     */
    private String[] fields = new String[0];
    private String[] names = new String[0];
    private String exclude = "";
    /**
     * The pattern must match the whole value, so letters, digits and underscore pass.
     */
    private static Pattern PATTERN = Pattern.compile("\\w+");
    private static String RTN = "\n";

    public void setValue(String key, String values) {
        if ("fields".equals(key)) {
            fields = CsUtil.splitString(values);
        } else if ("names".equals(key)) {
            names = CsUtil.splitString(values);
        } else if ("exclude".equals(key)) {
            exclude = values;
        }
    }

    public boolean doBeforeAction(DataMsgBus bus) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            // 未配置显示名时使用字段名
            String name = i >= names.length ? fields[i] : names[i];
            String value = bus.getString(fields[i]);
            // A value is reported only when it is non-null, differs from the fixed literal, is not
            // a substring of exclude, and fails the pattern. An empty value is never reported,
            // because indexOf("") returns 0.
            if (null != value && !"\u81ea\u52a8\u7f16\u53f7".equals(value)
                    && exclude.indexOf(value) <= -1 && !PATTERN.matcher(value).matches()) {
                // Every message after the first is preceded by a newline and a marker character,
                // so each failing field gets its own line.
                if (sb.length() != 0) {
                    sb.append(RTN + "\u25CF");
                }
                sb.append(name + "输入的字符无效，必须只能是英文字符和数字！");
            }
        }
        if (sb.length() > 0) {
            bus.send("msg", sb.toString());
            return false;
        } else {
            return true;
        }
    }
}
