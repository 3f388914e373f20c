/*
 * Contract for objects that write themselves to data streams and read themselves back from them.
 */
package com.ibm.agent.exa.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Transferable {

	void write(DataOutputStream out) throws IOException;

	void read(DataInputStream in) throws IOException;
}
