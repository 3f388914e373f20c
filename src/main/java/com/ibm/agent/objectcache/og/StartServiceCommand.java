/*
 * Command that starts the services described by the given map of property sets, keeping any
 * failure for getException instead of throwing it.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.impl.Command;
import com.ibm.agent.manager.AgentManager;

import java.util.HashMap;
import java.util.Properties;

public class StartServiceCommand extends Command {
	HashMap<String, Properties> list = null;
	Exception exception = null;
	boolean executed = false;

	public StartServiceCommand(AgentManager manager,
			HashMap<String, Properties> list) {
		super(manager);
		this.list = list;
	}

	@Override
	public void execute() {
		try {
			// On failure, the exception is stored and printed rather than propagated, so callers
			// must check getException after execute.
			manager.startServices(list);
		} catch (Exception e) {
			this.exception = e;
			e.printStackTrace();
		}
	}

	public Exception getException() {
		return exception;
	}
}
