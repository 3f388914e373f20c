/*
 * Holds a Byte parsed from the seed text, which must lie in -128..127 or parsing throws; an unset
 * value reads as 0.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class ByteValue extends ParamValue {

    public ByteValue(PMeasure pm, int type) {
        super(pm, type);
    }

    @Override
    public void setParam(Object seed) {
        super.setParam(seed);
        Byte b = Byte.parseByte(seed.toString());
        
        value = b;
    }
    
    @Override
    public Object getValue(){
        if(value != null){
            return value;
        }
        return Byte.valueOf((byte) 0);
    }
}
