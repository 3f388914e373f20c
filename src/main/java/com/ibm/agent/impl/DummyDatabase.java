/*
 * Keeps records in memory for tests in one shared instance that maps each record meta-info to a
 * table of records keyed by record key. Insert and update store the record under its key. A
 * single-key select returns the stored record; for most record types it otherwise fabricates one
 * from numbered dummy values via the StatementHelper and stores it. A query select returns every
 * stored record of the type, or ten fabricated records when none was ever stored. Public methods
 * are synchronized on the instance, and the counter behind the dummy values is static under its
 * own lock.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordTypes;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.StatementHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DummyDatabase {

    /**
     * Shared instance that DummyStatement and DummyQueryStatement delegate to.
     */
    public static final DummyDatabase DummyDB = new DummyDatabase();

    /**
     * Last number handed out by getCounter. It starts at zero, so the first dummy record uses 1.
     */
    static int counter = 0;

    static Object lock  = new Object();

    /**
     * The increment and the copy both happen inside the lock, so each call through here returns
     * its own distinct number even under concurrency.
     */
    static int getCounter() {
        int counter;
        synchronized(lock) {
            counter = ++DummyDatabase.counter;
        }
        return counter;
    }

    /**
     * Outer key is the record meta-info and inner key the record's key object; their equals and
     * hashCode decide which records overwrite each other.
     */
    HashMap<RecordMetaInfo, HashMap<Object, Record>> tables =
        new HashMap<RecordMetaInfo, HashMap<Object, Record>>();

    /**
     * Overwrites any record already stored under the key. Exceptions, for example from getMetaInfo
     * or getKey, are printed and swallowed, so the caller never sees a failure.
     */
    public synchronized void insert(final Record rec) {
        try {
            final RecordMetaInfo mi = rec.getMetaInfo();
            HashMap<Object, Record> h = tables.get(mi);
            if (h == null) {
                h = new HashMap<Object, Record>();
                tables.put(mi, h);
            }
            final Object key = rec.getKey();
            h.put(key, rec);
            System.out.println("DummyDatabase#insert:"+key+" "+mi.getRecordType()+" "+rec+" "+h);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like insert apart from the log line, so updating a missing key creates the
     * record.
     */
    public synchronized void update(final Record rec) {
        try {
            final RecordMetaInfo mi = rec.getMetaInfo();
            HashMap<Object, Record> h = tables.get(mi);
            if (h == null) {
                h = new HashMap<Object, Record>();
                tables.put(mi, h);
            }
            final Object key = rec.getKey();
            h.put(key, rec);
            System.out.println("DummyDatabase#update:"+key+" "+mi.getRecordType()+" "+rec);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored record wins. Failing that, the two checks below return null as not found, and every
     * other type gets a fabricated record that is stored, so repeated reads of the same key return
     * the same object. Any exception yields null.
     */
    public synchronized Record select(final Object key, final RecordMetaInfo mi, final StatementHelper helper) {
        try {
            HashMap<Object, Record> h = tables.get(mi);
            Record rec;
            if (h != null) {
                rec = h.get(key);
                if (rec != null) {
                    System.out.println("DummyDatabase#select:"+key+" "+mi.getRecordType()+" "+rec);
                    return rec;
                }
            }
            // agent/delegateTable for test
            if (mi.isAgentRecord() && !mi.getRecordType().startsWith("$$")) {
                System.out.println("DummyDatabase#select:"+key+" "+mi.getRecordType()+" null");
                return null;
            }
            if ("AgentDelegateTable".equals(mi.getRecordType())) {
                System.out.println("DummyDatabase#select:"+key+" "+mi.getRecordType()+" null");
                return null;
            }
            // create record for tests
            final Object[] val = createDummyRecord(mi, key, null);
            rec = helper.createRecord(mi, val);
            if (h == null) {
                h = new HashMap<Object, Record>();
                tables.put(mi, h);
            }
            h.put(key, rec);
            System.out.println("DummyDatabase#select:"+key+" "+mi.getRecordType()+" "+rec);
            return rec;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The args do not filter stored records. Once any record of the type has been stored, all of
     * them are returned in the HashMap's iteration order.
     */
    public synchronized List<Record> select(final Object[] args, final RecordSetMetaInfo msi, final StatementHelper helper) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i != args.length-1) {
                sb.append(",");
            }
        }
        final RecordMetaInfo mi = msi.getRecordMetaInfo();
        final HashMap<Object, Record> h = tables.get(mi);
        if (h != null) {
            final List<Record> result = new ArrayList<Record>();
            final Set<Object> ks = h.keySet();
            for (final Iterator<Object> it=ks.iterator(); it.hasNext();) {
                final Object k = it.next();
                final Record r = h.get(k);
                result.add(r);
                System.out.println("DummyDatabase#select(q): "+mi.getRecordType()+" "+r+" "+h);
            }
            return result;
        }
        // create record for tests
        final List<Record> result = new ArrayList<Record>(10);
        for (int i = 0; i < 10; i++) {
            try {
                final Object[] val = createDummyRecord(mi, null, args);
                final Record rec = helper.createRecord(mi, val);
                result.add(rec);
                System.out.println("DummyDatabase#select(q):"+rec.getKey()+" "+mi.getRecordType()+" "+rec);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Every column first gets a value derived from one fresh counter number v, then the key
     * columns are overwritten from the key or, when key is null, from args. Example: with v = 7,
     * an INT column becomes 7, a STRING column "test:7" and a BOOLEAN true, while BLOB, DATE and
     * the other listed types stay null.
     */
    private Object[] createDummyRecord(final RecordMetaInfo mi, final Object key, final Object[] args) {
        Object[] k = null;
        if (key != null) {
            if (key instanceof RecordCompositeKey) {
                final RecordCompositeKey rck = (RecordCompositeKey)key;
                k = rck.get();
            } else {
                k = new Object[] { key };
            }
        }
        // Column positions of the key parts in key order; key part i goes to column kindex[i].
        final int[] kindex = mi.keyIndex();
        final Object[] val = new Object[mi.getColumnSize()];
        // sequence number used for the dummy values
        final int v = getCounter();
        for (int i = 0; i < val.length; i++) {
            final int type = mi.getColumnType(i);
            // dummy value per column type code
            switch (type) {
            case RecordTypes._BIGINT :
                val[i] = new Integer(v);
                break;
            case RecordTypes._BLOB :
                val[i] = null;
                break;
            case RecordTypes._BOOLEAN :
                val[i] = new Boolean(true);
                break;
            case RecordTypes._BYTE :
                // The value is the low eight bits of v, so it wraps from v = 128.
                val[i] = new Byte((byte)v);
                break;
            case RecordTypes._BYTES :
                val[i] = null;
                break;
            case RecordTypes._CLOB :
                val[i] = null;
                break;
            case RecordTypes._DATE :
                val[i] = null;
                break;
            case RecordTypes._DOUBLE :
                val[i] = new Double(v);
                break;
            case RecordTypes._FLOAT :
                val[i] = new Float(v);
                break;
            case RecordTypes._INT :
                val[i] = new Integer(v);
                break;
            case RecordTypes._SHORT :
                // Parsed from the decimal string, so a v above 32767 throws NumberFormatException.
                val[i] = new Short(""+v);
                break;
            case RecordTypes._LONG :
                val[i] = new Long(v);
                break;
            case RecordTypes._STRING :
                val[i] = "test:"+v;
                break;
            case RecordTypes._TIME :
                val[i] = null;
                break;
            case RecordTypes._TIMESTAMP :
                val[i] = null;
                break;
            case RecordTypes._OBJECT :
                val[i] = null;
                break;
            default :
                val[i] = null;
                break;
            }
        }
        // set key value
        if (key != null) {
            for (int i = 0; i < kindex.length; i++) {
                val[kindex[i]] = k[i];
            }
        } else {
            // s counts the key columns filled so far, and composite args are flattened into
            // consecutive key columns. Example: args {composite (a, b), c} with kindex {0, 2, 3}
            // put a in column 0, b in column 2 and c in column 3.
            int s = 0;
            for (int i = 0; i < args.length; i++) {
                final Object o = args[i];
                if (o instanceof RecordCompositeKey) {
                    final RecordCompositeKey rck = (RecordCompositeKey)o;
                    final Object[] oo = rck.get();
                    for (int j = 0; j < oo.length; j++) {
                        val[kindex[s]] = oo[j];
                        s += 1;
                    }
                } else {
                    val[kindex[s]] = args[i];
                    s += 1;
                }
            }
        }
        return val;
    }
}
