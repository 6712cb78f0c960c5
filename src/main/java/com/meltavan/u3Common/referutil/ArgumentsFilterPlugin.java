/*
 * Sanitises the bus parameters named in the comma-separated "args" setting, both when the form is
 * created and on each submit. A value longer than 100 characters, or containing any character
 * other than an ASCII letter or digit, is replaced by null on the bus. Other values are sent back
 * unchanged, and absent (null) parameters are skipped.
 */
package com.meltavan.u3Common.referutil;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 过滤args中配置的参数，不合法的参数值置为null。
 */
public class ArgumentsFilterPlugin extends Plugin implements ValueInf,SubmitListener,FormCreateListener  {
	private String[] args;
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		doFilter(form,bus);
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doFilter(form,bus);
	}

	private void doFilter(AbstractForm form, DataMsgBus bus) {
		// setValue must supply "args" before either listener fires; otherwise args is null and
		// this loop throws NullPointerException.
		for (String arg : args) {
			fixArgument(bus, arg);
		}
	}

	@Override
	public void setValue(String key, String v) {
		if(key.equalsIgnoreCase("args")){
			// Names are not trimmed, so "a, b" yields a parameter named " b" with a leading space.
			args=v.split(",");
		}
		
	}
	
	private void fixArgument(DataMsgBus bus, String key) {
		/**
		 * 参数值超过100个字符或含有英文字母和数字以外的字符时，置为null。
		 */
		String value=bus.getString(key);
		if(value==null){
			return;
		}
		// For example, "abc123" is kept, "ab-1" becomes null because of '-', and an empty string
		// is kept because no character fails.
		if(value.length()>100||!legalString(value)){
			bus.send(key, (String)null);
		}else{
			bus.send(key, value);
		}
	}

	private boolean legalString(String s) {
		boolean legal=true;
		char[] chars=s.toCharArray();
		for(char c:chars){
			if(!legal(c)){
				legal=false;
				break;
			}
		}
		return legal;
	}
	
	/**
	 * 只允许英文字母和数字。
	 */
	private boolean legal(char c) {
		String legal="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Each character must appear in this set, so spaces, punctuation and letters outside ASCII
		// are all rejected.
		return legal.indexOf(String.valueOf(c))>=0;
	}
}
