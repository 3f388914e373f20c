/*
 * Sorts a persistent type id into the flags the record caches test: non-persistent types skip
 * database writes, and in-transaction types bypass the object cache. An id can fall in several
 * sets. ID_INMEMORY_NONPERSISTENT is non-persistent, in-transaction and in-memory at once, while
 * ID_NODB is only non-persistent.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.PersistentType;

public class PersistentTypeImpl extends PersistentType {
    public PersistentTypeImpl(int type) {
        super(type);
    }
    
    public boolean isNonPersistent(){
        return type==ID_NON_PERSISTENT || type==ID_INTRANSACTION_NONPERSISTENT || type==ID_NODB || type==ID_INMEMORY_NONPERSISTENT;
    }
    
    public boolean isInTransaction(){
        return type==ID_INTRANSACTION || type==ID_INTRANSACTION_NONPERSISTENT || type==ID_INMEMORY_PERSISTENT || type==ID_INMEMORY_NONPERSISTENT;
    }

    public boolean isInMemory() {
        return type==ID_INMEMORY_PERSISTENT || type==ID_INMEMORY_NONPERSISTENT;
        
    }
    
    public boolean isNoDB() {
        return type==ID_NODB;
    }

    public boolean isTransient() {
        return type==ID_INTRANSACTION_NONPERSISTENT;
    }
}
