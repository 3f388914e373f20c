package com.ibm.agent;

import com.ibm.agent.manager.RecordSetMetaInfo;

/**
 * <code>Query</code> represents a query definition which can be executed
 * at different places
 * 
 */
public interface Query {
	/**
	 * A Query comes from Place.getQuery, which binds it to a transaction.
	 */
	public String getPackageName();
	
	public String getName();
	
	public void addArg(Object arg);
	
	public Object getArg(int index);
	
	public Object[] getArgs();
	
	public RecordSet getResults();
	
	public Record getOneResult();
	
	public void execute() throws TransactionException;

	public RecordSetMetaInfo getRecordSetMetaInfo();
}
