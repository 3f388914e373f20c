/*
 * Logs throughput since the previous stat mark as transactions divided by elapsed milliseconds
 * times 1000, e.g. 500 in 2000 ms gives 250.0 tps, then moves the mark and resets the count.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMStat extends PMStatement {

	String tag;

	public PMStat(String tag) {
		this.tag = tag;
	}

	@Override
	public void execute(PMeasure pm) {
		long time = System.currentTimeMillis();
		long prev = pm.getPrevStatTime();
		long elapsed = time - prev;
		int tranCount = pm.getTranCount();
		double tps = ((double) tranCount / elapsed) * 1000.0;
		if (tag == null) {
			pm.printLog("STAT: current:" + time + " elapsed:"
					+ elapsed + " #ofTan:" + tranCount + " tps:" + tps);
		} else {
			pm.printLog(tag + ": current:" + time + " elapsed:" + elapsed
					+ " #ofTan:" + tranCount + " tps:" + tps);
		}
		pm.setPrevStatTime(time);
		pm.resetTranCount();
	}

}
