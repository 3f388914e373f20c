package com.ibm.agent.tool.solid.pmeasure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.agent.soliddb.loader.ResultValueSet;

/**
 * "getCol" statement.
 * Example :<br>
 * <pre>	8 getCol from %BTU to %OUT</pre>
 * <br>
 * "execute" method of the statement will behave like as follows:<br>
 * <ol>
 * <li>get the current ResultValueSet of %BTU(PMSQLStatement).
 * <li>put the col'th value of ResultValueSet into %OUT(Param).
 * </ol>
 */
public class PMGetCol extends PMStatement {
	String tag;

	int colNum;
	String fromVal;
	String toVal;

	public PMGetCol(String tag) throws Exception {
		this.tag = tag;

		// Keywords are found case-insensitively, but names are cut from the original tag, so their
		// case is kept. "8 from %BTU to %OUT" gives colNum 8, fromVal "BTU", toVal "OUT".
		String line = tag.toLowerCase();
		int index = line.indexOf("from");
		if (index < 0) {
			throw new Exception("invalid parameter");
		}
		String s = tag.substring(0, index).trim();
		colNum = Integer.parseInt(s);

		s = tag.substring(index + 5).trim();
		line = s.toLowerCase();
		// The first "to" in any case standing between blanks ends the source name.
		Matcher m = Pattern.compile("\\sto\\s").matcher(line);
		index = m.find() ? m.start() + 1 : -1;
		if (index < 0) {
			throw new Exception("invalid parameter");
		}
		fromVal = s.substring(0, index).trim();
		fromVal = fromVal.substring(1);

		s = s.substring(index + 3).trim();
		if (s.length() <= 0) {
			throw new Exception("invalid parameter");
		}
		toVal = s.substring(1);
	}

	public void execute(PMeasure pm) throws Exception {

		// find PMSQLStatement
		Param p = pm.getParam(fromVal);
		if (p == null) {
			throw new Exception("no parameter: %" + fromVal);
		}

		PMSQLStatement stmt = p.getSQLStatement();
		if (stmt == null) {
			throw new Exception("invalid valiable: %" + fromVal);
		}

		// get current result value set.
		ResultValueSet set = stmt.getCurrentResult();
		if (set == null) {
			throw new Exception("invalid record");
		}

		// put col'th value into the "to" parameter.
		Object v = set.get(colNum - 1).getValue();
		p = pm.getParam(toVal);
		if (p == null) {
			throw new Exception("no parameter: %" + toVal);
		}
		p.setParam(v);
	}
}
