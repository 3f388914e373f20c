/*
 * Receives records from LogClient connections and writes each one as a line "[id] message", either
 * to the file given by -file: or, without that option, to standard output. main reads -port:
 * (default 5000) and -file:, then startListen accepts connections forever and starts one LogThread
 * per socket. Each thread reads id/message pairs until the stream fails, then closes its streams.
 * writeLog is synchronized, so lines from concurrent threads never interleave.
 */
package com.ibm.agent.tool.solid.pmeasure.logserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class LogServer {
	int port;
	String fileName;
	File file;
	FileWriter fw;
	PrintWriter fpw;
	
	public static void main(String[] args) {
		try{
			Properties props = parseArgs(args);
			String _port = props.getProperty("port", "5000");
			int port = Integer.parseInt(_port);
			String fileName = props.getProperty("file");
			LogServer logServer = new LogServer(port,fileName);
			logServer.startListen();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private static Properties parseArgs(String[] args) {
		Properties props = new Properties();
		for(int i=0; i<args.length; i++){
			// The first character is dropped whatever it is, so "-port:6000" gives name "port" and
			// value "6000"; with no colon, or a colon first, the rest is both name and value.
			String s = args[i].substring(1); // remove "-"
			int index = s.indexOf(":");
			if(index <=0){
				props.put(s,s);
			}
			else{
				String n = s.substring(0,index);
				String v = s.substring(index+1);
				props.put(n, v);
			}
		}
		return props;
	}
	
	LogServer(int port, String fileName) throws IOException {
		this.port = port;
		if(fileName != null){
			file = new File(fileName);
			// FileWriter truncates an existing file, so each run starts a fresh log.
			fw = new FileWriter(file);
			fpw = new PrintWriter(fw);
		}
	}
	
	void startListen() throws IOException{
		ServerSocket sock = new ServerSocket(port);
		while(true){
			Socket s = sock.accept();
			LogThread th = new LogThread(this,s);
			th.start();
		}
	}
	
	synchronized void writeLog(String id, String str){
		StringBuffer sb = new StringBuffer("[");
		sb.append(id);
		sb.append("] ");
		sb.append(str);
		if(fpw != null){
			fpw.println(sb.toString());
			fpw.flush();
		}
		else{
			System.out.println(sb.toString());
		}
	}
	
	static class LogThread extends Thread {
		LogServer server;
		Socket sock;
		LogThread(LogServer server, Socket sock){
			this.server= server;
			this.sock = sock;
		}
		@Override
		public void run(){
			InputStream in = null;
			DataInputStream din = null;
			OutputStream out = null;
			try{
				in = sock.getInputStream();
				out = sock.getOutputStream();
				din = new DataInputStream(in);
				// This loop only ends by an exception, such as EOFException when the client
				// closes; the exception is swallowed and the finally block then closes both
				// streams.
				while(true){
					String id = din.readUTF();
					String str = din.readUTF();
					server.writeLog(id,str);
				}
			}
			catch(Exception e){
			}
			finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
