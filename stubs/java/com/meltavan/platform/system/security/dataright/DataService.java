/* Stand-in for the web ERP platform (not its code): data rights, from the settings u3.right.<type>.<field>=a,b,c; an absent one means no restriction. */
package com.meltavan.platform.system.security.dataright;

import com.meltavan.platform.util.CsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataService {
	/** 有权限的值，null表示不限制 */
	public static List<String> getDataRightStringList(String type, String field) {
		String rights = System.getProperty("u3.right." + type + "." + field);
		return rights == null ? null : new ArrayList<String>(Arrays.asList(CsUtil.splitString(rights)));
	}
}
