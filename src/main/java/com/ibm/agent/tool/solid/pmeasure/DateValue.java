/*
 * Holds a java.sql.Date parsed from seed text in yyyy-[m]m-[d]d form; while unset, each getValue
 * call returns a new date for the current time without storing it.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.sql.Date;

public class DateValue extends ParamValue {

    public DateValue(PMeasure pm, int type) {
        super(pm, type);
    }

    @Override
    public void setParam(Object seed) {
        super.setParam(seed);
        value = Date.valueOf(seed.toString());
    }
    
    @Override
    public Object getValue() throws Exception {
        if(value != null){
            return value;
        }
        
        return new Date(System.currentTimeMillis());
    }
}
