/*
 * Binds a system parameter. It looks up indexString in the SystemParamValueSet, ignoring case,
 * binds the value with its type code, and keeps it for toString. An absent name gives null.
 */
package com.ibm.agent.soliddb.loader;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SystemParam extends SQLParam {
	private static final String COMPONENT = SystemParam.class.getName();
	Object paramValue = null;
	public String getValue() {
		return null;
	}
	
	public void setParameter(PreparedStatement stmt, int idx, RegionLoadInfo regionLoadInfo, ResultValueSet resultValueSet, SystemParamValueSet systemParamValues) throws SQLException {
		Object v = systemParamValues.get(indexString);
		SQLStatementHelper.setParameter(stmt, idx, v, type);
		paramValue = v;
	}
	
	public String toString() {
		return "SYS:" + paramValue;
	}
}
