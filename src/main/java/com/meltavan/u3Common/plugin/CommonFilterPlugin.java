/*
 * Rewrites a query's SQL before it runs, turning bus values into one combined condition that
 * replaces every $ in the raw SQL. Configured properties are first sent onto the bus. Candidate
 * names are the bus parameters, or the configured properties plus include when include is set.
 * Each candidate that has a non-empty value and is not excluded becomes one condition, chosen by
 * its suffix. Mounted CustomFilterPlugin instances add their own conditions and claim the names
 * they use. After the SQL is built, listed bus values are copied into form widgets.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.FilterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 特征：自动根据查询条件参数知名的值进行sql拼接，自动排除不是<field_name>：value型的字段
 */
public class CommonFilterPlugin extends Plugin implements IBeforeQuery, ExtendPoint {
    private static Log log = LogFactory.getLog(CommonFilterPlugin.class);

    /**
     * 条件前的连接关键字，默认为where
     */
    private String join = "where";

    /**
     * 加入参数表
     */
    private String[] include = null;

    /**
     * 排除参数表
     */
    private String[] exclude = null;

    /**
     * Widget names whose values are copied from the bus back into the form after each query is
     * built.
     */
    private String[] updateWidgets = null;

    /**
     * Filled through mountPlugin. Each entry contributes one condition, and the names it reports
     * are removed from the generic handling.
     */
    private List<CustomFilterPlugin> customFilterPlugins = new ArrayList<CustomFilterPlugin>();

    /**
     * 记录配置属性
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    @Override
    public void setValue(String name, String value) {
        if ("join".equals(name)) {
            this.join = value;
        }
        else if ("include".equals(name)) {
            this.include = CsUtil.splitString(value);
        } else if ("exclude".equals(name)) {
            this.exclude = CsUtil.splitString(value);
        } else if ("updateWidgets".equals(name)) {
            this.updateWidgets = CsUtil.splitString(value);
        } else {
            // Any other name becomes a property. Properties are sent onto the bus and, when
            // include is set, also become filter candidates.
            this.properties.put(name, value);
        }
    }

    public SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus dataBus) {
        // Sending the properties first lets configured defaults appear as bus values for the
        // condition loop below.
        dataBus.sendout(properties);

        Map payload = dataBus.getParamValues();
        List<String> filters = new ArrayList();
        Collection params = null;

        //确定参与运算的表单域字段
        if (include != null) {
            params = new ArrayList<String>();
            params.addAll(properties.keySet());
            params.addAll(Arrays.asList(include));
        } else {
            // Without include, every parameter on the bus is a candidate; the exclusion and value
            // checks below narrow the set.
            params = payload.keySet();
        }

        String temp = null;
        for (Iterator iter = params.iterator(); iter.hasNext(); ) {
            temp = (String) iter.next();
            //排除字段不进行运算
            if (isExcludeProperty(temp))
                continue;
            //对应属性字段没有值
            if (dataBus.getValue(temp) == null || "".equals(dataBus.getValue(temp)))
                continue;

            // Each suffix test uses indexOf > 0, so the marker must come after at least one
            // character. Lowercase markers are tried before capitalised ones, and replace removes
            // every occurrence. For example, dDateLower gives (dDate>={dDateLower}).
            if (temp.indexOf("lower") > 0) {
                filters.add(FilterUtil.compare(temp.replace("lower", ""), temp, dataBus, ">="));
            } else if (temp.indexOf("upper") > 0) {
                filters.add(FilterUtil.compare(temp.replace("upper", ""), temp, dataBus, "<="));
            } else if (temp.indexOf("Lower") > 0) {
                filters.add(FilterUtil.compare(temp.replace("Lower", ""), temp, dataBus, ">="));
            } else if (temp.indexOf("Upper") > 0) {
                filters.add(FilterUtil.compare(temp.replace("Upper", ""), temp, dataBus, "<="));
            } else if (temp.indexOf("noequals") > 0) {
                filters.add(FilterUtil.compare(temp.replace("noequals", ""), temp, dataBus, "!="));
            } else if (temp.indexOf("NoEquals") > 0) {
                filters.add(FilterUtil.compare(temp.replace("NoEquals", ""), temp, dataBus, "!="));
            } else {
                // Any other name becomes an equality on itself, e.g. cCode gives (cCode={cCode}).
                filters.add(FilterUtil.equal(temp, dataBus));
            }
        }

        String tmpstr = null;
        //遍历加载业务相关过滤器
        for (CustomFilterPlugin cfplugin : customFilterPlugins) {
            // The custom filter's result is added as is. An empty string is dropped by
            // FilterUtil.and, but a null result would throw there.
            tmpstr = cfplugin.doFilter(dataBus);

            filters.add(tmpstr);
        }

        String wherestr = FilterUtil.and(filters.toArray(new String[0]));
        String raw = sqlInfo.getRawSql();
        String finalSql = null;
        if (wherestr.equals("")) {
            // With no conditions the $ marker is simply removed, leaving the rest of the raw SQL
            // unchanged.
            finalSql = raw.replace("$", "");
            log.debug("没有插入到SQL中的语句！");
        } else {
            // Prefixes the configured keyword, which defaults to where. Setting join to "and"
            // allows raw SQL that already has its own where before the $.
            wherestr = " " + join + " " + wherestr;
            finalSql = raw.replace("$", wherestr);
            log.debug("插入到SQL中的语句：" + wherestr);
        }
        // Widget updates run after the SQL is built, whether or not any condition was added.
        updateWidgets(dataBus);

        log.debug("update widgets: " + Arrays.toString(updateWidgets));
        return new SqlInfo(finalSql);
    }

    /**
     * The checks run in order. The column-name test keeps any bus key containing spaces, operators
     * or other symbols out of the generated SQL. Names used by custom filters are skipped, so the
     * same field is not filtered twice.
     */
    private boolean isExcludeProperty(String temp) {
        // 空值
        if (temp == null)
            return true;

        // 特殊命名
        if ("formid".equals(temp))
            return true;

        // 非字段名形式的参数不参与条件拼接
        if (!isColumnName(temp))
            return true;

        if (exclude != null) {
            for (int i = 0; i < exclude.length; i++) {
                if (temp.equalsIgnoreCase(exclude[i]))
                    return true;
            }
        }

        // 是否自定义filter使用了该字段
        if (!customFilterPlugins.isEmpty()) {
            for (CustomFilterPlugin fp : customFilterPlugins) {
                String[] customProperties = fp.usedProperties();
                if (customProperties == null)
                    continue;
                for (int i = 0; i < customProperties.length; i++) {
                    if (temp.equalsIgnoreCase(customProperties[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isColumnName(String name) {
        // An empty name is rejected. Dots are allowed, so a name like a.cCode passes.
        if (name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
                return false;
        }
        return true;
    }

    private void updateWidgets(DataMsgBus dataBus) {
        if (this.updateWidgets == null || this.updateWidgets.length == 0)
            return;
        for (String widget : updateWidgets) {
            // If the bus returns no form, this throws NullPointerException. The value written is
            // whatever the bus holds, possibly null.
            dataBus.getForm().updateWidgetValue(widget, dataBus.getValue(widget));
        }
    }

    @Override
    public void mountPlugin(Object plugin) {
        // Plugins of any other type are ignored.
        if (plugin instanceof CustomFilterPlugin) {
            this.customFilterPlugins.add((CustomFilterPlugin) plugin);
        }
    }
}
