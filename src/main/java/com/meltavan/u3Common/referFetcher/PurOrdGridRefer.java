/*
 * Fills one grid row from a reference lookup. setValue receives the configuration: it builds the
 * main query and an optional auto-complete query, records a data item for SecurityPlugin, and
 * keeps every key/value pair in a map. getReferContent pushes that map onto the bus and runs the
 * main query with bus values. It copies the first record's columns into the row; when there is no
 * code or no match, it blanks every column instead.
 */
package com.meltavan.u3Common.referFetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.u3Common.plugin.SecurityPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurOrdGridRefer implements ValueInf, GridReferGetter {

	private SqlInfo sqlinfo;
	private SqlInfo vagsql;
	private String dataItem;
	private Map<String,Object> map = new HashMap<String,Object>();
	@Override
	public String getReferContent(GridCommand command, DataMsgBus bus) {
		
		// Every configured key/value pair is put on the bus, so placeholders in the configured SQL
		// can resolve against them.
		bus.sendout(map);
		String row=bus.getString("rowid");
		String code=bus.getString("code");
		
		// Cutting at the first "where" (case-insensitive) turns, for example, "select a,b from t
		// where c='{code}'" into "select a,b from t ". That query runs unfiltered only to learn
		// the column names used for blanking.
		String Pure_Sql=sqlinfo.getPureSql();	//特别注意：这里使用的是未经解析的sql语句。
		int index=Pure_Sql.toLowerCase().indexOf("where");
		if(index>0){
			Pure_Sql=Pure_Sql.substring(0, index);	//去掉了where条件。
		}
		
		DbSvr dbsvr=(DbSvr)Context.getBean("dbsvr");
		List normal_result=dbsvr.getListResult(Pure_Sql, new Object[0]);
		// With no code, every column of the row is set to empty. If the unfiltered query returns
		// no rows, no column names are known, so null is returned.
		if(code==null||code.length()==0){
			if(normal_result!=null&&!normal_result.isEmpty()){
				Map record=(Map)normal_result.get(0);
				for(Object key:record.keySet()){
					command.setCellValue(row,key.toString(), "");
				}
				return command.getScriptContent();
			}
			return null;
		}
		
		// getEso(bus) resolves the configured SQL against the bus values before execution.
		List result=dbsvr.executeQuery(sqlinfo.getEso(bus));
		if(result==null||result.isEmpty()){
			if(normal_result!=null&&!normal_result.isEmpty()){
				Map record=(Map)normal_result.get(0);
				for(Object key:record.keySet()){
					command.setCellValue(row,key.toString(), "");
				}
				return command.getScriptContent();
			}
			return null;
		}else{
			// Only the first matching record is copied, and null column values become empty
			// strings.
			Map record=(Map)result.get(0);
			for(Object key:record.keySet()){
				command.setCellValue(row,key.toString(), record.get(key)==null?"":record.get(key).toString());
			}
			return command.getScriptContent();
		}
	}

	@Override
	public String getAcSql(DataMsgBus bus) {
		if(vagsql==null){
			return null;
		}
		// The auto-complete SQL is returned unresolved; refreshBus is called only for its effect
		// on the bus.
		String Sql=vagsql.getSql();
		if(dataItem!=null){
			SecurityPlugin.refreshBus(bus, dataItem);
		}
		return Sql;
	}
	@Override
	public void setValue(String key, String v) {
		// "sql" and "sqlid" fill the same slot, as do "vagsql" and "vagsqlid", so whichever
		// arrives last wins. Unlike the others, "dataItem" is matched case-sensitively.
		if("sql".equalsIgnoreCase(key)){
			this.sqlinfo=new SqlInfo(v);
		}else if("sqlid".equalsIgnoreCase(key)){
			this.sqlinfo=SqlInfo.createWithId(v);
		}
		if("vagsqlid".equalsIgnoreCase(key)){
			this.vagsql=SqlInfo.createWithId(v);
		}else if("vagsql".equalsIgnoreCase(key)){
			this.vagsql=new SqlInfo(v);
		}
		if("dataItem".equals(key)){
			this.dataItem=v;
		}
		map.put(key, v);
	}

}
