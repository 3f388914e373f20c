/*
 * A transaction that also carries the ObjectGrid Session it was created with, fixed for its
 * lifetime.
 */
package com.ibm.agent.impl;

import com.ibm.websphere.objectgrid.Session;

public class ObjectGridTransactionImpl extends TransactionImpl {
    private final Session ogSession;
    
    public ObjectGridTransactionImpl(TransactionManager txMan,Session session){
        super(txMan);
        this.ogSession=session;
    }
    
    public Session getObjectGridSession(){
        return ogSession;
    }
}
