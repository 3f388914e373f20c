package com.ibm.agent.impl;

import com.ibm.agent.Transaction;
import com.ibm.agent.manager.AgentTypeMetaInfo;

/**
 * A context holding the container, cache, meta information and transaction of an agent
 */
public class Context {

    /**
     * These fields are package-private. This class assigns them only in the constructor.
     */
    AgentContainer container;
    AgentTypeMetaInfo typeMetaInfo;
    AgentMetaInfo metaInfo;
    AgentCache cache;
    Transaction transaction;


    /**
     * Stores each argument as given, with no null checks. The getters return these same
     * references, so everyone holding this context shares one cache, container and transaction.
     */
    public Context(AgentContainer container, AgentCache cache, AgentMetaInfo metaInfo, AgentTypeMetaInfo typeMetaInfo, Transaction tx) {
        this.container = container;
        this.cache = cache;
        this.metaInfo = metaInfo;
        this.typeMetaInfo = typeMetaInfo;
        this.transaction = tx;
    }

    /**
     * Returns AgentCache object
     */
    public AgentCache getAgentCache() {
        return this.cache;
    }

    /**
     * Returns AgentMetaInfo object
     */
    public AgentMetaInfo getAgentMetaInfo() {
        return this.metaInfo;
    }

    /**
     * Returns AgentTypeMetaInfo object
     */
    public AgentTypeMetaInfo getAgenTypeMetaInfo() {
        return this.typeMetaInfo;
    }

    /**
     * Returns localtransaction
     */
    public Transaction getTransaction() {
        return this.transaction;
    }

    /**
     * Returns AgentContainer
     */
    public AgentContainer getAgentContainer() {
        return this.container;
    }
}
