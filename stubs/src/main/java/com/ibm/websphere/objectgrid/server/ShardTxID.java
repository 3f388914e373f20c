// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.Arrays;

import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;

/** A transaction's id and its slots. */
public class ShardTxID implements TxID {

	private final Session session;
	private final long id;
	private Object[] slots;

	ShardTxID(Session session, long id, int slotCount) {
		this.session = session;
		this.id = id;
		this.slots = new Object[slotCount];
	}

	public Object getSlot(int slot) {
		return slot < slots.length ? slots[slot] : null;
	}

	public void putSlot(int slot, Object value) {
		if (slot >= slots.length) slots = Arrays.copyOf(slots, slot + 1);
		slots[slot] = value;
	}

	public Session getSession() {
		return session;
	}

	public String toString() {
		return "TxID-" + id;
	}
}
