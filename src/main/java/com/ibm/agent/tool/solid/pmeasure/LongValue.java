package com.ibm.agent.tool.solid.pmeasure;

import java.util.Random;

/**
 * Long Class
 */
public class LongValue extends ParamValue {
	Integer min = null;
	Integer max = null;
	Random rand = new Random();

	/**
	 * @param pm PMeasure
	 * @param paramType int
	 */
	public LongValue(PMeasure pm, int paramType) {
		super(pm, paramType);
	}

	/**
	 * set parameter
	 * @param obj Object
	 */
	public void setParam(Object obj) {
		// A seed with a comma is a "min,max" range and one without is a fixed long. An empty bound
		// stays null and counts as 0 in getValue.
		String seed = obj.toString();
		super.setParam(seed);
		int index = seed.indexOf(",");
		if( index >= 0 ) {
			String s0 = seed.substring(0, index).trim();
			if( s0.length() > 0 ) {
				this.min = new Integer(s0);
			}
			
			String s1 = seed.substring(index+1);
			if (s1 != null) {
				s1 = s1.trim();
				if( s1.length() > 0 ) {
					this.max = new Integer(s1);
				}
			}
		} else {
			// A fixed value is returned as is until nextVal clears it.
			value = Long.parseLong(seed);
		}
	}
	
    /**
     * create next value
     * @throws Exception
     */
    public void nextVal() throws Exception {
    	// Clearing first makes getValue draw a new random number instead of returning the cached
    	// one.
    	this.value = null;
    	this.getValue();
    }

	/**
	 * nextLong
	 * @return Object
	 * @throws Exception
	 */
	public Object getValue() throws Exception {
		// The value is cached, so repeated reads give the same number until nextVal.
		if( this.value != null )
			return this.value;
		
		int n = rand.nextInt();
		// Negative draws are sign-flipped before the range is applied.
		if( n < 0 ) {
			n = n * -1;
		}
		
		if( min == null && max == null ) {
			this.value = new Long(n);
			return this.value;
		}
		
		int mn = 0;
		int mx = 0;
		if( min != null ) {
			mn = min.intValue();
		}
		if( max != null ) {
			mx = max.intValue();
		}
		
		// Example: min=10 and max=20 give range 10, so n=37 becomes 37%10+10 = 17. Results fall
		// from min up to but not including max.
		int range = mx - mn;
		n = n % range + mn;
		this.value = new Long(n);
		return this.value;
	}

	/**
	 * add value
	 * @param v String
	 * @throws Exception
	 */
	public void add(String v) throws Exception {
		Long d = (Long)this.getValue();
		// Operands are parsed as double and truncated toward zero, so "2.9" counts as 2. The same
		// holds in sub, mul and div.
		double v1 = Double.parseDouble(v);
		this.value = new Long(d.longValue() + (long)v1);
	}

	/**
	 * sub value
	 * @param v String
	 * @throws Exception
	 */
	public void sub(String v) throws Exception {
		Long d = (Long)this.getValue();
		double v1 = Double.parseDouble(v);
		this.value = new Long(d.longValue() - (long)v1);
	}

	/**
	 * mul value
	 * @param v String
	 * @throws Exception
	 */
	public void mul(String v) throws Exception {
		Long d = (Long)this.getValue();
		double v1 = Double.parseDouble(v);
		this.value = new Long(d.longValue() * (long)v1);
	}

	/**
	 * div value
	 * @param v String
	 * @throws Exception
	 */
	public void div(String v) throws Exception {
		Long d = (Long)this.getValue();
		double v1 = Double.parseDouble(v);
		this.value = new Long(d.longValue() / (long)v1);
	}

}
