package com.ibm.agent.soliddb.admin;

/**
 * The exception class when parsing an Action
 */

public class InvalidActionException
    extends Exception
{
    public 
    InvalidActionException(String msg)
    {
        super(msg);
    }
}
