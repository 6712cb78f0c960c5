/*
 * Validates numeric fields on the bus before an action runs. setValue fills parallel arrays split
 * by CsUtil.splitString, where index i of names, mins, maxes, lengths, fractions, noequals,
 * morethan and lessthan all describe fields[i]. A shorter array leaves later fields unchecked for
 * that rule. doBeforeAction throws at once for a value that is not a number. Other violations are
 * collected into one bullet-separated message, which is sent as msg with a return of false; true
 * means every field passed.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * 数字类型控件的数字输入验证插件
 */
public class NumberValidPlugin extends Plugin implements IBeforeAction{
    
    // 需验证的字段
    private String[] fields = new String[0];

    // 需验证字段对应的名称
    private String[] names = new String[0];
    
    // 需验证字段最小值
    private String[] mins = new String[0];
    
    // 需验证字段最大值
    private String[] maxes = new String[0];
    
    // 需验证字段值最高位数
    private String[] lengths = new String[0];
    
    // 需验证字段值精度
    private String[] fractions = new String[0];
    
    // 不能等于 
    private String[] noequals = new String[0];
    
    // 必须大于
    private String[] morethan = new String[0];
    
    // 必须小于
    private String[] lessthan = new String[0];
    
    private static String RTN = "\n";

    public void setValue(String key, String val) {
        // Keys are case-sensitive here, and other keys are ignored.
        if("fields".equals(key)) {
            this.fields = CsUtil.splitString(val);
        }else if("names".equals(key)) {
            this.names = CsUtil.splitString(val);
        }else if("mins".equals(key)) {
            this.mins = CsUtil.splitString(val);
        }else if("maxes".equals(key)) {
            this.maxes = CsUtil.splitString(val);
        }else if("lengths".equals(key)) {
            this.lengths = CsUtil.splitString(val);
        }else if("fractions".equals(key)) {
            this.fractions = CsUtil.splitString(val);
        }else if("noequals".equals(key)) {
            this.noequals = CsUtil.splitString(val);
        } else if("morethan".equals(key)) {
            this.morethan = CsUtil.splitString(val);
        }else if("lessthan".equals(key)) {
            this.lessthan = CsUtil.splitString(val);
        }
    }

    public boolean doBeforeAction(DataMsgBus bus) {
        StringBuffer msg = new StringBuffer();
        Object value = null;
        // 未配置名称的字段以字段名作为名称
        if(names.length < fields.length) {
            // Padding with nulls lets names[i] be read for every field. The defaults filled in
            // below are stored in the field and are reused by later calls.
            names = Arrays.copyOf(names, fields.length);
        }
        for(int i = 0; i < fields.length; i++){
            if( names[i] == null ) {
                names[i] = fields[i];
            }
            value = bus.getValue(fields[i]);
            // A null value skips all checks, so an empty field passes.
            if(value != null) {
                try {
                    // This parse only tests the format, e.g. "12.5" or "-3" pass. A value that
                    // fails stops the whole action with an exception instead of adding to the
                    // collected message.
                    new BigDecimal(value.toString());
                } catch (NumberFormatException e) {
                    throw new MsgException(names[i] + "输入的值不是有效的数字！");
                } 
                
                // At most one failure per field is reported. The minimum check wins over the
                // maximum, and a range failure skips the digit, precision and comparison checks,
                // e.g. with a minimum of 0 the value -1 reports only the minimum.
                if(i < mins.length && ApUtil.bigSub(value, mins[i]).signum() == -1) { // 最小值
                    // Each message after the first is prefixed with a newline and a bullet. The
                    // digit and precision messages also add a space after the bullet.
                    if(msg.length() != 0) {
                        msg.append(RTN + "●");
                    }
                    msg.append(names[i] + "输入的值小于最小值" + mins[i] + "！");
                }else if(i < maxes.length && ApUtil.bigSub(value, maxes[i]).signum() == 1) {
                    if(msg.length() != 0) {
                        msg.append(RTN + "●");
                    }
                    msg.append(names[i] + "输入的值大于最大值" + maxes[i]  + "！");
                }else { // 位数
                    if( i < lengths.length) {
                        int le = Integer.parseInt(lengths[i]);
                        // Integer digits are counted after dropping the fraction and the sign.
                        // With a length of 3, -1234.5 gives 1234, which has four digits, so it
                        // fails and continue skips the remaining checks.
                        BigInteger b = new BigDecimal(value.toString()).toBigInteger().abs();
                        if(b.toString().length() > le){
                            if(msg.length() != 0) {
                                msg.append(RTN + "● ");
                            }
                            msg.append(names[i] + "输入的值不能超过" + le + "位数字！");
                            continue;
                        }
                    }
                    if( i < fractions.length){ // 精度
                        int ft = Integer.parseInt(fractions[i]);
                        String fstr = value.toString();
                        // Decimals are counted from the text after the first dot, with trailing
                        // zeros removed. With a precision of 2, 1.2300 passes but 1.234 fails.
                        // Text without a dot is not checked.
                        if(fstr.indexOf(".") != -1) {
                            fstr = fstr.substring(fstr.indexOf(".") + 1);
                            if(trim(fstr).length() > ft){
                                if(msg.length() != 0) {
                                    msg.append(RTN + "● ");
                                }
                                msg.append(names[i] + "输入的值的精度不能超过" + ft + "位！");
                                continue;
                            }
                        }
                    }
                    // Only the first failing check among not-equal, greater-than and less-than is
                    // reported. The greater-than check also fails on equality, so a morethan value
                    // of 0 rejects 0.
                    if(i < noequals.length  && ApUtil.bigSub(value, noequals[i]).signum() == 0){ // 不能等于
                        if(msg.length() != 0) {
                            msg.append(RTN + "●");
                        }
                        msg.append(names[i] + "输入的值不能等于" + noequals[i] + "！");
                    }else if(i < morethan.length  && ApUtil.bigSub(value, morethan[i]).signum() <= 0){ // 必须大于
                        if(msg.length() != 0) {
                            msg.append(RTN + "●");
                        }
                        msg.append(names[i] + "输入的值必须大于" + morethan[i] + "！");
                    }else if(i < lessthan.length && ApUtil.bigSub(value, lessthan[i]).signum() >= 0){ // 必须小于
                        if(msg.length() != 0) {
                            msg.append(RTN + "●");
                        }
                        msg.append(names[i] + "输入的值必须小于"+ lessthan[i] +"！");
                    }
                }
            }
        }
        if(msg.length() > 0){
            // The combined message goes to the bus as msg, and returning false is what blocks the
            // action.
            bus.send("msg", msg.toString());
            return false;
        }
        return true;
    }
    
    private String trim(String str) {
        if(str == null) {
            return str;
        }
        // Strips trailing zeros one at a time. An all-zero fraction such as "000" becomes empty
        // and counts as zero decimals.
        while(!"".equals(str) && str.substring(str.length() - 1).equals("0")) {
            str = str.substring(0,str.length() - 1);
        }
        return str;
    }
}
