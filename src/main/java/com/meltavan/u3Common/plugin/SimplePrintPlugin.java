/*
 * Builds the print data map. HEAD holds form values: either every bus parameter or only the
 * configured include keys. DETAIL holds the rows of the configured grid. The account and pattern
 * GUIDs are sent to the bus before anything is collected.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimplePrintPlugin extends AbstractCommonPrintPlugin {
    private static Log log = LogFactory.getLog(SimplePrintPlugin.class);
    private String gridName = "";
    private String cAccountGUID = "";
    private String cPatternGUID = "";
    /**
     * null means no include list was configured, which makes orgData copy every bus parameter.
     */
    private String[] include = null;

    @Override
    public HashMap<String, Object> orgData(AbstractForm form, DataMsgBus bus) {
        // Sent on every call, even when the configured values are empty strings.
        bus.send("cAccountGUID", cAccountGUID);
        bus.send("cPatternGUID", cPatternGUID);
        HashMap<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> head = new HashMap<String, Object>();
        if (include == null) {
            // Without include, every parameter key except the excluded ones is copied along with
            // its parameter value.
            Map<String, Object> paramValues = bus.getParamValues();
            Iterator<String> keys = paramValues.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (isExcludeProperty(key)) {
                    continue;
                }
                head.put(key, paramValues.get(key));
            }
        } else {
            for (String key : include) {
                if (isExcludeProperty(key)) {
                    continue;
                }
                // With include, values come from bus.getValue. Each listed key that is not
                // excluded is put into HEAD with whatever that call returns.
                head.put(key, bus.getValue(key));
            }
        }
        // HEAD is left out of the result when no key was copied.
        if (head == null || head.isEmpty()) {
            log.debug("No head put into print.");
        } else {
            result.put("HEAD", head);
            log.debug("Put head into print: [" + head + "]");
        }
        List items = bus.getList(gridName);
        // DETAIL is added only for a non-empty grid list.
        if (items != null && !items.isEmpty()) {
            result.put("DETAIL", items);
            log.debug("Put " + items.size() + " lines into print.");
        } else {
            log.debug("No line put into print.");
        }
        return result;
    }

    /**
     * Excludes null keys, "formid" and the grid name, so the grid's list is not copied into HEAD.
     * With gridName left empty, an empty key is excluded.
     */
    private boolean isExcludeProperty(String p) {
        if (p == null) {
            return true;
        } else if ("formid".equals(p)) {
            return true;
        } else if (p.equals(gridName)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValue(String key, String values) {
        // super is called first, so the parent also receives every key, including the ones handled
        // here.
        super.setValue(key, values);
        if ("gridName".equals(key)) {
            gridName = values;
        } else if ("cAccountGUID".equals(key)) {
            cAccountGUID = values;
        } else if ("cPatternGUID".equals(key)) {
            cPatternGUID = values;
        } else if ("include".equals(key)) {
            include = CsUtil.splitString(values);
        }
    }
}
