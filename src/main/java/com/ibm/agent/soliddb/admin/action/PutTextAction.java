/*
 * Copies local text files onto a node. The constructor expands the local file argument through
 * FileList and reads each match into a Data holding the file's name and text. process then expands
 * the remote path through FileList. It writes every Data into each directory it finds, and appends
 * an outcome line to that Data's message. After all writes the contents are cleared, so the list
 * returned by getResult carries only names and messages.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PutTextAction extends Action {
	private static final long serialVersionUID = 8907746886709570363L;
	ArrayList<Data> dataList;
	String remotePath;

	public PutTextAction(String[] hostnames, String[] command) throws InvalidActionException {
		super(command);
		try {
			if (command.length < 2) throw new InvalidActionException("syntax error: puttext <localfile> {<remotefile>} {at <hostname>}");
			String fileName = command[1];
			// With no third word the remote path is the local argument itself, e.g. "puttext
			// a.txt" targets a.txt on the node.
			if (command.length > 2) this.remotePath = command[2];
			else this.remotePath = command[1];

			FileList flist = new FileList(fileName);
			Collection<File> files = flist.getFiles();
			dataList = new ArrayList<Data>();
			for (File file : files) {
				dataList.add(readFile(file));
			}
		}
		catch (Exception e) {
			// Every failure, including the syntax error and a missing file, is rethrown as
			// InvalidActionException carrying only the message text.
			throw new InvalidActionException(e.getMessage());
		}
	}

	private Data readFile(File file) throws InvalidActionException {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			if (!file.exists()) throw new InvalidActionException("the file " + file.getAbsolutePath() + " was not found");
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			// Lines are rejoined with println, so line endings become the platform separator and
			// the text always ends with a newline, even if the file did not.
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) break;
				pw.println(line);
			}
			String content = sw.toString();
			return new Data(file.getName(), content);
		}
		catch (Exception e) {
			throw new InvalidActionException(e.getMessage());
		}
		finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				}
				catch (IOException e) {}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException e) {}
			}
			if (sw != null) {
				try {
					sw.close();
				}
				catch (IOException e) {}
			}
			if (pw != null) pw.close();
		}
	}

	@Override
	public void process(NodeAgent agent) {
		FileList flist = new FileList(remotePath, true);
		Collection<File> files = flist.getFiles();
		for (File file : files) {
			// only directories are targets; each local file is written into them
			if (file.isFile()) continue;
			for (Data data : dataList) {
				StringWriter sw = new StringWriter();
				// The message grows across target directories: each write starts from the earlier
				// text, so one Data ends with one line per directory.
				if (data.message != null) sw.write(data.message);
				PrintWriter pw = new PrintWriter(sw);
				try {
					// The target name is only the local file's name, not its local directory path.
					File f = new File(file, data.path);
					agent.putTextFile(f, data.content);
					// The reported count is the string's character length.
					pw.println(f.getAbsolutePath() + " was written (" + data.content.length() + " bytes)");
				}
				catch (Exception e) {
					// A failed write is logged and recorded in the message, and the loops go on
					// with the next file and directory.
					e.printStackTrace();
					pw.println(e.getMessage());
				}
				pw.flush();
				data.message = sw.toString();
				pw.close();
				try {
					sw.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// drop the file contents so only the messages are returned as the result
		for (Data data : dataList) {
			data.content = null;
		}
	}

	@Override
	public Object getResult() {
		return dataList;
	}

	@Override
	public void completed(HashMap<String, Object> results) {
	}

	/**
	 * Serializable carrier between the two sides; toString returns the message, so printing the
	 * result list shows the outcome lines.
	 */
	static class Data implements Serializable {
		private static final long serialVersionUID = -5398192128308171068L;
		String path = null;
		String content = null;
		String message = null;

		Data(String path, String content) {
			this.path = path;
			this.content = content;
		}

		@Override
		public String toString() {
			return message;
		}

	}
}
