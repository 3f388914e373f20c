package com.ibm.agent.soliddb.record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This interface presents a serializable and a replicable object. 
 * A Replicable may be serialized using write($DataOutput) function, and 
 * may be deserialized using read($DataInput) function.
 * 
 * When a class is to be replicable, it shall support both functions with same byte-stream format. 
 *
 */
public interface Replicable {

/**
 * Write this object to a DataOutput. 
 * The object will be serialized as a byte stream.
 * 
 * @param out 
 * 		The DataOutput where data in this object will be written to.
 * @throws IOException
 */
public void write(DataOutput out) throws IOException;
/**
 * Read this object from a DataInput. 
 * The object will be deserialized from a byte stream.
 * 
 * @param in 
 * 		The DataInput where data is copied from.
 * @throws IOException
 */
public void read(DataInput in) throws IOException;
}
