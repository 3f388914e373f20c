/*
 * A short-valued parameter that is either fixed by its seed or drawn at random. A fixed value
 * stays until an arithmetic operation replaces it. With a range seed the value stays null until
 * getValue draws one, and nextVal clears it so the next read draws again.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.Random;

public class ShortValue extends ParamValue {

	Integer min=null;
	Integer max=null;
	Random rand=new Random();

	public ShortValue(PMeasure pm,int type) {
		super(pm,type);
	}

	// seed is either a fixed value or a "min,max" range for random values
	public void setParam(Object obj) {
		String seed=obj.toString();
		super.setParam(seed);
		int index=seed.indexOf(",");
		// Either side may be empty and then counts as 0.
		if (index>=0) {
			String s0=seed.substring(0,index).trim();
			if (s0.length()>0) {
				min=new Integer(s0);
			}
			String s1=seed.substring(index+1);
			if (s1!=null) {
				s1=s1.trim();
				if (s1.length()>0) {
					max=new Integer(s1);
				}
			}
		}else{
			value=Short.parseShort(seed);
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
		// Negated when negative so the modulo below gives a non-negative offset.
		int n=rand.nextInt();
		if (n<0) {
			n*=-1;
		}
		// With no range the result is a non-negative short.
		if (min==null && max==null) {
			value=new Short((short)(n%(Short.MAX_VALUE+1)));
			return value;
		}

		int mn=0,mx=0;
		if (min!=null) {
			mn=min.intValue();
		}
		if (max!=null) {
			mx=max.intValue();
		}
		// The maximum is exclusive: seed "10,20" gives range 10, n%10 falls in 0..9, and adding 10
		// yields 10 to 19.
		int range=mx-mn;
		n=n%range;
		n+=mn;
		value=new Short((short)n);
		return value;
		
	}
	/**
	 * Works in int and narrows back to short, so results wrap: 32767 plus 1 becomes -32768.
	 */
	public void add(String v) throws Exception {
		int d=((Short)getValue()).shortValue();
		int v1=Short.parseShort(v);
		int v2=d+v1;
		value=new Integer(v2).shortValue();
	}
	public void sub(String v) throws Exception {
		int d=((Short)getValue()).shortValue();
		int v1=Short.parseShort(v);
		int v2=d-v1;
		value=new Integer(v2).shortValue();
	}

	public void mul(String v) throws Exception {
		int d=((Short)getValue()).shortValue();
		int v1=Short.parseShort(v);
		int v2=d*v1;
		value=new Integer(v2).shortValue();
	}

	/**
	 * The quotient truncates toward zero, so -7 divided by 2 gives -3.
	 */
	public void div(String v) throws Exception {
		int d=((Short)getValue()).shortValue();
		int v1=Short.parseShort(v);
		int v2=d/v1;
		value=new Integer(v2).shortValue();
	}
}
