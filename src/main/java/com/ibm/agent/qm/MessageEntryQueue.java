/*
 * Keeps message entries in arrival order on the linked entries and tracks the head, the tail and a
 * count. Callers walk it with peekNextOf starting from null, and take a chosen entry out of any
 * position with get.
 */
package com.ibm.agent.qm;

import com.ibm.agent.manager.MessageEntry;

class MessageEntryQueue {
	MessageEntryImpl top = null;
	MessageEntryImpl tail = null;
	int size = 0;

	// called just after peekNextOf
	// called by the synchronized getMessageEntry method.
	MessageEntry get(MessageEntry me) {
		MessageEntryImpl m = (MessageEntryImpl) me;
		if (me == top) {
			top = m.next();
			if (top == null) {
				tail = null;
			}
		} else if (me == tail) {
			// Only the tail pointer moves here; an entry in the middle needs no pointer update.
			tail = m.prev();
		}
		m.remove();
		size--;
		return m;
	}

	// called by post message
	void add(MessageEntry me) {
		MessageEntryImpl m = (MessageEntryImpl) me;
		if (top == null) {
			top = m;
			tail = m;
		} else {
			tail.addNext(m);
			tail = m;
		}
		size++;
	}

	MessageEntry peekNextOf(MessageEntry me) {
		if (me == null) {
			return top;
		}
		MessageEntryImpl m = (MessageEntryImpl) me;
		return m.next();
	}

	int size() {
		return size;
	}
}
