/*
 * Payables helpers for accounting periods and mixed-type arithmetic. Most period methods run named
 * queries on the "dbsvr" bean and require exactly one row. They throw a CodeException whose key
 * tells no rows apart from several rows; getCurPeriodDateNoException returns null instead. The
 * date methods chain: getCurPeriodDate reads the current year and month, then getPeriodDate
 * fetches that month's begin and end dates. The arithmetic helpers pass operands through getNumber
 * and getBigDecimal, and the big* results are rescaled with the shared static PRECISION and
 * ROUNDMODE, which setPre and setMode change for every later caller in the JVM.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共业务工具类
 */
public class ApUtil
{
	/**
	 * Scale applied when a string, char array or non-BigDecimal number becomes a BigDecimal, and
	 * to every big* result. The default is 9 places, and the field is static and mutable.
	 */
	private static int PRECISION = 9;
	/**
	 * Rounding paired with PRECISION, so with the defaults 0.0000000005 rounds to 0.000000001.
	 */
	private static RoundingMode ROUNDMODE = RoundingMode.HALF_UP;
	
	//设置全局精度
	public static void setPre(int pre)
	{
		// Stored as given; BigDecimal accepts a negative scale, which rounds results to tens,
		// hundreds and so on.
		PRECISION = pre;
	}
	
	//设置全局舍入方式
	public static void setMode(RoundingMode mode)
	{
		ROUNDMODE = mode;
	}
	
	//获取初始化年月
	public static Map<String, Object> getInitPeriod(String zt)
	{
		// Reads the period record for account set zt through the curMonth query. No rows gives
		// ap.noCurMonth and more than one row gives ap.initError.
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		List currList = dbsvr.queryForList("u3_ap_aputil.curMonth",new Object[]{zt});
		if(currList==null || currList.size()==0)
		{
			throw new CodeException("ap.noCurMonth");
		}
		if(currList.size()>1)
		{
			throw new CodeException("ap.initError");
		}
		
		short year = 0;
		short month = 0;
		int init = 0;
		String period = "";
		// Year and month arrive as Short and are widened to int, because callers such as
		// getInitPeriodDate unbox them as Integer.
		year = (Short)((Map)currList.get(0)).get("iInitYear");
		month = (Short)((Map)currList.get(0)).get("iInitMonth");
		// Parsed from the string form, so any numeric column type works; a null value throws
		// NullPointerException.
		init = Integer.valueOf(((Map)currList.get(0)).get("iInitState").toString());
		period = ((Map)currList.get(0)).get("initPeriod").toString();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("iInitYear",(int)year);
		map.put("iInitMonth", (int)month);
		map.put("iInitState", init);
		// The output key iInitPeriod differs from the query column initPeriod.
		map.put("iInitPeriod", period);
		
		return map;
	}
	
	//获取所在计量月日期
	public static Map<String, Date> getInitPeriodDate(String zt)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Errors from getInitPeriod surface here before the period query runs.
		Map mo = getInitPeriod(zt);
		int year = (Integer)mo.get("iInitYear");
		int month = (Integer)mo.get("iInitMonth");
		
		// getPeriod binds the year first, then the month. Its single row supplies that month's
		// begin and end dates.
		List periodList = dbsvr.queryForList("u3_ap_aputil.getPeriod",new Object[]{year,month});
		if(periodList==null || periodList.size()==0)
		{
			throw new CodeException("ap.noCurMonth");
		}
		if(periodList.size()>1)
		{
			throw new CodeException("ap.monthError");
		}
		
		Date begin = null;
		Date end = null;
		begin = (Date)((Map)periodList.get(0)).get("dBeginDate");
		end = (Date)((Map)periodList.get(0)).get("dEndDate");
		Map<String,Date> dateMap = new HashMap<String,Date>();
		dateMap.put("begin", begin);
		dateMap.put("end", end);
		
