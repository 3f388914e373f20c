/*
 * Builds the loader settings from a Properties object: two enable flags, two data source names,
 * and a list of per-record-type load definitions. The list starts with three built-in agent
 * tables, takes more definitions from an optional statement file, and gets per-region parameter
 * rows from an optional CSV parameter file. All parsing runs in the constructor, and any file
 * error propagates out of it. Definitions can afterwards be looked up by record type.
 */
package com.ibm.agent.soliddb.loader.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.XMLRecordDef;
import com.ibm.agent.soliddb.loader.LoadInfo;
import com.ibm.agent.soliddb.loader.RegionLoadInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * This class reads a configuration of SOLID DB tables from the given properties
 * and the statement and parameter files they refer to.
 *
 */
public class LoaderExtensionConfig {
	private static final String COMPONENT = LoaderExtensionConfig.class.getName();
	
	/**
	 * Parameter-file lines that start with this prefix after trimming are skipped.
	 */
	private static final String COMMENT		= "#";
	private static final String ENABLEPRELOAD	= "enablePreload";
	private static final String ENABLEUPDATE	= "enableUpdate";
	private static final String MASTERDATASOURCEREF		= "masterDataSourceRef";
	private static final String REPLICADATASOURCEREF		= "replicaDataSourceRef";
	private static final String STATEMENTFILE	= "statementFile";
	private static final String PARAMETERFILE	= "parameterFile";

	/**
	 * Both flags default to true and change only when their property is present.
	 */
	private boolean enablePreload = true;
	private boolean enableUpdate = true;
	private String masterDataSourceName;
	private String replicaDataSourceName;
	private final ArrayList<LoadInfo> loadInfos = new ArrayList<LoadInfo>();
	private final HashMap<String, LoadInfo> loadInfoMap = new HashMap<String, LoadInfo>();
	
	public LoaderExtensionConfig(Properties params) throws Exception {
		parseLoader(params);
	}
	
	public boolean getEnablePreload() {
		return this.enablePreload;
	}
	
	public boolean getEnableUpdate() {
		return this.enableUpdate;
	}
	
	public String getMasterDataSourceName() {
		return this.masterDataSourceName;
	}
	
	public String getReplicaDataSourceName() {
		return this.replicaDataSourceName;
	}
	
	public Collection<LoadInfo> getLoadInfos() {
		return this.loadInfos;
	}
	
	public LoadInfo getLoadInfo(String recordType) {
		return loadInfoMap.get(recordType);
	}
	
	private void parseLoader(Properties params) throws Exception {
		String enablePreloadString = params.getProperty(ENABLEPRELOAD);
		if (enablePreloadString != null) {
			// Boolean.parseBoolean gives true only for "true", ignoring case, so a value such as
			// "yes" turns the feature off.
			this.enablePreload = Boolean.parseBoolean(enablePreloadString);
		}
		String enableUpdateString = params.getProperty(ENABLEUPDATE);
		if (enableUpdateString != null) {
			this.enableUpdate = Boolean.parseBoolean(enableUpdateString);
		}
		
		this.masterDataSourceName = params.getProperty(MASTERDATASOURCEREF);
		this.replicaDataSourceName = params.getProperty(REPLICADATASOURCEREF);

		// The built-in tables are added first, so definitions from the statement file follow them
		// in the list.
		makeSystemPreloadInfo(this.loadInfos);
		
		String statementFile = params.getProperty(STATEMENTFILE);
		if (statementFile != null) {
			// The same list is passed in, and it is later walked again to attach region
			// parameters.
			XMLRecordDef.parseFile(statementFile, this.loadInfos);
		}
		
		HashMap<String, List<RegionLoadInfo>> regionLoadInfosMap = null;
		String parameterFile = params.getProperty(PARAMETERFILE);
		if (parameterFile != null) {
			regionLoadInfosMap = new HashMap<String, List<RegionLoadInfo>>();
			parseCSV(parameterFile, regionLoadInfosMap);
		}
		
		// Every definition receives its region rows, or null when no parameter file was given or
		// it had no line for that record type. If two definitions share a record type, both stay
		// in the list but the map keeps the later one.
		for (LoadInfo loadInfo : this.loadInfos) {
			String recordType = loadInfo.getRecordType();
			List<RegionLoadInfo> regionLoadInfos = (regionLoadInfosMap == null) ? null : regionLoadInfosMap.get(recordType);
			loadInfo.setRegionLoadInfos(regionLoadInfos);
			this.loadInfoMap.put(recordType, loadInfo);
		}
	}
	
	/**
	 * Each built-in table gets one load query that selects rows of a single partition and one
	 * insert statement with the same columns.
	 */
	private static void makeSystemPreloadInfo(ArrayList<LoadInfo> loadInfos) throws Exception {
		LoadInfo agentKeyTable = new LoadInfo("AgentKeyTable");
		agentKeyTable.addPreloadLoadSQL(getAgentKeyTableLoadSQL());
		agentKeyTable.addPreloadInjectSQL(getAgentKeyTableInjectSQL());
		loadInfos.add(agentKeyTable);
		
		LoadInfo agentChildrenTable = new LoadInfo("AgentChildrenTable");
		agentChildrenTable.addPreloadLoadSQL(getAgentChildrenTableLoadSQL());
		agentChildrenTable.addPreloadInjectSQL(getAgentChildrenTableInjectSQL());
		loadInfos.add(agentChildrenTable);
		
		LoadInfo agentDelegateTable = new LoadInfo("AgentDelegateTable");
		agentDelegateTable.addPreloadLoadSQL(getAgentDelegateTableLoadSQL());
		agentDelegateTable.addPreloadInjectSQL(getAgentDelegateTableInjectSQL());
		loadInfos.add(agentDelegateTable);
	}

	
	private static String getAgentKeyTableLoadSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("AgentType");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(",");
		sb.append("AgentRootKey");
		sb.append(",");
		sb.append("AgentParentKey");
		sb.append(" from ");
		sb.append("AgentKeyTable");
		sb.append(" where ");
		sb.append("AgentPartition");
		// The load query's only parameter is the partition value, written as the placeholder
		// $1:STRING.
		sb.append("=$1:STRING");

