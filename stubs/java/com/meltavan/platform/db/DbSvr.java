/* Stand-in for the web ERP platform (not its code): the database service, over H2 in SQL Server mode (standing in for SQL Server). One database, set by u3.db.url; on first use it runs the product's schema.sql and the stand-in's platform.sql. Rows are case-insensitive maps. */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class DbSvr {
	private static final String DEFAULT_URL = "jdbc:h2:./target/u3db;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
	private static DbSvr instance;
	private final SingleConnectionDataSource dataSource;
	private final JdbcTemplate jdbcTemplate;

	private DbSvr(String url) {
		dataSource = new SingleConnectionDataSource(url, true) {
			protected Connection getCloseSuppressingConnectionProxy(Connection target) {
				return translating(super.getCloseSuppressingConnectionProxy(target));
			}
		};
		jdbcTemplate = new JdbcTemplate(dataSource);
		jdbcTemplate.update("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
		jdbcTemplate.update("RUNSCRIPT FROM 'classpath:/platform.sql' CHARSET 'UTF-8'");
	}

	public static synchronized DbSvr getDbService(String name) {
		if (instance == null) {
			instance = new DbSvr(System.getProperty("u3.db.url", DEFAULT_URL));
		}
		return instance;
	}

	/** SQL Server的写法中H2不认的部分，在此一处改写 */
	static String translate(String sql) {
		return sql.replace("[tempdb].sys.objects", "sys.objects").replace("[tempdb]..", "tempdb.")
				.replace("PRIMARY KEY CLUSTERED", "PRIMARY KEY");
	}

	/** 所有语句都经prepare*执行，改写其SQL */
	private static Connection translating(final Connection connection) {
		return (Connection) Proxy.newProxyInstance(DbSvr.class.getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().startsWith("prepare") && args[0] instanceof String) {
							args[0] = translate((String) args[0]);
						}
						try {
							return method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	public List getListResult(String sql, Object... params) {
		return jdbcTemplate.queryForList(sql, params);
	}

	public Map getOneRecorder(String sql, Object[] params) {
		List rows = getListResult(sql, params);
		return rows.isEmpty() ? null : (Map) rows.get(0);
	}

	public String getStringResult(String sql, Object[] params) {
		Object value = firstValue(sql, params);
		return value == null ? null : value.toString();
	}

	public Number getNumberResult(String sql) {
		return getNumberResult(sql, new Object[0]);
	}

	public Number getNumberResult(String sql, Object[] params) {
		return (Number) firstValue(sql, params);
	}

	private Object firstValue(String sql, Object[] params) {
		Map row = getOneRecorder(sql, params);
		return row == null ? null : row.values().iterator().next();
	}

	public boolean isHasResult(String sql, Object... params) {
		return !getListResult(sql, params).isEmpty();
	}

	public Map load(String table, String keyField, Object key) {
		return getOneRecorder("select * from " + table + " where " + keyField + " = ?", new Object[] { key });
	}

	public int update(String sql, Object[] params) {
		return jdbcTemplate.update(sql, params);
	}

	public int execute(Eso eso) {
		return update(eso.getSql(), eso.getParams());
	}

	public List executeQuery(Eso eso) {
		return getListResult(eso.getSql(), eso.getParams());
	}

	/** 第pt_control_currentpage页（默认1），每页pt_control_pagesize行（默认全部） */
	public List executeQueryByPage(Eso eso, DataMsgBus bus) {
		List rows = executeQuery(eso);
		Object size = bus.getControlInfo("pt_control_pagesize");
		if (size == null) {
			return rows;
		}
		int pageSize = Integer.parseInt(size.toString());
		Object page = bus.getControlInfo("pt_control_currentpage");
		int from = Math.min(rows.size(), ((page == null ? 1 : Integer.parseInt(page.toString())) - 1) * pageSize);
		return new ArrayList(rows.subList(from, Math.min(rows.size(), from + pageSize)));
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public Connection getCurrentConnection() {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public DbType getDbType() {
		return DbType.MsSql2005;
	}

	// 具名SQL：参数数组依次绑定?，总线填充{...}

	public List queryForList(String id, Object[] params) {
		return getListResult(SqlInfo.createWithId(id).getSql(), params);
	}

	public List queryForList(String id, DataMsgBus bus) {
		return executeQuery(SqlInfo.createWithId(id).getEso(bus));
	}

	public Map queryFirstRow(String id, Object[] params) {
		return getOneRecorder(SqlInfo.createWithId(id).getSql(), params);
	}

	public Map queryFirstRow(String id, DataMsgBus bus) {
		List rows = queryForList(id, bus);
		return rows.isEmpty() ? null : (Map) rows.get(0);
	}

	public String queryForString(String id, Object[] params) {
		return getStringResult(SqlInfo.createWithId(id).getSql(), params);
	}

	public Number queryForNumber(String id, Object[] params) {
		return getNumberResult(SqlInfo.createWithId(id).getSql(), params);
	}

	public boolean isExist(String id, Object[] params) {
		return isHasResult(SqlInfo.createWithId(id).getSql(), params);
	}

	public int execute(String id, Object[] params) {
		return update(SqlInfo.createWithId(id).getSql(), params);
	}
}
