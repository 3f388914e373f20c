/*
 * Describes the named, typed columns of a message type in two phases: add appends columns while
 * list is non-null, and define copies them into the columns array and the name index, then sets
 * list to null. After define, add throws; before it, every reader throws through checkState.
 */
package com.ibm.agent.manager;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageMetaInfo {
	static class Col {
		String name;
		int type;
		int index;
		
		Col(String name, int type, int index){
			this.name = name;
			this.type = type;
			this.index  = index;
		}
	}
	
	ArrayList<Col> list = new ArrayList<Col>(); 
	Col[] columns;
	
	HashMap<String, Col> index;

	String packageName;
	String type;
	
	public MessageMetaInfo(String type){
		this.type = type;
	}
		
	public String getPackageName(){
		return packageName;
	}
	
	public String getMessageType(){
		return type;
	}
	
	/**
	 * Each column's index is its position; for example, the third add gets index 2.
	 */
	public void add(String name, int type){
		if(list == null) {
			throw new IllegalStateException("alredy defined:" + packageName + "/" + this.type);
		}
		int size = list.size();
		list.add(new Col(name, type, size));
	}

	/**
	 * A null list is what marks the info as defined.
	 */
	private final void checkState(){
		if(list != null) {
			throw new IllegalStateException("not defined:" + packageName + "/" + type);
		}
	}

	public int getType(int i){
		checkState();
		if(columns == null){
			return -1;
		}
		// An index past the end gives -1 rather than an exception.
		if(i >= columns.length){
			return -1;
		}
		return columns[i].type;
	}

	public int getType(String name){
		checkState();
		if(index == null)  {
			return -1;
		}
		
		Col c = index.get(name);
		if(c == null){
			return -1;
		}
		return c.type;
	}
	
	public int getIndex(String name) {
		checkState();
		if(index == null)  {
			return -1;
		}
		Col c = index.get(name);
		if(c == null){
			return -1;
		}
		
		return c.index;
	}
	
	public String getName(int i){
		checkState();
		if(columns == null){
			return null;
		}
		if(i >= columns.length){
			return null;
		}
		return columns[i].name;
	}

	public int size(){
		checkState();
		if(columns == null){
			return 0;
		}
		return columns.length;
	}

	/**
	 * Calling define again is a no-op because list is already null.
	 */
	public void define(){
		if(list == null){
			return;
		}
		
		columns = new Col[list.size()];
		index = new HashMap<String,Col>();
		for(int i = 0; i < columns.length; i++){
			columns[i] = list.get(i);
			// When two columns share a name, the later one wins in the index, but both stay in the
			// array.
			index.put(columns[i].name, columns[i]);
		}

		list = null;
	}

	public String toString(){
		return "MessageMetaInfo:" + packageName + " " + type;
	}
	
	void setPackageName(String packageName){
		this.packageName = packageName;
	}
}
