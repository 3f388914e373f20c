package com.ibm.agent.tool.solid.pmeasure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * get the result of an agent object into a valiable
 * syntax
 * 	agentGet from %<obj> to %<valiableName>
 */
public class PMAgentGet extends PMStatement {
	String tag;
	String fromVal;
	String toVal;

	/**
	 * @param tag string for parsing parameter
	 * @throws Exception
	 */
	public PMAgentGet(String tag) throws Exception {
		this.tag = tag;

		String line = tag.toLowerCase();

		int index = line.indexOf("from");
		if( index < 0 ) {
			throw new Exception("invalid parameter");
		}
		// Skips "from" and the one character after it.
		String s= tag.substring(index + 5).trim();

		line = s.toLowerCase();
		Matcher m = Pattern.compile("\\sto\\s").matcher(line);
		index = m.find() ? m.start() + 1 : -1;
		if( index < 0 ) {
			throw new Exception("invalid parameter");
		}
		this.fromVal = s.substring(0, index).trim();
		// Drops the first character, the % of the source variable.
		this.fromVal = this.fromVal.substring(1);

		// Skips "to" and one more character. The first character left is taken as the % of the
		// target.
		s= s.substring(index + 3).trim();
		if( s.length() <= 0 ) {
			throw new Exception("invalid parameter");
		}
		this.toVal = s.substring(1);
	}
	
	
	/**
	 * execute
	 * @param pm PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(this.fromVal);
		if( p == null )
			throw new Exception("no parameter: %" + this.fromVal);
		
		AgentValue av = (AgentValue)p.getValue();
		Object v = av.getResult();
		
		p = pm.getParam(this.toVal);
		if( p == null )
			throw new Exception("no parameter: %" + this.toVal);
		// A null agent result is stored as null rather than as text.
		if( v != null )
			p.setParam(v.toString());
		else
			p.setParam(null);
	}
}
