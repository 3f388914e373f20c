/*
 * A timestamp parameter seeded from text or epoch milliseconds, falling back to the current time
 * when unset. Its own value field hides the inherited one, so reads go through the overridden
 * getValue, and nextVal resets the value to now.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.sql.Timestamp;

public class TimeStampValue extends ParamValue {

	Timestamp value=null;
	public TimeStampValue(PMeasure pm,int type) {
		super(pm,type);
	}

	public void setParam(Object obj) {
		String seed=obj.toString();
		super.setParam(seed);
		int i=seed.indexOf(":");
		// A colon after the first character means date-time text for Timestamp.valueOf; otherwise
		// the seed is milliseconds since the epoch.
		if (i>0) {
			value=Timestamp.valueOf(seed);
		}else{
			value=new Timestamp(Long.parseLong(seed));
		}
	}

	public void nextVal() throws Exception {
		value=null;
		getValue();
	}
	
	public Object getValue() throws Exception {
		if (value!=null) {
			return value;
		}
		value=new Timestamp(System.currentTimeMillis());
		return value;
	}

	/**
	 * The operand, a timestamp in local time, is taken as its length from 1970-01-01 00:00:00 and
	 * added to, or subtracted from, the current value.
	 */
	public void add(String v) throws Exception {
		Timestamp d=(Timestamp)getValue();
		Timestamp v1=Timestamp.valueOf(v);
		long t=d.getTime();
		// Subtracting the local 1970 base cancels the time-zone offset, so the operand "1970-01-01
		// 01:30:00" adds 5400000 ms.
		long t1=v1.getTime()-Timestamp.valueOf("1970-01-01 00:00:00").getTime();
		value=new Timestamp(t+t1);
	}

	public void sub(String v) throws Exception {
		Timestamp d=(Timestamp)getValue();
		Timestamp v1=Timestamp.valueOf(v);
		long t=d.getTime();
		long t1=v1.getTime()-Timestamp.valueOf("1970-01-01 00:00:00").getTime();
		value=new Timestamp(t-t1);
	}
}
