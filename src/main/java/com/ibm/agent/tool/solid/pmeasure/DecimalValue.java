/*
 * Holds a BigDecimal parsed from the seed text, and each arithmetic call replaces the stored value
 * with its result; an unset value counts as 0.0.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.math.BigDecimal;

public class DecimalValue extends ParamValue {

    public DecimalValue(PMeasure pm, int type) {
        super(pm, type);
    }

    @Override
    public void setParam(Object seed) {
        super.setParam(seed);
        value = new BigDecimal(seed.toString());
    }
    
    @Override
    public Object getValue() throws Exception {
        if(value != null){
            return value;
        }
        return new BigDecimal("0.0");
    }
    
    /**
     * Each operand string is parsed as a BigDecimal, e.g. a value of 1.5 becomes 3.5 after
     * add("2").
     */
    @Override
    public void add(String o) throws Exception {
    	BigDecimal v = (BigDecimal)getValue();
    	value = v.add(new BigDecimal(o));
    }
    
    @Override
    public void sub(String o) throws Exception {
    	BigDecimal v = (BigDecimal)getValue();
    	value = v.subtract(new BigDecimal(o));
    }
    
    @Override
    public void mul(String o) throws Exception {
    	BigDecimal v = (BigDecimal)getValue();
    	value = v.multiply(new BigDecimal(o));
    }
    
    /**
     * BigDecimal.divide with no scale throws ArithmeticException on division by zero and when the
     * quotient does not terminate, e.g. 1 divided by 3.
     */
    @Override
    public void div(String o) throws Exception {
    	BigDecimal v = (BigDecimal)getValue();
    	value = v.divide(new BigDecimal(o));
    }
}
