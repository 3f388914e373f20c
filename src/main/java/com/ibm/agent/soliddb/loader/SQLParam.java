/*
 * Base for one parsed SQL placeholder, holding its index text and SQL type, while subclasses
 * decide where the bound value comes from.
 */
package com.ibm.agent.soliddb.loader;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class SQLParam {
	
	//e.g. "1", "2", "key1" in "#1:type"

	protected String indexString = null;
	
	//sql type defined in java.sql.Types

	protected int type = -1;

	public abstract String getValue();
	
	public void setType(int type) {
		this.type = type;
	}

	public void setParamIndex(String s) {
		indexString = s;
	}
	
	public String getParamIndex() {
		return indexString;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Binds this placeholder's value at JDBC position idx, taken by the subclass from the region
	 * info, the current row or the system values.
	 */
	public abstract void setParameter(PreparedStatement stmt, int idx, RegionLoadInfo pi, ResultValueSet rs, SystemParamValueSet ss) throws SQLException;
}
