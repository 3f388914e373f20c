/*
 * Removes files on a node. The file argument is expanded through FileList and agent.rmFile is
 * called on each match. Each outcome goes into one text message that getResult returns, and a
 * missing argument yields a syntax error message instead.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;

public class RmFileAction extends Action {
	private static final long serialVersionUID = -7847944114958261851L;
	
	String fileName = null;
	String message = null;

	public RmFileAction(String[] hostnames, String[] command) throws InvalidActionException {
		super(command);
		// With no file argument, fileName stays null and process reports a syntax error.
		if (command == null || command.length == 1) return;
		else this.fileName = command[1];
	}

	@Override
	public void process(NodeAgent agent) {
		if (fileName == null) {
			message = "syntax error: rm requires a file argument";
			return;
		}
		FileList flist = new FileList(fileName);
		Collection<File> files = flist.getFiles();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (File f : files) {
			agent.rmFile(f);
			// Success is judged by whether the file still exists after the call, not by anything
			// rmFile returns.
			if (!f.exists()) pw.println(f.getAbsolutePath() + " was removed");
			else pw.println(f.getAbsolutePath() + " was not removed");
		}
		// Flushing before toString makes sure every printed line is in the message. If nothing
		// matched, the message is an empty string.
		pw.flush();
		message = sw.toString();
		try {
			sw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		pw.close();
	}

	@Override
	public Object getResult() {
		return message;
	}

	@Override
	public void completed(HashMap<String, Object> results) {
	}

}
