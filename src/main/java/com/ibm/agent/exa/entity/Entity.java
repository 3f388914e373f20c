package com.ibm.agent.exa.entity;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.impl.TrxResource;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface Entity extends TrxResource, Replicable
{
	/**
	 * Get EntityMetaData.
	 *
	 * @return EntityMetaData of the Entity which specifies this instance.
	 */
	EntityMetaData getMetaData();

	/**
	 * Get the primary key of the Entity instance. ( the combination of primary key columns)
	 *
	 * @return the primary key of this instance.
	 */
	EntityKey getEntityKey();

	/**
	 * Get the value of a column as a byte.
	 *
	 * @param txId The transaction id.
	 * @param name The name of the column specified in the entity class definition.
	 * @return byte value of the column.
	 * @throws AgentException
	 */
	byte getByte(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	boolean getBoolean(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	short getShort(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	int getInt(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	long getLong(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	float getFloat(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	double getDouble(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	String getString(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	Date getDate(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	Time getTime(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	Timestamp getTimestamp(TxID txId, String name) throws AgentException;

	/**
	 * @see #getByte(TxID, String)
	 */
	byte[] getBytes(TxID txId, String name) throws AgentException;

	/**
	 * Get a subentity set by the relationship.
	 */
	EntitySet getEntitySet(TxID txId, String relationship)
	throws AgentException;

	/**
	 * Get a column value of any type. Returns the value as a java.lang.Object.
	 * Primitive type values are returned in the equivalent Object (ex. java.lang.Int..).
	 */
	Object getObject(TxID txId, String name)
	throws AgentException;


	/**
	 * Get the value of a column as a byte by the column index;
	 *
	 * @param t transaction id
	 * @param i The index of the column.
	 * @return byte value of the column.
	 */
	byte getByte(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	boolean getBoolean(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	short getShort(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	int getInt(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	long getLong(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	float getFloat(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	double getDouble(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	String getString(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	Date getDate(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	Time getTime(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	Timestamp getTimestamp(TxID t, int i);

	/**
	 * @see #getByte(TxID, int)
	 */
	byte[] getBytes(TxID t, int i);

	/**
	 * Get a subentity set by the relationship.
	 */
	EntitySet getEntitySet(TxID t, int relationship) throws AgentException;

	/**
	 * Get a column value of any type. Returns the value as a java.lang.Object.
	 * Primitive type values are returned in the equivalent Object (ex. java.lang.Int..).
	 */
	Object getObject(TxID t, int i);


	/**
	 * Set a value of a column by the column name.
	 *
	 * @param t    The transaction id.
	 * @param name The name of column.
	 * @param val  The value to be set.
	 * @throws AgentException
	 */
	void setByte(TxID t, String name, byte val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setBoolean(TxID t, String name, boolean val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setShort(TxID t, String name, short val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setInt(TxID t, String name, int val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setLong(TxID t, String name, long val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setFloat(TxID t, String name, float val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setDouble(TxID t, String name, double val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setString(TxID t, String name, String val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setDate(TxID t, String name, Date val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setTime(TxID t, String name, Time val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setTimestamp(TxID t, String name, Timestamp val) throws AgentException;

	/**
	 * @see #setByte(TxID, String, byte)
	 */
	void setBytes(TxID t, String name, byte[] val) throws AgentException;


	/**
	 * Set a value of a column by the column index.
	 *
	 * @param t   The transaction id.
	 * @param i   The column index.
	 * @param val The value to be set.
	 * @throws AgentException
	 */
	void setByte(TxID t, int i, byte val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setBoolean(TxID t, int i, boolean val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setShort(TxID t, int i, short val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setInt(TxID t, int i, int val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setLong(TxID t, int i, long val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setFloat(TxID t, int i, float val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setDouble(TxID t, int i, double val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setString(TxID t, int i, String val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setDate(TxID t, int i, Date val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setTime(TxID t, int i, Time val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setTimestamp(TxID t, int i, Timestamp val) throws AgentException;

	/**
	 * @see #setByte(TxID, int, byte)
	 */
	void setBytes(TxID t, int i, byte[] val) throws AgentException;

	/**
	 * Remove this instance.
	 *
	 * @throws AgentException
	 */
	void remove(TxID txId) throws AgentException;

	/**
	 * Set default values defined in the entity class definition.
	 * @throws AgentException
	 */
	void setDefaultValues(TxID txid) throws AgentException;
}
