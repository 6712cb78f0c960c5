/*
 * Builds SQL condition fragments whose values are {name} placeholders resolved from the message
 * bus, not literal values. Each builder returns an empty string when the bus value it refers to is
 * null. The and/or joiners skip empty fragments, so callers can combine optional conditions
 * without checking each one. For example, between("dDate", bus) with only dDateLower set yields
 * "(dDate>={dDateLower})".
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.view.DataMsgBus;

public class FilterUtil {

    /**
     * 相等条件处理
     *
     * @param str      字段名称
     * @param dataMBus 消息总线
     * @return 条件，总线中无该字段值时返回空串
     */
    public static String equal(String str, DataMsgBus dataMBus) {
        if (dataMBus.getValue(str) == null) {
            return "";
        } else {
            // The field name serves as both column and placeholder, e.g. cCode gives
            // "(cCode={cCode})".
            return "(" + str + "={" + str + "})";
        }
    }

    /**
     * 字段在下限(Lower)和上限(Upper)范围内
     *
     * @param str      字段名称
     * @param dataMBus 消息总线
     * @return str字段在下限和上限字段值的范围内
     */
    public static String between(String str, DataMsgBus dataMBus) {
        String rs1 = compare(str, str + "Lower", dataMBus, ">=");
        String rs2 = compare(str, str + "Upper", dataMBus, "<=");

        // When only one bound is present, the other is empty and concatenation returns just the
        // present one. When both are absent the result is empty.
        if (!"".equals(rs1) && !"".equals(rs2)) {
            return "(" + rs1 + " and " + rs2 + ")";
        } else {
            return rs1 + rs2;
        }
    }

    /**
     * 将字段与消息总线中另一参数值比较
     *
     * @param str          字段名称
     * @param str2         消息总线中的参数名称
     * @param dataMsg      消息总线
     * @param compareValue 比较符
     * @return 条件
     */
    public static String compare(String str, String str2, DataMsgBus dataMsg, String compareValue) {
        // Only str2 is checked on the bus. str is written as the column, and compareValue is
        // inserted verbatim between the column and the placeholder.
        if (dataMsg.getValue(str2) == null) {
            return "";
        } else {
            return "(" + str + compareValue + "{" + str2 + "})";
        }
    }

    /**
     * 将字段与消息总线中同名参数值比较
     *
     * @param str          字段名称
     * @param dataMsg      消息总线
     * @param compareValue 比较符
     * @return 条件
     */
    public static String compare(String str, DataMsgBus dataMsg, String compareValue) {
        if (dataMsg.getValue(str) == null) {
            return "";
        } else {
            return "(" + str + compareValue + "{" + str + "})";
        }
    }

    public static String and(String[] arrStr) {
        StringBuffer andStr = new StringBuffer();
        for (int i = 0; i < arrStr.length; i++) {
            // Entries must be non-null, since a null entry throws NullPointerException here. For
            // example, ["(a)", "", "(b)"] gives "((a) and (b))".
            if (!arrStr[i].equals("")) {
                if (!andStr.toString().equals("")) {
                    andStr.append(" and ");
                }
                andStr.append(arrStr[i]);
            }
        }
        // An array with no non-empty entries, including a zero-length array, returns an empty
        // string rather than "()".
        if (andStr.toString().equals("")) {
            return "";
        } else {
            return "(" + andStr.toString() + ")";
        }
    }

    /**
     * Mirrors and(), joining with " or ", under the same null-entry and all-empty rules.
     */
    public static String or(String[] arrStr) {
        StringBuffer orStr = new StringBuffer();
        for (int i = 0; i < arrStr.length; i++) {
            if (!arrStr[i].equals("")) {
                if (!orStr.toString().equals("")) {
                    orStr.append(" or ");
                }
                orStr.append(arrStr[i]);
            }
        }
        if (orStr.toString().equals("")) {
            return "";
        } else {
            return "(" + orStr.toString() + ")";
        }
    }
}
