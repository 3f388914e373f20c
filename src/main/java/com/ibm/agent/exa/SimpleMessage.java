package com.ibm.agent.exa;

import java.util.HashMap;

/**
 * A message that carries named values to its handlers.
 */
public class SimpleMessage extends Message {
	private static final long serialVersionUID = 1L;

	HashMap<String, Object> values = new HashMap<String, Object>();

	public SimpleMessage(String type) {
		super(type);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}
}
