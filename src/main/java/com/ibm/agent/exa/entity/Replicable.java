package com.ibm.agent.exa.entity;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object that is written to and read from a replication stream.
 */
public interface Replicable {
	void read(DataInput in) throws IOException;

	void write(DataOutput out) throws IOException;
}
