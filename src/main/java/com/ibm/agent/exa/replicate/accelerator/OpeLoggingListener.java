/*
 * Serves one accepted connection on its own thread. It opens a connection to the embedded database
 * with autocommit off, then reads Message objects until the stream fails. Commit and abort markers
 * end the current transaction and reply with a status string. Any other message is followed by its
 * key and dispatched to a per-type DBAcHandler built from the class the OpeLoggingServer
 * registered. A failing handler or instantiation clears success, which skips later handlers and
 * turns the next commit into a rollback that replies FAIL. On exit, every stream, the socket and
 * the JDBC connection are closed.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.exa.Message;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;

import solid.ssc.SolidServerControl;

public class OpeLoggingListener extends Thread {

	// Messages may be of any configured Message class; what they hold, of the project's and the JDK's classes.
	static final ObjectInputFilter PROJECT_AND_JDK = ObjectInputFilter.Config.createFilter("com.ibm.agent.**;java.**;!*");
	/**
	 * Checks that carry no class, such as depth or array length, fall through to the pattern
	 * filter.
	 */
	static final ObjectInputFilter ALLOWED_CLASSES = info -> (info.serialClass() != null && Message.class.isAssignableFrom(info.serialClass()))
			? ObjectInputFilter.Status.ALLOWED : PROJECT_AND_JDK.checkInput(info);

	OpeLoggingServer server;
	Socket sock;
	Connection jdbcCon;
	/**
	 * Cleared by any handler failure and set back to true after every commit or abort, so it
	 * covers one transaction.
	 */
	boolean success = true;
	String user;
	String password;
	
	/**
	 * Handler instances are cached per listener, so each connection gets its own handlers.
	 */
	HashMap<String, DBAcHandler> handlers = new HashMap<String, DBAcHandler>();
	
	public OpeLoggingListener(OpeLoggingServer server, Socket sock, String user, String password) {
		this.server = server;
		this.sock = sock;
		this.user = user;
		this.password = password;
	}
	
	public void run() {
		
		OutputStream sockOut = null;
		InputStream sockIn = null;
		ObjectOutputStream dOut = null;
		ObjectInputStream dIn = null;
		
		try {
			SolidServerControl ssc = null;
			ssc = SolidServerControl.instance(System.out);
			SolidServerControl control = ssc;
			// Registers this thread with the embedded server control before the JDBC connection is
			// opened on it.
			SolidServerControl.registerThread();
			
			String url = "jdbc:solid://localserver:0/" + user + "/" + password;
			jdbcCon = DriverManager.getConnection(url, user, password);
			jdbcCon.setAutoCommit(false);
			
			System.out.println("connect to the embedded solidDB with user:" + user);
			
			sockOut = sock.getOutputStream();
			sockIn = sock.getInputStream();
			dOut = new ObjectOutputStream(sockOut);
			dIn = new ObjectInputStream(sockIn);
			// Set before the first readObject, so every object decoded from this socket passes the
			// filter.
			dIn.setObjectInputFilter(ALLOWED_CLASSES);
			
			while (true) {
				// When the client closes the socket this throws, and the catch ends the loop.
				Message msg = (Message)dIn.readObject();
				String operation = msg.getType();
					
				if (operation.equals(OpeLoggingAccelerator.COMMIT.getType())) {
					commit(dOut);
				} else if (operation.equals(OpeLoggingAccelerator.ABORT.getType())) {
					abort(dOut);
				} else {
					// The key bytes follow the message object in the same stream, in
					// writeAgentKey's format.
					Object[] key = readAgentKey(dIn);				
					handle(msg, key, dOut);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dIn != null) try { dIn.close(); } catch (IOException e) { }
			if (dOut != null) try { dOut.close(); } catch (IOException e) { }
			if (sockIn != null) try { sockIn.close(); } catch (IOException e) { }
			if (sockOut != null) try { sockOut.close(); } catch (IOException e) { }
			if (sock != null) try { sock.close(); } catch (IOException e) { }
			if (jdbcCon != null) try { jdbcCon.close(); } catch (SQLException e) { }
		}
	}
	
	/**
	 * Replies SUCCESS only if every handler in the transaction succeeded and the commit went
	 * through. Otherwise it rolls back and replies FAIL, also on exceptions, so the client's read
	 * is not left waiting.
	 */
	public void commit(ObjectOutputStream dOut) {
		try {
			if (success) {
				jdbcCon.commit();
				dOut.writeUTF(OpeLoggingAccelerator.SUCCESS);
				dOut.flush();
			} else {
				jdbcCon.rollback();
				dOut.writeUTF(OpeLoggingAccelerator.FAIL);
				dOut.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jdbcCon.rollback();
			} catch (Exception ee) {
				;
			}
			try {
				dOut.writeUTF(OpeLoggingAccelerator.FAIL);
				dOut.flush();
			} catch (Exception ee) {
				;
			}
		} finally {
			success = true;
		}
	}
	
	/**
	 * A rollback exception still yields a FAIL reply to the blocking client.
	 */
	public void abort(ObjectOutputStream dOut) {
		try {
			jdbcCon.rollback();
			dOut.writeUTF(OpeLoggingAccelerator.SUCCESS);
			dOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dOut.writeUTF(OpeLoggingAccelerator.FAIL);
				dOut.flush();
			} catch (Exception ee) {
				;
			}
		} finally {
			success = true;
		}		
	}
	
	/**
	 * An operation with no registered class is ignored and leaves success unchanged. Once success
	 * is false, later messages in the transaction are not applied.
	 */
	public void handle(Message msg, Object[] key, ObjectOutputStream dOut) {
		
		String operation = msg.getType();
		DBAcHandler handler = handlers.get(operation);
		
		if (handler == null) {
			Class cls = server.getHandlerClass(operation);
			
			if (cls != null) {
				try {
					// Needs an accessible no-argument constructor. A failure is not cached, so the
					// next message of that type tries again.
					handler = (DBAcHandler)cls.newInstance();
					handlers.put(operation, handler);
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		
		if ((handler != null) && success) {
			boolean ok = handler.handle(msg, key, jdbcCon);
			if (!ok) success = false;
		}
	}
		
	/**
	 * Mirrors writeAgentKey. An unknown type code leaves its slot null and reads nothing, and a
	 * negative count throws NegativeArraySizeException.
	 */
	public Object[] readAgentKey(DataInput in) throws IOException {
		
		int len = in.readInt();
		Object[] keys = new Object[len];
		for (int i = 0; i < len; i++) {
			int type = in.readInt();
			long value;
			switch (type) {
			case 0:
				keys[i] = in.readByte();
				break;
			case 1:
				keys[i] = in.readInt();
				break;
			case 2:
				keys[i] = in.readLong();
				break;
			case 3:
				keys[i] = in.readShort();
				break;
			case 4:
				keys[i] = in.readDouble();
				break;
			case 5:
				keys[i] = in.readFloat();
				break;
			case 6:
				keys[i] = in.readUTF();
				break;
			case 7:
				int size = in.readInt();
				keys[i] = new byte[size];
				in.readFully((byte[])keys[i]);
				break;
			case 8:
				value = in.readLong();
				keys[i] = new Date(value);
				break;
			case 9:
				value = in.readLong();
				keys[i] = new Time(value);
				break;
			case 10:
				value = in.readLong();
				keys[i] = new Timestamp(value);
				break;
			case 12:
				keys[i] = in.readBoolean();
				break;
			}
		}
		
		return keys;
	}
}
