/*
 * Gathers print data from two configured SQL statements run with the bus values. The first row of
 * mainSql goes under HEAD, and all rows of lineSql go under DETAIL.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;

public class CommondPrintPlugin extends AbstractCommonPrintPlugin {
    private String mainSql;
    private String lineSql;

    @Override
    public HashMap<String, Object> orgData(AbstractForm form, DataMsgBus db) {
        HashMap<String, Object> rs = new HashMap<String, Object>();
        rs.put("HEAD", getDbService().queryFirstRow(mainSql, db));
        rs.put("DETAIL", getDbService().queryForList(lineSql, db));
        return rs;
    }

    @Override
    public void setValue(String name, String value) {
        // Every setting is passed to the parent first, so the parent's settings still apply. The
        // two SQL names are matched ignoring case.
        super.setValue(name, value);
        if ("mainSql".equalsIgnoreCase(name)) {
            this.mainSql = value;
        } else if ("lineSql".equalsIgnoreCase(name)) {
            this.lineSql = value;
        }
    }
}
