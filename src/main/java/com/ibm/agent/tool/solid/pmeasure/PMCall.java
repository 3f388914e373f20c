/*
 * Parses "%target method WITH args". On execute it calls the PMObject held by the target
 * parameter, passing the method name and the arguments, each resolved through PMeasure.getValue.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;
import java.util.Collection;

/**
 * call PMObject's method
 * 
 * syntax 
 *      call %<target object> <method name> WITH <parameters>
 * 
 */
public class PMCall extends PMStatement {
    String tag;
    String targetObject;
    String command;
    Collection<String> args;

    /**
     * parse a command line
     * @param tag string to parse
     * @throws Exception
     */
    public PMCall(String tag) throws Exception {
    	this.tag = tag;
    	
    	String s = tag;
    	int index = s.indexOf(" ");
    	if (index < 0) {
    	    throw new Exception("invalid parameter:" + tag);
    	}
    	this.targetObject = s.substring(0, index);
    	if (this.targetObject.length() <= 1) {
    	    throw new Exception("invalid parameter:" + tag);
    	}
    	// The leading character of the target, expected to be %, is dropped without a check, so
    	// the token needs at least two characters.
    	this.targetObject = this.targetObject.substring(1);
        s = s.substring(index+1).trim();
        
        index = s.indexOf(" ");
    	if (index > 0) {
    	    this.command = s.substring(0, index).trim();
    	} else {
            this.command = s.trim();
    	}
    	if (this.command.length() == 0) {
    	    throw new Exception("invalid parameter:" + tag);
    	}
    	
    	// With nothing after the method name, args stays null and execute passes an empty list.
    	if (index < 0) {
    	    return;
    	}
    	s = s.substring(index+1).trim();
    	
    	// At least five characters must remain, "WITH" in any case plus a separator, or substring
    	// throws.
    	String with = s.substring(0, 4);
    	if( !with.equalsIgnoreCase("WITH") ) {
            throw new Exception("invalid parameter:" + tag);
    	}
    	String params =  s.substring(5).trim();
        StringParser sp = new StringParser(params);
    	this.args = sp.parse();
    }

    /**
     * execute
     * @param pm PMeasure
     * @throws Exception
     */
    public void execute(PMeasure pm) throws Exception {
        Param p = pm.getParam(this.targetObject);
        if( p == null )
            throw new Exception("no parameter: %" + this.targetObject);
        
        PMObject o = (PMObject)p.getValue();
        ArrayList<Object> callArgs = new ArrayList<Object>();
        if (args!= null) {
            for(String arg: args) {
                callArgs.add(pm.getValue(arg));
            }
        }
        // The method name is also resolved through getValue and must come back as a String.
        o.call((String)pm.getValue(this.command), callArgs);
    }
}
