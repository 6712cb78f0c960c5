/* Stand-in for the web ERP platform (not its code): builds the insert and update of one table. */
package com.meltavan.platform.db;

public class Crud {
	private final String table;
	private String[] fields;
	private Object[] values;
	private String[] conditionFields = new String[0];
	private Object[] conditionValues = new Object[0];

	public Crud(String table) {
		this.table = table;
	}

	/** 字段名以;或,分隔 */
	public void define(String fields, Object[] values) {
		this.fields = fields.split("[;,]");
		this.values = values;
	}

	public void defineCondition(String fields, Object[] values) {
		this.conditionFields = fields.split("[;,]");
		this.conditionValues = values;
	}

	public Eso getInsertEso() {
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			names.append(i == 0 ? "" : ", ").append(fields[i].trim());
			marks.append(i == 0 ? "?" : ", ?");
		}
		return new Eso("insert into " + table + " (" + names + ") values (" + marks + ")", values);
	}

	public Eso getUpdateEso() {
		StringBuffer sql = new StringBuffer("update " + table + " set ");
		for (int i = 0; i < fields.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(fields[i].trim()).append(" = ?");
		}
		Object[] params = new Object[values.length + conditionValues.length];
		System.arraycopy(values, 0, params, 0, values.length);
		System.arraycopy(conditionValues, 0, params, values.length, conditionValues.length);
		for (int i = 0; i < conditionFields.length; i++) {
			sql.append(i == 0 ? " where " : " and ").append(conditionFields[i].trim()).append(" = ?");
		}
		return new Eso(sql.toString(), params);
	}
}
