/*
 * Turns a print statement's text into a list of pieces and prints their concatenation through the
 * PMeasure. Literal text becomes Print pieces, while %name and $name become ParamIndex and
 * IteraterIndex pieces that are resolved when execute runs, so each execution shows the current
 * values.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;

/**
 * "print" statement.<br>
 * Example:<br>
 * <pre>	% ("there are " + %ID + " users")</pre>
 * This statement prints its parameter through PMeasure.<br>
 */
public class PMPrint extends PMStatement {
	static final char PARAM_PREFIX = '%';
	static final char ITERATER_PREFIX = '$';

	ArrayList<ParamIndex> params = new ArrayList<ParamIndex>();
	String tag;

	public PMPrint(String tag) throws Exception {
		this.tag = tag;
		parse();
	}

	public void execute(PMeasure pm) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (ParamIndex p : params) {
			sb.append(p.toString(pm));
		}
		pm.print(sb.toString());
	}

	/**
	 * Splits the text at each prefix; for "a %ID b" the pieces are "a ", %ID and " b". A literal
	 * piece, which may be empty, is always added before each reference.
	 */
	private void parse() throws Exception {
		int len = tag.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char c = tag.charAt(i);
			ParamIndex param = null;
			if (c == PARAM_PREFIX) {
				param = new ParamIndex();
			} else if (c == ITERATER_PREFIX) {
				param = new IteraterIndex();
			}
			if (param != null) {
				Print p = new Print(sb.toString());
				params.add(p);
				sb = new StringBuffer();
				StringBuffer indexSB = new StringBuffer();
				// The name runs over letters and digits; the character that stops it is kept as
				// the first character of the next literal, so in "%ID)" the ")" is still printed.
				while (++i != len) {
					char cc = tag.charAt(i);
					if (!Character.isLetter(cc) && !Character.isDigit(cc)) {
						sb.append(cc);
						break;
					}
					indexSB.append(cc);
				}
				String ss = indexSB.toString();
				param.setID(ss);
				params.add(param);
			} else {
				sb.append(c);
			}
		}

		// Trailing literal text is added only when it is not empty.
		String s = sb.toString();
		if (s.length() > 0) {
			Print p = new Print(sb.toString());
			params.add(p);
		}
	}

	/**
	 * A fixed piece of text that prints the same way each time, whatever the PMeasure state.
	 */
	static class Print extends ParamIndex {
		String str;

		Print(String str) {
			this.str = str;
		}

		public Object getValue(PMeasure pm) {
			return str;
		}

		public String toString(PMeasure pm) throws Exception {
			return str;
		}
	}
}
