/*
 * Builds and holds the JDBC statements that copy one entity type between memory and its database
 * table. The constructor reads the metadata once and prepares insert, select-by-key,
 * update-by-key, delete-by-key and load-everything statements on the given connection. Later calls
 * reuse those statements: each execute method clears the parameters, binds values through
 * setParamToStatement and runs the statement. executeLoad reads rows back through getFromResultSet
 * into new entities. Metadata columns of the set type are left out of every column list, so JDBC
 * parameter and result positions differ from metadata indexes. close releases the statements.
 */
package com.ibm.agent.exa.replicate;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.entity.EntityKey;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityType;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.impl.EntityFactory;
import com.ibm.agent.exa.impl.HPAEntity;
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
import java.util.HashMap;

public class SQLHelper {

	
	static final String COMPONENT = SQLHelper.class.getName();

	/**
	 * Drives every column list, key list and type switch; it is set once by the constructor before
	 * any SQL is generated.
	 */
	EntityMetaData metadata;
	String insert;
	String select;
	String update;
	String delete;
	String load;
	PreparedStatement insertStmt;
	PreparedStatement selectStmt;
	PreparedStatement updateStmt;
	PreparedStatement deleteStmt;
	PreparedStatement loadStmt;
	/**
	 * Stays null when no encryptor factory is available; string and byte columns are then stored
	 * as plain values even if the metadata marks them for encryption.
	 */
	EntityEncriptor encriptor = null;
	
	/**
	 * Statements are prepared in a fixed order. If any step fails, close releases the ones already
	 * prepared before the error is rethrown as SQLHelperException, so a half-built helper holds no
	 * open statements.
	 */
	public SQLHelper(EntityMetaData metadata, Connection con)
	throws SQLException{
		
		try{
			this.metadata = metadata;
			generateInsertSQL(con);
			generateSelectSQL(con);
			generateUpdateSQL(con);
			generateDeleteSQL(con);
			generateLoadSQL(con);		
			EntityEncriptorFactory ef = EntityEncriptorFactory.getFactory();
			if(ef !=null){
				encriptor = ef.getInstance();
			}
		}catch(Exception e){
			close();
			throw new SQLHelperException(e);
		}
		
	}
	
	/**
	 * Each statement is closed in its own try and errors are ignored, so one failed close does not
	 * stop the rest. The null checks allow this to run after a constructor failure that left later
	 * statements unset.
	 */
	public void close(){
		if (insertStmt != null){
			try {
				insertStmt.close();
			} catch (SQLException e) {
				
			}
		}
		if (selectStmt != null){
			try {
				selectStmt.close();
			} catch (SQLException e) {
			
			}
		}
		if (updateStmt != null){
			try {
				updateStmt.close();
			} catch (SQLException e) {
			
			}
		}
		if (deleteStmt != null){
			try {
				deleteStmt.close();
			} catch (SQLException e) {
				
			}
		}
		if (loadStmt != null){
			try {
				loadStmt.close();
			} catch (SQLException e) {
				
			}
		}
	}
	
	public String insertSQL(){
		return insert;
	}
	
	public String updateSQL(){
		return update;
	}
	
	public String selectSQL(){
		return select;
	}
	
	public String deleteSQL(){
		return delete;
	}
	
	public PreparedStatement insertStatement() {
		return insertStmt;
	}

	public PreparedStatement selectStatement() {
		return selectStmt;
	}

	public PreparedStatement updateStatement() {
		return updateStmt;
	}

	public PreparedStatement deleteStatement() {
		return deleteStmt;
	}
	
	/**
	 * Binds the non-set columns in order as the SET values, then the key columns after them for
	 * the WHERE clause, matching the layout built by generateUpdateSQL.
	 */
	public int executeUpdate(HPAEntity entity)
	throws Exception{
		
		try{
			int col = metadata.getColumnCount();
			updateStmt.clearParameters();
			// c is the JDBC parameter position and advances only for bound columns. For metadata
			// types [INT, set, STRING], i=0 binds at 1 and i=2 binds at 2.
			int c = 1;
			for (int i = 0; i < col; i++) {
				// columns of type 11 have no table column and are skipped
				if(metadata.getColumnType(i) != EntityType.ENTITYSET){
					setParamToStatement(updateStmt, metadata.getColumnType(i), c, i , entity.getStoreValue(encriptor, i), update);
					c++;
				}
			}
			// Key values come from internalGet rather than the store value, and their positions
			// continue after the last SET parameter. With two SET columns and one key, the key
			// binds at position 3.
			int[] pk = metadata.getPrimaryKeyIndex();
			for (int i = 0; i < pk.length; i++) {
				setParamToStatement(updateStmt, metadata.getColumnType(pk[i]), c+i, pk[i], entity.internalGet(pk[i]), update);
			}
			return updateStmt.executeUpdate();
		}catch(Exception e){
			throw new AgentException("failed to update:"+entity,e);
		}
		
	}

