package com.ibm.agent.objectcache.og;

import com.ibm.agent.AgentHandler;
import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.Query;

import java.util.Iterator;

/**
 * The handler core-agent.xml names: counter agents keep a total in their master record; the
 * registry service counts its system/create messages.
 */
public class CounterHandler extends AgentHandler {

	@Override
	public Message onMessage(Message m) throws Exception {
		String type = m.getType();
		if (type.equals("create")) {
			masterRecord.update("hits", masterRecord.getInt("hits") + 1);
		} else if (type.equals("add")) {
			masterRecord.update("total", masterRecord.getInt("total") + m.getInt("n"));
		} else if (type.equals("fail")) {
			masterRecord.update("total", -1);
			throw new IllegalStateException("failing on purpose");
		} else if (type.equals("dispose")) {
			agent.dispose();
		} else if (type.equals("get")) {
			return value(masterRecord.getInt("total"));
		} else if (type.equals("value")) {
			masterRecord.update("total", m.getInt("n"));
		} else if (type.equals("spawn")) {
			String child = m.getString("child");
			createAgent(new AgentKey(child, agent.getRootAgentKey()), "counter", new Object[] {child, m.getInt("n")});
		} else if (type.equals("ask")) {
			post(new AgentKey(m.getString("child"), agent.getRootAgentKey()), createMessage("get"));
		} else if (type.equals("delegate")) {
			delegateToChild(new AgentKey(m.getString("child"), agent.getRootAgentKey()), "test", "add");
		} else if (type.equals("census")) {
			Query q = getPlace().getQuery("atLeast", getTransaction());
			q.addArg(m.getInt("n"));
			q.execute();
			int n = 0;
			for (Iterator<?> it = q.getResults().iterator(); it.hasNext(); it.next()) {
				n++;
			}
			return value(n);
		}
		return null;
	}

	private Message value(int n) {
		Message r = createMessage("value");
		r.set("n", n);
		return r;
	}
}
