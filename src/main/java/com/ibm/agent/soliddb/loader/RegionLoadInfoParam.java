/*
 * Binds one parameter taken from RegionLoadInfo, converted from text to the placeholder's SQL
 * type.
 */
package com.ibm.agent.soliddb.loader;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegionLoadInfoParam extends SQLParam {
	private static final String COMPONENT = RegionLoadInfoParam.class.getName();
	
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
	 * The index counts from 1, so $2 reads getParameter(1), and a non-numeric index fails in
	 * setParamIndex with NumberFormatException. The bound value is kept only for toString.
	 */
	public void setParameter(PreparedStatement stmt, int idx, RegionLoadInfo pi, ResultValueSet rs, SystemParamValueSet ss)
			throws SQLException {
		String s = pi.getParameter(index - 1);
		Object v = SQLStatementHelper.StringToObject(s, type);

		SQLStatementHelper.setParameter(stmt, idx, v, type);
		
		paramValue = v;
	}
	
	public String toString() {
		return "RegionLoadInfoParam:"+paramValue;
	}
}