	/**
	 * The parameter order must match the column order written by generateInsertSQL. Both walk the
	 * metadata the same way and skip the same columns.
	 */
	public int executeInsert(HPAEntity entity)
	throws Exception{
		
		try{
			int col = metadata.getColumnCount();
			insertStmt.clearParameters();
			int c = 1;
			for (int i = 0; i < col; i++) {
				if(metadata.getColumnType(i) != EntityType.ENTITYSET){
					setParamToStatement(insertStmt, metadata.getColumnType(i), c, i, entity.getStoreValue(encriptor, i), insert);
					c++;
				}
			}
			
			return insertStmt.executeUpdate();
		}catch(Exception e){
			throw new AgentException("failed to insert:"+entity + " statement:"+insert,e);
		}
	}

	/**
	 * The key's values are taken to be in the same order as the metadata primary key indexes.
	 * Value i binds to the i-th "=?" of the delete WHERE clause at position i+1.
	 */
	public int executeDelete(EntityKey key)
	throws Exception{
		
		try{
	
			deleteStmt.clearParameters();
			Object[] k = key.getValues();
			int[] pkIndex = metadata.getPrimaryKeyIndex();
			
	        for (int i = 0; i < k.length ; i++) {
                int type = metadata.getColumnType(pkIndex[i]);
                setParamToStatement(deleteStmt, type, i + 1, pkIndex[i] , k[i], delete);
             
            }
			return deleteStmt.executeUpdate();
		}catch(Exception e){
			throw new AgentException("failed to delete:"+key,e);
		}
	}
	
	/**
	 * Reads every row of the table and turns each into a new entity, keyed by its entity key. Two
	 * rows with the same key leave only the later entity in the map.
	 */
	public HashMap<EntityKey, HPAEntity> executeLoad()
	throws Exception{
		
		loadStmt.clearParameters();
		ResultSet rs = null ;
		
		HashMap<EntityKey, HPAEntity> results = new HashMap<EntityKey, HPAEntity>();
		EntityFactory factory = EntityFactory.getFactory();
		AgentContainer ac = (AgentContainer)AgentManager.getAgentManager();
		
		boolean isOK = false;
		try{
			int col = metadata.getColumnCount();
			rs = loadStmt.executeQuery();
			while(rs.next()){
				Object[] values = new Object[col];
				int c = 1;
				for (int i = 0; i< col ; i++) {
					int type = metadata.getColumnType(i);
					if(type != EntityType.ENTITYSET){
						values[i] = getFromResultSet(rs, c, i, type);
						c++;
					}
				}
				// The global creation limit is checked before each entity is built. Hitting it
				// aborts the whole load, and entities already counted stay counted.
				isOK = ac.checkTotalCreatedCount(metadata);
				if(!isOK){
					throw new AgentException("failed to load(over the limit: "+ metadata.getType() + ")");
				}
				HPAEntity entity = (HPAEntity)factory.createEntity(metadata.getType());
				entity.initialize(metadata, values);
				results.put(entity.getEntityKey(), entity);
				// The count is raised only after the entity has been initialized and stored, so a
				// row that fails to convert is not counted.
				ac.incrementTotalCreatedCount(metadata);
			}
			System.out.println("SQLHelper#executeLoad: return with "+results.size());
			return results;
		}catch(Exception e){
			throw new AgentException("failed to load:" + metadata,e);
		}finally{
			if(rs != null){
				rs.close();
			}
		}
	}
		

