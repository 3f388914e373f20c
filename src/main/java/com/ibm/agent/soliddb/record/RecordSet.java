/*
 * Holds the rows of one JDBC result set as Record objects that share one RecordMetaData. The
 * constructors read the ResultSet forward to its end, copying each column value by position into a
 * new Record. The Externalizable pair writes the metadata and each Record as objects. The
 * Replicable pair writes the metadata's own format, a row count and each record's bytes, and on
 * reading attaches the metadata to every record.
 */
package com.ibm.agent.soliddb.record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class presents one result set as a RecordSet.
 * A RecordSet consists of a RecordMetaData and a list of Records. 
 *
 */
public class RecordSet
    implements Externalizable, Replicable {
    /**
     * One metadata instance serves every record in records.
     */
    RecordMetaData metadata = null;
    ArrayList<Record> records = new ArrayList<Record>();

    public RecordSet() {
    }

	public RecordSet(String type, ResultSet rs) 
		throws SQLException, RecordException {
	    // Building the metadata here also registers it with MetaDataCatalog.
	    this(type, new RecordMetaData(type, rs.getMetaData()), rs);
	}

    public RecordSet(String type, RecordMetaData metadata, ResultSet rs)
            throws SQLException, RecordException {
        this.metadata = metadata;
        
        int colnum = metadata.getColumnCount();
        // Consumes rs from its current position, leaving the cursor past the last row.
        while (rs.next()) {
            Record rec = new Record(metadata);
            // JDBC columns start at 1, so record slot i takes rs column i + 1; the metadata's
            // column count, not the result set's, decides how many values are copied.
            for (int i = 0; i < colnum; i++)
                rec.set(i, rs.getObject(i + 1));

            records.add(rec);
        }
    }

    public Record getRecord(int i) {
        return records.get(i);
    }

    public int size() {
        return records.size();
    }

    public RecordMetaData getMetaData() {
        return metadata;
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Rows are appended to records, so reading into a non-empty set adds to the rows it
        // already has.
        metadata = (RecordMetaData) in.readObject();
        int len = in.readInt();
        for (int i = 0; i < len; i++) {
            Record rec = (Record) in.readObject();
            records.add(rec);
        }
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out)
            throws IOException {
        out.writeObject(metadata);
        out.writeInt(records.size());
        for (int i = 0; i < records.size(); i++) {
            out.writeObject(records.get(i));
        }
    }

	/* (non-Javadoc)
	 * @see com.ibm.agent.soliddb.record.Replicable#read(java.io.DataInput)
	 */
	public void read(DataInput in) throws IOException {
        metadata = new RecordMetaData();
        metadata.read(in);
        
        int len = in.readInt();
        for (int i=0; i< len; i++) {
            Record rec = new Record();
            rec.read(in);
            // Attaches the metadata read above to each record.
            rec.setMetaData(metadata);
            records.add(rec);
        }
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.soliddb.record.Replicable#write(java.io.DataOutput)
	 */
	public void write(DataOutput out) throws IOException {
        // Writes the metadata first, because read must rebuild it before it can attach it to the
        // records.
        metadata.write(out);

        out.writeInt(records.size());
        for (int i=0; i< records.size(); i++) {
            records.get(i).write(out);
        }
	}
}
