package com.ibm.agent.tool.solid.pmeasure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * add statement
 * syntax
 * 		add <param> to %<valiableName>
 * 		| add $<iteraterId> to %<valiableName>
 */
public class PMAdd extends PMStatement {
	String value, valiable;

	/**
	 * @param tag ParserTag
	 * @throws Exception
	 */
	public PMAdd(String tag) throws Exception {
		// The tag splits at the last "to" in any case that stands as a word before the % target.
		String s0 = tag.toLowerCase();

		int index = -1;
		Matcher m = Pattern.compile("\\sto\\s*%").matcher(s0);
		while( m.find() ) {
			index = m.start() + 1;
		}
		if( index < 0 ) {
			throw new Exception("invalid operator:");
		}
		
		s0 = tag.substring(0, index).trim();
		if( s0.length() == 0 ) {
			throw new Exception("invalid operator:");
		}
		
		// s1 starts at the keyword, so it must be longer than its two letters to hold a target.
		String s1 = tag.substring(index);
		if( s1.length() <=2 ) {
			throw new Exception("invalid operator:");
		}
		
		s1 = s1.substring(2).trim();
		if( s1.length() == 0 ) {
			throw new Exception("invalid operator:");
		}
		if( s1.charAt(0) != '%' ) {
			throw new Exception("invalid operator:");
		}
		
		this.value = s0;
		this.valiable = s1.substring(1);
	}
	
	/**
	 * execute
	 * @param pm
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(this.valiable);
		if( p == null ) {
			throw new Exception("no valiable:" + this.valiable);
		}
		// Operand forms: $n is the iterater count, %name another variable's text, 'text' the text
		// without quotes, and anything else is passed as is.
		if( this.value.charAt(0) == '$' ) {
			String v = this.value.substring(1);
			int n = Integer.parseInt(v);
			PMIterater it = pm.getIterater(n);
			if( it == null ) {
				throw new Exception("no iterater:" + this.value );
			}
			int count = it.getCount();
			p.add("" + count);
		} else if( this.value.charAt(0) == '%' ) {
			String v = this.value.substring(1);
			Param p0 = pm.getParam(v);
			if( p0 == null ) {
				throw new Exception("no valiable:" + v);
			}
			p.add(p0.toString());
		} else if( this.value.charAt(0) == '\'' && this.value.charAt(this.value.length()-1) == '\'' ) {
			String s = this.value.substring(1, this.value.length()-1);
			p.add(s);
		} else {
			p.add(this.value);
		}
	}

}
