/*
 * Wraps a GridAgent so that an ObjectGrid map agent call can carry it to each target server,
 * together with the routing key version and the credentials. writeExternal and readExternal
 * serialize these fields in a fixed order. On the server, process checks the version and the
 * credentials, runs the agent inside a local transaction when a connection is needed, and returns
 * any failure as a CETADataGridException value instead of throwing it.
 */
package com.ibm.agent.soliddb.gridagent;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.SolidDBResource;
import com.ibm.agent.soliddb.admin.command.AdminAgent;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

/**
 * CarryAgent is a MapGridAgent to invoke a GridAgent.
 */
public class CarryAgent implements MapGridAgent,Externalizable{

	private static final long serialVersionUID = -3848894169113772890L;
	
	private static final String COMPONENT = CarryAgent.class.getName();
	private final static String LOCAL_SERVER_URL = "jdbc:solid://localserver:0/";
	GridAgent gridAgent;
	long routingKeyVersion;
	String user;
	String password;

	/**
	 * Externalizable needs a public no-arg constructor to create the instance before readExternal
	 * fills it.
	 */
	public CarryAgent(){}
	
	/**
	 * Creates the CarryAgent.
	 * @param agent The grid agent to be called.
	 * @param version version.
	 * @param user user-name to use
	 * @param password password to use
	 */
	CarryAgent(GridAgent agent,long version, String user, String password){
		this.gridAgent = agent;
		this.routingKeyVersion = version;
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Runs the GridAgent's process() on this server, with a local database connection when needed.
	 */
	public Object process(Session session, ObjectMap map, Object argument) {
		Connection con = null;
		Object result = null;
		try{
			// A mismatch with the RegionManager's current version is thrown here, then caught
			// below and returned as an exception result.
			if(RegionManager.getInstance().getVersion() != routingKeyVersion){
				// routing key is out of date
				throw new CETADataGridRuntimeException("The version of the routing key is old");
			}
			if(gridAgent != null){
				SolidDBResource resource = ServerBoot.getSolidDBResource();
				String srvUser = resource.getUser();
				String srvPassword = resource.getPassword();
				
				// A null user or password carried by the agent never matches the server's values,
				// so such an agent is always rejected.
				if(!srvUser.equals(user) || !srvPassword.equals(password) ){
					throw new CETADataGridException("invalid user or password");
				}
				if(ServerBoot.isSolidDBServer()){
					// A connection is opened only on a solidDB server, and for an AdminAgent only
					// when needConnection() returns true. Otherwise the agent's process receives
					// null.
					if(!(gridAgent instanceof AdminAgent) || ((AdminAgent)gridAgent).needConnection() ){
						if(user != null && password != null){
							con = this.getLocalDBConnection(user,password);
						}
						if(con != null){
							con.setAutoCommit(false);
						}
					}
				}
				result = gridAgent.process(con);
				if(con != null)
					con.commit();
			}
		}catch (Throwable e){
            Log.warning("CET00045W",COMPONENT,"process",this.gridAgent);
			if(con != null){
				try {
					con.rollback();
				} catch (SQLException e1) {
				}
			}
			// The failure becomes this key's result value, so the caller's complete() sees it
			// among the other results.
			return new CETADataGridException(e);
		}finally{
			if(con != null){
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
		return result;
	}
	
	public Map processAllEntries(Session session, ObjectMap map) {
		// not supported
		return null;
	}

	private Connection getLocalDBConnection(String user, String password)throws SQLException{
		StringBuffer sb = new StringBuffer(LOCAL_SERVER_URL);
		sb.append(user);
		sb.append("/");
		sb.append(password);
		String url = sb.toString();
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url, user, password);
		}catch(UnsatisfiedLinkError e){
			conn = null;
		}
	    return conn;
	}

	

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		this.routingKeyVersion = in.readLong();
		this.user = in.readUTF();
		// Empty strings written for null values are read back as null, so an empty user cannot be
		// told apart from a null user.
		if(this.user.length()==0)
			this.user=null;
		
		this.password = in.readUTF();
		if(this.password.length()==0)
			this.password=null;

		boolean hasGridAgent = in.readBoolean();
		if(hasGridAgent){
			this.gridAgent = (GridAgent)in.readObject();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal: version, user, password, presence flag, then
		// the agent.
		out.writeLong(this.routingKeyVersion);
		if(this.user != null){
			out.writeUTF(this.user);
		}else{
			out.writeUTF("");
		}
		if(this.password != null){
			out.writeUTF(this.password);
		}else{
			out.writeUTF("");
		}
		if(this.gridAgent != null){
			out.writeBoolean(true);
			out.writeObject(this.gridAgent);
		}else{
			out.writeBoolean(false);
		}
	}
}
