package com.ibm.agent.tool.solid.pmeasure;

/**
 * "fetch" statement.<br>
 * Example:<br>
 * 
 * <pre>
 *  	  % BTU
 * </pre>
 * 
 * This statement calls the <code>next()</code> method of the
 * PMSQLStatement which is specified by %BTU.
 * 
 * @see com.ibm.agent.tool.solid.pmeasure.PMSQLStatement
 */
public class PMNextRow extends PMStatement {
	String tag;

	String resultValue;

	/**
	 * constructor
	 * 
	 * @param tag String
	 * @throws Exception
	 */
	public PMNextRow(String tag) throws Exception {
		this.tag = tag;

		// The tag is "%NAME" after trimming. The first character is dropped unchecked.
		String v = tag.trim();
		resultValue = v.substring(1);
	}

	/**
	 * execute next row
	 * 
	 * @param pm PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		
		Param p = pm.getParam(resultValue);
		if (p == null) {
			throw new Exception("no parameter: %" + resultValue);
		}

		// delegate to the PMSQLStatement
		PMSQLStatement stmt = p.getSQLStatement();
		// The parameter must hold a PMSQLStatement. Advancing it changes the row that later getCol
		// statements read.
		if (stmt == null) {
			throw new Exception("invalid valiable: %" + resultValue);
		}
		stmt.next();
	}
}
