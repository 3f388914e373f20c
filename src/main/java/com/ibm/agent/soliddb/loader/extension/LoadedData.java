/*
 * Holds the insert, update and delete row sets of one record type, gathered from Loader results
 * and sent between servers as Externalizable. The collections are transient: writeExternal packs
 * each one into a byte array (count, then objects) and caches it in the matching row field.
 * readExternal rebuilds the collections from those bytes and also keeps the bytes. On the wire the
 * order is recordType, then the insert, update and delete blocks, each prefixed by its length.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.soliddb.loader.Loader;
import com.ibm.agent.soliddb.loader.ResultValueSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class LoadedData implements Externalizable {

  String recordType = null;

  transient Collection<ResultValueSet> insert = null;
  transient Collection<ResultValueSet> update = null;
  transient Collection<ResultValueSet> delete = null;

  byte[] rowInsert = null;
  byte[] rowUpdate = null;
  byte[] rowDelete = null;

  public LoadedData() {}

  public LoadedData(final String recordType) {
    this.recordType = recordType;
  }

  public String getRecordType() { return recordType; }

  /**
   * Total rows across the three sets, with a null set counting as 0.
   */
  public  int getNumberOfData() {
    int len = 0;
    if(insert != null)  len += insert.size();
    if(update != null)  len += update.size();
    if(delete != null)  len += delete.size();
    return len;
  }

  public Collection<ResultValueSet> getInsertData() { return insert; }

  public Collection<ResultValueSet> getUpdateData() { return update; }

  public Collection<ResultValueSet> getDeleteData() { return delete; }

  /**
   * Appends the loader's rows, creating each list only when that kind of data is present, and
   * returns how many were added. For 3 inserts, 0 updates (null) and 2 deletes it returns 5 and
   * update stays null.
   */
  public int addResults(Loader loader) {
    int n = 0;

    Collection<ResultValueSet> data = loader.getInsertData();
    if(data != null ) {
      if(insert == null) {
		insert = new ArrayList<ResultValueSet>();
      }
	  for(final ResultValueSet v : data) {
        insert.add(v);
		n++;
      }			
    }

    data = loader.getUpdateData();
    if(data != null ) {
      if(update == null) {
		update = new ArrayList<ResultValueSet>();
      }
	  for(final ResultValueSet v : data) {
        update.add(v);
		n++;
      }			
    }

    data = loader.getDeleteData();
    if(data != null ) {
      if(delete == null) {
		delete = new ArrayList<ResultValueSet>();
      }
	  for(final ResultValueSet v : data) {
        delete.add(v);
		n++;
      }			
    }

	return n;
  }

  /**
   * Each block is read in full from its length prefix, and any failure in decoding is rethrown as
   * IOException with the cause's message.
   */
  public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
    recordType = in.readUTF();
    try{
      int n = in.readInt();
      rowInsert = new byte[n];
      in.readFully(rowInsert);
      insert = restore(rowInsert);
    } catch(Exception e) {
      throw new IOException(e.getMessage());
    }
    try{
      int n = in.readInt();
      rowUpdate = new byte[n];
      in.readFully(rowUpdate);
      update = restore(rowUpdate);
    } catch(Exception e) {
      throw new IOException(e.getMessage());
    }
    try{
      int n = in.readInt();
      rowDelete = new byte[n];
      in.readFully(rowDelete);
      delete = restore(rowDelete);
    } catch(Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * writeUTF needs a non-null recordType, so an instance built with the no-arg constructor must be
   * filled by readExternal before it is written.
   */
  public void writeExternal(final ObjectOutput out) throws IOException {
    out.writeUTF(recordType);
    int n = 0;
    // Cached bytes are reused, so rows added with addResults after the first write are not packed
    // again.
    if(rowInsert == null) {
      try{
        rowInsert = pack(insert);
      } catch(Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    out.writeInt(rowInsert.length);
    out.write(rowInsert);
    if(rowUpdate == null) {
      try{
        rowUpdate = pack(update);
      } catch(Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    out.writeInt(rowUpdate.length);
    out.write(rowUpdate);
    if(rowDelete == null) {
      try{
        rowDelete = pack(delete);
      } catch(Exception e) {
        throw new IOException(e.getMessage());
      }
    }
    out.writeInt(rowDelete.length);
    out.write(rowDelete);
  }

  /**
   * A count of 0 yields null, so an empty collection written out comes back as null.
   * getNumberOfData still reports 0.
   */
  private Collection<ResultValueSet> restore(byte[]data) throws Exception {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    ObjectInputStream oin = new ObjectInputStream(in);
    int n = oin.readInt();
    if(n > 0) { 
      Collection<ResultValueSet> val = new ArrayList<ResultValueSet>();
      for(int i =0 ; i < n; i++) {
        ResultValueSet set = (ResultValueSet)oin.readObject();
        val.add(set);        
      }
      return val;
    }
    return null;
  }

  /**
   * A null and an empty collection both pack to count 0. Each block is its own ObjectOutputStream
   * stream with its own header, which is why restore opens a fresh ObjectInputStream per block.
   */
  private byte[] pack(Collection<ResultValueSet> val) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream bout = new ObjectOutputStream(out);
    if(val == null) {
      bout.writeInt(0);
    } else {
      int size = val.size();
      bout.writeInt(size);
      if(size > 0) {
        for(ResultValueSet set : val) {
          bout.writeObject(set);
        }
      }
    }
    // Without flush, buffered bytes would not yet be in the ByteArrayOutputStream when toByteArray
    // runs.
    bout.flush();
    return out.toByteArray();
  }
}
