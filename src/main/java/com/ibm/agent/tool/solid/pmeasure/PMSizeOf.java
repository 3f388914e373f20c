package com.ibm.agent.tool.solid.pmeasure;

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
		String s = tag.trim().toLowerCase();
		// The first "to" splits the tag, and index+3 skips "to" plus one character. Example:
		// "%sql01 to %result" reads statement "sql01" into "result".
		int index = s.indexOf("to");
		if (index < 0) {
			throw new Exception("invalid parameter");
		}
		resultValue = tag.substring(0,index).trim();
		resultValue = resultValue.substring(1);
		String v = tag.substring(index+3).trim();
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
