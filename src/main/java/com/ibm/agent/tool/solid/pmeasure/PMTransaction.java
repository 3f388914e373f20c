/*
 * Declares no members of its own and runs its child statements exactly as PMStatement does.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMTransaction extends PMStatement {

}
