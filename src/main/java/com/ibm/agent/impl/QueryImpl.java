/*
 * Collects positional arguments for a named query, then runs it inside a given transaction.
 * execute hands the query to the container's agent cache and keeps the record set it returns for
 * later reads. executeSQL runs the statement the container provides for this query's provider,
 * passing the current arguments. Arguments must be added before either call, since both read them
 * at call time.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.RecordSet;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryImpl implements Query {
  private AgentContainer container;
  private String name = null;
  /**
   * Argument order matters: getArgs returns them in insertion order, and the view cache builds its
   * lookup key from that array.
   */
  private ArrayList<Object> args = new ArrayList<Object>(10);
  private QueryProvider queryProvider;
  private TxQueryRecordSet recordSet = null;
  private Transaction tx;
  private String packageName;

  QueryImpl(AgentContainer container, String packageName, String name, QueryProvider qp, Transaction tx) {
    this.container = container;
    this.name = name;
    this.queryProvider = qp;
    this.tx = tx;
    this.packageName = packageName;
  }

  public void addArg(Object val) {
    args.add(val);
  }

  public void execute() throws TransactionException  {
    recordSet = container.getAgentCache().getQueryResult(this,tx);
  }

  public Object getArg(int i) {
    return args.get(i);
  }

  public Object[] getArgs() {
    return args.toArray();
  }

  public String getName() {
    return name;
  }

  public String getPackageName() {
    return packageName;
  }

  public RecordSet getResults() {
    return recordSet;
  }

  /**
   * Returns null both before execute and when the result is empty; otherwise returns the first
   * record the iterator yields.
   */
  public Record getOneResult() {
    if (recordSet != null) {
      Iterator iterator = recordSet.iterator();
      if (iterator.hasNext()) {
        return (Record) iterator.next();
      }
    }
    return null;
  }

  public RecordSetMetaInfo getRecordSetMetaInfo() {
    return queryProvider.getRecordSetMetaInfo();
  }

  List<Record> executeSQL() throws SQLException {
    QueryStatement stmt = container.getQueryStatement(queryProvider,tx);
    return stmt.executeSQL(this.getArgs(),tx);
  }

  Transaction getTransaction() {
    return tx;
  }

}
