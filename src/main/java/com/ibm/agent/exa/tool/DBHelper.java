/*
 * Builds insert, select-by-key, update, delete-by-key and load-all SQL for one entity's table from
 * its EntityMetaData, prepares each on a caller-supplied Connection, and then binds record or key
 * values by column type code and runs them. Each generate method must run before the matching
 * execute or getter, because the statement and SQL fields stay null until then. Parameter
 * positions follow metadata column order with type-11 columns skipped, and key clauses follow
 * primary-key index order. String and byte[] columns flagged for DB encryption are written as
 * encrypted bytes and decrypted again in getFromResultSet when an encriptor is available.
 */
package com.ibm.agent.exa.tool;

import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.spi.EntityEncriptor;
import com.ibm.agent.exa.spi.EntityEncriptorFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * エンティティのテーブルに対するSQL作成ヘルパー
 * generateInsertSQL()でテーブルに合わせたinsert文が作成される
 * generateSelectSQL()でテーブルに合わせたselect文が作成される
 * generateUpdateSQL()でテーブルに合わせたupdate文が作成される
 * generateDeleteSQL()でテーブルに合わせたdelete文が作成される
 * generateLoadSQL()でテーブルに合わせたselect文（キー指定なし）が作成される
 * insertSQL()でテーブルに合わせたinsert文が出力される
 * selectSQL()でテーブルに合わせたselect文が出力される
 * updateSQL()でテーブルに合わせたupdate文が出力される
 * deleteSQL()でテーブルに合わせたdelete文が出力される
 * insertStatement()でテーブルに合わせたinsert文を実行するPreparedStatementが返される
 * selectStatement()でテーブルに合わせたselect文を実行するPreparedStatementが返される
 * updateStatement()でテーブルに合わせたupdate文を実行するPreparedStatementが返される
 * deleteStatement()でテーブルに合わせたdelete文を実行するPreparedStatementが返される
 * executeSelect(Object[])でキー変数をもとにselect文が実行されResultsetが返される
 * executeUpdate(Object[])でレコードをもとにupdate文が実行されてupdate件数が返される
 * executeInsert(Object[])でレコードをもとにinsert文が実行されてinsert件数が返される
 * executeDelete(Object[])でキー変数をもとにdelete文が実行されてdelete件数が返される
 * executeLoad()で全件のselect文が実行されてResultsetが返される
 * 型11の列はSQLの対象外となる
 */
public class DBHelper {
	
	final static String COMPONENT = DBHelper.class.getName();
	
   /**
    * SQL text built by the generate methods; each stays null until its generate method has run.
    */
   EntityMetaData metadata;
   String insert;
   String select;
   String update;
   String delete;
   String load;
   
   /**
    * Prepared by the generate methods on the connection passed to them and released by close();
    * the connection itself is never closed here.
    */
   PreparedStatement insertStmt;
   PreparedStatement selectStmt;
   PreparedStatement updateStmt;
   PreparedStatement deleteStmt;
   PreparedStatement loadStmt;

   /**
    * Stays null when the factory returns null; encryption-flagged columns are then bound and read
    * as plain values.
    */
   EntityEncriptor encriptor = null;

   
   /**
    * The constructor prepares no statements; these are created later by the generate methods, each
    * of which takes its own Connection argument. Any exception from the factory is rethrown as an
    * SQLException that carries only its message.
    */
   public DBHelper(EntityMetaData metadata, Connection con) throws SQLException {
      this.metadata = metadata;
      EntityEncriptorFactory ef = EntityEncriptorFactory.getFactory();
      if (ef != null) {
    	  try {
    		  this.encriptor = ef.getInstance();
    	  } catch (Exception e) {
    		  throw new SQLException(e.getMessage());
    	  }
      }
   }
   
   /**
    * Each statement is closed in its own try, so a failure while closing one statement does not
    * stop the rest from being closed.
    */
   public void close() {
	   if (insertStmt != null) {
		   try { insertStmt.close();} catch (SQLException e) {};
	   }
	   if (selectStmt != null) {
		   try { selectStmt.close();} catch (SQLException e) {};
	   }
	   if (updateStmt != null) {
		   try { updateStmt.close();} catch (SQLException e) {};
	   }
	   if (deleteStmt != null) {
		   try { deleteStmt.close();} catch (SQLException e) {};
	   }
	   if (loadStmt != null) {
		   try { loadStmt.close();} catch (SQLException e) {};
	   }
   }
   
   public String insertSQL() {
      return this.insert;
   }

