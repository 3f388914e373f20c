// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.management.ShardMBean;

public class ShardBean implements ShardMBean {

	public String getType() {
		return "Primary";
	}
}