		return sb.toString();
	}
	
	private static String getAgentKeyTableInjectSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append("AgentKeyTable");
		sb.append(" (");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("AgentType");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(",");
		sb.append("AgentRootKey");
		sb.append(",");
		sb.append("AgentParentKey");
		// The insert placeholders %1 to %5 follow the column order listed above.
		sb.append(") values (%1:STRING, %2:STRING, %3:STRING, %4:STRING, %5:STRING)");
		
		return sb.toString();
	}
	
	private static String getAgentChildrenTableLoadSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("ChildAgentKey");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(" from ");
		sb.append("AgentChildrenTable");
		sb.append(" where ");
		sb.append("AgentPartition");
		sb.append("=$1:STRING");

		return sb.toString();
	}
	
	private static String getAgentChildrenTableInjectSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append("AgentChildrenTable");
		sb.append(" (");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("ChildAgentKey");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(") values (%1:STRING, %2:STRING, %3:STRING)");
		
		return sb.toString();
	}
	
	private static String getAgentDelegateTableLoadSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("Package");
		sb.append(",");
		sb.append("Message");
		sb.append(",");
		sb.append("DelegatedAgentKey");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(" from ");
		sb.append("AgentDelegateTable");
		sb.append(" where ");
		sb.append("AgentPartition");
		sb.append("=$1:STRING");

		return sb.toString();
	}
	
	private static String getAgentDelegateTableInjectSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append("AgentDelegateTable");
		sb.append(" (");
		sb.append("AgentKey");
		sb.append(",");
		sb.append("Package");
		sb.append(",");
		sb.append("Message");
		sb.append(",");
		sb.append("DelegatedAgentKey");
		sb.append(",");
		sb.append("AgentPartition");
		sb.append(") values (%1:STRING, %2:STRING, %3:STRING, %4:STRING, %5:STRING)");
		
		return sb.toString();
	}
	
	/**
	 * Reads the file line by line, trims each line, and skips blank and comment lines. The reader
	 * is closed in finally, so a failing parseLine still releases the file.
	 */
	private static void parseCSV(String filename, HashMap<String, List<RegionLoadInfo>> regionLoadInfosMap) throws Exception {
		Log.info("CET00174I", COMPONENT, "parseCSV", new Object[]{filename});
		FileReader fr = new FileReader(filename);
		BufferedReader reader = new BufferedReader(fr);

		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				
				line = line.trim();
				if (line.length() == 0) continue;
				if (line.startsWith(COMMENT)) continue;
				
				parseLine(line, regionLoadInfosMap);
			}
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Splits a line on commas into trimmed, non-empty tokens. A token followed by a comma loses
	 * one leading and one trailing double quote, while the final token is only trimmed. For
	 * example, `Orders, "regionA", "p1",` gives Orders, regionA and p1, and the empty piece after
	 * the last comma is dropped. A line with fewer than two non-empty tokens throws
	 * IndexOutOfBoundsException at list.get(1).
	 */
	private static void parseLine(String line, HashMap<String, List<RegionLoadInfo>> regionLoadInfosMap) throws Exception {
		ArrayList<String> list = new ArrayList<String>();

		while (line != null) {
			String token = null;
			int i = line.indexOf(",");
			if (i >= 0) {
				token = line.substring(0, i).trim();
				line = line.substring(i+1).trim();

				if (token.startsWith("\"")) {
					token = token.substring(1, token.length()).trim();
				}
				
				if (token.endsWith("\"")) {
					token = token.substring(0, token.length()-1).trim();
				}
				
			} else {
				token = line.trim();
				line = null;
			}
			
			// Empty fields are dropped, so `A,,r` produces the tokens A and r.
			if (token.length() == 0) {
				continue;
			}
			
			list.add(token);
		}

		// The first two tokens are the record type and the region name, and any further tokens
		// become parameters in file order.
		String recordType = list.get(0);
		String regionName = list.get(1);
		
		RegionLoadInfo regionLoadInfo = new RegionLoadInfo(recordType, regionName);
		for (int i=2; i<list.size(); i++) {
			regionLoadInfo.addParameter(list.get(i));
		}
		
		// Rows are grouped by record type, and several lines for the same type keep their file
		// order.
		List<RegionLoadInfo> regionLoadInfos = regionLoadInfosMap.get(recordType);
		if (regionLoadInfos == null) {
			regionLoadInfos = new ArrayList<RegionLoadInfo>();
			regionLoadInfosMap.put(recordType, regionLoadInfos);
		}
		
		regionLoadInfos.add(regionLoadInfo);
	}
}
