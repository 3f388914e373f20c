/*
 * Turns a template tag into a log line each time it runs. The constructor's parse step splits the
 * tag into an ordered list of pieces. Literal text becomes Print entries. A '%' or '$' reference
 * becomes a ParamIndex or IteraterIndex entry, whose ID is the run of Java identifier characters
 * that follows it. execute joins every piece's toString(pm) in list order and passes the result to
 * pm.printLog.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;

public class PMPrintLog extends PMStatement {
	static final char PARAM_PREFIX = '%';
	static final char ITERATER_PREFIX = '$';

	ArrayList<ParamIndex> params = new ArrayList<ParamIndex>();

	String tag;

	public PMPrintLog(String tag)  throws Exception {
		this.tag = tag;
		parse();
	}

	@Override
	public void execute(PMeasure pm) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (ParamIndex p : params) {
			sb.append(p.toString(pm));
		}
		pm.printLog(sb.toString());
	}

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
				// The text gathered so far becomes a literal piece even when it is empty, so a tag
				// starting with '%' yields an empty Print first.
				Print p = new Print(sb.toString());
				params.add(p);
				sb = new StringBuffer();
				StringBuffer indexSB = new StringBuffer();
				// Identifier characters form the ID; the first other character ends it and opens
				// the next literal, e.g. "a %x b" gives "a ", reference x, then " b".
				while (true) {
					if (++i == len) {
						break;
					}
					char cc = tag.charAt(i);
					if (Character.isJavaIdentifierPart(cc)) {
						indexSB.append(cc);
					} else {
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
		// Text after the last reference is kept only if non-empty.
		String s = sb.toString();
		if (s.length() > 0) {
			Print p = new Print(sb.toString());
			params.add(p);
		}
	}

	/**
	 * Literal text piece; getValue and toString both return the fixed text and ignore pm.
	 */
	static class Print extends ParamIndex {
		String str;

		Print(String str) {
			this.str = str;
		}

		@Override
		public Object getValue(PMeasure pm) {
			return str;
		}

		@Override
		public String toString(PMeasure pm) throws Exception {
			return str;
		}
	}

}
