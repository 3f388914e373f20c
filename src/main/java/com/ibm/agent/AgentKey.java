package com.ibm.agent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <code>AgentKey</code>: the key/identifier of an agent. 
 * <code>AgentKey</code> is suitable as
 * key in a java.util.Map or java.util.Set
 *
 */
public class AgentKey implements Externalizable {
	/**
	 * A unique identifier of an agent.
	 */
	private String key = null;
	
	private String agentType = null;
	
	/**
	 * the root agent key of this agent.
	 */
	private String rootKey = null;
	
	/**
	 * the partition ID of the platform
	 */
	private String  partition = null;
	
	public AgentKey() {
	}
	
	/**
	 * The key also becomes the root and the partition, so this describes a root agent.
	 */
	public AgentKey(String key) {
		this.key = key;
		this.rootKey = key;
		this.partition = key;
	}
	
	/**
	 * The partition defaults to the key itself.
	 */
	public AgentKey(String key, AgentKey rootKey) {
		this.key = key;
		this.rootKey = rootKey.getKey();
		this.partition = key;
	}
	
	public AgentKey(String k, String rootKey) {
		this.key = k;
		this.rootKey = rootKey;
		this.partition = k;
	}
	
	public AgentKey(String k, AgentKey rootKey, String partition) {
		this.key = k;
		this.rootKey = rootKey.getKey();
		this.partition = partition;
	}
	
	public AgentKey(String k, String rootKey, String partition) {
		this.key = k;
		this.rootKey = rootKey;
		this.partition = partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public String getPartition() {
		return partition;
	}
	
	public void setRootKey(String rootKey) {
		this.rootKey = rootKey;
	}
	
	public String getRootKey() {
		return rootKey;
	}
	
	public void setAgentType(String type) {
		agentType= type;
	}
	
	public String getAgentType()  {
		return agentType;
	}
	
	@Override
	public String toString() {
		return "AgentKey:" + key + "[" + rootKey + "]";
	}

	public String getKey() {
		return key;
	}

	/**
	 * Only the first non-null key is kept; later calls are ignored.
	 */
	public void setKey(String key) {
		if (this.key == null)
	        this.key = key;
	}
	
	/**
	 * Equality and hashCode use only key; type, root and partition are ignored. The key must be
	 * set before comparing or hashing.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AgentKey)
			return (key.equals(((AgentKey)o).getKey()));
		else
			return false;
	}
	
	public boolean equals(AgentKey k) {
		return (key.equals(k.getKey()));
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * The read order must match writeExternal. writeUTF rejects null, so all four fields,
	 * including agentType, must be set before writing.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		key = in.readUTF();
    	agentType = in.readUTF();
		rootKey = in.readUTF();
		partition = in.readUTF();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(key);
		out.writeUTF(agentType);
		out.writeUTF(rootKey);
		out.writeUTF(partition);
	}
}
