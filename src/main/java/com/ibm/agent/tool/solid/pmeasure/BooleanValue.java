/*
 * Holds a Boolean parsed from the seed text, where only "true" in any case gives true and any
 * other text gives false.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class BooleanValue extends ParamValue {

    public BooleanValue(PMeasure pm, int type) {
        super(pm, type);
    }
    
    @Override
    public void setParam(Object obj){
        String seed = obj.toString();
        super.setParam(seed);
        if(seed == null){
            value = new Boolean("true");
        }
        value = new Boolean(seed);
    }
}
