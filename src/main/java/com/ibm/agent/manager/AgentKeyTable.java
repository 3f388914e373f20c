package com.ibm.agent.manager;

/**
 * This is the internal class used by the framework. Applications should not use it directly.
 * <pre>
 * 	TABLE : "AgentKeyTable"
 * 	AGENTKEY : "AgentKey"				// key
 * 	AGENTTYPE : "AgentType"
 * 	AGENTPARTITION : "AgentPartition"
 * 	AGENTROOTKEY : "AgentRootKey"		// key of the root agent
 * 	AGENTPARENTKEY : "AgentParentKey"	// key of the parent agent
 * 	AGENTCHILDREN : "AgentChildren" // set of children,[agentKey, AgentChildrenTable.ChildAgentKey]
 * 	AGENTDELEGATE : "AgentDelegate" // set of delegated, [agentKey, AgentDelegateTable[packageName, msgType, delegatedAgentKey]]
 * </pre>
 */
public class AgentKeyTable {
	/**
	 * Column names of the agent key table. Each _INDEX constant gives the position of the matching
	 * column.
	 */
	public static final String TABLE = "AgentKeyTable";

	public static final String AGENTKEY = "AgentKey";

	public static final String AGENTTYPE = "AgentType";
	
	public static final String AGENTPARTITION = "AgentPartition";

	public static final String AGENTROOTKEY = "AgentRootKey";

	public static final String AGENTPARENTKEY = "AgentParentKey";

	public static final String AGENTCHILDREN = "AgentChildren";

	public static final String AGENTDELEGATE = "AgentDelegate";

	public static final int AGENTKEY_INDEX = 0;

	public static final int AGENTTYPE_INDEX = 1;

	/**
	 * Root key sits at position 2 and partition at 3, the reverse of their order in the table
	 * comment.
	 */
	public static final int AGENTROOTKEY_INDEX = 2;
	
	public static final int AGENTPARTITION_INDEX = 3;

	public static final int AGENTPARENTKEY_INDEX = 4;
	
	public static final int AGENTCHILDREN_INDEX = 5;

	public static final int AGENTDELEGATE_INDEX = 6;



/**
 * <pre>
 * 	AGENTCHILDRENTABLE : "AgentChildrenTable"
 * 	AGENTCHILDREN_AGENTKEY : "AgentKey"
 * 	AGENTCHILDREN_CHILDAGENTKEY: "ChildAgentKey"
 * 	AGENTCHILDREN_PARTITION : "AgentPartition"
 * </pre>
 */
	public static final String AGENTCHILDRENTABLE = "AgentChildrenTable";

	/**
	 * The children and delegate tables reuse the main table's column names AgentKey and
	 * AgentPartition.
	 */
	public static final String AGENTCHILDREN_AGENTKEY = "AgentKey";

	public static final String AGENTCHILDREN_CHILDAGENTKEY = "ChildAgentKey";

	public static final String AGENTCHILDREN_PARTITION = "AgentPartition";

	public static final int AGENTCHILDREN_AGENTKEY_INDEX = 0;
	
	public static final int AGENTCHILDREN_CHILDAGENTKEY_INDEX = 1;
	
	public static final int AGENTCHILDREN_PARTITION_INDEX = 2;
	

/**
 * <pre>
 * AGENTDELEGATETABLE : "AgentDelegateTable"
 * AGENTDELEGATE_AGENTKEY : "AgentKey"
 * AGENTDELEGATE_PACKAGE : "Package"
 * AGENTDELEGATE_MESSAGE : "Message"
 * AGENTDELEGATE_DELEGATEDAGENTKEY : "DelegatedAgentKey"
 * AGENTDELEGATE_PARTITION : "AgentPartition"
 * </pre>
 */
	public static final String AGENTDELEGATETABLE = "AgentDelegateTable";

	public static final String AGENTDELEGATE_AGENTKEY = "AgentKey";

	public static final String AGENTDELEGATE_PACKAGE = "Package";

	public static final String AGENTDELEGATE_MESSAGE = "Message";

	public static final String AGENTDELEGATE_DELEGATEDAGENTKEY = "DelegatedAgentKey";
	
	public static final String AGENTDELEGATE_PARTITION = "AgentPartition";
	
	public static final int AGENTDELEGATE_AGENTKEY_INDEX = 0;

	public static final int AGENTDELEGATE_PACKAGE_INDEX = 1;

	public static final int AGENTDELEGATE_MESSAGE_INDEX = 2;

	public static final int AGENTDELEGATE_DELEGATEDAGENTKEY_INDEX = 3;

	/**
	 * Position of AGENTDELEGATE_PARTITION, the last column of the delegate table.
	 */
	public static final int AGENTDELETAGE_PARTITION_INDEX = 4;
	

}
