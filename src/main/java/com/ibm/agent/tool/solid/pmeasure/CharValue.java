/*
 * Holds the first character of the seed text; an empty seed throws, and an unset value reads as
 * 'x'.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class CharValue extends ParamValue {

    public CharValue(PMeasure pm, int type) {
        super(pm, type);
    }

    @Override
    public void setParam(Object seed) {
        super.setParam(seed);
        value = seed.toString().charAt(0);
    }
    
    @Override
    public Object getValue() throws Exception {
        if(value != null){
            return value;
        }
        
        return 'x';
    }
}
