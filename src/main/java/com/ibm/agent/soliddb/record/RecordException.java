/*
 * Checked exception that Record throws with a message, for example when a string conversion fails.
 */
package com.ibm.agent.soliddb.record;

public class RecordException extends Exception{
    private static final long serialVersionUID = -6310062465417422340L;

    public RecordException(String message){
        super(message);
    }
}
