/*
 * Sleeps for a number of milliseconds taken from the tag. "$n" uses the count of iterater n,
 * "%name" parses that variable's string value, and any other tag is parsed as a literal number. An
 * interrupt is printed, ends the sleep early and is not rethrown.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMSleep extends PMStatement {

	String time = null;
	
	public PMSleep(String tag)  throws Exception {
		time = tag;
	}

	@Override
	public void execute(PMeasure pm) throws Exception {
		if (time.charAt(0) == '$') {
			String v = time.substring(1);
			int n = Integer.parseInt(v);
			PMIterater it = pm.getIterater(n);
			if (it == null) {
				throw new Exception("no iterater:" + time);
			}
			long t = it.getCount();
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (time.charAt(0) == '%') {
			String v = time.substring(1);
			Param p1 = pm.getParam(v);
			long t = Long.parseLong(p1.toString());
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			long t = Long.parseLong(time);
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