		return dateMap;
	}
	
	//根据日期获取所在计量年月
	public static Map<String,Object> getPeriodByDate(Date date)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		
		// The same date fills both parameters, and exactly one period row must match it.
		List periodList = dbsvr.queryForList("u3_ap_aputil.getPeriodByDate",new Object[]{date,date});
		
		if(periodList==null || periodList.size()==0)
		{
			throw new CodeException("ap.noCurMonth");
		}
		if(periodList.size()>1)
		{
			throw new CodeException("ap.monthError");
		}
		short year = 0;
		short month = 0;
		String period = "";
		year = (Short)((Map)periodList.get(0)).get("iYear");
		month = (Short)((Map)periodList.get(0)).get("iMonth");
		period = ((Map)periodList.get(0)).get("iPeriod").toString();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("iYear",(int)year);
		map.put("iMonth", (int)month);
		map.put("iPeriod", period);
		
		return map;
	}
	
	//获取当前计量年月
	public static Map<String, Object> getCurPeriod(String zt)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Uses the same curMonth query as getInitPeriod but reads the current columns iYear,
		// iMonth and curPeriod instead of the init ones.
		List currList = dbsvr.queryForList("u3_ap_aputil.curMonth",new Object[]{zt});
		if(currList==null || currList.size()==0)
		{
			throw new CodeException("ap.noCurMonth");
		}
		if(currList.size()>1)
		{
			throw new CodeException("ap.initError");
		}
		
		short year = 0;
		short month = 0;
		String period = "";
		year = (Short)((Map)currList.get(0)).get("iYear");
		month = (Short)((Map)currList.get(0)).get("iMonth");
		period = ((Map)currList.get(0)).get("curPeriod").toString();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("iYear",(int)year);
		map.put("iMonth", (int)month);
		// Returned under iPeriod, matching getPeriodByDate, rather than under the column name
		// curPeriod.
		map.put("iPeriod", period);
		
		return map;
	}
	
	/**
	 * Follows the same path as getCurPeriodDate but takes only the first row of each query. It
	 * returns null when either query has no row, so extra rows are not errors here.
	 */
	public static Map<String, Date> getCurPeriodDateNoException(String zt){
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map currMap = dbsvr.queryFirstRow("u3_ap_aputil.curMonth",new Object[]{zt});
		if(currMap==null || currMap.isEmpty())
		{
			return null;
		}
		
		// Unboxing a null column here would throw NullPointerException.
		int year = (Short)currMap.get("iYear");
		int month = (Short)currMap.get("iMonth");
		
		Map periodMap = dbsvr.queryFirstRow("u3_ap_aputil.getPeriod",new Object[]{year,month});
		if(periodMap==null||periodMap.isEmpty())
		{
			return null;
		}
		
		Date begin = (Date)periodMap.get("dBeginDate");
		Date end = (Date)periodMap.get("dEndDate");
		Map<String,Date> dateMap = new HashMap<String,Date>();
		dateMap.put("begin", begin);
		dateMap.put("end", end);
		
		return dateMap;
	}
	
	//获取所在计量月日期
	public static Map<String, Date> getCurPeriodDate(String zt)
	{	
		// getCurPeriod errors propagate. Its Integer year and month feed getPeriodDate, whose
		// dates are copied into a new map under the same keys.
		Map cm = getCurPeriod(zt);
		Map pm = getPeriodDate((Integer)cm.get("iYear"),(Integer)cm.get("iMonth"));
		Date begin = null;
		Date end = null;
		begin = (Date)pm.get("begin");
		end = (Date)pm.get("end");
		Map<String,Date> dateMap = new HashMap<String,Date>();
		dateMap.put("begin", begin);
		dateMap.put("end", end);
		
		return dateMap;
	}
	
	//获取所在计量月日期
	public static Map<String, Date> getPeriodDate(int year,int month)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		
		List periodList = dbsvr.queryForList("u3_ap_aputil.getPeriod",new Object[]{year,month});
		// No rows gives ap.noCurPeriod, a different key from the ap.noCurMonth used by
		// getInitPeriodDate.
		if(periodList.size()==0)
		{
			throw new CodeException("ap.noCurPeriod");
		}
		if(periodList.size()>1)
		{
			throw new CodeException("ap.monthError");
		}
		
		Date begin = null;
		Date end = null;
		begin = (Date)((Map)periodList.get(0)).get("dBeginDate");
		end = (Date)((Map)periodList.get(0)).get("dEndDate");
		Map<String,Date> dateMap = new HashMap<String,Date>();
		dateMap.put("begin", begin);
		dateMap.put("end", end);
		
		return dateMap;
	}
	
	//获取本位币
	public static String getNative()
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Exactly one row is required, and its cGUID is returned as a string.
		List natives = dbsvr.queryForList("u3_ap_aputil.native",new Object[]{});
		if(natives==null||natives.size()==0)
		{
			throw new CodeException("ap.noNative");
		}
		if(natives.size()>1)
		{
			throw new CodeException("ap.moreNative");
		}
		return ((Map)natives.get(0)).get("cGUID").toString();
	}
	
	//获取当前小数位数
	public static int getCurFraction()
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		List fractions = dbsvr.queryForList("u3_ap_aputil.fraction",new Object[]{});
		if(fractions==null||fractions.size()==0)
		{
			throw new CodeException("ap.noFraction");
		}
		// Uses the first row even if several come back. A string "2" becomes 2.000000000 through
		// getNumber, and intValue then gives 2.
		return getNumber(((Map)fractions.get(0)).get("realvalue")).intValue();
	}
	
	//查找数据是否存在
	public static boolean seekData(String condit,String table)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// Builds the query by plain concatenation, so seekData("cCode='A'", "T") runs select 1
		// from T where cCode='A'. The result is true when at least one row matches.
		List result = dbsvr.getListResult("select 1 from "+table+" where "+condit);
		if(result.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	//主表数据加载
	public static Map loadMain(String table,String keyField,Object key)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		// CheckedBusinessKey treats a non-null result here as a key that already exists.
		return dbsvr.load(table, keyField, key);
	}
	
	//子表数据加载
	public static List<Map> loadDetail(String table,String[] keyFields,Object[] keyValues)
	{
		DbSvr dbsvr = (DbSvr)Context.getBean("dbsvr");
		final String head = "select * from "+table+" where ";
		String other = "";
		// Joins each field as name=? with "and" between them, so {"a","b"} gives where a=? and
		// b=?. The keyValues bind in the same order, so both arrays must line up.
		for(int i = 0; i < keyFields.length; i++)
		{
			if(!"".equals(other))
			{
				other += "and ";
			}
			other += keyFields[i]+"=? " ;
		}
		return (List<Map>)dbsvr.getListResult(head+other,keyValues);
	}
	
	/**
	 * The cast is unchecked and targets the type inferred at the call site, so a wrong type fails
	 * with ClassCastException in the caller, not here.
	 */
	public static <T> T getValue(Object obj)
	{
		if(obj==null)
		{
			return null;
		}
		return (T)obj;
	}
	
	/**
	 * Returns obj, or ifNull when obj is null, with both cast unchecked to the inferred type.
	 */
	public static <T> T NVL(Object obj,Object ifNull)
	{
		if(obj==null)
		{
			return (T)ifNull;
		}
		return (T)obj;
	}
	
	//几种数字类型混合运算，转换为Number类型输出
	public static Number getNumber(Object t)
	{
		if(t==null)
		{
			// A null operand counts as zero.
			return 0;
		}
		if(t instanceof Number)
		{
			// Numbers pass through unchanged, keeping their class and scale.
			return (Number)t;
		}
		try 
		{
			if(t instanceof String)
			{
				// "1.5" becomes 1.500000000 at the default scale. A non-numeric string raises
				// MsgException.
				return new BigDecimal((String)t).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
			}
			if(t instanceof char[])
			{
				return new BigDecimal((char[])t).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
			}
		}
		catch(NumberFormatException e)
		{
			throw new MsgException("输入的值不是有效的数字！");
		}
		// Any other type, such as Boolean, becomes 0 without an error.
		return 0;
	}
	
	//返回反数
	public static Number getNegative(Object t)
	{
		// BigDecimal and BigInteger are negated exactly. Every other Number comes back as a
		// negated Double, so Integer 5 gives -5.0.
		Number value = getNumber(t);
		if(value instanceof BigDecimal)
		{
			return ((BigDecimal)value).negate();
		}
		if(value instanceof BigInteger)
		{
			// t is the same object as value, because getNumber returns Numbers unchanged.
			return ((BigInteger)t).negate();
		}
		return 0 - value.doubleValue();
	}
	
	//将Number转换为BigDecimal
	public static BigDecimal getBigDecimal(Object t)
	{
		Number value = getNumber(t);
		if(value instanceof BigDecimal)
		{
			return (BigDecimal)value;
		}
		// Going through toString makes 0.1d become 0.100000000 rather than its binary expansion.
		// An existing BigDecimal is returned above without rescaling.
		return new BigDecimal(value.toString()).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	//加法
	public static BigDecimal bigPlug(Object a, Object b)
	{
		BigDecimal An = getBigDecimal(a);
		BigDecimal Bn = getBigDecimal(b);
		return An.add(Bn).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	//减法
	public static BigDecimal bigSub(Object a, Object b)
	{
		BigDecimal An = getBigDecimal(a);
		BigDecimal Bn = getBigDecimal(b);
		return An.subtract(Bn).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	//除法
	public static BigDecimal bigDiv(Object a, Object b)
	{
		BigDecimal An = getBigDecimal(a);
		BigDecimal Bn = getBigDecimal(b);
		// The check compares as a double, so any zero scale such as 0.000 is rejected before
		// divide can throw ArithmeticException.
		if(Bn.doubleValue()==0)
		{
			throw new MsgException("除数不能为0！");
		}
		// With the defaults, 1 divided by 3 gives 0.333333333.
		return An.divide(Bn,ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	//乘法
	public static BigDecimal bigMulti(BigDecimal a, Object b)
	{
		// This overload skips converting a, so a null a throws NullPointerException at multiply.
		BigDecimal An = a;
		BigDecimal Bn = getBigDecimal(b);
		return An.multiply(Bn).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	public static BigDecimal bigMulti(Object a, Object b)
	{
		BigDecimal An = getBigDecimal(a);
		BigDecimal Bn = getBigDecimal(b);
		return An.multiply(Bn).setScale(ApUtil.PRECISION,ApUtil.ROUNDMODE);
	}
	
	public static Number plug(Object a, Object b)
	{
		Number An = getNumber(a);
		Number Bn = getNumber(b);
		// Exact BigDecimal math is used only if either operand is BigDecimal. Otherwise both
		// become double, so Integer 2 plus Long 3 returns Double 5.0, and the other three helpers
		// below follow the same rule.
		if(An instanceof BigDecimal ||Bn instanceof BigDecimal)
		{
			return bigPlug(An, Bn);
		}
		return An.doubleValue()+Bn.doubleValue();
	}
	
	public static Number subtration(Object a, Object b)
	{
		Number An = getNumber(a);
		Number Bn = getNumber(b);
		if(An instanceof BigDecimal ||Bn instanceof BigDecimal)
		{
			return bigSub(An, Bn);
		}
		return An.doubleValue()-Bn.doubleValue();
	}
	
	public static Number multiple(Object a, Object b)
	{
		Number An = getNumber(a);
		Number Bn = getNumber(b);
		if(An instanceof BigDecimal ||Bn instanceof BigDecimal)
		{
			return bigMulti(An, Bn);
		}
		return An.doubleValue()*Bn.doubleValue();
	}
	
	public static Number division(Object a, Object b)
	{
		Number An = getNumber(a);
		Number Bn = getNumber(b);
		if(An instanceof BigDecimal ||Bn instanceof BigDecimal)
		{
			return bigDiv(An, Bn);
		}
		// Double division by zero yields Infinity or NaN instead of the MsgException raised by
		// bigDiv.
		return An.doubleValue()/Bn.doubleValue();
	}
	
}
