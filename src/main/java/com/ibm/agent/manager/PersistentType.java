package com.ibm.agent.manager;

import com.ibm.agent.impl.PersistentTypeImpl;

/**
 * Represents the type of persistence for a database record
 * object.
 *
 * @see RecordMetaInfo
 * @see RecordMetaInfo#setPersistent(PersistentType)
 */
public class PersistentType {

    /**
     * persistent
     */
    protected static final int ID_PERSISTENT = 0;

    /**
     * not persistent
     */
    protected static final int ID_NON_PERSISTENT = 1;

    /**
     * persistent during the transaction.
     */
    protected static final int ID_INTRANSACTION = 2;

    /**
     * persistent during the transaction and not persistent after the transaction.
     */
    protected static final int ID_INTRANSACTION_NONPERSISTENT = 3;

    /**
     * no database I/O
     */
    protected static final  int ID_NODB = 4;

    /**
     * On-memory caching object backed up to DB.
     * No DB lock occurs during the transaction.
     */
    protected static final int ID_INMEMORY_PERSISTENT = 5;

    /**
     * On-memory caching object backed up to DB only at the end of the transaction.
     * No DB lock occurs during the transaction.
     */
    protected static final int ID_INMEMORY_NONPERSISTENT = 6;

    /**
     * Indexed by type id, so the order must match the ID_ constants 0 to 6. A new type needs an
     * entry here and in persistentTypes, or toString throws ArrayIndexOutOfBoundsException.
     */
    private final static String[] ID_TO_STRING = {
            "persistent",  "non_persistent", "in_transaction",
            "in_transaction_non_persistent", "no_db",
            "inmemory_persistent",  "inmemory_non_persistent" };

    /**
     * <CODE>PersistentType</CODE> for <CODE>PERSISTENT</CODE> type.
     */
    public final static PersistentType PERSISTENT
        = new PersistentTypeImpl(ID_PERSISTENT);

    /**
     * <CODE>PersistentType</CODE> for <CODE>NON_PERSISTENT</CODE> type.
     */
    public final static PersistentType NON_PERSISTENT
        = new PersistentTypeImpl(ID_NON_PERSISTENT);

    /**
     * <CODE>PersistentType</CODE> for <CODE>IN_TRANSACTION</CODE> type.
     */
    public final static PersistentType INTRANSACTION
        = new PersistentTypeImpl(ID_INTRANSACTION);

    /**
     * <CODE>PersistentType</CODE> for <CODE>IN_TRANSACTION_NON_PERSISTENT</CODE> type.
     */
    public final static PersistentType INTRANSACTION_NONPERSISTENT
        = new PersistentTypeImpl(ID_INTRANSACTION_NONPERSISTENT);

    /**
     * <CODE>PersistentType</CODE> for <CODE>NO_DB</CODE> type.
     * No DB operation occurs.
     */
    public final static PersistentType NODB
        = new PersistentTypeImpl(ID_NODB);

    /**
     * <CODE>PersistentType</CODE> for <CODE>INMEMORYPERSISTENT</CODE> type.
     * In-memory cache object.
     * No DB lock occurs during the transaction. After the transaction,
     * updated values will be backed up to DB asynchronously.
     */
    public final static PersistentType INMEMORY_PERSISTENT
        = new PersistentTypeImpl(ID_INMEMORY_PERSISTENT);

    /**
     * <CODE>PersistentType</CODE> for <CODE>INMEMORYPERSISTENT_NON</CODE> type.
     * In-memory cache object.
     * No DB lock occurs during the transaction. After the transaction,
     * updated values will never be backed up to DB.
     */
    public final static PersistentType INMEMORY_NONPERSISTENT
        = new PersistentTypeImpl(ID_INMEMORY_NONPERSISTENT);


    /**
     * Each position equals the constant's id, so getPersistentType(id) returns the matching
     * instance. This must stay below the constant declarations: static fields initialise in
     * textual order, so moving it up would fill it with nulls.
     */
    private static PersistentType[] persistentTypes
        = {PERSISTENT, NON_PERSISTENT, INTRANSACTION, INTRANSACTION_NONPERSISTENT, NODB,
                        INMEMORY_PERSISTENT, INMEMORY_NONPERSISTENT};

    /**
     * Must also follow PERSISTENT's declaration, or it would start as null.
     */
    private static PersistentType defaultType = PERSISTENT;

    /**
     * Get the default <CODE>PersistentType</CODE> object.
     * When the persistence type for a database record is not specified,
     * the value returned by this method is used.
     *
     * @return  <CODE>PersistentType</CODE> object.
     */
    public static PersistentType getDefaultType() {
        return defaultType;
    }

    /**
     *
     * @param t int ID for PersistentType
     * @return PersistentType
     */
    public static PersistentType getPersistentType(int t) {
        // No range check; an id outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return persistentTypes[t];
    }

    /**
     * Set the default <CODE>PersistentType</CODE> object.
     * The default value is <CODE>PERSISTENT</CODE>.
     *
     * @param type  <CODE>PersistentType</CODE> object.
     * @see #getDefaultType()
     */
    public static void setDefaultType(final PersistentType type) {
        // Not checked for null. Records that have not yet fixed their type pick up whatever is set
        // here.
        defaultType = type;
    }

    /**
     * the type of PersistentType
     */
    protected int  type;


    /**
     * Represents the PersistentType.
     *
     * @param id ID of PersistentType
     */
    protected PersistentType(final int id) {
        this.type = id;
    }

    /**
     * Returns the string representation of this object
     */
    public String toString() {
        // Valid only for ids 0 to 6, the range of ID_TO_STRING.
        return ID_TO_STRING[type];
    }

    /**
     * int value for the PersistentType
     *
     * @return  type   ID of PersistentType
     */
    public int intValue() {
        return type;
    }
}
