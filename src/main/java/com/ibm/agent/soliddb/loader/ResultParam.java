/*
 * Binds one column of the current row into a statement as the placeholder's SQL type.
 */
package com.ibm.agent.soliddb.loader;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ResultParam extends SQLParam {
	private static final String COMPONENT = ResultParam.class.getName();
	
	int index = -1;
	
	Object paramValue = null;

	public void setParamIndex(String s) {
		super.setParamIndex(s);
		index = Integer.parseInt(s);
	}

	public String getValue() {
		return null;
	}
	
	/**
	 * The index counts from 1, so %3 binds the third column. The row is dereferenced, so it needs
	 * the non-null row that inject passes.
	 */
	public void setParameter(PreparedStatement stmt, int idx, RegionLoadInfo pi, ResultValueSet rs, SystemParamValueSet ss)
			throws SQLException {
		ResultValue rv = rs.get(index - 1);
	
		SQLStatementHelper.setParameter(stmt, idx, rv.getValue(), type);
		
		paramValue = rv.getValue();
	}
	
	public String toString() {
		return "R:"+paramValue;
	}
}
