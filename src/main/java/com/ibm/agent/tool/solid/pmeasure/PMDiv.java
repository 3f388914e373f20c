package com.ibm.agent.tool.solid.pmeasure;

/**
 * division statement
 * syntax
 * 		Div %<valiableName> by <param>
 * 		| Div %<valiableName> by $<iteraterId>
 */
public class PMDiv extends PMStatement {
	String value, valiable;

	/**
	 * @param tag ParserTag
	 * @throws Exception
	 */
	public PMDiv(String tag) throws Exception {
		// Splits at the first "by" in any case that follows whitespace. The left part must be %variable and the right part
		// is the divisor.
		String s0 = tag.toLowerCase();

		int index = s0.indexOf("by");
		while( index > 0 && !Character.isWhitespace(s0.charAt(index - 1)) ) {
			index = s0.indexOf("by", index + 1);
		}
		if( index < 0 ) {
			throw new Exception("invalid operator:");
		}
		
		s0 = tag.substring(0, index).trim();
		if( s0.length() == 0 ) {
			throw new Exception("invalid operator:");
		}
		if( s0.charAt(0) != '%' ) {
			throw new Exception("invalid operator:");
		}
		
		String s1 = tag.substring(index);
		if( s1.length() <=2 ) {
			throw new Exception("invalid operator:");
		}
		
		s1 = s1.substring(2).trim();
		if( s1.length() == 0 ) {
			throw new Exception("invalid operator:");
		}
		this.valiable = s0.substring(1);
		this.value = s1;
	}
	
	/**
	 * execute
	 * @param pm PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(this.valiable);
		if( p == null ) {
			throw new Exception("no valiable:" + this.valiable);
		}
		// Divisor forms: $n is the iterater count, %name another variable's text, otherwise the
		// literal. Unlike add, quoted text is not unwrapped.
		if( this.value.charAt(0) == '$' ) {
			String v = this.value.substring(1);
			int n = Integer.parseInt(v);
			PMIterater it = pm.getIterater(n);
			if( it == null ) {
				throw new Exception("no iterater:" + this.value );
			}
			int count = it.getCount();
			p.div("" + count);
		} else if( this.value.charAt(0) == '%' ) {
			String v = this.value.substring(1);
			Param p0 = pm.getParam(v);
			if( p0 == null ) {
				throw new Exception("no valiable:" + v);
			}
			p.div(p0.toString());
		} else {
			p.div(this.value);
		}
	}

}
