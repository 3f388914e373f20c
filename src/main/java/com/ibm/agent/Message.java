package com.ibm.agent;

import com.ibm.agent.manager.MessageMetaInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Fields can be read and written by position or by name, with typed accessors for each supported
 * value type.
 */
public interface Message {
	public String getPackageName();
	
	public String getType();
	
	public void setDestinationAgentCreationType(String type);
	
	public String getDestinationAgentCreationType();
	
	/**
	 * When this mark is set and the handler returns null, Agent.onMessage stores nothing in the
	 * MessageReply holder.
	 */
	public void notReply();
	
	public boolean isNotReply();
	
	public void setDestinationAgentCreationParams(Object[] params);
	
	public Object[] getDestinationAgentCreationParams();
	
	public MessageMetaInfo getMetaInfo();
	
	public int getSize();
	
	/**
	 * Agent sets this when sending: ONEWAY, MULTICAST or REQUESTREPLY. forward delivers
	 * synchronously only for REQUESTREPLY.
	 */
	public CommunicationType getCommunicationType();
	
	/**
	 * Agent stamps the sender before delivery. Without a MessageReply holder, a reply to a message
	 * with no sender is dropped.
	 */
	public AgentKey getSenderAgentKey();
	
	/**
	 * On a reply, this is set to the original sender.
	 */
	public AgentKey getReceiverAgentKey();
	
	public void setPriority(MessagePriority priority);
	
	public MessagePriority getPriority();
	
	public String getName(int index);
	
	public void set(int index, Object value);
	
	public void set(String name, Object value);
	
	public Object get(int index);

	public Object get(String name);
	
	public BigDecimal getBigDecimal(int index);

	public BigDecimal getBigDecimal(String name);

	public Blob getBlob(int index);

	public Blob getBlob(String name);

	public Boolean getBoolean(int index);

	public Boolean getBoolean(String name);

	public Byte getByte(int index);

	public Byte getByte(String name);

	public byte[] getBytes(int index);

	public byte[] getBytes(String name);

	public Clob getClob(int index);

	public Clob getClob(String name);

	public Date getDate(int index);

	public Date getDate(String name);

	public Double getDouble(int index);
	
	public Double getDouble(String name);

	public Float getFloat(int index);

	public Float getFloat(String name);

	public Integer getInt(int index);

	public Integer getInt(String name);

	public Short getShort(int index);

	public Short getShort(String name);

	public Long getLong(int index);

	public Long getLong(String name);

	public String getString(int index);

	public String getString(String name);

	public Time getTime(int index);

	public Time getTime(String name);

	public Timestamp getTimestamp(int index);

	public Timestamp getTimestamp(String name);

	public void setBigDecimal(int index, BigDecimal value);

	public void setBigDecimal(String name, BigDecimal value);

	public void setBlob(int index, Blob value);

	public void setBlob(String name, Blob value);

	public void setBoolean(int index, Boolean value);

	public void setBoolean(String name, Boolean value);

	public void setByte(int index, Byte value);
	
	public void setByte(String name, Byte value);

	public void setBytes(int index, byte[] value);

	public void setBytes(String name, byte[] value);

	public void setClob(int index, Clob value);

	public void setClob(String name, Clob value);

	public void setDate(int index, Date value);

	public void setDate(String name, Date value);

	public void setDouble(int index, Double value);
	
	public void setDouble(String name, Double value);

	public void setFloat(int index, Float value);

	public void setFloat(String name, Float value);

	public void setInt(int index, Integer value);

	public void setInt(String name, Integer value);

	public void setShort(int index, Short value);

	public void setShort(String name, Short value);

	public void setLong(int index, Long value);

	public void setLong(String name, Long value);

	public void setString(int index, String value); 

	public void setString(String name, String value);

	public void setTime(int index, Time value);

	public void setTime(String name, Time value);
	
	public void setTimestamp(int index, Timestamp value);

	public void setTimestamp(String name, Timestamp value);
}
