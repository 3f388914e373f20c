// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.management;

/** A server's MBean, registered as com.ibm.websphere.objectgrid:type=ObjectGridServer,name=<server>. */
public interface ServerMBean {

	String getServerName();
}
