package com.ibm.agent;

/**
 * Being a TransactionException, it is caught by callers that handle transaction failures.
 */
public class InvalidAgentException extends TransactionException {
    public InvalidAgentException(String msg) {
    	super(msg);
    }
}
