package com.ibm.agent.soliddb.gridagent;

import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerTypeInfo;
import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.agent.soliddb.extension.Extension;

/**
 *  The class to get configuration and state information of the agent.
 */
public class GridAgentContext {
	/**
     *  primary role
     */
    public final static int ROLE_PRIMARY = Extension.ROLE_PRIMARY;
    /**
     * secondary role 
     */
    public final static int ROLE_SECONDARY = Extension.ROLE_SECONDARY;
    /**
     * replica role 
     */
    public final static int ROLE_REPLICA = Extension.ROLE_REPLICA;
    /**
     * spare role 
     */
    public final static int ROLE_SPARE = 8;
    /**
     * any role ( primary, secondary or replica )
     */
    public final static int ROLE_ANY = ROLE_PRIMARY | ROLE_SECONDARY | ROLE_REPLICA;
    /**
     * solidDB
     */
    public static final int SERVERTYPE_SOLIDDB =  0;
    /**
     * start of user defined server_type
     */
    public static final int SERVERTYPE_USERDEFINED_BASE =  1000;

    
    /**
     * 
     * @return HostName of this server
     */
    public static String getServerName(){
    	return RegionManager.getServerName();
    }
    
    /**
     * 
     * @return regionName of this agent.
     */
    
    public static String getRegionName(){
    	return ServerBoot.getSolidDBResource().getRegionName();
    }
    
    /**
     * 
     * @return server role,the following values:
     * primary role: ROLE_PRIMARY
     * secondary role:  ROLE_SECONDARY
     * replica role: ROLE_REPLICA
     * spare role: ROLE_SPARE
     */

    public static int getServerRole(){
    	return RegionManager.toServerRole(ServerBoot.getSolidDBResource().getServerTypeAndServerRole());
    }
    
    /**
     *  
     * @return serverType, the following value:
     * solidDB:  SERVERTYPE_SOLIDDB
     * Other: SERVERTYPE_USERDEFINED_BASE 
     */
    
    public static int getServerType(){
    	return RegionManager.toServerType(ServerBoot.getSolidDBResource().getServerTypeAndServerRole());
    }
	
    /**
     * @return serverTypeName
     */
    
    public static String getServerTypeName(){
    	XMLCETAConfig def = XMLCETAConfig.getInstance();
    	int type = GridAgentContext.getServerType();
    	if(type == SERVERTYPE_SOLIDDB){
    		return RegionManager.SOLIDDB_SERVERTYPENAME;
    	}
    	ServerTypeInfo tinfo = def.getServerTypeInfo(GridAgentContext.getServerType());
    	return tinfo.getServerTypeName();
    }
    
    
    /**
	 * @return number of regions 
	 * @throws Exception
	 */
    public static int getNumOfRegions()throws Exception{
    	return RegionManager.getInstance().getNumOfRegions();
    }

}
