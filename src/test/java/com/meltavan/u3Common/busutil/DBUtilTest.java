/*
 * Tests DBUtil's temporary-table helpers, which create tables in tempdb, fill them in bulk from
 * maps or query results, and count, truncate and drop them.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DBUtilTest {
	@Test
	public void tempTableFromRows() {
		String table = DBUtil.getTempTableName("dbutil");
		assertEquals("TMP_DBUTIL_127_0_0_1", table);
		// Dropped first so a table left by an earlier run cannot break creation.
		DBUtil.dropTable(table);
		Map row = new HashMap();
		row.put("cCode", "A");
		row.put("iQty", new BigDecimal("2.5"));
		Map shortRow = new HashMap();
		shortRow.put("cCode", "B");
		// With both flags true the table is created and each row gets a cGUID of at most 18
		// characters. iQty still keeps 2.5 even though the short row comes first.
		DBUtil.rapidBatchInsert(table, Arrays.<Map>asList(shortRow, row), true, true);
		assertTrue(DBUtil.isTableExists(table));
		assertEquals(2, DBUtil.getRecordCount(table));
		List<Map> rows = DbSvr.getDbService(null).getListResult("select * from tempdb." + table + " order by cCode");
		// compareTo ignores scale, since the stored decimal may carry more places than 2.5.
		assertEquals(0, ((BigDecimal) rows.get(0).get("iQty")).compareTo(new BigDecimal("2.5")));
		assertTrue(rows.get(1).get("cGUID").toString().length() <= 18);
		// With both flags false the two rows are appended to the existing table, giving 4.
		DBUtil.rapidBatchInsert(table, Arrays.<Map>asList(shortRow, row), false, false);
		assertEquals(4, DBUtil.getRecordCount(table));
		DBUtil.truncateTable(table);
		assertEquals(0, DBUtil.getRecordCount(table));
		DBUtil.dropTable(table);
		assertFalse(DBUtil.isTableExists(table));
	}

	@Test
	public void tempTableFromSql() {
		run("delete from CM_Material", "insert into CM_Material values ('M1', '螺丝', 'U1', 1, 0)");
		new DataMsgBus();
		SqlInfo sql = new SqlInfo("select cMatName, iBatchFlag from CM_Material");
		DBUtil.dropTable("TMP_SQL");
		DBUtil.rapidBatchInsert("TMP_SQL", DbSvr.getDbService(null).executeQuery(sql.getEso(null)), sql, true, true);
		Map row = DbSvr.getDbService(null).getOneRecorder("select * from tempdb.TMP_SQL", new Object[0]);
		assertEquals("螺丝", row.get("cMatName"));
		// Three columns: the two selected plus one added by the insert.
		assertEquals(3, row.size());
		SqlInfo numbered = new SqlInfo("select 1 as [rownum], cMatName from CM_Material");
		DBUtil.dropTable("TMP_NUMBERED");
		// A query with its own [rownum] column still loads, giving one row.
		DBUtil.rapidBatchInsert("TMP_NUMBERED", DbSvr.getDbService(null).executeQuery(numbered.getEso(null)), numbered, true, true);
		assertEquals(1, DBUtil.getRecordCount("TMP_NUMBERED"));
		Map<String, String> columns = new LinkedHashMap<String, String>();
		columns.put("cCode", "varchar(10)");
		DBUtil.dropTable("TMP_CREATED");
		DBUtil.createDB("TMP_CREATED", columns);
		assertTrue(DBUtil.isTableExists("TMP_CREATED"));
	}
}
