/*
 * Accept thread for the communication port: each accepted socket gets TCP_NODELAY and its own
 * Listener thread with the shared credentials. If the port can't be bound the thread just returns.
 * Any accept error closes the server socket and ends the loop for good.
 */
package com.ibm.agent.exa.comm;

import com.ibm.agent.config.Log;

import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Thread {

	static final String COMPONENT = Server.class.getName();

	final int port;
	final String user;
	final String password;

	public Server(int port, String user, String password) {
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public void run() {
		Log.info("EXA00240I",COMPONENT,"run",port);
		ServerSocket ssock;
		try {
			ssock = new ServerSocket(port);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		for (;;) {
			try {
				Socket sock = ssock.accept();
				sock.setTcpNoDelay(true);
				Listener listener = new Listener(sock, user, password);
				Thread th = new Thread(listener);
				th.start();
			}
			catch (Exception e) {
				e.printStackTrace();
				if (ssock != null) {
					try { ssock.close(); }
					catch (Exception ee) { }
				}
				break;
			}
		}
	}
}
