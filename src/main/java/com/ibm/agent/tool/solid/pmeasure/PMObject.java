package com.ibm.agent.tool.solid.pmeasure;

import java.util.List;

/**
 * An interface to control programable object from PMeasure script.
 */
public interface PMObject {
	
	/**
	 * The "setParam" method is called if PMeasure script contains
	 * the following statement:
	 * 	<pre>  TASK.result = 0 </pre>
	 */
	void setParam(String name, Object value);

	/**
	 * The "call" method is called if PMeasure script contains
	 * the following statement:
	 * 	<pre>  call BackUp using %ID </pre>
	 */
	void call(String name, List<Object> paramList);

	/**
	 * The "getValue" method is called if PMeasure script contains
	 * the following statement:
	 * 	<pre>  %TID = get TASK.tid from %REF to %T_ID</pre>
	 */
	Object getValue(String name);
}
