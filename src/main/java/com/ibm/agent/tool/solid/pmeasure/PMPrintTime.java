/*
 * Prints the current time, the milliseconds since pm's previous time mark and since its start,
 * labelled "TIME" when the tag is null, then makes now the new previous mark.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMPrintTime extends PMStatement {

	String tag;

	public PMPrintTime(String tag) {
		this.tag = tag;
	}

	@Override
	public void execute(PMeasure pm) {
		long time = System.currentTimeMillis();
		long st = pm.getStartTime();
		long prev = pm.getPrevTime();
		long elapsedFromPrev = time - prev;
		long elapsed = time - st;
		if (tag == null) {
			pm.print("TIME: current:" + time + " FromPrev:"
					+ elapsedFromPrev + " Elapsed:" + elapsed);
		} else {
			pm.print(tag + ": current:" + time + " FromPrev:"
					+ elapsedFromPrev + " Elapsed:" + elapsed);
		}
		pm.setPrevTime(time);
	}

}
