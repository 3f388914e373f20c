package com.ibm.agent.tool.solid.pmeasure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PMSizeOf
 * 
 * sizeof %sql01 to %result
 * 
 */

public class PMSizeOf extends PMStatement {

	String tag;
	String resultValue;
	String valiable;
	
	public PMSizeOf(String tag) throws Exception {
		this.tag = tag;
		String s = tag.trim();
		// The first "to" standing between blanks splits the tag. Example:
		// "%sql01 to %result" reads statement "sql01" into "result".
		Matcher m = Pattern.compile("\\sto\\s").matcher(s.toLowerCase());
		if (!m.find()) {
			throw new Exception("invalid parameter");
		}
		resultValue = s.substring(0,m.start()).trim();
		resultValue = resultValue.substring(1);
		String v = s.substring(m.end()).trim();
		valiable = v.substring(1);
	}
	
	@Override
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(resultValue);
		if (p == null) {
			throw new Exception("no parameter: %" + resultValue);
		}
		PMSQLStatement stmt = p.getSQLStatement();
		if (stmt == null) {
			throw new Exception("invalid valiable: %" + resultValue);
		}
		// Throws unless storeResults() was called on that statement.
		int n = stmt.getResultsSize();
		p = pm.getParam(valiable);
		if (p == null) {
			throw new Exception("no valiable: %" + valiable);
		}
		p.setParam(""+n);
	}

}