   public String updateSQL() {
      return this.update;
   }
   
   public String selectSQL () {
      return this.select;
   }
   
   public String deleteSQL () {
      return this.delete;
   }
      
   public PreparedStatement insertStatement() {
      return this.insertStmt;
   }
   
   public PreparedStatement selectStatement() {
      return this.selectStmt;
   }
   
   public PreparedStatement updateStatement() {
      return this.updateStmt;
   }
   
   public PreparedStatement deleteStatement() {
      return this.deleteStmt;
   }
   
   /**
    * keys[i] binds to parameter i+1, which matches the i-th primary-key column in the where clause
    * built by generateSelectSQL. For example, with primary-key indexes {2,0}, keys[0] is bound as
    * column 2's type and keys[1] as column 0's type, so the keys must be given in primary-key
    * order.
    */
   public ResultSet executeSelect(Object[] keys) throws Exception {
	   selectStmt.clearParameters();
	   int[] pkIndex = metadata.getPrimaryKeyIndex();
	   for (int i=0; i<keys.length; i++) {
		   int type = metadata.getColumnType(pkIndex[i]);
		   setParamToStatement(selectStmt, type, i+1, pkIndex[i], keys[i], select);
	   }
	   return selectStmt.executeQuery();
   }
   
   /**
    * record is indexed by metadata column position across all columns. The set parameters count
    * only non-11 columns, and the key parameters continue after them. Example: 4 columns, column 3
    * of type 11, primary key {0}: columns 0,1,2 become parameters 1-3, and record[0] becomes where
    * parameter 4.
    */
   public int executeUpdate(Object[] record) throws Exception {
	   int col = metadata.getColumnCount();
	   updateStmt.clearParameters();
	   int c = 1;
	   for (int i=0; i<col; i++) {
		   if (metadata.getColumnType(i) != 11) {
			   setParamToStatement(updateStmt, metadata.getColumnType(i), c, i, record[i], update);
			   c++;
		   }
	   }
	   int[] pk = metadata.getPrimaryKeyIndex();
	   for (int i=0; i<pk.length; i++) {
		   // c is already one past the last set parameter, so c+i lines up with the i-th "=?" in
		   // the where clause.
		   setParamToStatement(updateStmt, metadata.getColumnType(pk[i]), c+i, pk[i], record[pk[i]], update);
	   }
	   return updateStmt.executeUpdate();
   }
   
   /**
    * Uses the same skip-type-11 numbering as generateInsertSQL, so the position of each "?"
    * matches the column list.
    */
   public int executeInsert(Object[] record) throws Exception {
	   int col = metadata.getColumnCount();
	   insertStmt.clearParameters();
	   int c = 1;
	   for (int i=0; i<col; i++) {
		   if (metadata.getColumnType(i) != 11) {
			   setParamToStatement(insertStmt, metadata.getColumnType(i), c, i, record[i], insert);
			   c++;
		   }
	   }
	   return insertStmt.executeUpdate();
   }
   
   /**
    * Binds a record the same way as executeInsert but queues it instead of running it. Clearing
    * the parameters first keeps values left over from the previous record from being reused.
    */
   public void addInsert(Object[] record) throws Exception {
	   int col = metadata.getColumnCount();
	   insertStmt.clearParameters();
	   int c = 1;
	   for (int i=0; i<col; i++) {
		   if (metadata.getColumnType(i) != 11) {
			   setParamToStatement(insertStmt, metadata.getColumnType(i), c, i, record[i], insert);
			   c++;
		   }
	   }
	   insertStmt.addBatch();
   }
   
   /**
    * Sends every record queued by addInsert, and returns one update count per record in the order
    * they were queued.
    */
   public int[] executeInsertBatch() throws Exception {
	   return insertStmt.executeBatch();
   }
   
   /**
    * Binding works the same way as executeSelect: keys must be in primary-key order, and keys[i]
    * fills parameter i+1.
    */
   public int executeDelete(Object[] keys) throws Exception {
	   deleteStmt.clearParameters();
	   int[] pkIndex = metadata.getPrimaryKeyIndex();
	   for (int i=0; i<keys.length; i++) {
		   int type = metadata.getColumnType(pkIndex[i]);
		   setParamToStatement(deleteStmt, type, i+1, pkIndex[i], keys[i], delete);
	   }
	   return deleteStmt.executeUpdate();
   }
   
   /**
    * The load statement has no parameters, so clearing it only resets the statement before the
    * query runs.
    */
   public ResultSet executeLoad() throws Exception {
	   loadStmt.clearParameters();
	   return loadStmt.executeQuery();
   }
   
