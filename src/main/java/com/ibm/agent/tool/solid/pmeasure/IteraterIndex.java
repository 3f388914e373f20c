/*
 * Parameter index valued by the current count of the PMeasure iterater whose number is the id,
 * typed as an int and printed in decimal.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.loader.SQLParamTypes;

/**
 *  index of an iterater, valued by its current count
 *  
 */
public class IteraterIndex extends ParamIndex {
    int index;
    
    /**
     * set id
     * @param id
     */
    public void setID(String id) {
        super.setID(id);
        // The id must be a decimal integer, or parseInt throws after super.setID has already
        // stored it.
        this.index = Integer.parseInt(id);
    }
    
    public int getType(PMeasure pm) {
        return SQLParamTypes._INT;
    }
    
    public Object getValue(PMeasure pm) {
        PMIterater it = pm.getIterater(this.index);
        return it.getCount();
    }
    
    public String toString(PMeasure pm) throws Exception{
        PMIterater it = pm.getIterater(this.index);
        return ""+it.getCount();
    }
}
