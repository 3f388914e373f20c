/*
 * A time-of-day parameter seeded with "now", "hh:mm:ss" text or epoch milliseconds. When unset, or
 * after nextVal, it reads as the current time, and add and sub shift it by a time-of-day operand.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.sql.Time;

public class TimeValue extends ParamValue {

	Time value=null;
	public TimeValue(PMeasure pm,int type) {
		super(pm,type);
	}
	public void setParam(Object obj) {
		String seed=obj.toString();
		super.setParam(seed);
		if (seed.equalsIgnoreCase("now")) {
			value=new Time(System.currentTimeMillis());
			return;
		}
		int i=seed.indexOf(":");
		// Only a colon past the first character selects text parsing.
		if (i>0) {
			value=Time.valueOf(seed);
		}else{
			value=new Time(Long.parseLong(seed));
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
		value=new Time(System.currentTimeMillis());
		return value;
	}
	
	public void add(String v) throws Exception {
		Time d=(Time)getValue();
		long t=d.getTime();
		Time v1=Time.valueOf(v);
		// Measured from local midnight, so "00:30:00" adds 1800000 ms whatever the zone.
		long t1=v1.getTime()-Time.valueOf("00:00:00").getTime();
		t1+=t;
		value=new Time(t1);
	}

	public void sub(String v) throws Exception {
		Time d=(Time)getValue();
		long t=d.getTime();
		Time v1=Time.valueOf(v);
		long t1=v1.getTime()-Time.valueOf("00:00:00").getTime();
		t1=t-t1;
		value=new Time(t1);
	}
}
