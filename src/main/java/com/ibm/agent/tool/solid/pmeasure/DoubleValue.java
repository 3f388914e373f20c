/*
 * Holds a Double that is either fixed from the seed or drawn at random, and each arithmetic call
 * replaces the stored value with its result. A seed with a comma, such as "10,20", sets the
 * integer bounds min and max and leaves value empty. A seed without a comma is parsed as the fixed
 * number. getValue draws and caches a random number only while value is null, and nextVal clears
 * it to force a new draw.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.Random;

public class DoubleValue extends ParamValue {

    Integer min = null;
    Integer max = null;
    Random rand = new Random();
    
    public DoubleValue(PMeasure pm, int type) {
        super(pm, type);
    }
    
    @Override
    public void setParam(Object ss){
        String seed = ss.toString();
        super.setParam(seed);
        // Either side of the comma may be empty, leaving that bound null, e.g. ",5" sets only max
        // to 5; a non-integer bound such as "1.5" throws.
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
            value = Double.parseDouble(seed);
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
        // Flips the sign of negative draws so the modulo below works on a non-negative number.
        if(n < 0){
            n *= -1;
        }
        
        // no range defined: use the raw random number
        if(min == null && max == null){
            value = new Double(n);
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
        // The range is scaled by 100 to give steps of 0.01: with min 10 and max 20, range is 1000,
        // n mod 1000 is 0..999, and the value falls in 10.00..19.99. A missing bound counts as 0.
        double range = (mx-mn)*100;
        double v = (n%range)/100.0+mn;
        value = new Double(v);
        return value;
    }
    
    /**
     * When value is unset, the operand is applied to a freshly drawn random value, and the result
     * is stored.
     */
    @Override
    public void add(String v) throws Exception {
    	Double d = (Double)getValue();
    	Double v1 = Double.parseDouble(v);
    	value = d+v1;
    }
    
    @Override
    public void sub(String v) throws Exception {
    	Double d = (Double)getValue();
    	Double v1 = Double.parseDouble(v);
    	value = d-v1;
    }
    
    @Override
    public void mul(String v) throws Exception {
    	Double d = (Double)getValue();
    	Double v1 = Double.parseDouble(v);
    	value = d*v1;
    }
    
    @Override
    public void div(String v) throws Exception {
    	Double d = (Double)getValue();
    	Double v1 = Double.parseDouble(v);
    	value = d/v1;
    }
}
