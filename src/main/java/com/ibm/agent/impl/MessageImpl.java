/*
 * A message whose parameters are stored by position in an Object array sized from its
 * MessageMetaInfo. Name-based access is translated to an index through that meta info. It also
 * carries routing data: sender and receiver keys, communication type, priority, destination
 * creation type and parameters, and the MessageReply holder. After validate marks it posted, every
 * setter throws IllegalStateException, while the typed accessors stay thin casts over get and set.
 */
package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.CommunicationType;
import com.ibm.agent.Message;
import com.ibm.agent.MessagePriority;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.MessageMetaInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class MessageImpl implements Message{
    protected AgentManager manager;
    String packageName;
    String type;
    AgentKey sender;
    AgentKey receiver=null;
    MessageReply reply=null;
    MessageMetaInfo metainfo=null;
    /**
     * One slot per declared parameter. Slot i holds the value named by metainfo.getName(i) and
     * stays null until set.
     */
    Object[] values=null;
    /**
     * Set by validate and never cleared here. Once true, set rejects every change.
     */
    boolean posted=false;
    CommunicationType commType;
    MessagePriority priority=MessagePriority.NORMAL;
    String destinationAgentType=null;
    Object[] destinationAgentCreationParams=null;
    /**
     * Set by notReply, which getChainedMessage calls on the original message when its reply holder
     * moves to a chained message.
     */
    boolean notReply=false;
    
    /**
     * Only the manager is set here. packageName, type, metainfo and values stay null.
     */
    public MessageImpl(AgentManager manager){
        this.manager=manager;
    }
    public MessageImpl(AgentManager manager, String packageName,String type, MessageMetaInfo info){
        this.manager=manager;
        this.packageName=packageName;
        this.type=type;
        this.metainfo=info;
        // An info reporting three parameters gives values of length three, so valid indexes are 0
        // to 2 and getSize returns 3. info must not be null.
        values=new Object[info.size()];
    }
    
    public AgentManager getAgentManager() {
        return manager;
    }
    
    /**
     * Always false for this class.
     */
    public boolean isCommand(){
        return false;
    }
    
    public int getSize() {
        return values.length;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getType() {
        return type;
    }
    public MessageMetaInfo getMetaInfo() {
        return metainfo;
    }
    public void setPriority(MessagePriority p){
        this.priority=p;
    }
    public MessagePriority getPriority(){
        return this.priority;
    }
    public CommunicationType getCommunicationType(){
        return commType;
    }
    public void setCommunicationType(CommunicationType t){
        commType=t;
    }
    /**
     * The destination creation type and its parameters are only stored and returned. The params
     * array is kept by reference, not copied.
     */
    public void setDestinationAgentCreationType(String type){
        destinationAgentType=type;
    }
    public String getDestinationAgentCreationType(){
        return destinationAgentType;
    }
    public void setDestinationAgentCreationParams(Object[] params){
        destinationAgentCreationParams=params;
    }
    public Object[] getDestinationAgentCreationParams(){
        return destinationAgentCreationParams;
    }
    
    /**
     * Sender and receiver start null and change only through their setters.
     */
    public AgentKey getSenderAgentKey(){
        return sender;
    }
    public AgentKey getReceiverAgentKey(){
        return receiver;
    }
    
    public void setSenderAgentKey(AgentKey sender){
        this.sender=sender;
    }
    
    public void setReceiverAgentKey(AgentKey receiver){
        this.receiver=receiver;
    }
    
    /**
     * The holder is shared with whoever waits on it. getChainedMessage moves it between messages
     * and sets it to null on the original.
     */
    public void setMessageReply(MessageReply reply){
        this.reply=reply;
    }
    public MessageReply getMessageReply(){
        return reply;
    }

    @Override
    public String toString(){
        // super.toString is Object's class name plus hash code, so two messages with the same
        // package and type still print differently.
        String s="MSG:"+this.packageName+"/"+this.type+"["+super.toString()+"]";
        return s;

    }
    /** {@inheritDoc} */
    public void set(int index, Object value) {
        // Array bounds apply: an index outside 0 to size-1 throws ArrayIndexOutOfBoundsException,
        // but only after the posted check passes.
        if(posted){
            throw new IllegalStateException("Message is already posted. Can't update a message parameter:"+this.packageName+"/"+this.type+"/"+index);
        }
        this.values[index]=value;
    }
    /** {@inheritDoc} */
    public void set(String name,Object value){
        // The name is resolved through the meta info. What getIndex returns for an unknown name
        // decides how set fails, and the posted check still applies.
        int i=metainfo.getIndex(name);
        set(i,value);
    }
    /** {@inheritDoc} */
    public String getName(int index) {
        return metainfo.getName(index);
    }
    /** {@inheritDoc} */
    public Object get(int index){
        // Reads have no posted check, so values can be read before or after validate.
        return values[index];
    }
    /** {@inheritDoc} */
    public Object get(String name){
        // Same name-to-index lookup as set(String,Object), followed by the positional read.
        int i=metainfo.getIndex(name);
        return get(i);
    }
    
    public boolean validate(){
        // Marks the message posted and always reports success. No parameter is checked here.
        posted=true;
        return true;
    }
    
    /** {@inheritDoc} */
    public BigDecimal getBigDecimal(int i) {
        // Each typed getter only casts the stored Object. Null comes back as null, and a value of
        // another type throws ClassCastException: after setInt(0, 5), getLong(0) fails because an
        // Integer is not a Long.
        return (BigDecimal)this.get(i);
    }

    /** {@inheritDoc} */
    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal)this.get(name);
    }

    /** {@inheritDoc} */
    public Blob getBlob(int index) {
        return (Blob)get(index);
    }

    /** {@inheritDoc} */
    public Blob getBlob(String name) {
        return (Blob)this.get(name);
    }

    /** {@inheritDoc} */
    public Boolean getBoolean(int index) {
        return (Boolean)this.get(index);
    }

    /** {@inheritDoc} */
    public Boolean getBoolean(String name) {
        return (Boolean)this.get(name);
    }

    /** {@inheritDoc} */
    public Byte getByte(int index) {
        return (Byte)this.get(index);
    }

    /** {@inheritDoc} */
    public Byte getByte(String name) {
        return (Byte)this.get(name);
    }

    /** {@inheritDoc} */
    public byte[] getBytes(int index) {
        // Returns the stored array itself, so changes made to it show in the message even after
        // posting.
        return (byte[])this.get(index);
    }

    /** {@inheritDoc} */
    public byte[] getBytes(String name) {
        return (byte[])this.get(name);
    }

    /** {@inheritDoc} */
    public Clob getClob(int index) {
        return (Clob)this.get(index);
    }

    /** {@inheritDoc} */
    public Clob getClob(String name) {
        return (Clob)this.get(name);
    }

    /** {@inheritDoc} */
    public Date getDate(int index) {
        return (Date)this.get(index);
    }

    /** {@inheritDoc} */
    public Date getDate(String name) {
        return (Date)this.get(name);
    }

    /** {@inheritDoc} */
    public Double getDouble(int index) {
        return (Double)this.get(index);
    }

    /** {@inheritDoc} */
    public Double getDouble(String name) {
        return (Double)this.get(name);
    }

    /** {@inheritDoc} */
    public Float getFloat(int index) {
        return (Float)this.get(index);
    }

    /** {@inheritDoc} */
    public Float getFloat(String name) {
        return (Float)this.get(name);
    }

    /** {@inheritDoc} */
    public Integer getInt(int index) {
        return (Integer)this.get(index);
    }

    /** {@inheritDoc} */
    public Integer getInt(String name) {
        return (Integer)this.get(name);
    }

    /** {@inheritDoc} */
    public Short getShort(int index) {
        return (Short)this.get(index);
    }

    /** {@inheritDoc} */
    public Short getShort(String name) {
        return (Short)this.get(name);
    }

    /** {@inheritDoc} */
    public Long getLong(int index) {
        return (Long)this.get(index);
    }

    /** {@inheritDoc} */
    public Long getLong(String name) {
        return (Long)this.get(name);
    }

    /** {@inheritDoc} */
    public String getString(int index) {
        return (String)this.get(index);
    }

    /** {@inheritDoc} */
    public String getString(String name) {
        return (String)this.get(name);
    }

    /** {@inheritDoc} */
    public Time getTime(int index) {
        return (Time)this.get(index);
    }

    /** {@inheritDoc} */
    public Time getTime(String name) {
        return (Time)this.get(name);
    }

    /** {@inheritDoc} */
    public Timestamp getTimestamp(int index) {
        return (Timestamp)this.get(index);
    }

    /** {@inheritDoc} */
    public Timestamp getTimestamp(String name) {
        return (Timestamp)this.get(name);
    }

    /** {@inheritDoc} */
    public void setBigDecimal(int i, BigDecimal v) {
        // Typed setters add no conversion and delegate to set, so the posted check and index rules
        // apply to each. The parameter type only limits what callers can pass.
        this.set(i, v);
    }
    
    /** {@inheritDoc} */
    public void setBigDecimal(String name, BigDecimal v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setBlob(int index, Blob v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setBlob(String name, Blob v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setBoolean(int index, Boolean v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setBoolean(String name, Boolean v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setByte(int index, Byte v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setByte(String name, Byte v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setBytes(int index, byte[] v) {
        // Stores the caller's array reference, so later changes by the caller alter the message
        // value, even after posting.
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setBytes(String name, byte[] v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setClob(int index, Clob v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setClob(String name, Clob v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setDate(int index, Date v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setDate(String name, Date v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setDouble(int index, Double v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setDouble(String name, Double v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setFloat(int index, Float v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setFloat(String name, Float v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setInt(int index, Integer v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setInt(String name, Integer v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setShort(int index, Short v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setShort(String name, Short v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setLong(int index, Long v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setLong(String name, Long v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setString(int index, String v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setString(String name, String v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setTime(int index, Time v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setTime(String name, Time v) {
        this.set(name, v);
    }

    /** {@inheritDoc} */
    public void setTimestamp(int index, Timestamp v) {
        this.set(index, v);
    }

    /** {@inheritDoc} */
    public void setTimestamp(String name, Timestamp v) {
        this.set(name, v);
    }
    
    /** {@inheritDoc} */
    public boolean isNotReply() {
        // True after notReply. Nothing here resets it.
        return notReply;
    }
    /** {@inheritDoc} */
    public void notReply(){
       notReply=true; 
    }
}
