/*
 * A package-scoped view of the agent container. It forwards query lookup, record invalidation,
 * meta info, property reads, message creation and posting, adding its own package name where the
 * call takes one.
 */
package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageFactory;
import com.ibm.agent.MessageListener;
import com.ibm.agent.Place;
import com.ibm.agent.Query;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.Properties;

public class PlaceImpl implements Place {
    AgentContainer container;
    String packageName;
    
    PlaceImpl(AgentContainer c, String pname) {
        this.container = c;
        this.packageName = pname;
    }

    public Query getQuery(String name,Transaction tx) {
        // An undefined query name throws IllegalArgumentException. Each call builds a new
        // QueryImpl bound to the given transaction.
        QueryProvider qp=container.getQueryProvider(packageName,name);
        if(qp==null){
            throw new IllegalArgumentException("query provider:"+name+"/"+packageName+" is not defined");
        }
        QueryImpl q=new QueryImpl(container,packageName,name,qp,tx);
        return q;
    }

    /** {@inheritDoc} */
    public void invalidateAll(String recordType,Transaction tx) throws TransactionException {
        RecordMetaInfo metaInfo=getRecordMetaInfo(recordType);
        if(metaInfo==null){
            throw new TransactionException(recordType+" is not found");
        }
        PersistentType pt=metaInfo.getPersistentType();
        // PersistentType constants are compared by reference. For any other type the call returns
        // without invalidating anything, and tx must be a TransactionImpl.
        if(pt==PersistentType.PERSISTENT || pt==PersistentType.NON_PERSISTENT){
            ((TransactionImpl)tx).invalidateAllRecords(metaInfo);
        }
    }
    
    /**
     * Unlike the String overload, this does no lookup and applies no type filter. tx must be a
     * TransactionImpl or the cast throws.
     */
    public void invalidateAll(RecordMetaInfo metaInfo,Transaction tx) throws TransactionException {
        ((TransactionImpl)tx).invalidateAllRecords(metaInfo);
    }
    
    public RecordMetaInfo getRecordMetaInfo(String type) {
        return container.getRecordMetaInfo(type);
    }

    public void dump(){
        container.dump();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProperty(String name, String defValue) {
        // getProperties must return non-null for this package, or getProperty throws
        // NullPointerException.
        Properties prop=container.getProperties(packageName);
        return prop.getProperty(name, defValue);
    }
    
    public String getProperty(String name) {
        Properties prop=container.getProperties(packageName);
        return prop.getProperty(name);
    }
    public void postWithNewTransaction(AgentKey destination,Message msg){
        postWithNewTransaction(destination,msg,null);
    }
    public void postWithNewTransaction(AgentKey destination,Message msg,MessageListener listener){
        // The leading null, and the null listener from the two-argument overload, go straight to
        // the container.
        container.postWithNewTransaction(null,destination,msg,listener);
    }

    public Message createMessage(String type) {
        MessageFactory mf=container.getMessageFactory();
        return mf.getMessage(packageName, type);
    }
    
    public AgentContainer getAgentContainer(){
        return container;
    }
}
