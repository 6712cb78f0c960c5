/*
 * Tests Material, which loads one material's name, main unit and two flags, and reads per-store
 * maximum and minimum stock from CM_MatStkQTY.
 */
package com.meltavan.u3Common.busutil;

import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class MaterialTest {
	@Test
	public void materialAndStock() {
		run("delete from CM_Material", "delete from CM_MatStkQTY",
				"insert into CM_Material values ('M1', '螺丝', 'U1', 1, null)",
				"insert into CM_MatStkQTY values ('M1', 'S1', 100, null), ('M1', 'S2', null, 5)");
		Material mat = new Material("M1");
		assertEquals("螺丝", mat.getMaterialName());
		assertEquals("U1", mat.getMainUnitGuid());
		// Flag 1 reads as true, and the null second flag reads as false.
		assertTrue(mat.isBatchMgr());
		assertFalse(mat.isOverDayMgr());
		assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) mat.getMaxAccount("S1")));
		// A null minimum is returned as zero, while a null maximum (store S2) stays null.
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) mat.getMinAccount("S1")));
		assertNull(mat.getMaxAccount("S2"));
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) mat.getMinAccount("S2")));
	}

	@Test
	public void stockOfCurrentMaterialAndStore() {
		run("delete from CM_Material", "delete from CM_MatStkQTY",
				"insert into CM_Material values ('M1', '螺丝', 'U1', 1, null), ('M2', '垫片', 'U1', 0, 0)",
				"insert into CM_MatStkQTY values ('M1', 'S1', 100, 10), ('M2', 'S1', 50, 5)");
		Material mat = new Material("M1");
		assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) mat.getMaxAccount("S1")));
		// setMaterial switches which material later lookups use.
		mat.setMaterial("M2");
		assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) mat.getMaxAccount("S1")));
		// A store with no stock row gives null for both bounds.
		assertNull(mat.getMaxAccount("S3"));
		assertNull(mat.getMinAccount("S3"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void noSuchMaterial() {
		// An unknown id fails at construction, not at first use.
		new Material("M9");
	}
}
