/*
 * Exports entity tables from solidDB or a solidDB Cluster into CSV files, one folder per region
 * under a timestamped output directory. main parses the arguments, loads entity metadata from the
 * agent definition file, chooses the regions and the JDBC driver, then builds one DBExport per
 * region and calls executeTableExports. Each DBExport starts threads: one TableExport per entity
 * when parallel, otherwise a single thread that runs them in turn. Each TableExport opens its own
 * connection, reads every row of one entity's table and writes CSV files, split by a record limit.
 * Progress lines from concurrent threads go through print, which locks on a shared object.
 */
package com.ibm.agent.exa.tool;

import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.spi.EntityEncriptorFactory;
import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.catalog.RegionCatalog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class DBExport implements Runnable{
	static final int JDBCTYPE_SOLID = 1, JDBCTYPE_CETA=2;
	private static final String CETA_DRIVER_CLASS = "com.ibm.agent.soliddb.jdbc.driver.CETADriver";
	private static final String SOLID_DRIVER_CLASS = "solid.jdbc.SolidDriver";

	/**
	 * Shared by every thread so that progress lines from concurrent table exports are printed one
	 * whole line at a time.
	 */
	private static final Object lock = new Object();
	String user;
	String password;
	File regionDir;
	String region;
	EntityMetaDataCatalog catalog;
	int numOfMaxRec;
	boolean parallel;
	int jdbcType;
	String host; 
	int port;

	static{
		// Installs the entity encryptor factory before any export runs. The class comes from the
		// "encriptor" system property, and the value "none" skips installation. A failure is only
		// printed, so the class still loads.
		try{
			String encriptorFactoryClassName = System.getProperty("encriptor", "com.ibm.agent.exa.des.DESEncriptorFactory"); 
			if (!encriptorFactoryClassName.equalsIgnoreCase("none")){
				Class clazz = Class.forName(encriptorFactoryClassName);
				EntityEncriptorFactory factory = (EntityEncriptorFactory)clazz.newInstance();
				EntityEncriptorFactory.setFactory(factory);
			}		
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void main(String[] args){
		try{
			Properties params = parseArgs(args);
			// A missing -user stops the run with the usage text. A missing -password is not
			// checked here.
			if (params.containsKey("help") || !params.containsKey("user")){
				help();
				System.exit(-1);
			}
			
			// Any -type value other than "solid", compared without case, selects the cluster
			// driver.
			int jdbcType = DBExport.JDBCTYPE_CETA;
			String typeName = params.getProperty("type", "cluster");
			if (typeName.equalsIgnoreCase("solid")){
				jdbcType = DBExport.JDBCTYPE_SOLID;
			}
			
			// -config takes precedence over -file, and "agentdef.xml" is used only when both are
			// absent.
			String agentdeffile = params.getProperty("config", params.getProperty("file", "agentdef.xml"));
			XMLAgentConfig config = XMLAgentConfig.getInstance(agentdeffile);
			config.defineEntityOnly();
			config.defineMetaData();
			
			String packageName = config.getPackageName();
			
			String dir = params.getProperty("dir");
			if (dir == null){
				if (packageName  == null){
					dir = "agent";
				} else{
					dir = packageName;
				}					
			}
			File topDir = new File (dir);
			if (topDir.exists()){
				if (!topDir.isDirectory()){
					System.out.println("there is a file whose name is the same with the export directory:"+dir);
					System.exit(-1);
				}
			} else {
				if (!topDir.mkdir()){
					System.out.println("failed to make the directory:"+topDir);
					System.exit(-1);
				}
			}
			
			Calendar cal = Calendar.getInstance();
			// The output is 14 digits: year, month, day, hour, minute and second. A second run
			// within the same second finds the folder already present and exits.
			String timestamp = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
			
			File outDir = new File(topDir, timestamp);
			if (outDir.exists()){
				System.out.println("output directory ("+outDir+") already exists");
				System.exit(-1);
				
			}
			if (!outDir.mkdir()){
				System.out.println("failed to make the directory:"+outDir);
			}

			String user = params.getProperty("user");
			String password = params.getProperty("password");
			String region = params.getProperty("region");
			String host = params.getProperty("host" , "localhost");
			String port_s = params.getProperty("port");
			int port;
			if (port_s == null){
				if (jdbcType==JDBCTYPE_SOLID){
					port = 10000;
				}
				else{
					port = 2809;
				}
			}
			else{
				// An unparsable -port throws NumberFormatException, which the outer catch prints
				// before exiting.
				port = Integer.parseInt(port_s);				
			}

			// With the default of -1, the per-file limit check in TableExport never matches, so
			// each table goes into a single file.
			int numOfMaxRec = Integer.parseInt(params.getProperty("max", "-1"));
			String parallel_s = params.getProperty("parallel", "true");
			boolean parallel = true;
			if (parallel_s.equalsIgnoreCase("false")){
				parallel = false;
			}

			ArrayList<String> regionNames = null;
			if (jdbcType == DBExport.JDBCTYPE_SOLID){
				if (region == null){
					System.out.println("region must be specified if type is \"solid\"");
					help();
					System.exit(-1);	
				}
				regionNames = parseRegionNames(region);
				Class.forName(SOLID_DRIVER_CLASS);
			}
			else{
				//type is "cluster"	
				if (region != null){
					regionNames = parseRegionNames(region);
				}
				else{
					// Without -region in cluster mode, every region the catalog server knows is
					// exported.
					regionNames= getRegionNamesFromCatalog(host, port);
				}
				Class.forName(CETA_DRIVER_CLASS);
			}
			
			// executeTableExports only starts threads and does not wait for them, so exports of
			// different regions can run at the same time.
			for (String r : regionNames){
				DBExport dbExport = new DBExport (user, password, 
						jdbcType, host, port, r, outDir, numOfMaxRec, parallel);
				dbExport.executeTableExports();

			}
		}
		catch (Exception e){
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Drops the first character of each argument, then splits at the first colon. For example,
	 * "-user:admin" gives user=admin, and "-max:a:b" gives max="a:b". An argument with no colon
	 * after its first character, such as "-help", maps to itself. An empty argument throws.
	 */
	static Properties parseArgs(String[] args){
		Properties params = new Properties();
		for (int i = 0; i < args.length; i++){
			String s = args[i].substring(1);
			int index = s.indexOf(':');
			if (index > 0){
				String key = s.substring(0, index);
				String value = s.substring(index+1);
				params.put(key, value);
			}
			else{
				params.put(s, s);
			}
		}
		return params;
	}
	
	static void help(){
		
		System.out.println("java com.ibm.agent.exa.tool.DBExport -user:<username> -password:<password> [-config:<agentdeffile>] [-host:<hostname>] [-port:<port>] [-type:{solid | cluster}] "+
							"[-region:<regionname>] "+
							"[-dir:<outdir>] [-max:<numofrecords>] "+
							"[-parallel:{true | false}]");
		System.out.println("-user:<username> : a user name of solidDB");
		System.out.println("-password:<password> : a password of solidDB");
		System.out.println("-config:<agentdeffile> : an agent definition file. default value is \"agentdef.xml\"");
		System.out.println("-type:{solid | cluster} : type of a database server. default value is \"cluster\"");
		System.out.println("    solid: data are exported by connecting to a solidDB directly");
		System.out.println("    cluster: data are exported by connecting to a solidDB Cluster catalog server");
		System.out.println("-host:<hostname> : a host name of a database server. default value is \"localhost\"");
		System.out.println("-port:<port> : a port number of a database. default value is 10000 if type is \"solid\" and is 2809 if type is \"cluster\"");
		System.out.println("-region:<regionname> : a name of the region where data should be exported");
		System.out.println("    if type is \"solid\", region name must be specified");
		System.out.println("    if type is \"cluster\" and region name is not given, data of all regions will be exported");
		System.out.println("-dir:<outdir> : the top directory into which exported data are stored. default value is the package name defined in an agent definition file. if no definition is written in the file, the output directory is \"agent\".");
		System.out.println("-max:<numofrecords> : the number of records stored into a singe file. default value is -1 which means all records of a table are stored into a single file");
		System.out.println("-parallel:{true | false} : if the value is true, multiple threads export data from each region. default value is true");

	}
	
	/**
	 * Splits on commas with StringTokenizer, so empty entries such as in "r1,,r2" are skipped.
	 * Spaces are kept as part of the names.
	 */
	static ArrayList<String> parseRegionNames(String region){
		StringTokenizer st = new StringTokenizer (region, ",");
		ArrayList<String> regions = new ArrayList<String>();
		
		while (st.hasMoreTokens()){
			regions.add(st.nextToken());
		}
		return regions;
	}
	
	/**
	 * The catalog is looked up by "host:port", for example "localhost:2809". The list order
	 * follows the set's iteration order.
	 */
	static ArrayList<String> getRegionNamesFromCatalog(String host, int port) throws CETACatalogException{
		String catalogName = host +":" + port;
		RegionCatalog catalog = RegionCatalog.getInstance(catalogName);
		Set<String> names = catalog.getRegionNameSet();
		return new ArrayList<String>(names);
	}

	static void print (String m){
		synchronized (lock){
			System.out.println(m);
		}
	}

	/**
	 * Reuses an existing region folder but throws if that path is a plain file. Failing to create
	 * the folder ends the process.
	 */
	DBExport(String user, String password, int jdbcType, String host, int port, String region, 
			File outDir, int numOfMaxRec, boolean parallel) throws Exception {
		this.user = user;
		this.password = password;
		this.jdbcType = jdbcType;
		this.host = host;
		this.port = port;
		this.region = region;
		catalog = EntityMetaDataCatalog.getInstance();

		this.numOfMaxRec = numOfMaxRec;
		this.parallel = parallel;

		File regionFolder = new File(outDir, region);
		if (regionFolder.exists()){
			if (!regionFolder.isDirectory()){
				throw new Exception(regionFolder+" is not a directory");
			}
		}
		else{
			if (!regionFolder.mkdir()){
				System.out.println("failed to make the directory:"+regionFolder);
				System.exit(-1);
			}			
		}
		this.regionDir = regionFolder;
	}

	@Override
	public void run() {
		Collection<EntityMetaData> list = catalog.getAllMetaData();
		for (EntityMetaData md : list){
			TableExport exp = new TableExport (user, password, jdbcType, host, port, regionDir, region, md, numOfMaxRec);
			exp.run();
		}
	}

	/**
	 * Parallel mode starts one thread per entity for this region. Otherwise it starts a single
	 * thread that executes run() on this object.
	 */
	private void executeTableExports(){
		if (parallel){
			Collection<EntityMetaData> list = catalog.getAllMetaData();
			for (EntityMetaData md : list){
				TableExport exp = new TableExport (user, password, jdbcType, host, port, regionDir, region, md, numOfMaxRec);
				Thread th = new Thread(exp);
				th.start();
				
			}
		}
		else{
			Thread th = new Thread(this);
			th.start();
		}
	}
	/**
	 * Exports one entity's table of one region. Fields are set once in the constructor. The
	 * connection belongs to this instance and is closed in run.
	 */
	static class TableExport implements Runnable{
		File regionDir;
		String region;
		EntityMetaData metadata;
		int numOfMaxRec;
		
		String user;
		String password;
		Connection con;
		
		int jdbcType;
		String host;
		int port;
		
		TableExport(String user, String password, int jdbcType, String host, int port,
				File regionDir, String region, EntityMetaData md, int numOfMaxRec){
			this.user = user;
			this.password = password;
			
			this.regionDir = regionDir;
			this.region = region;
			this.metadata = md;
			this.numOfMaxRec = numOfMaxRec;
			
			this.host = host;
			this.port = port;
			this.jdbcType = jdbcType;
			
		}
		
		void makeSolidConnection() throws SQLException{
			// The user and password appear both in the URL path and in the connection properties.
			String url = "jdbc:solid://"+host+":"+port+"/"+user+"/"+password;
			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);
			this.con = DriverManager.getConnection(url, info);
		}
		
		void makeCETAConnection() throws SQLException{
			// The region is passed as a connection property. The path segment "/primary" is fixed.
			String url = "jdbc:ceta://"+host+":"+port+"/primary";
			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);
			info.setProperty("region", region);
			this.con = DriverManager.getConnection(url, info);
		}
		
		@Override
		public void run() {
			ResultSet rs = null;
			FileWriter fw = null;
			PrintWriter pw = null;
			DBHelper helper = null;
			File file = null;
			try{
				if (jdbcType == JDBCTYPE_SOLID){
					makeSolidConnection();
				}
				else{
					makeCETAConnection();
				}
				// generateLoadSQL must be called before executeLoad, because executeLoad returns
				// the ResultSet that is walked below.
				helper = new DBHelper(metadata, con);
				helper.generateLoadSQL(con);
				rs = helper.executeLoad();
				
				int count = 0;
				int fileCounter = 0;
				int numCol = metadata.getColumnCount();
				while (rs.next()){
					// Opens a new file lazily when the first row after a split arrives. A table
					// with no rows therefore produces no file at all. Files are numbered from 0,
					// as <type>.0.csv, <type>.1.csv and so on.
					if (pw == null){
						String fname = metadata.getType()+"."+fileCounter+".csv";
						file = new File (regionDir, fname);
						fw = new FileWriter(file);
						pw = new PrintWriter(fw);
						fileCounter++;
						
						// The header line starts with "#" followed by the comma-separated names of
						// the exported columns.
						pw.print("#");
						String sep = "";
						for (int i = 0; i < numCol; i++){
							// columns of type 11 are not exported
							if (metadata.getColumnType(i) != 11){
								pw.print(sep + metadata.getColumnName(i));
								sep = ",";
							}
						}
						
						pw.println();					
					}
					// ResultSet indexes start at 1 and advance only for exported columns, so they
					// stay aligned with the query while metadata index i also counts skipped
					// columns. A comma is written before each exported column after the first.
					int rsIndex = 1;
					for (int i = 0; i < numCol; i++){
						if (metadata.getColumnType(i) != 11){
							if (rsIndex > 1){
								pw.print(",");
							}
							Object value = helper.getFromResultSet(rs, rsIndex, i, metadata.getColumnType(i));
							rsIndex++;
							// Type 6 values are cast to String and quoted, with inner quotes
							// doubled. For example, a"b is written as "a""b". A null value here
							// would throw and end this table's export.
							if (metadata.getColumnType(i) == 6){
								String s= (String)value;
								s = s.replaceAll("\"", "\"\"");
								pw.print("\""+s+"\"");
							}
							else if (metadata.getColumnType(i) == 7){
								// Type 7 values are written as two lowercase hex digits per byte
								// with no separator. For example, bytes {1, -1} become "01ff".
								byte[] bytes = (byte[])value;
								StringBuffer sb = new StringBuffer();
								for (int k = 0; k < bytes.length; k++){
									sb.append(String.format("%02x", (Byte)bytes[k]));
								}
								pw.print(sb.toString());
							}
							else{
								pw.print(value);								
							}
						}
					}
					pw.println();					
					count++;
					
					// With -max:3 and 7 rows, the rows go into files .0 (3 rows), .1 (3 rows) and
					// .2 (1 row). After each split the writer is nulled, so the next row opens a
					// new file.
					if (count == numOfMaxRec){
						print (count+" records of region:"+region+" type:"+
								metadata.getType()+"("+metadata.getTableName()+")"+" are exported to "+file);
						count = 0;
						pw.close();
						fw.close();
						pw = null;
						fw = null;
					}
				}
				// Reports the last, partly filled file. When the row count is an exact multiple of
				// the limit, that file was already reported inside the loop.
				if (count> 0){
					print (count+" records of region:"+region+" type:"+
							metadata.getType()+"("+metadata.getTableName()+")"+" are exported to "+file);					
				}
			}
			catch (Exception e){
				// Any failure is printed and abandons only this table. Files already written stay
				// on disk.
				e.printStackTrace();
			}
			finally{
				// The result set, helper and connection are released before the writers. Close
				// errors are ignored so that later resources are still closed.
				if (rs != null){
					try { rs.close(); } catch (SQLException e) {}
				}
				if (helper != null){
					helper.close();
				}
				if (con != null){
					try { con.close(); } catch (SQLException e) {}
				}

				// pw is non-null only when a file is still open, either after an error or when the
				// last file did not reach the limit.
				if (pw != null){
					pw.close();
				}
				if (fw != null){
					try { fw.close(); } catch (IOException e) { }							
				}
				
			}
		}

	}
}
