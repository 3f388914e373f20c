package com.ibm.agent.impl;

import com.ibm.agent.manager.PersistentType;

/**
 * Type codes combine flags. For example, 3 is non-persistent, in-transaction and transient; 6 is
 * non-persistent, in-transaction and in-memory; 2 is in-transaction but persistent.
 */
public class PersistentTypeImpl extends PersistentType {
    public PersistentTypeImpl(int type) {
        super(type);
    }
    
    public boolean isNonPersistent(){
        return type==1 || type==3 || type==4 || type==6;
    }
    
    public boolean isInTransaction(){
        return type==2 || type==3 || type==5 || type==6;
    }

    public boolean isInMemory() {
        return type==5 || type==6;
        
    }
    
    public boolean isNoDB() {
        return type==4;
    }

    public boolean isTransient() {
        return type==3;
    }
}
