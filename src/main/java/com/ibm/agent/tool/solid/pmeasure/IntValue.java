/*
 * Holds an Integer that is either fixed from the seed or drawn at random within bounds, and each
 * arithmetic call stores its result. A seed such as "1,100" sets min and max, while a seed without
 * a comma is parsed as the fixed value. getValue draws and caches a number only while value is
 * null, and nextVal clears it so the next read draws afresh.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.Random;

public class IntValue extends ParamValue {

    Integer min = null;
    Integer max = null;
    Random rand = new Random();
    
    public IntValue(PMeasure pm, int type) {
        super(pm, type);
    }
    
    @Override
    public void setParam(Object obj){
        String seed = obj.toString();
        super.setParam(seed);
        // Either bound may be left empty and stays null, e.g. "5," sets only min to 5.
        int index = seed.indexOf(",");
        if(index >= 0){
            String s0 = seed.substring(0, index).trim();
            if(s0.length() > 0){
                min = new Integer(s0);
            }
            String s1 = seed.substring(index+1);
            if(s1 != null){
                s1 = s1.trim();
                if(s1.length() > 0){
                    max = new Integer(s1);
                }
            }
        }else{
            value = Integer.parseInt(seed);
        }
    }
    
    @Override
    public void nextVal() throws Exception {
        this.value = null;
        getValue();
    }

    @Override
    public Object getValue() throws Exception {
        if(value != null){
            return value;
        }
        int n = rand.nextInt();
        if(n < 0){
            n *= -1;
        }

        // no range defined: use the raw random number
        if(min == null && max == null){
            value = n;
            return value;
        }
                
        int mn = 0;
        int mx = 0;
        if(min != null){
            mn = min;
        }
        if(max != null){
            mx = max;
        }
        // With min 1 and max 100, range is 99 and n mod 99 plus 1 gives 1..99, so max itself is
        // never produced. A missing bound counts as 0, and equal bounds make range zero, so the
        // modulo throws ArithmeticException.
        int range = mx-mn;
        n = n%range+mn;
        value = new Integer(n);
        return value;
    }
    
    /**
     * The operand is parsed as a double and truncated toward zero before the int addition, e.g. 7
     * with add("2.9") gives 9; results wrap on int overflow.
     */
    @Override
    public void add(String v) throws Exception {
    	Integer d = (Integer)getValue();
    	double v1 = Double.parseDouble(v);
    	value = d.intValue()+(int)v1;
    }
    
    @Override
    public void sub(String v) throws Exception {
    	Integer d = (Integer)getValue();
    	double v1 = Double.parseDouble(v);
    	value = d.intValue()-(int)v1;
    }
    
    @Override
    public void mul(String v) throws Exception {
    	Integer d = (Integer)getValue();
    	double v1 = Double.parseDouble(v);
    	value = d.intValue()*(int)v1;
    }
    
    /**
     * Integer division truncates, e.g. 7 with div("2") gives 3; an operand such as "0.5" truncates
     * to 0, so the division throws ArithmeticException.
     */
    @Override
    public void div(String v) throws Exception {
    	Integer d = (Integer)getValue();
    	double v1 = Double.parseDouble(v);
    	value = d.intValue()/(int)v1;
    }
}
