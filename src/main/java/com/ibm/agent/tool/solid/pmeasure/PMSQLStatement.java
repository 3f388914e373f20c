/*
 * Wraps one SQL text whose '%' and '$' references are rewritten at construction into JDBC '?'
 * placeholders, with a ParamIndex list in the same order. execute binds each reference's current
 * value into pm's prepared statement and runs it as a query or an update. Query rows are kept only
 * after storeResults; they are then read through a cursor, where next advances fetchRow and
 * getCurrentResult returns that row. A SQLException makes pm reconnect and is rethrown as an
 * SQLWarning, which PMStatement.execute prints while the run goes on.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.loader.ResultValue;
import com.ibm.agent.soliddb.loader.ResultValueSet;
import com.ibm.agent.soliddb.loader.SQLParamTypes;
import com.ibm.agent.soliddb.loader.SQLStatementHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;

public class PMSQLStatement extends PMStatement {
	static final char PARAM_BSLASH = '\\';
	static final char PARAM_PREFIX = '%';
	static final char ITERATER_PREFIX = '$';

	String sql;

	/**
	 * Set by parse when the lowercased rewritten SQL starts with select, admin or call; those go
	 * through executeQuery and all other SQL goes through executeUpdate.
	 */
	boolean query = false;

	ArrayList<ParamIndex> params = new ArrayList<ParamIndex>();

	/**
	 * Null means rows are read and discarded; storeResults switches on keeping them.
	 */
	ArrayList<ResultValueSet> results = null;

	/**
	 * -1 means not fetched yet; every execute resets it, so next must be called before
	 * getCurrentResult.
	 */
	int fetchRow = -1;

	public PMSQLStatement(String sql)  throws Exception {
		this.sql = sql;
		parse();
	}

	public void storeResults() {
		results = new ArrayList<ResultValueSet>();
	}

	private void parse() throws Exception {
		int len = sql.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char c = sql.charAt(i);
			ParamIndex param = null;
			// A backslash takes the following character literally, so "\%" keeps a percent sign
			// instead of starting a reference.
			if (c == PARAM_BSLASH) {
				c = sql.charAt(++i);
			} else if (c == PARAM_PREFIX) {
				param = new ParamIndex();
			} else if (c == ITERATER_PREFIX) {
				param = new IteraterIndex();
			}
			if (param != null) {
				StringBuffer indexSB = new StringBuffer();
				// Letters and digits form the ID; the reference is replaced by '?' and the
				// character that ended it is kept, e.g. "id=%k1 and" becomes "id=? and" with ID
				// k1.
				while (true) {
					if (++i == len) {
						sb.append('?');
						break;
					}
					char cc = sql.charAt(i);
					if (Character.isLetter(cc) || Character.isDigit(cc)) {
						indexSB.append(cc);
					} else {
						sb.append('?');
						sb.append(cc);
						break;
					}
				}
				String ss = indexSB.toString();
				param.setID(ss);
				params.add(param);
			} else {
				sb.append(c);
			}
		}
		sql = sb.toString();
		String lowSQL = sql.toLowerCase();
		if (lowSQL.startsWith("select")) {
			query = true;
		} else if (lowSQL.startsWith("admin")) {
			query = true;
		} else if (lowSQL.startsWith("call")) {
			query = true;
		}
	}

	public String getSQL() {
		return sql;
	}

	public ArrayList<ParamIndex> getParams() {
		return params;
	}

	public ArrayList<ResultValueSet> getResults() {
		return results;
	}

	public int getResultsSize() throws Exception {
		if (results == null) {
			throw new Exception("no results");
		}
		return results.size();
	}

	public ResultValueSet getCurrentResult() throws Exception {
		if (results == null) {
			throw new Exception("no results");
		}
		if (fetchRow < 0) {
			throw new Exception("not fetched");
		}
		// With 2 stored rows, the third next call leaves fetchRow at 2, so null is returned.
		if (fetchRow >= results.size()) {
			return null;
		}
		return results.get(fetchRow);
	}

	public void next() throws Exception {
		if (results == null) {
			throw new Exception("no results");
		}
		// The cursor stops at results.size(), one past the last row, and does not move further.
		if (fetchRow < results.size()) {
			fetchRow++;
		}
	}

	@Override
	public void execute(PMeasure pm) throws Exception {
		try {
			if (query) {
				executeQuery(pm);
			} else {
				executeUpdate(pm);
			}
			fetchRow = -1;
		} catch (SQLException e) {
			e.printStackTrace();
			// The connection is restored before the warning, so later statements run on the new
			// connection.
			pm.reconnect(e);
			fetchRow = -1;
			throw new SQLWarning("DB connection was restored");
		}
		return;
	}

	private void executeQuery(PMeasure pm) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = setParameters(pm);
			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int ncol = metaData.getColumnCount();
			// Rows from the previous execution are dropped, so the list holds only the latest
			// result.
			if (results != null) {
				results.clear();
			}
			while (rs.next()) {
				ResultValueSet rset = null;
				if (results != null) {
					rset = new ResultValueSet();
					results.add(rset);
				}
				// JDBC columns are 1-based; each value is wrapped in a ResultValue only when rows
				// are kept.
				for (int i = 0; i < ncol; i++) {
					Object v = rs.getObject(i + 1);
					if (rset != null) {
						rset.add(new ResultValue(v));
					}
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return;
	}

	private void executeUpdate(PMeasure pm) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = setParameters(pm);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Values are bound to positions 1..n in parse order, which matches the order of the '?' marks.
	 */
	private PreparedStatement setParameters(PMeasure pm) throws Exception {
		try {
			PreparedStatement ps = pm.getPreparedStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				ParamIndex pi = params.get(i);
				Object v = pi.getValue(pm);
				int type = pi.getType(pm);
				// object types are bound as strings
				if (type == Param._ENUM) {
					type = SQLParamTypes._STRING;
				} else if (type == Param._LIST || type == Param._STRINGKEY) {
					type = SQLParamTypes._STRING;
				}
				SQLStatementHelper.setParameter(ps, i + 1, v, type);
			}
			return ps;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error:" + sql);
			throw e;
		}
	}

}
