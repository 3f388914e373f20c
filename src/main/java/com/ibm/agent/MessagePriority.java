package com.ibm.agent;

/**
 * MessagePriority can be HIGH, NORMAL or LOW
 * 
 * 
 */
public class MessagePriority {
	/**
	 * A larger number is a higher priority: HIGH 2, NORMAL 1, LOW 0.
	 */
	public final static MessagePriority HIGH = new MessagePriority(2);
	public final static MessagePriority NORMAL = new MessagePriority(1);
	public final static MessagePriority LOW = new MessagePriority(0);
	
	int priority;
	
	MessagePriority(int priority) {
		this.priority = priority;
	}
}
