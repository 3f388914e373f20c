/*
 * Statement that sets a named parameter to a fresh id from one generator shared by all instances;
 * the trimmed tag minus its first character names it, e.g. " %seq" gives "seq".
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.util.IDGen;

public class PMUniqueVal extends PMStatement {
	static IDGen idgen = new IDGen();
	String tag;
	String variable;
	
	public PMUniqueVal(String tag)throws Exception{
		this.tag = tag;
		String v = tag.trim();		
		variable = v.substring(1);
	}
	
	public void execute(PMeasure pm) throws Exception{
		Param p = pm.getParam(variable);
		if(p == null){
			throw new Exception("no parameter: %"+variable);
		}
		
		long id = idgen.getID();
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		p.setParam(sb.toString());
	}
}
