/*
 * Generates an id from a platform BusinessKey generator and repeats until ApUtil.loadMain finds no
 * row in the given table with that value in the key column. Each returned id was therefore absent
 * when it was checked. The methods differ only in which generator they build.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.keygen.BusinessKey;

public class CheckedBusinessKey {
	//取值id的人需要安主键校验步骤去取值，如果值重复，则重新取值
	
	
	public static String initAsDbTemplateKey(String key,String table,String keyField){
		String newId = "";
		do{
			newId = BusinessKey.initAsDbTemplateKey(key).genKey(null);
		}while(ApUtil.loadMain(table, keyField, newId)!=null);
		return newId;
	}
	
	public static String initAsDbTemplateKey(String key,int length,String table,String keyField){
		String newId = "";
		do{
			newId = BusinessKey.initAsNamedKey(key, length).genKey(null);
		}while(ApUtil.loadMain(table, keyField, newId)!=null);
		return newId;
	}
	
	public static String initAsStaticAndDatePrefixKey(String key,String keyField,int length,String table,String keyName){
		String newId = "";
		do{
			// keyField configures the generator here, while keyName is the column checked for
			// duplicates.
			newId = BusinessKey.initAsStaticAndDatePrefixKey(key,keyField, length).genKey(null);
		}while(ApUtil.loadMain(table, keyName, newId)!=null);
		return newId;
	}
	
	public static String initAsStaticPrefixKey(String key,int length,String table,String keyField){
		String newId = "";
		do{
			newId = BusinessKey.initAsStaticPrefixKey(key, length).genKey(null);
		}while(ApUtil.loadMain(table, keyField, newId)!=null);
		return newId;
	}
}
