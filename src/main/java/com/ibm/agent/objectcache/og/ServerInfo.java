package com.ibm.agent.objectcache.og;

import java.io.Serializable;

/**
 * The information about this object servers: primary host, secondary host,
 * catalog server etc.
 * 
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 3784498444705876644L;

	/**
	 * Generate a key for the server information
	 * 
	 * @param pid the partition id.
	 * @return String
	 */
	public static String getKey(int pid) {
		// Each partition has exactly one record slot. For example, partition 3 maps to
		// "ServerInfo#3".
		return "ServerInfo#" + pid;
	}

	/**
	 * -1 marks a record built by the no-arg constructor whose partition was never set. Its key is
	 * then "ServerInfo#-1".
	 */
	protected int partitionID = -1;
	protected String primaryHostname = null;
    protected String primaryServerName = null;
	protected String secondaryHostname = null;
    protected String secondaryServerName = null;
	protected String catalogServer = null;

	/**
	 * The version of this record. This is used to decide whether this record
	 * should overwrite the one already stored.
	 */
	protected long version = -1;

	public ServerInfo() {
	}

	/**
	 * Constructor
	 * 
	 * @param partitionID the partition id
	 */
	public ServerInfo(int partitionID) {
		this.partitionID = partitionID;
	}

	/**
	 * Return the key for this record. The key is built from the partition id
	 * 
	 * @return Object
	 */
	public Object getKey() {
		return getKey(partitionID);
	}

	/**
	 * Return the partition id for this server
	 * 
	 * @return int
	 */
	public int getPartitionID() {
		return partitionID;
	}

	/**
	 * Set the catalog server
	 * 
	 * @param catalogServer the catalog server
	 */
	public void setCatalogServer(String catalogServer) {
		this.catalogServer = catalogServer;
	}

	/**
	 * Return the catalog server
	 * 
	 * @return String
	 */
	public String getCatalogServer() {
		return catalogServer;
	}

	/**
	 * set the primary host name
	 * 
	 * @param hostname
	 *            the primary host name
	 */
	public void setPrimaryHostname(String hostname) {
		primaryHostname = hostname;
	}

	/**
	 * Return the primary host name
	 * 
	 * @return String
	 */
	public String getPrimaryHostname() {
		return primaryHostname;
	}
	
	/**
     * set the primary server name
     * 
     * @param name
     *            the primary server name
     */
    public void setPrimaryServername(String name) {
        primaryServerName = name;
    }
    
    /**
     * Return the primary server name
     * if the server name is not set, then 
     * return the primary host name.
     * 
     * @return String
     */
    public String getPrimaryServername() {
        // Falls back to the host name, so callers get a non-null name whenever a primary host is
        // set.
        if(primaryServerName != null) {
            return primaryServerName;
        }
        
        return primaryHostname;
    }


	/**
	 * This method gets called if the record is being replicated.
	 */
	public void replicated() {

	}

	/**
	 * Set the version number of this record
	 * 
	 * @param v
	 *            the version number.
	 */
	public void setVersion(long v) {
		version = v;
	}

	/**
	 * Get the current version number of this record
	 * 
	 * @return long
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * Check if this object should overwrite the passed object
	 * 
	 * @param si
	 *            the passed server info.
	 * @return boolean
	 */
	public boolean shouldOverwrite(ServerInfo si) {
		// if this object has a higher version,
		// then use it.
		if (version > si.getVersion()) {
			return true;
		}

		// If this object does not have secondary host set,
		// don't update.
		if (secondaryHostname == null) {
			return false;
		}

		// otherwise the secondary info is set,
		// so overwrite the passed object.
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("ServerInfo: partition=");
		sb.append(partitionID);
		sb.append(" primary=");
		sb.append(primaryHostname);
		// Server names are printed only when set, whereas null host and catalog values print as
		// "null".
		if(primaryServerName != null) {
	        sb.append(" primary server=");
	        sb.append(primaryServerName);
		}
		sb.append(" secondary=");
		sb.append(secondaryHostname);
        if(secondaryServerName != null) {
            sb.append(" secondary server=");
            sb.append(secondaryServerName);
        }
		sb.append(" catalog=");
		sb.append(catalogServer);
		sb.append(" version=");
		sb.append(version);

		return sb.toString();
	}
}
