/*
 * Optimistic-lock check. It compares the timestamp the form submitted with the cTimeStamp column
 * of the row whose cGUID is in the bus. It rejects the submit when the row has vanished, when it
 * has gained a stamp, or when the stamps differ. Each rejection goes through action, which,
 * depending on configuration, throws a message, throws or sends a coded message, or does nothing.
 */
package com.meltavan.u3Common.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 时间戳控制的乐观锁插件
 * 配置：
 *    tableName: 所更新的表名
 * 表单中有名字为“cTimeStamp”的隐藏文本框
 * 
 */
public class TimeStampValidPlugin extends Plugin implements SubmitListener,IBeforeAction {
	private static Log log =  LogFactory.getLog(TimeStampValidPlugin.class);
    private String tableName = "";
    /** 当时戳比对不一致时，要做的动作 */
    private String action = "none";
    private String timeStampName = "cTimeStamp";
    /** 要抛出的消息 */
    private String deleted = "";
    private String isNull =  "";
    private String noEquals = "";
    
    public void setValue(String key, String values) {
        if ("tableName".equals(key)) {
        	tableName = values;
        }
        else if("action".equals(key))
        {
        	action = values;
        	}
        else if("deleted".equals(key))
        {
        	deleted = values;
        }
        else if("isNull".equals(key))
        {
        	isNull = values;
        }
        	else if("noEquals".equals(key))
        {
        	noEquals = values;    
        }
        else if("timeStampName".equalsIgnoreCase(key))
        {
        	timeStampName = values;    
        }
        	
    }
    
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Lets the same check run as a submit listener by passing its result to the form.
		form.setReturn(doBeforeAction(bus));
	}

    /**
     * 目前sql只支持表名+表的主键的形式
     */
    public boolean doBeforeAction(DataMsgBus bus){
		// null means the form sent no timestamp at all.
		String timeStamp = bus.getString(timeStampName);
		//这里为了方便，直接使用常量cGUID作为主键字段
		Object pk_value = bus.getValue("cGUID");
		log.debug("params: cGUID=" + pk_value + ";cTimeStamp=" + timeStamp);
		// Without a cGUID there is no stored row to compare against, so the check passes.
		if(pk_value==null){
			log.debug("cGUID is null, so do not valid now!");
			return true;
		}
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		// tableName must be configured, because it is concatenated into the SQL.
		String sql = "select cTimeStamp from " + tableName + " where cGUID = ?";
		log.debug("sql: " + sql);
		List timeStampList = dbSvr.getListResult(sql, new Object[]{pk_value});
		/* 如果没有找到这条记录，则不作处理，直接更新即可 */
		if(timeStampList==null || timeStampList.isEmpty())
		{
			/* 如果传来的时间戳不为空，则说明这条记录被删过了 */
			if(timeStamp!=null)
			{
				// The form sent a stamp but the row is gone, which is treated as a deletion.
				action("deleted", bus);
				return false;
			}
			log.debug("There is not such a record in database, so don't valid now!");
			return true;
		}
		
		// Only the first returned row is compared.
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>)timeStampList.get(0);
		/* 前台传来的时间戳为空 */
		if(timeStamp==null)
		{
			/* 后台时间戳不为空 */
			if(row.get("cTimeStamp")!=null)
			{
				this.action("isNull", bus);
				return false;
			}
			
			/* 前后台时间戳都为空 */
			return true;
		}
		
		/* 如果前后台时间戳相等，则允许更新 */
		if(!timeStamp.equals(row.get("cTimeStamp"))){
			/* 如果后台时间戳为空，前台时间戳为空或者前台时间戳为"null"
			 * 由于隐藏域本来是要为空，但由于未知原因必须通过这种方式赋值
			 * 为了防止和后台的冲突，在这里做了处理
			 */
			if(row.get("cTimeStamp")==null && ("".equals(timeStamp) || "null".equals(timeStamp))){
				// Example: when the stored stamp is null and the form sends "" or "null", the
				// check passes.
				return true;
			}
			else
			{
				// Example: a form stamp "K1" against a stored "K2" fails. So does "K1" against a
				// null stored stamp.
				action("noEquals", bus);
				return false;
			}
		}
		// Reached only when the form stamp equals the stored one.
		return true;
    }
    
    /**
     * 处理时戳冲突的动作 
     * @param event 事件名
     * @param bus 接口总线
     */
    private void action(String event, DataMsgBus bus){
    	/* 对于每一个事件优先先看该事件处理消息框有没有填写
    	 * 如果没有填写，则看有没有配置统一消息提示
    	 * 如果都没有，则默认处理
    	 */
    	if("deleted".equals(event))
    	{
    		// In every branch, the event's own message is checked first, then action "throw", then
    		// "msg".
    		if(!"".equals(deleted))
    		{
    			throw new MsgException(deleted);
    		}
    		
    		if("throw".equals(action))
    		{
    			throw new CodeException("ap.timestampValid", new String[0]);
    		}
    		
    		if("msg".equals(action))
    		{
    			// Only the text of the coded exception is sent, so the caller returns false
    			// without throwing.
    			bus.send("msg", new CodeException("ap.timestampValid", new String[0]).getMessage());
    		}
    		
    		// With action "none" nothing is thrown or sent, yet the caller still returns false.
    		return;
    	}
    	
    	if("isNull".equals(event))
    	{
    		if(!"".equals(isNull))
    		{
    			throw new MsgException(isNull);
    		}
    		
    		if("throw".equals(action))
    		{
    			throw new CodeException("ap.timestampValid", new String[0]);
    		}
    		
    		if("msg".equals(action))
    		{
    			bus.send("msg", new CodeException("ap.timestampValid", new String[0]).getMessage());
    		}
    		
    		return;
    	}
    	
    	if("noEquals".equals(event))
    	{
    		if(!"".equals(noEquals))
    		{
    			throw new MsgException(noEquals);
    		}
    		
    		if("throw".equals(action))
    		{
    			throw new CodeException("ap.timestampValid", new String[0]);
    		}
    		
    		if("msg".equals(action))
    		{
    			bus.send("msg", new CodeException("ap.timestampValid", new String[0]).getMessage());
    		}
    		
    		return;
    	}

    }

}
