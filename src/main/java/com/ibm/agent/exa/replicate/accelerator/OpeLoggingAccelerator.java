/*
 * Client side of an operation-logging channel. handle forwards messages whose type is in the
 * configured set, together with their serialized primary key, to the region's primary server at
 * its port plus OFFSET. commit and abort then send a marker object and block for the server's
 * status string. The handled flag makes commit and abort contact the server only when something
 * was sent since the last one. connect looks the region up by regionName, so setRegionName must be
 * called before the first matching handle.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.TrxResource;
import com.ibm.agent.exa.replicate.Accelerator;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class OpeLoggingAccelerator implements Accelerator {

	final static Message COMMIT = new Message("$COMMIT$");
	final static Message ABORT = new Message("$ABORT$");
	final static String SUCCESS = "$SUCCESS$";
	final static String FAIL = "$FAIL$";
	/**
	 * OpeLoggingServer listens on the same sum, so a primary port of 1315 gives 6315 on both
	 * sides.
	 */
	final static int OFFSET = 5000;
	final static long WAIT = 1000;
	/**
	 * Attempt count used by both the send loop in handle and the connect loop.
	 */
	final static int RETRY = 10;
	
	String regionName;
	AcConnection connection = null;
	
	HashSet<String> operations = new HashSet<String>();
	boolean handled = false;

	public void setProperties(Properties param) {
		String messages = param.getProperty("message");
		if (messages != null) {
			// Tokens are not trimmed, so "a, b" stores " b" and a message of type "b" would not
			// match.
			StringTokenizer st = new StringTokenizer(messages, ",");
			while (st.hasMoreTokens()) {
				String m = st.nextToken();
				operations.add(m);
			}
		}
	}
	
	public void setRegionName(String regionName)
	{
		this.regionName = regionName;
	}

	public Set<String> getOperations() {
		return operations;
	}

	public boolean handle(Message msg, AgentKey ak, Set<TrxResource> resources) throws Exception {

		String operation = msg.getType();
		// Messages of other types return false without touching the connection.
		if (operations.contains(operation)) {
			
			Exception exp = null;
			// After each failure the loop sleeps WAIT ms and reconnects. An exception thrown by
			// connect leaves handle at once with that exception, not the send's.
			for (int i = 0; i < RETRY; i++) {
				try {
					if (connection == null) connect();
					connection.send(ak, msg);
					handled = true;
					return true;					
				} catch (Exception e) {
					System.out.println("failed to send operation to AcServer:" + e.getMessage());
					e.printStackTrace();
					// the connection may be broken, so reconnect and retry
					exp = e;
				}
				Thread.sleep(WAIT);
				connect();
			}
			
			if (exp != null) {
				throw exp;
			}
		}
		
		return false;
	}

	/**
	 * The flag is cleared before the network call, so a commit that throws is not repeated by the
	 * next commit.
	 */
	public boolean commit() throws IOException {
		if (! handled) return false;
		handled = false;
		connection.commit();
		
		return true;
	}

	public boolean abort() throws IOException {
		if (! handled) return false;
		handled = false;
		connection.abort();
		
		return true;
	}
	
	/**
	 * The old connection is closed first; the catalog lookup is repeated on each attempt, so a new
	 * primary server is picked up.
	 */
	void connect() throws Exception {
		if (connection != null) connection.close();
		
		Exception exp = null;
		for (int i = 0; i < RETRY; i++)
		{
			try {
				RegionCatalog catalog = RegionCatalog.getInstance();
				RegionInfo rinfo = catalog.getRegion(regionName);
				ServerInfo sinfo = rinfo.getPrimaryServerInfo();
				
				String hostName = sinfo.getHostName();
				int port = sinfo.getPort();
				connection = new AcConnection(hostName, port + OFFSET);
				return;
			} catch (Exception e) {
				System.out.println("failed to connect to a peer server:" + e.getMessage() + " retry...");
				exp = e;
			}
			Thread.sleep(WAIT);
		}

		if (exp != null) {
			throw exp;
		}
	}
		
	/**
	 * Wraps one socket with object streams, over which messages, key data and commit or abort
	 * markers go out and status strings come back.
	 */
	static class AcConnection {
		
		Socket sock;
		OutputStream sockOut;
		InputStream sockIn;
		ObjectOutputStream dOut;
		ObjectInputStream dIn;

		AcConnection(String host, int port) throws UnknownHostException, IOException {
			sock = new Socket(host, port);
			sockOut = sock.getOutputStream();
			sockIn = sock.getInputStream();
			// The output stream is built before the input stream, as in OpeLoggingListener,
			// because each ObjectInputStream constructor blocks until the peer's stream header
			// arrives.
			dOut = new ObjectOutputStream(sockOut);
			dIn = new ObjectInputStream(sockIn);
		}
		
		void send(AgentKey key, Message msg) throws IOException {
			
			// reset drops the back-reference table, so each message is written in full and the
			// table does not grow across messages. Nothing is flushed here; commit or abort
			// flushes.
			dOut.reset();
			dOut.writeObject(msg);
			writeAgentKey(dOut, key);
		}

		void commit() throws IOException {
			dOut.writeObject(COMMIT);
			dOut.flush();
			
			// Blocks for the listener's reply; any other string, such as FAIL, becomes an
			// IOException.
			String ack = dIn.readUTF();
			if (!ack.equals(SUCCESS)) {
				throw new IOException("failed to commit at a server side");
			}
		}
		
		void abort() throws IOException {
			dOut.writeObject(ABORT);
			dOut.flush();
			
			String ack = dIn.readUTF();
			if (!ack.equals(SUCCESS)) {
				throw new IOException("failed to abort at a server side");
			}
		}
		
		void close() {
			if (dOut != null) try { dOut.close(); } catch (IOException e) { }
			if (dIn != null) try { dIn.close(); } catch (IOException e) { }
			if (sockOut != null) try { sockOut.close(); } catch (IOException e) { }
			if (sockIn != null) try { sockIn.close(); } catch (IOException e) { }
		}
		
		/**
		 * Writes the key count, then a type code and a value for each primary-key column, in the
		 * format read by OpeLoggingListener.readAgentKey. Values are taken by position i, not by
		 * column index. Example: Integer 7 and String "a" with types 1 and 6 write int 2, int 1,
		 * int 7, int 6 and UTF "a". A code with no case writes only the code.
		 */
		public void writeAgentKey(DataOutput out, AgentKey ak) throws IOException {
			EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
			EntityMetaData md = catalog.get(ak.getType());
			
			int[] pkIndex = md.getPrimaryKeyIndex();
			Object[] keys = ak.getValues();
			
			out.writeInt(pkIndex.length);
			for (int i = 0; i < pkIndex.length; i++) {
				int t = md.getColumnType(pkIndex[i]);
				out.writeInt(t);
				switch (t) {
					case 0:
						// write(int) sends only the low eight bits, which the reader takes back
						// with readByte.
						out.write(((Byte)keys[i]).byteValue());
						break;
					case 1:
						out.writeInt(((Integer)keys[i]).intValue());
						break;
					case 2:
						out.writeLong(((Long)keys[i]).longValue());
						break;
					case 3:
						out.writeShort(((Short)keys[i]).shortValue());
						break;
					case 4:
						out.writeDouble(((Double)keys[i]).doubleValue());
						break;
					case 5:
						out.writeFloat(((Float)keys[i]).floatValue());
						break;
					case 6:
						out.writeUTF((String)keys[i]);
						break;
					case 7:
						out.writeInt(((byte[])keys[i]).length);
						out.write(((byte[])keys[i]));
						break;
					case 8:
						out.writeLong(((Date)keys[i]).getTime());
						break;
					case 9:
						out.writeLong(((Time)keys[i]).getTime());
						break;
					case 10:
						out.writeLong(((Timestamp)keys[i]).getTime());
						break;
					case 12:
						out.writeBoolean(((Boolean)keys[i]).booleanValue());
						break;
				}
			}							
		}

	}
}
