/*
 * Doubly links queued message entries so that a queue can append at its tail and unlink any entry
 * in constant time. addNext and addBefore splice an unlinked entry in beside this one, and remove
 * detaches this entry and joins its two neighbours.
 */
package com.ibm.agent.qm;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.MessageListener;
import com.ibm.agent.manager.MessageEntry;

public class MessageEntryImpl extends MessageEntry {
	private MessageEntryImpl prev;
	private MessageEntryImpl next;

	public MessageEntryImpl(AgentKey key, Message message,
			MessageListener listener) {
		super(key, message, listener);
	}

	/*
	 * Do not call unless m is not connected from others.
	 */
	void addNext(MessageEntry m) {
		MessageEntryImpl me = (MessageEntryImpl) m;
		MessageEntryImpl n = this.next;
		me.next = n;
		me.prev = this;
		this.next = me;
		if (n != null) {
			n.prev = me;
		}
	}

	void addBefore(MessageEntry m) {
		MessageEntryImpl me = (MessageEntryImpl) m;
		MessageEntryImpl p = this.prev;
		me.next = this;
		this.prev = me;
		me.prev = p;
		if (p != null) {
			p.next = me;
		}
	}

	MessageEntryImpl next() {
		return next;
	}

	MessageEntryImpl prev() {
		return prev;
	}

	/**
	 * Clears this entry's own links so that it can be added again; the queue that owns it must
	 * move its own head or tail pointer, as MessageEntryQueue.get does.
	 */
	void remove() {
		MessageEntryImpl p = prev;
		MessageEntryImpl n = next;
		this.next = null;
		this.prev = null;
		if (p != null) {
			p.next = n;
		}
		if (n != null) {
			n.prev = p;
		}
	}
}
