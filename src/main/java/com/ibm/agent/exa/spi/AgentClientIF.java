package com.ibm.agent.exa.spi;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;

import java.util.Collection;
import java.util.Properties;

/**
 * <code>AgentClientIF</code> is a main interface to access agents of
 * Embedded Agent framework.
 * <p>
 * This class provides a multi tenancy support. All agent related data are
 * stored in a single user and single CETA-Basic database. In this class, they 
 * are end up to be a part of data managed by the user. <br>
 * Therefore a data schema of an agent data must be completely independent from
 * data schemas of other agents and applications.<br>
 * Agent framework manages to hold agent entities/metadata and maintains all data
 * within agent regions. Agent regions are mapped to the partitions maintained by 
 * the underlying data grid. These partitions are the basic unit of data storage
 * on databases.</p>
 * <p>
 * If a customer wants to use more than one partition, contents of a mappings
 * of agent region to partition(s) must be reviewed by aligning with a CETA-Basic 
 * partitioning function for region.</p>
 * <p>
 * The purpose of the framework is to maintain many entities and their meta data 
 * on distributed agent regions. These entities should be unique and could be 
 * stored into agent data store. For an example, an instance of <code>MessageHandler</code>
 * can not be maintained on the framework at this moment. Since an instance of 
 * <code>MessageHandler</code> should not be shared with other agents during its
 * movement and would not persist to the data store, writing a switching code 
 * for a multi agent case is much more complex than implementing just for single
 * agent case. </p>
 */

public interface AgentClientIF {

  /**
   * Initialize agent client.
   * 
   * @param catalogserver
   *          host name and port number of a catalog server
   * @param username
   *          database user name
   * @param password
   *          database password
   * @param configFile
   *          name of a configuration file
   * @param datasource
   *          name of data source
   * @param servertype
   *          name of a server type
   */
  public void initialize(String catalogserver, String username, String password,
                         String configFile, String datasource, String servertype)
          throws CETADataGridException;
  
  /**
   * execute a method on a specific agent
   *  
   * @param target key of the target agent
   * @param executor executor to run on the agent
   */
  public Object execute(AgentKey target, AgentExecutor executor) throws AgentException;

  /**
   * execute a callback method on every regions which agents belong to. 
   * agent framework arranges an invocation of callback method on one of agents 
   * which belong to agent's master region. Master region means a region where 
   * an agent's identity key belongs to. If the agent client API succeeds to move 
   * an agent to other region by explicit invocation, the agent may miss an 
   * execution of its callback method. In this way, executing its identity key
   * first and then invoke its callback method is one of ways to escape from the
   * above scenario. please note that a failure of accessing an agent by its own
   * identity key implies absence of the agent. Normally agent framework prohibits
   * duplication of agent identity key.<br>
   *  
   * @param executor executor to run
   * @throws AgentException
   */
  public Object execute(AgentExecutor executor) throws AgentException;
  
  /**
   * execute a callback method on a agents belonging to a specific region
   * 
   * @param regionId id of the region
   * @param executor executor to run
   */
  public Object executeAt(String regionId, AgentExecutor executor) throws AgentException;

  /**
   * close agent client
   */
  public void close();
  
  /**
   * get a list of names of regions which contains one or more agents
   * 
   * @return a list of region names
   */
  public Collection<String> getRegionNames() throws AgentException;
  
  /**
   * get a name of region  where a specified agent lives on.
   *  
   * @param agentName name of a agent
   * @return  a name of region 
   */
  public String  getRegionNameFor(String agentName) throws AgentException;

  /**
   * Properties attached to this client. Which keys are read, and when a reset takes effect, is
   * left to each implementation; the interface itself sets no default values.
   */
  public void setProperties ( Properties prop ) ;
  /**
   * Returns the properties last supplied through setProperties, according to the implementation's
   * own rules.
   */
  public Properties getProperties() ;
  /**
   * Clears or restores the client's properties. Whether a later execute sees the change depends on
   * the implementation.
   */
  public void resetProperties() ;

}
