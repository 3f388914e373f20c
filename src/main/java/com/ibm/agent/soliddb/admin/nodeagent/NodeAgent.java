package com.ibm.agent.soliddb.admin.nodeagent;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.action.FileList;
import com.ibm.agent.soliddb.admin.action.InitAction;
import com.ibm.agent.util.ArgumentParser;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The node-side agent of DManager. It connects to the agent port of DManager, sends an InitAction
 * naming this node, then processes each Action it receives and sends it back with its result.
 * Files are named relative to the working directory of this process.
 */
public class NodeAgent {
	// ms a synchronous execution may take; DManager waits twice as long for a reply
	public static long EXECTIMEOUT = 60000;

	/**
	 * runs the command and waits for it to end.
	 * @param cmd the command and its arguments
	 * @return the output of the command (stdout and stderr)
	 */
	public String execute(ArrayList<String> cmd) throws IOException, InterruptedException {
		File out = File.createTempFile("exec", ".out");
		try {
			ProcessBuilder b = new ProcessBuilder(cmd);
			b.redirectErrorStream(true);
			b.redirectOutput(out);
			Process p = b.start();
			if (!p.waitFor(EXECTIMEOUT, TimeUnit.MILLISECONDS)) {
				p.destroyForcibly();
				throw new IOException("timeout:" + cmd);
			}
			return new String(Files.readAllBytes(out.toPath()), Charset.defaultCharset());
		}
		finally {
			out.delete();
		}
	}

	/**
	 * starts the command and returns without waiting.
	 * @param cmd the command and its arguments
	 * @return the name of the log file receiving the output of the command
	 */
	public String executeA(ArrayList<String> cmd) throws IOException {
		File log = File.createTempFile("execa", ".log", new File("."));
		ProcessBuilder b = new ProcessBuilder(cmd);
		b.redirectErrorStream(true);
		b.redirectOutput(log);
		b.start();
		return log.getName();
	}

	public Collection<File> getFileList(String path) {
		return new FileList(path).getFiles();
	}

	public String getTextFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
	}

	public byte[] getBinaryFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public void putTextFile(File f, String content) throws IOException {
		Files.write(f.toPath(), content.getBytes(Charset.defaultCharset()));
	}

	public void putBinaryFile(File f, byte[] content) throws IOException {
		Files.write(f.toPath(), content);
	}

	public void rmFile(File f) {
		f.delete();
	}

	public void mkDir(File f) {
		f.mkdir();
	}

	/**
	 * -dmhost:&lt;host&gt;(localhost) -dmport:&lt;agent port&gt;(40001) -user: -password: -hostname:&lt;name of this node&gt;(local host name)
	 */
	public static void main(String[] args) {
		Properties props = ArgumentParser.parseArgs(args);
		String dmHostname = props.getProperty("dmhost", "localhost");
		String dmPort = props.getProperty("dmport", "40001");
		try {
			String hostname = props.getProperty("hostname", InetAddress.getLocalHost().getHostName());
			Socket sock = new Socket(dmHostname, Integer.parseInt(dmPort));
			// DManager reads the InitAction before it opens its output stream
			ObjectOutputStream out = new ObjectOutputStream(sock.getOutputStream());
			out.writeObject(new InitAction(hostname, props.getProperty("user"), props.getProperty("password")));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(sock.getInputStream());
			System.out.println("NodeAgent " + hostname + " connected to " + dmHostname + ":" + dmPort);
			NodeAgent agent = new NodeAgent();
			while (true) {
				Action action = (Action)in.readObject();
				try {
					action.process(agent);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				out.writeObject(action);
				out.flush();
				out.reset();
			}
		}
		catch (EOFException e) {
			System.out.println("disconnected from " + dmHostname + ":" + dmPort);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
