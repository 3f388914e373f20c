/*
 * Sends log records over one TCP connection shared by every LogClient in the process. The first
 * constructor call opens the socket under the static lock, and later calls reuse it. Each write
 * sends two writeUTF strings: a tag, then the message. This matches the pair of readUTF calls that
 * a LogServer thread makes for each record. close drops the socket so that a later constructor can
 * connect again.
 */
package com.ibm.agent.tool.solid.pmeasure.logserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LogClient {
	static Object lock = new Object();
	static Socket sock;
	static int localPort;
	static String localHostName;
	static String hostName;
	static int port;
	static InputStream in;
	static OutputStream out;
	static DataInputStream din;
	static DataOutputStream dout;
	
	
	static void connect(String hostname, int portNum) throws Exception {
		synchronized(lock){
			if(sock != null){
				return;
			}
			try{
				hostName = hostname;
				port = portNum;
				sock = new Socket(hostname,port);
				out = sock.getOutputStream();
				localPort = sock.getLocalPort();
				localHostName = sock.getLocalAddress().getHostName();
				in = sock.getInputStream();
				dout = new DataOutputStream(out);
				din = new DataInputStream(in);
			}
			catch(Exception e){
				// If connecting fails, every stream opened so far is closed and all the statics
				// are reset to null, so a later connect starts from scratch; the caught exception
				// is then rethrown.
				if(out != null){
					try{
						out.close();
					}
					catch(Exception ee){};
				}
				if(in != null){
					try{
						in.close();
					}
					catch(Exception ee){};
				}
				if(sock != null){
					try{
						sock.close();
					}
					catch(Exception ee){};
				}				
				sock = null;
				out = null;
				in = null;
				dout = null;
				din = null;
				throw e;
			}
		}
	}
	public LogClient(String hostname, int port) throws Exception {
		connect(hostname, port);
	}

	public void write(String id, String str) throws IOException {
		// The tag joins local host name, local port and id with colons; host "node1", port 40123
		// and id "A" give "node1:40123:A".
		StringBuffer sb = new StringBuffer(localHostName);
		sb.append(":");
		sb.append(localPort);
		sb.append(":");
		sb.append(id);
		dout.writeUTF(sb.toString());
		dout.writeUTF(str);
		dout.flush();
	}
	
	public void close(){
		synchronized(lock){
			if(sock == null){
				return;
			}
			try {
				dout.flush();
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				sock = null;
			}
		}
		
	}
}
