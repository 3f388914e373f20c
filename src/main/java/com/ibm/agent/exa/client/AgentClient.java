/*
 * Front end that loads one AgentClientIF implementation class per JVM and fills in a missing
 * catalog, user or password from an XML JDBC configuration. It then forwards every call to its own
 * new instance of that class. The class name comes from the system property
 * com.ibm.agent.exa.client.Class and defaults to com.ibm.agent.exa.comm.Client.
 */
package com.ibm.agent.exa.client;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.spi.AgentClientIF;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.jdbc.config.XMLJDBCConfig;

import java.util.Collection;
import java.util.Properties;

public class AgentClient {


	static final Class clientClass;

	static {
		String className = System.getProperty("com.ibm.agent.exa.client.Class","com.ibm.agent.exa.comm.Client");
		Class clz = null;
		try {
			clz = Class.forName(className);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		clientClass = clz;
	}
	
	
	AgentClientIF client;

	public AgentClient(String catalog, String user, String password, String clientConfig, String dataSourceName, String serverTypeName) throws CETADataGridException {
		if (clientClass == null) {
			throw new CETADataGridException("no internal class of AgentClient");
		}
		try {
			client = (AgentClientIF) clientClass.newInstance();
			
			if (catalog == null || user == null || password == null) {
				XMLJDBCConfig config = XMLJDBCConfig.getInstance(clientConfig);
				if (catalog == null) {
					catalog = config.getDataSource(dataSourceName).getUrl();
					if (catalog.startsWith("jdbc:ceta://")) {
						catalog = catalog.substring("jdbc:ceta://".length());
						int i = catalog.indexOf("/");
						if (i > 0 ) {
							catalog = catalog.substring(0,i);
						}
					}
				}
				if (user == null) {
					user = config.getDataSource(dataSourceName).getProperties().getProperty("user");
				}
				if (password == null) {
					password = config.getDataSource(dataSourceName).getProperties().getProperty("password");
				}
			}
			client.initialize(catalog, user, password, clientConfig, dataSourceName, serverTypeName);
		}
		catch (Exception e) {
			throw new CETADataGridException(e);
		}
	} 

	public Object execute(AgentKey agentKey, AgentExecutor exec) throws AgentException {
		return  client.execute(agentKey,exec);
	}

	public Object execute(AgentExecutor exec) throws AgentException {
		return  client.execute(exec);
	}
	
	public Object executeAt(String regionName, AgentExecutor exec) throws AgentException {
		return  client.executeAt(regionName,exec);
	}

	public void close() {
		client.close();
	}
	
    public Collection<String> getRegionNames() throws AgentException {
           return client.getRegionNames();
    }

    public String getRegionNameFor(String key) throws AgentException {
    	return client.getRegionNameFor(key);
    }

    public void setProperties(Properties p) {
    	client.setProperties(p);
    }
    
    public Properties getProperties()  {
    	return client.getProperties();
    }
    
    public void resetProperties() {
    	client.resetProperties();
    }
}
