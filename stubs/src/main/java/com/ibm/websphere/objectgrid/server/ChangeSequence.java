// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.ibm.websphere.objectgrid.plugins.LogSequence;

/** A transaction's changes to one map, handed to its Loader's batchUpdate and to the listeners. */
public class ChangeSequence implements LogSequence {

	final String mapName;
	private final ArrayList<Change> changes;

	ChangeSequence(String mapName, Collection<Change> changes) {
		this.mapName = mapName;
		this.changes = new ArrayList<Change>(changes);
	}

	public Iterator getPendingChanges() {
		return changes.iterator();
	}

	public String toString() {
		return mapName + changes;
	}
}
