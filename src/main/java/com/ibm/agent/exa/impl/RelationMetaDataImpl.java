/*
 * Subclass of RelationMetaData whose constructors pass their arguments straight to the superclass.
 * Its one addition is a public getter for the inherited relationMap field.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.RelationMetaData;

import java.util.Map;

public class RelationMetaDataImpl extends RelationMetaData {
    
    public RelationMetaDataImpl() {
        super();
    }
    
    public RelationMetaDataImpl(EntityMetaData parent, int[] relationTo, int[] relationFrom) {
        super(parent, relationTo, relationFrom);
    }
    
    public Map<Integer, Integer> getRelationMap() {
        return relationMap;
    }
}
