/*
 * Feeds a list of maps into a Spring JDBC batch, one map per statement execution. Each map's
 * values bind to parameters 1, 2, 3 in the map's iteration order. Callers therefore need maps
 * whose key order is stable and matches the order of the placeholders.
 */
package com.meltavan.u3Common.busutil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class PsSetter implements BatchPreparedStatementSetter {
    private List list = null;

    PsSetter(List list) {
        this.list = list;
    }

    public int getBatchSize() {
        return list.size();
    }

    public void setValues(PreparedStatement ps, int i) throws SQLException {
        Map map = (Map) list.get(i);
        int count = 1;
        for (Object key : map.keySet()) {
            ps.setObject(count, map.get(key));
            count++;
        }
    }
}
