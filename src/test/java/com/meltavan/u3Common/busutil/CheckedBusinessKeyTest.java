/*
 * Tests that each CheckedBusinessKey generator returns a key not yet present in the given table
 * column, with CK0001 and CK0002 seeded in CM_Material.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CheckedBusinessKeyTest {
	@Test
	public void keysNotYetInTable() {
		run("delete from CM_Material", "insert into CM_Material (cGUID) values ('CK0001'), ('CK0002')");
		// 已存在的编号被跳过
		assertEquals("CK0003", CheckedBusinessKey.initAsStaticPrefixKey("CK", 4, "CM_Material", "cGUID"));
		// For these generators only absence from the table is checked, not the key's exact form.
		String[] keys = { CheckedBusinessKey.initAsDbTemplateKey("CK", "CM_Material", "cGUID"),
				CheckedBusinessKey.initAsDbTemplateKey("CK", 6, "CM_Material", "cGUID"),
				CheckedBusinessKey.initAsStaticAndDatePrefixKey("CK", "CK", 3, "CM_Material", "cGUID") };
		for (String key : keys) {
			assertNull(ApUtil.loadMain("CM_Material", "cGUID", key));
		}
	}
}