	/**
	 * Casts v to the boxed type of the metadata type. For the numeric and boolean types a null v
	 * fails on unboxing, so callers must supply values there. Any failure is printed, logged with
	 * the SQL, position, type and value, and then rethrown unchanged.
	 */
	private void setParamToStatement(PreparedStatement stmt, int type, int index, int entityIndex, Object v, String sql)
	throws Exception{
		try {
			switch (type) {
			case EntityType.BYTE:
				stmt.setByte(index, (Byte) v);
				break;
			case EntityType.INT:
				stmt.setInt(index, (Integer) v);
				break;
			case EntityType.LONG:
				stmt.setLong(index, (Long) v);
				break;
			case EntityType.SHORT:
				stmt.setShort(index, (Short) v);
				break;
			case EntityType.DOUBLE:
				stmt.setDouble(index, (Double) v);
				break;
			case EntityType.FLOAT:
				stmt.setFloat(index, (Float) v);
				break;
			case EntityType.STRING:
				// An encrypted string is written with setBytes, not setString, so its column must
				// accept binary data. getFromResultSet reads it back as bytes.
				if(metadata.getDBEncript(entityIndex)&& encriptor != null){
					byte[] b = encriptor.encript((String)v);
					stmt.setBytes(index, b);
				}else{
					stmt.setString(index, (String) v);
				}
				break;
			case EntityType.BYTES:
				if(metadata.getDBEncript(entityIndex) && encriptor !=null){
					byte[] b = encriptor.encript((byte[])v);
					stmt.setBytes(index, b);
				}else{
					stmt.setBytes(index, (byte[]) v);
				}
				break;
			case EntityType.DATE:
				stmt.setDate(index, (Date) v);
				break;
			case EntityType.TIME:
				stmt.setTime(index, (Time) v);
				break;
			case EntityType.TIMESTAMP:
				stmt.setTimestamp(index, (Timestamp) v);
				break;
			case EntityType.BOOLEAN:
				stmt.setBoolean(index, (Boolean) v);
				break;
			default:
				throw new Exception("invalid type:" + type);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("EXA00180E", COMPONENT, "setParamToStatement", new Object[] {
					sql, metadata, index, EntityType.typeString(type), v });
			throw e;
		}
		
	}
	
	/**
	 * For table T with bound columns a and b this produces "insert into T (a,b) values (?,?)", one
	 * placeholder per non-set column.
	 */
	private void generateInsertSQL(Connection con)
	throws SQLException{
		
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append(metadata.getTableName());
		sb.append(" (");
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if(metadata.getColumnType(i) != EntityType.ENTITYSET){
				cols.add(metadata.getTableColumnName(i));
			}
		}
		
		int len = cols.size();
		for (int i = 0; i < len; i++) {
			sb.append(cols.get(i));
			if((i + 1) != len){
				sb.append( ',');
			}
		}
		
		sb.append(") values (");
		for (int i = 0; i < len; i++) {
			sb.append('?');
			if((i + 1) != len){
				sb.append( ',');
			}
		}
		sb.append(')');
		insert = sb.toString();
		Log.info("EXA00180I", COMPONENT, "generateInsertSQL", metadata, insert);
		insertStmt = con.prepareStatement(insert);
	}

