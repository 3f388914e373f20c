/*
 * Base statement that runs its added children in order; a child's SQLWarning is printed and the
 * run continues, while any other exception stops it.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.sql.SQLWarning;
import java.util.ArrayList;

public class PMStatement {
	ArrayList<PMStatement> list = new ArrayList<PMStatement>();

	public void addPMStatement(PMStatement stmt) {
		list.add(stmt);
	}

	public void execute(PMeasure pm) throws Exception {
		for (PMStatement stmt : list) {
			try {
				stmt.execute(pm);
			} catch (SQLWarning w) {
				pm.print(w.getMessage());
			}
		}
	}
}
