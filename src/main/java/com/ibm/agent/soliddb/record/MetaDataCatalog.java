/*
 * Keeps one shared map from record type name to RecordMetaData; adding a type again replaces the
 * old entry, and unknown types look up as null.
 */
package com.ibm.agent.soliddb.record;

import java.util.HashMap;

public class MetaDataCatalog {
	final static MetaDataCatalog catalog=new MetaDataCatalog();
	
	public static MetaDataCatalog getInstance() {
		return catalog;
	}

	final HashMap<String,RecordMetaData> map=new HashMap<String,RecordMetaData>();
	
	public void add( RecordMetaData md ) {
		map.put( md.getType(), md );
	}
	
	public RecordMetaData get( String type ) {
		return map.get( type );
	}
}
