/*
 * Copies lists of row maps into SQL Server tempdb tables and manages those tables. Both
 * rapidBatchInsert variants align every record to one ordered column set, optionally create and
 * truncate the table, and build a positional insert with one placeholder per column. A PsSetter
 * then feeds the rows to a JDBC batchUpdate. The map variant takes its columns from the record
 * with the most keys and adds a tabName_num row number; the SqlInfo variant reads names and types
 * from statement metadata. isTableExists gates creating, truncating and dropping.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.DbType;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.support.JdbcUtils;

public class DBUtil {
	private static Logger logger = Logger.getLogger(DBUtil.class);
    
    /**
     * 原网格转到临时库里
     * 1，每一条map的key个数相同
     * 2，truncateTable 表示 临时表存在时，要不要truncate掉
     */
    public static void rapidBatchInsert(String tabName,List<Map> records,boolean createTable,boolean truncateTable){
    	// Null or empty input inserts nothing and creates no table.
    	if(records==null || records.isEmpty())return;
    	
    	DbSvr dbsvr = DbSvr.getDbService(null);
    	
    	//找到key个数最多的那一个
    	int max = 0;
    	int index = 0;
    	// Keeps the first record with the most keys. Its keys set the column order for all rows,
    	// and keys found only in other records are dropped.
    	for(Map map:records){
    		if(map.size()>max){
    			max = map.size();
    			index = records.indexOf(map);
    		}
    	}
    	
    	// Copied so that adding cGUID leaves the caller's record untouched.
    	Map map = new HashMap(records.get(index));
    	boolean newPk=false;
    	//分配cGUID主键
    	if(map.get("cGUID")==null){
    		// The value is only a placeholder; it marks that every row needs a generated SimpleKey
    		// cGUID.
    		map.put("cGUID", 1);
    		newPk = true;
    	}    	
    	
    	//整理参数，表中已有数据且不清空时，行号接着已有行数
    	int countNum = truncateTable||!isTableExists(tabName)?0:getRecordCount(tabName);
    	// countNum starts at 0 when truncating or when the table is absent, else at the existing
    	// row count, so appending to a 10-row table numbers the new rows 10, 11 and so on.
    	List<Map> recordList = new ArrayList<Map>();
	    for(Map emap:records){
	    	Map tv = new LinkedHashMap();
	    	for(Object k:map.keySet()){
				// Missing keys become explicit nulls, so every row has the same keys in the same
				// order, as the positional insert needs.
				if(emap.get(k)==null){
					tv.put(k, null);
				}else{
					tv.put(k, emap.get(k));
				}
			}
	    	//插入cGUID
	    	if(newPk){
		    	tv.put("cGUID", SimpleKey.getInstance().genKey());
	    	}
	    	//删除rownum
	    	tv.remove("rownum");
	    	//插入自定义行号
	    	tv.put(tabName+"_num", countNum++);
		
	    	recordList.add(tv);
	    }
	    
	    if(!isTableExists(tabName)&&createTable){//第一次插入数据，且设置建表
	    	// The row at the widest record's index carries the value types that pick the column
	    	// types, and it includes tabName_num for the primary key.
	    	createDBByMap(tabName, recordList.get(index));
	    }
	    
	    if(truncateTable){//如果表存在，清空表
	    	truncateTable(tabName);
	    }
	    
		//构建sql语句
		Map t = recordList.get(0);
		// No column list is given, so values bind by position in the order of the row maps.
		StringBuffer sql = new StringBuffer("insert into [tempdb].."+tabName+" values(");		
		for(int i=0;i<t.size();i++){
			sql.append("?,");
		}
		// Replaces the trailing comma with the closing parenthesis, so three columns give
		// values(?,?,?).
		sql = sql.replace(sql.length()-1,sql.length(), ")");
		
		//构建参数
		PsSetter pse = new PsSetter(recordList);
		
		logger.debug("开始插入数据:"+DateUtil.getCurrTime());
		dbsvr.getJdbcTemplate().batchUpdate(sql.toString(), pse);
		logger.debug("结束插入数据:"+DateUtil.getCurrTime());
		
		recordList = null;
		System.gc();
		
    }

    /**
     * 2，创建的临时表名为esoId
     * 4，该方法可以处理sql表达式。
     */
    public static void rapidBatchInsert(String esoId, List<Map> records, SqlInfo sqlInfo, boolean createTable, boolean truncateTable){
    	if(records==null || records.isEmpty()){
    		return;
    	}
    	// Columns are read first so getRegulatedList can shape every record to them.
    	Map columns = getColumnInfo(sqlInfo);
    	records = getRegulatedList(records, columns);
		if(!isTableExists(esoId)&&createTable){
			// The columns map already holds any cGUID added by getRegulatedList, which changed it
			// in place.
			createDB(esoId, columns);
		}
		
		if(truncateTable){
			truncateTable(esoId);
		}
		
		//构建sql语句
    	StringBuffer sql = new StringBuffer("insert into [tempdb].."+esoId+" values(");
		for(int i=0;i<columns.size();i++){
			sql.append("?,");
		}
		sql = sql.replace(sql.length()-1,sql.length(), ")");
		//构建参数
		PsSetter pse = new PsSetter(records);
		DbSvr.getDbService(null).getJdbcTemplate().batchUpdate(sql.toString(), pse);
    }

	private static List<Map> getRegulatedList(List<Map> records, Map<String, String> columns) {
		// Changes the caller's map in place: rownum is removed, and a varchar(18) cGUID column is
		// appended when the query has none.
		boolean newPk = columns.get("cGUID")==null;
		//rownum不入临时表
		columns.remove("rownum");
		
		//如果数据里面没有包含cGUID主键列，则加上
		if(newPk){
			columns.put("cGUID", "varchar(18)");
		}
		
		//整理参数
		List<Map> recordList = new ArrayList<Map>();
		for(Map emap:records){
			Map tv = new LinkedHashMap();
			for(String colName:columns.keySet()){
				if(emap.get(colName)==null){
					tv.put(colName, null);
				}else{
					tv.put(colName, emap.get(colName));
				}
			}
			//如果数据里面没有包含cGUID主键列，则加上
			if(newPk){
				tv.put("cGUID", SimpleKey.getInstance().genKey());
			}
			//删除rownum
			tv.remove("rownum");
			
			recordList.add(tv);
		}
		return recordList;
	}

	/**
	 * 先根据sql语句获取相关列信息
	 */
	private static Map<String, String> getColumnInfo(SqlInfo sqlInfo) {

		Map<String, String> columns = new LinkedHashMap<String, String>();
		Connection conn = DbSvr.getDbService(null).getCurrentConnection();
		PreparedStatement pstm = null;
		try {
			// Preparing the statement is enough to read its result metadata; nothing here executes
			// it.
			pstm = conn.prepareStatement(sqlInfo.getEso(DataMsgBus.getCurrBus()).getSql());
			ResultSetMetaData metaData = pstm.getMetaData();
			int num = metaData.getColumnCount();
			for(int i=1;i<=num;i++){
				String cName = metaData.getColumnName(i);
				String cType = metaData.getColumnTypeName(i);
				String curCType = null;
				// varchar and any unlisted type become varchar(2000), and numeric becomes
				// numeric(38,15). int, smallint and datetime keep their names.
				if("varchar".equalsIgnoreCase(cType)){
					curCType = "varchar(2000)";
				}else if("numeric".equalsIgnoreCase(cType)){
					curCType = "numeric(38,15)";
				}else if("int".equalsIgnoreCase(cType)){
					curCType = "int";
				} else if("smallint".equalsIgnoreCase(cType)){
					curCType = "smallint";
				} else if("datetime".equalsIgnoreCase(cType)){
					curCType = "datetime";
				}  else{
					curCType = "varchar(2000)";
				}
				// Columns with an empty name, such as unaliased expressions, become col plus their
				// 1-based position, for example col3.
				columns.put(("".equals(cName)?("col"+i):(cName.toString())), curCType);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The statement is closed on every path, but the connection is not closed here.
			JdbcUtils.closeStatement(pstm);
		}
		
		return columns;
	}
	
	public static void createDBByMap(String tabName,Map primMap){
    	StringBuffer sql = new StringBuffer("create table [tempdb].."+tabName+" (");
    	int i=0;
    	for(Object resKey:primMap.keySet()){
    		Object t = primMap.get(resKey);
    		String curCType = null;
    		// The type follows the Java value. A null value or any other class, such as Long,
    		// gives varchar(2000).
    		if(t instanceof String){
    			curCType = "varchar(2000)";
    		}else if(t instanceof BigDecimal){
    			curCType = "numeric(38,15)";
    		}else if(t instanceof Date){
    			curCType = "datetime";
    		}else if(t instanceof Integer){
    			curCType = "int";
    		}else{
    			curCType = "varchar(2000)";
    		}
    		// Empty-string keys are renamed col0, col1 and so on, in order of appearance.
    		sql.append(("".equals(resKey)?("col"+i++):(resKey.toString()))+" "+curCType+",");
    	}
    	
    	// primMap must hold the tabName_num key, because that column is the clustered primary key.
    	sql.append("CONSTRAINT [" + tabName + "_pk] PRIMARY KEY CLUSTERED ([" + tabName + "_num]))");
    	
    	DbSvr.getDbService(null).execute(new SqlInfo(sql.toString()).getEso(null));
	}

	public static void createDB(String tabName, Map<String,String> columns) {
		StringBuffer sql = new StringBuffer("create table [tempdb].."+tabName+" (");
		for(String colName:columns.keySet()){
			sql.append(colName+" "+columns.get(colName)+",");
		}
		// Swaps the trailing comma for the closing parenthesis.
		sql = sql.replace(sql.length()-1,sql.length(), ")");
		DbSvr.getDbService(null).execute(new SqlInfo(sql.toString()).getEso(null));
	}
	
	public static boolean isTableExists(String tabName){
		DbSvr dbsvr = DbSvr.getDbService(null);
		String sql_sqls = "select * from [tempdb].sys.objects where name = ?";
		// SQL Server 2000 has no sys.objects, so the older sysobjects table is queried there.
		if(dbsvr.getDbType().equals(DbType.MsSql2000)){
			sql_sqls = "select * from [tempdb]..sysobjects where name = ?";
		}
		
		List coList = dbsvr.getListResult(sql_sqls,new Object[]{tabName}); 
		return coList!=null && !coList.isEmpty();
	}
	
	//如果要创建同名临时表，调用前，动态表table名称调用此方法
	public static String getTempTableName(String from){
		return "TMP_"+from.toUpperCase()+"_"+SecurityService.getIP().replaceAll("[.|:]", "_");
	}
	
	public static void dropTable(String tabName){
		if(!isTableExists(tabName)){
			return;
		}
		DbSvr dbsvr = DbSvr.getDbService(null);
		dbsvr.execute(new SqlInfo("truncate table [tempdb].."+tabName).getEso(null));
		dbsvr.execute(new SqlInfo("drop table [tempdb].."+tabName).getEso(null));
	}
	
	public static void truncateTable(String tabName){
		if(!isTableExists(tabName)){
			return;
		}
		DbSvr dbsvr = DbSvr.getDbService(null);
		dbsvr.execute(new SqlInfo("truncate table [tempdb].."+tabName).getEso(null));
	}
	
	public static int getRecordCount(String tabName){
		// The name is appended directly after [tempdb].., so it must name an existing tempdb
		// table.
		return DbSvr.getDbService(null).getNumberResult("select count(*) from [tempdb].."+tabName).intValue();
	}
    
}
