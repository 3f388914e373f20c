/*
 * Fetches text files from nodes and prints them. process expands the file argument through
 * FileList and reads each match with agent.getTextFile into a Data holding its absolute path,
 * content and a message. A read failure stores null content and the exception text instead.
 * completed gets the results keyed by host and prints each host's list between "===" markers.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class TypeAction extends Action {
	private static final long serialVersionUID = 8761474920805455314L;
	String fileName;
	ArrayList<Data> dataList;

	public TypeAction(String[] hostnames, String[] command) throws InvalidActionException {
		super(command);

		FileInputStream fin = null;
		try {
			if (command.length <= 1) throw new InvalidActionException("syntax error: puttext < file> {at <hostname>}");
			fileName = command[1];
		}
		catch (Exception e) {
			throw new InvalidActionException(e.getMessage());
		}
		finally {
			if (fin != null) {
				try {
					fin.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void process(NodeAgent agent) {
		FileList flist = new FileList(fileName);
		Collection<File> files = flist.getFiles();

		// The list is rebuilt on each process call, so entries from an earlier run never carry
		// over.
		dataList = new ArrayList<Data>();
		for (File f : files) {
			try {
				String content = agent.getTextFile(f);
				// The message names the argument, not the matched path, so several matches of one
				// pattern all show the same name.
				String message = fileName + " was obtained (" + content.length() + " bytes)";
				Data data = new Data(f.getAbsolutePath(), content, message);
				dataList.add(data);
			}
			catch (Exception e) {
				// Null content is what completed later uses to tell a failed read from a
				// successful one.
				Data data = new Data(f.getAbsolutePath(), null, e.getMessage());
				dataList.add(data);
			}
		}
	}

	@Override
	public Object getResult() {
		return dataList;
	}

	@Override
	public void completed(HashMap<String, Object> results) {
		// A null map prints nothing. A host whose result is null gets only its header and footer
		// lines.
		if (results == null) return;
		Set<String> hosts = results.keySet();
		
		for (String h : hosts) {
			System.out.println("===" + h + "===");
			Object o = results.get(h);
			if (o != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Data> list = (ArrayList<TypeAction.Data>) o;
				for (Data d : list) {
					if (d.content != null) {
						System.out.println(d.fileName + "[");
						System.out.println(d.content);
						System.out.println("]");
					}
					else {
						System.out.println(d.fileName + " failed to read[");
						System.out.println(d.message);
						System.out.println("]");
					}
				}
			}
			
			System.out.println("======");
		}
	}

	/**
	 * Serializable so each host's list can travel back in the results map. toString gives the
	 * outcome message.
	 */
	static class Data implements Serializable {
		private static final long serialVersionUID = -6886867624166755584L;
		String fileName;
		String content;
		String message;

		Data(String fileName, String content, String message) {
			this.fileName = fileName;
			this.content = content;
			this.message = message;
		}

		@Override
		public String toString() {
			return message;
		}

	}
}
