/*
 * Serves one client socket in a loop of length-prefixed frames. Each request is a Java serialized
 * stream holding a user name, a password and an AgentExecutor, which runs here once the
 * credentials match. Each reply is a 4-byte length followed by a serialized result or
 * AgentException, or a bare length of 0 when the result is null. The loop ends at the first stream
 * error, such as the client closing, and the finally block closes both streams and the socket.
 */
package com.ibm.agent.exa.comm;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.client.AgentExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Listener implements Runnable {

	static final String COMPONENT = Listener.class.getName();

	final Socket sock;
	final String user;
	final String password;

	public Listener(Socket s, String user, String password) {
		this.sock = s;
		this.user = user;
		this.password = password;
	}

	public void run() {
		DataInputStream din = null;
		DataOutputStream dout = null;
		try {
			dout = new DataOutputStream(sock.getOutputStream());
			din = new DataInputStream(sock.getInputStream());
			for (;;) {
				int len = din.readInt();
				// A negative length throws here, outside the inner try, and ends the connection. A
				// zero length gives an empty buffer whose header read fails, so it is answered as
				// an invalid request.
				byte[] data = new byte[len];
				din.readFully(data);

				AgentExecutor exec = null;
				Exception failure = null;

				ByteArrayInputStream bin = null;
				ObjectInputStream oin = null;
				String givenUser = null;
				String givenPassword = null;
				try {
					bin = new ByteArrayInputStream(data);
					oin = new ObjectInputStream(bin);
					givenUser = oin.readUTF();
					givenPassword = oin.readUTF();
					if (givenUser.equals(user) && givenPassword.equals(password)) {
						// The executor is read only after both credentials match, so a mismatch
						// leaves exec null and is answered below.
						exec = (AgentExecutor) oin.readObject();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					failure = e;
				}
				finally {
					if (oin != null) {
						try {
							oin.close();
						}
						catch (Exception e) {
						}
					}
					if (bin != null) {
						try {
							bin.close();
						}
						catch (Exception e) {
						}
					}
				}
				Object ret;
				if (failure != null) {
					ret = new AgentException("invalid request: " + failure);
				}
				else if (!(givenUser.equals(user) && givenPassword.equals(password))) {					
					ret = new AgentException("invalid user or password");
				}
				else {
					try {
						ret = exec.execute();
					}
					catch (Exception e) {
						e.printStackTrace();
						ret = new AgentException(String.valueOf(e));
					}
				}
				if (ret != null){
					ByteArrayOutputStream bout = null;
					ObjectOutputStream oout = null;
					byte[] rdata = null;
					try {
						bout = new ByteArrayOutputStream();
						oout = new ObjectOutputStream(bout);
						oout.writeObject(ret);
						oout.flush();
						rdata = bout.toByteArray();
						dout.writeInt(rdata.length);
						dout.write(rdata);
						dout.flush();
					}
					catch (Exception e) {
						// rdata is set only after the result has been serialized, so an error at
						// that point came from the socket and ends the connection. Otherwise the
						// result couldn't be serialized, and an AgentException carrying the error
						// text is sent in its place.
						if (rdata != null) {
							throw e;
						}
						e.printStackTrace();
						ByteArrayOutputStream ebout = new ByteArrayOutputStream();
						ObjectOutputStream eout = new ObjectOutputStream(ebout);
						eout.writeObject(new AgentException(String.valueOf(e)));
						eout.close();
						rdata = ebout.toByteArray();
						dout.writeInt(rdata.length);
						dout.write(rdata);
						dout.flush();
					}
					finally {
						if (oout != null) {
							try {
								oout.close();
							}
							catch (Exception e) {
							}
						}
						if (bout != null ) {
							try {
								bout.close();
							}
							catch (Exception e) {
							}
						}
					}
				}
				else {
					// a zero length tells the client that there is no result
					dout.writeInt(0);
					dout.flush();
				}
			}

		}
		catch (Exception e) {
		}
		finally {
			if (din != null) { 
				try { din.close(); } catch (IOException e1) { }
			}
			if (dout != null) { 
				try { dout.close(); } catch (IOException e1) { }
			}
			if (sock != null) {
				try { sock.close(); } catch (IOException e1) { }
			}
		}
	}

	static class ListenerInputStream extends ByteArrayInputStream {

		ListenerInputStream() throws IOException {
			super(new byte[1]);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.flush();
			set(bout.toByteArray());
		}

		void set(byte[] data) {
			// Swaps in a new buffer and resets position, mark and count, so the same stream reads
			// the new bytes from the start. The constructor fills it with the header of an empty
			// object stream.
			buf = data;
			pos = 0;
			mark = 0;
			count = buf.length;
		}
	}
}