   /**
    * index is the JDBC parameter position, while eindex is the metadata column position used to
    * look up the encryption flag. Values are cast and unboxed, so a null for a numeric or boolean
    * type throws, and the exception is printed and rethrown. A type not listed in the switch
    * leaves the parameter unbound.
    */
   private void setParamToStatement(PreparedStatement stmt, int type, int index, int eindex, Object obj, String sql) throws Exception {
	   try {
		   switch (type) {
		   case 12: // boolean
			   stmt.setBoolean(index, (Boolean)obj);
			   break;
		   case 0: // byte
			   stmt.setByte(index, (Byte)obj);
			   break;
		   case 3: // short
			   stmt.setShort(index, (Short)obj);
			   break;
		   case 1: // int
			   stmt.setInt(index, (Integer)obj);
			   break;
		   case 2: // long
			   stmt.setLong(index, (Long)obj);
			   break;
		   case 5: // float
			   stmt.setFloat(index, (Float)obj);
			   break;
		   case 4: // double
			   stmt.setDouble(index, (Double)obj);
			   break;
		   case 6: // String
			   // An encrypted String is bound with setBytes, so the table column has to accept
			   // binary data rather than text.
			   if (metadata.getDBEncript(eindex) && this.encriptor != null) {
				   byte[] encByte = this.encriptor.encript((String)obj);
				   stmt.setBytes(index, encByte);
			   } else {
				   stmt.setString(index, (String)obj);
			   }
			   break;
		   case 7: // byte[]
			   if (metadata.getDBEncript(eindex) && this.encriptor != null) {
				   byte[] encByte = this.encriptor.encript((byte[])obj);
				   stmt.setBytes(index, encByte);
			   } else {
				   stmt.setBytes(index, (byte[])obj);
			   }
			   break;
		   case 8: // Date
			   stmt.setDate(index, (Date)obj);
			   break;
		   case 9: // Time
			   stmt.setTime(index, (Time)obj);
			   break;
		   case 10: // Timestamp
			   stmt.setTimestamp(index, (Timestamp)obj);
			   break;
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   }
   }
   
   /**
    * Example: table T with columns a,b,c where b has type 11 gives "insert into T (a,c) values
    * (?,?)".
    */
   public void generateInsertSQL(Connection con) throws SQLException {
      StringBuffer sb = new StringBuffer();
      sb.append("insert into ");
      sb.append(metadata.getTableName());
      sb.append(" (");
      ArrayList<String> cols = new ArrayList<String>();
      for (int i=0; i<metadata.getColumnCount(); i++) {
         if (metadata.getColumnType(i) != 11) {
            cols.add(metadata.getTableColumnName(i));
         }
      }
      int len = cols.size();
      for (int i=0; i<len; i++) {
         sb.append(cols.get(i));
         if (i+1 != len) sb.append(',');
      }
      sb.append(") values (");
      for (int i=0; i<len; i++) {
         sb.append('?');
         if (i+1 != len) sb.append(',');
      }
      sb.append(')');
      this.insert = sb.toString();
      insertStmt = con.prepareStatement(insert);
   }
   
   /**
    * Example: columns a,b,c with b of type 11 and primary key {0} gives "select a,c from T where
    * a=?". Callers reading the result by position must count only the non-11 columns.
    */
   public void generateSelectSQL(Connection con) throws SQLException {
      StringBuffer sb = new StringBuffer();
      ArrayList<String> cols = new ArrayList<String>();
      for (int i=0; i<metadata.getColumnCount(); i++) {
         if (metadata.getColumnType(i) != 11) {
            cols.add(metadata.getTableColumnName(i));
         }
      }
      int len = cols.size();
      sb.append("select ");
      for (int i=0; i<len; i++) {
         sb.append(cols.get(i));
         if (i+1 != len) sb.append(',');
      }
      sb.append(" from ");
      sb.append(metadata.getTableName());
      sb.append(" where ");
      int[] pkey = metadata.getPrimaryKeyIndex();
      for (int i=0; i<pkey.length; i++) {
         String n = metadata.getTableColumnName(pkey[i]);
         sb.append(n);
         sb.append("=?");
         if (i+1 != pkey.length) sb.append(" and ");
      }
      this.select = sb.toString();
      selectStmt = con.prepareStatement(select);
   }
   
   /**
    * Every non-11 column, including the key columns, gets a "=?" in the set list, followed by one
    * "=?" per key column in the where clause, which gives the parameter layout that executeUpdate
    * fills.
    */
   public void generateUpdateSQL(Connection con) throws SQLException {
      StringBuffer sb = new StringBuffer();
      ArrayList<String> cols = new ArrayList<String>();
      for (int i=0; i<metadata.getColumnCount(); i++) {
         if (metadata.getColumnType(i) != 11) {
            cols.add(metadata.getTableColumnName(i));
         }
      }
      sb.append("update ");
      sb.append(metadata.getTableName());
      sb.append(" set ");
      int len = cols.size();
      for (int i=0; i<len; i++) {
         sb.append(cols.get(i));
         sb.append("=? ");
         if (i+1 != len) sb.append(',');
      }
      sb.append(" where ");
      int[] pkey = metadata.getPrimaryKeyIndex();
      for (int i=0; i<pkey.length; i++) {
         String n = metadata.getTableColumnName(pkey[i]);
         sb.append(n);
         sb.append("=?");
         if (i+1 != pkey.length) sb.append(" and ");
      }
      this.update = sb.toString();
      updateStmt = con.prepareStatement(update);
   }
   
   /**
    * Key columns are joined with " and " in primary-key index order, matching the order in which
    * executeDelete binds keys.
    */
   public void generateDeleteSQL(Connection con) throws SQLException {
      StringBuffer sb = new StringBuffer();
      sb.append("delete from ");
      sb.append(metadata.getTableName());
      sb.append(" where ");
      int[] pkey = metadata.getPrimaryKeyIndex();
      for (int i=0; i<pkey.length; i++) {
         String n = metadata.getTableColumnName(pkey[i]);
         sb.append(n);
         sb.append("=?");
         if (i+1 != pkey.length) sb.append(" and ");
      }
      this.delete = sb.toString();
      deleteStmt = con.prepareStatement(delete);
   }
   
	/**
	 * Builds the same column list as generateSelectSQL but with no where clause, so executeLoad
	 * returns every row.
	 */
	public void generateLoadSQL(Connection con) throws SQLException {
		StringBuffer sb = new StringBuffer();
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if (metadata.getColumnType(i) != 11) {
				cols.add(metadata.getTableColumnName(i));
			}
		}
		int len = cols.size();
		sb.append("select ");
		for (int i = 0; i < len; i++) {
			sb.append(cols.get(i));
			if (i + 1 != len)
				sb.append(',');
		}
		sb.append(" from ");
		sb.append(metadata.getTableName());
		this.load = sb.toString();
		loadStmt = con.prepareStatement(load);
	}

   
   /**
    * index is the result-set column position and eindex is the metadata column position. getObject
    * is checked first so that SQL NULL comes back as null instead of the 0 or false that the
    * primitive getters return. Types not in the switch return null. Non-SQL failures, such as
    * those from decryption, are rethrown as an SQLException that carries only the message.
    */
   public Object getFromResultSet(ResultSet rs, int index, int eindex, int type) throws SQLException {
	   try {
		   Object obj = rs.getObject(index);
		   if (obj == null) return null;
		   switch(type) {
		   case 12: // boolean
			   return rs.getBoolean(index);
		   case 0: // byte
			   return rs.getByte(index);
		   case 3: // short
			   return rs.getShort(index);
		   case 1: // int
			   return rs.getInt(index);
		   case 2: // long
			   return rs.getLong(index);
		   case 5: // float
			   return rs.getFloat(index);
		   case 4: // double
			   return rs.getDouble(index);
		   case 6: // String
			   // Encrypted text was stored with setBytes, so it is read as raw bytes and decrypted
			   // back to a String.
			   if (metadata.getDBEncript(eindex) && this.encriptor != null) {
				   byte[] encByte = rs.getBytes(index);
				   return this.encriptor.decriptToString(encByte);
			   } else {
				   return rs.getString(index);
			   }
		   case 7: // byte[]
			   if (metadata.getDBEncript(eindex) && this.encriptor != null) {
				   byte[] encByte = rs.getBytes(index);
				   return this.encriptor.decriptToBytes(encByte);
			   } else {
				   return rs.getBytes(index);
			   }
		   case 8: // Date
			   return rs.getDate(index);
		   case 9: // Time
			   return rs.getTime(index);
		   case 10: // Timestamp
			   return rs.getTimestamp(index);
		   }
	   } catch (SQLException e) {
		   e.printStackTrace();
		   throw e;
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw new SQLException(e.getMessage());
	   }
	   return null;
   }
   
}
