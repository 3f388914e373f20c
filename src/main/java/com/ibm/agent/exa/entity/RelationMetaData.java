package com.ibm.agent.exa.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The relation of a child entity to its parent: child column relationFrom[i] holds the value of
 * parent column relationTo[i]. relationTo lists the parent's primary key columns in key order.
 */
public class RelationMetaData {
	EntityMetaData parent;
	int[] relationTo;
	int[] relationFrom;
	/**
	 * child column index to parent column index
	 */
	protected Map<Integer, Integer> relationMap = new HashMap<Integer, Integer>();

	public RelationMetaData() {
	}

	public RelationMetaData(EntityMetaData parent, int[] relationTo, int[] relationFrom) {
		this.parent = parent;
		this.relationTo = relationTo;
		this.relationFrom = relationFrom;
		for (int i = 0; i < relationFrom.length; i++) {
			relationMap.put(relationFrom[i], relationTo[i]);
		}
	}

	public EntityMetaData getParentMetaData() {
		return parent;
	}

	public int[] getRelationTo() {
		return relationTo;
	}

	public int[] getRelationFrom() {
		return relationFrom;
	}
}