	private void generateSelectSQL(Connection con)
	throws SQLException{
		StringBuffer sb = new StringBuffer();
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if(metadata.getColumnType(i) != EntityType.ENTITYSET){
				cols.add(metadata.getTableColumnName(i));
			}
		}
		int len = cols.size();
		sb.append("select ");
		for (int i = 0; i < len; i++) {
			sb.append(cols.get(i));
			if((i + 1) != len){
				sb.append( ',');
			}
		}
		sb.append(" from ");
		sb.append(metadata.getTableName());
		// Key columns are joined with " and ". Keys a and b give "where a=? and b=?", with
		// parameters following the selected columns' order.
		sb.append(" where ");
		int[] pkey = metadata.getPrimaryKeyIndex();
		for (int i = 0; i < pkey.length; i++) {
			String n = metadata.getTableColumnName(pkey[i]);
			sb.append(n);
			sb.append("=?");
			if((i + 1) != pkey.length){
				sb.append(" and ");
			}
		}
		select = sb.toString();
		Log.info("EXA00181I", COMPONENT, "generateSelectSQL", metadata, select);
		selectStmt = con.prepareStatement(select);
	}
	
		
	/**
	 * With columns a,b and key a the text is "update T set a=? ,b=?  where a=?". Every bound
	 * column is set, key columns included, and the key is matched again in the WHERE clause.
	 */
	private void generateUpdateSQL(Connection con)
	throws SQLException{
		StringBuffer sb = new StringBuffer();
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if(metadata.getColumnType(i) != EntityType.ENTITYSET){
				cols.add(metadata.getTableColumnName(i));
			}
		}

		sb.append("update ");
		sb.append(metadata.getTableName());
		sb.append(" set ");
		int len = cols.size();
		for (int i = 0; i < len; i++) {
			sb.append(cols.get(i));
			sb.append("=? ");
			if((i + 1) != len){
				sb.append( ',');
			}
		}
 		sb.append(" where ");
		int[] pkey = metadata.getPrimaryKeyIndex();
		for (int i = 0; i < pkey.length; i++) {
			String n = metadata.getTableColumnName(pkey[i]);
			sb.append(n);
			sb.append("=?");
			if((i + 1) != pkey.length){
				sb.append(" and ");
			}
		}
		update = sb.toString();
		Log.info("EXA00182I", COMPONENT, "generateUpdateSQL", metadata, update);
		updateStmt = con.prepareStatement(update);
	}

	/**
	 * Has only key placeholders, so executeDelete binds nothing but the key values, starting at
	 * position 1.
	 */
	private void generateDeleteSQL(Connection con)
	throws SQLException{
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");
		sb.append(metadata.getTableName());
		sb.append(" where ");
		int[] pkey = metadata.getPrimaryKeyIndex();
		for (int i = 0; i < pkey.length; i++) {
			String n = metadata.getTableColumnName(pkey[i]);
			sb.append(n);
			sb.append("=?");
			if((i + 1) != pkey.length){
				sb.append(" and ");
			}
		}
		delete = sb.toString();
		Log.info("EXA00183I", COMPONENT, "generateDeleteSQL", metadata, delete);
		deleteStmt = con.prepareStatement(delete);
	}
	
	/**
	 * Same column list as the select, with no WHERE clause, so executeLoad needs no parameters.
	 */
	private void generateLoadSQL(Connection con)
	throws SQLException{
		StringBuffer sb = new StringBuffer();
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if(metadata.getColumnType(i) != EntityType.ENTITYSET){
				cols.add(metadata.getTableColumnName(i));
			}
		}
		int len = cols.size();
		sb.append("select ");
		for (int i = 0; i < len; i++) {
			sb.append(cols.get(i));
			if((i + 1) != len){
				sb.append( ',');
			}
		}
		
		sb.append(" from ");
		sb.append(metadata.getTableName());
		
		load = sb.toString();
		Log.info("EXA00184I", COMPONENT, "generateLoadSQL", metadata, load);
		loadStmt = con.prepareStatement(load);
	}

	/**
	 * index is the JDBC result position and entityIndex is the metadata position used for the
	 * encryption flag. An unknown type yields null.
	 */
	private Object getFromResultSet(ResultSet rs, int index, int entityIndex, int type)
	throws SQLException{
		try{
			
			// SQL NULL is detected first through getObject, because typed getters such as getInt
			// return 0 or false for NULL and would hide it.
			Object o = rs.getObject(index);
			if(o == null){
				return null;
			}

			switch (type) {
			case EntityType.BYTE:
				return rs.getByte(index);
			case EntityType.INT:
				return rs.getInt(index);
			case EntityType.LONG:
				return rs.getLong(index);
			case EntityType.SHORT:
				return rs.getShort(index);
			case EntityType.DOUBLE:
				return rs.getDouble(index);
			case EntityType.FLOAT:
				return rs.getFloat(index);
			case EntityType.STRING:
				if (metadata.getDBEncript(entityIndex) && encriptor != null) {
					byte[] b = rs.getBytes(index);
					return encriptor.decriptToString(b);
				} else {
					return rs.getString(index);
				}
				
			case EntityType.BYTES:
				if (metadata.getDBEncript(entityIndex) && encriptor != null) {
					byte[] b = rs.getBytes(index);
					return encriptor.decriptToBytes(b);
				} else {
					return rs.getBytes(index);
				}

				
			case EntityType.DATE:
				return rs.getDate(index);
			case EntityType.TIME:
				return rs.getTime(index);
			case EntityType.TIMESTAMP:
				return rs.getTimestamp(index);
			case EntityType.BOOLEAN:
				Boolean b = rs.getBoolean(index);
				return b;
			default:
				return null;
			}
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}
}
