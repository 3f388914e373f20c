/*
 * Checked exception carrying an optional message and nothing else.
 */
package com.ibm.agent.soliddb;

public class SolidDBException extends Exception
{
    public SolidDBException()
    {
        super();
    }
    public SolidDBException(String message)
    {
        super(message);
    }
}
