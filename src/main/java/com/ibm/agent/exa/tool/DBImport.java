/*
 * Loads exported entity data into a database over JDBC, either directly or through a cluster
 * catalog. main picks the export directory (given by -time, or the newest numerically named one),
 * resolves the target regions and builds one DBImport per region. Each DBImport either starts one
 * TableImport thread per data file, or one thread that runs its files in turn. Every TableImport
 * reads a CSV-like file, batches inserts through DBHelper, commits each batch and lists unreadable
 * or unwritten records in a per-file .failed list. All threads share the message and error writers
 * and a per-type, per-region tally, which main prints after joining them.
 */
package com.ibm.agent.exa.tool;

import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.EntityType;
import com.ibm.agent.exa.spi.EntityEncriptorFactory;
import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.catalog.RegionCatalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class DBImport implements Runnable {
	/**
	 * These values select the driver, the default port and the connection URL; every path that is
	 * not SOLID takes the cluster branch.
	 */
	static final int JDBCTYPE_SOLID = 1;
	static final int JDBCTYPE_CETA = 2;
	private static final String CETA_DRIVER_CLASS = "com.ibm.agent.soliddb.jdbc.driver.CETADriver";
	private static final String SOLID_DRIVER_CLASS = "solid.jdbc.SolidDriver";
	private static final String MESSAGE_FILE = "dbimport.msg";
	private static final String ERR_FILE = "dbimport.err";


	/**
	 * Guards both log writers so lines from concurrent TableImport threads do not interleave. The
	 * writers stay null until main opens them, so print and error must not be called before that.
	 */
	private static final Object lock = new Object();
	private static FileWriter messageFW = null;
	private static PrintWriter printW = null;
	private static FileWriter errFW = null;
	private static PrintWriter errW = null;
	/**
	 * Inserted-record totals keyed by entity type, then by region. Worker threads fill it through
	 * add, and main reads it only after joinAll.
	 */
	private static HashMap<String, HashMap<String, Integer>> loadedNumbers = new HashMap<String, HashMap<String, Integer>>();
	/**
	 * Every started worker thread. All registration happens on the main thread inside
	 * executeTableImports, before joinAll walks the list.
	 */
	private static ArrayList<Thread> threads = new ArrayList<Thread>();

	String user;
	String password;

	File regionDir;
	String region;
	EntityMetaDataCatalog catalog;
	boolean parallel;
	int jdbcType;
	String host;
	int port;

	static {
		// Runs before main and installs the encryptor factory named by the encriptor system
		// property. The value none leaves it unset, and a class that cannot be loaded or
		// instantiated is only printed, so the import goes on without it.
		try {
			String encriptorFactoryClassName = System.getProperty("encriptor", "com.ibm.agent.exa.des.DESEncriptorFactory");
			if (encriptorFactoryClassName.equalsIgnoreCase("none") == false) {
				Class clz = Class.forName(encriptorFactoryClassName);
				EntityEncriptorFactory ef = (EntityEncriptorFactory) clz.newInstance();
				EntityEncriptorFactory.setFactory(ef);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			Properties params = parseArgs(args);

			// A missing -user is handled like -help: usage is printed and the process exits with
			// -1.
			if (params.containsKey("help") == true || params.containsKey("user") == false) {
				help();
				System.exit(-1);
			}

			// Any -type other than solid, compared case-insensitively, selects the cluster path.
			int jdbcType = JDBCTYPE_CETA;
			String jdbc = params.getProperty("type", "cluster");
			if (jdbc.equalsIgnoreCase("solid") == true) {
				jdbcType = JDBCTYPE_SOLID;
			}

			// -config takes precedence over -file, which takes precedence over the default file
			// name.
			String agentdeffile = params.getProperty("config", params.getProperty("file", "agentdef.xml"));
			XMLAgentConfig config = XMLAgentConfig.getInstance(agentdeffile);

			config.defineEntityOnly();
			config.defineMetaData();

			String packageName = config.getPackageName();

			String dir = params.getProperty("dir");
			if (dir == null) {
				if (packageName == null) {
					dir = "agent";
				} else {
					dir = packageName;
				}
			}

			File topDir = new File(dir);
			if (topDir.exists() == false) {
				System.out.println(topDir + " is not found");
				System.exit(-1);
			} else {
				if (topDir.isDirectory() == false) {
					System.out.println(topDir + " is not a directory");
					System.exit(-1);
				}
			}

			// Without -time, the entry whose name parses as the largest long wins. For example,
			// entries 100, 250 and tmp give 250, plus a skip message for tmp.
			String time = params.getProperty("time");
			if (time == null) {
				long time_i = 0;
				String[] list = topDir.list();

				for (int i = 0; i < list.length; i++) {
					try {
						long t = Long.parseLong(list[i]);

						if (t > time_i) {
							time = list[i];
							time_i = t;
						}
					} catch (Exception e) {
						System.out.println("invalid file:" + list[i] + ". the file was skipped");
					}
				}
			}

			// Reached when -time was absent and no entry name was numeric.
			if (time == null) {
				System.out.println("no directory was found");
				System.exit(-1);
			}

			File inDir = new File(topDir, time);
			if (inDir.isDirectory() == false) {
				System.out.println(inDir + " is not a directory");
				System.exit(-1);
			}

			System.out.println("the directory where data are stored is " + inDir);

			String user = params.getProperty("user");
			String password = params.getProperty("password");
			String region = params.getProperty("region");
			String host = params.getProperty("host", "localhost");

			String port_s = params.getProperty("port");
			int port;
			if (port_s == null) {
				if (jdbcType == JDBCTYPE_SOLID) {
					port = 10000;
				} else {
					port = 2809;
				}
			} else {
				port = Integer.parseInt(port_s);
			}

			String parallel_s = params.getProperty("parallel", "true");
			boolean parallel = true;
			if (parallel_s.equalsIgnoreCase("false") == true) {
				parallel = false;
			}

			ArrayList<String> regionNames = null;
			// The solid path needs explicit regions. The cluster path falls back to every region
			// listed by the catalog at host:port.
			if (jdbcType == JDBCTYPE_SOLID) {
				if (region == null) {
					System.out.println("region must be specified if type is \"solid\"");
					help();
					System.exit(-1);
				}
				regionNames = parseRegionNames(region);
				Class.forName(SOLID_DRIVER_CLASS);
			} else {
				if (region != null) {
					regionNames = parseRegionNames(region);
				} else {
					regionNames = getRegionNamesFromCatalog(host, port);

				}
				Class.forName(CETA_DRIVER_CLASS);
			}

			// Both logs are opened in append mode in the working directory, so repeated runs
			// accumulate. They must be open before any TableImport is built, because its
			// constructor prints.
			File file = new File(MESSAGE_FILE);
			messageFW = new FileWriter(file, true);
			printW = new PrintWriter(messageFW);

			file = new File(ERR_FILE);
			errFW = new FileWriter(file, true);
			errW = new PrintWriter(errFW);

			Calendar cal = Calendar.getInstance();
			print("==============================");
			print("== DBImport was executed at " + String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
			for (int i = 0; i < regionNames.size(); i++) {
				print("== target region:" + regionNames.get(i));
			}
			if (jdbcType == JDBCTYPE_SOLID) {
				print("== JDBC type: solid");
			} else {
				print("== JDBC type: cluster");
			}
			print("== hostname:port: " + host + ":" + port);
			print("==============================");

			error("==============================");
			error("== DBImport was executed at " + String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
			for (int i = 0; i < regionNames.size(); i++) {
				error("== target region:" + regionNames.get(i));
			}
			if (jdbcType == JDBCTYPE_SOLID) {
				error("== JDBC type: solid");
			} else {
				error("== JDBC type: cluster");
			}
			error("== hostname:port" + host + ":" + port);
			error("==============================");

			// All DBImports are constructed before any import starts. A missing or non-directory
			// region subfolder therefore aborts the run through the outer catch before any row is
			// written.
			DBImport[] imports = new DBImport[regionNames.size()];
			int c = 0;
			for (String r : regionNames) {
				imports[c++] = new DBImport(user, password, jdbcType, host, port, r, inDir, parallel);
			}

			for (int i = 0; i < imports.length; i++) {
				imports[i].executeTableImports();
			}

			// Totals are printed only after the joins, so no worker is still updating
			// loadedNumbers on the normal path.
			joinAll();

			for (String type : loadedNumbers.keySet()) {
				HashMap<String, Integer> h = loadedNumbers.get(type);
				print("total numbers of loaded records of " + type + " are");

				int sum = 0;
				for (String r : h.keySet()) {
					Integer n = h.get(r);
					print("  region:" + r + " : " + n);
					sum += n.intValue();
				}

				print("  total : " + sum);
			}
		} catch (Exception e) {
			e.printStackTrace();

			System.exit(-1);
		}
	}

	/**
	 * Drops the first character of each argument and splits at the first colon. -user:admin
	 * becomes user=admin and -port:a:b becomes port=a:b, while an argument with no colon after its
	 * first character, such as -help, maps to itself.
	 */
	static Properties parseArgs(String[] args) {
		Properties params = new Properties();

		for (int i = 0; i < args.length; i++) {
			String s = args[i].substring(1);
			int index = s.indexOf(':');

			if (index > 0) {
				String k = s.substring(0, index);
				String v = s.substring(index + 1);

				params.put(k, v);
			} else {
				params.put(s, s);
			}
		}

		return params;
	}

	static void help() {
		System.out
				.println("java com.ibm.agent.exa.tool.DBImport -user:<username> -password:<password> [-config:<agentdeffile>] [-host:<hostname>] [-port:<port>] [-type:{solid | cluster}] [-region:<regionname>] [-dir:<indir>] [-time:<timestamp>] [-parallel:{true | false}]");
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
		System.out.println("-dir:<indir> : the top directory where exported data are stored. default value is the package name defined in an agent definition file. if no definition is written in the file, the directory is \"agent\".");
		System.out.println("-time:<timestamp> : timestamp when data were exported. the format is \"YYYYMMDDhhmmss\"");
		System.out.println("-parallel:{true | false} : if the value is true, multiple threads export data from each region. default value is true");
	}

	/**
	 * Splits a comma list and skips empty items: "r1,,r2" yields [r1, r2].
	 */
	static ArrayList<String> parseRegionNames(String region) {
		StringTokenizer st = new StringTokenizer(region, ",");
		ArrayList<String> regions = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			regions.add(st.nextToken());
		}

		return regions;
	}

	/**
	 * Lists every region the cluster catalog at host:port reports, in the set's iteration order.
	 */
	static ArrayList<String> getRegionNamesFromCatalog(String host, int port) throws CETACatalogException {
		RegionCatalog catalog = RegionCatalog.getInstance(host + ":" + port);
		Set<String> names = catalog.getRegionNameSet();
		ArrayList<String> list = new ArrayList<String>(names);

		return list;
	}

	/**
	 * Writes to the message file and standard output under the shared lock. Each line is flushed,
	 * so the log keeps what was written if the process exits abruptly.
	 */
	static void print(String m) {
		synchronized (lock) {
			printW.println(m);
			printW.flush();

			System.out.println(m);
		}
	}

	/**
	 * Stack traces and run headers go only to the error file, not to the console.
	 */
	static void error(String m) {
		synchronized (lock) {
			errW.println(m);
			errW.flush();
		}
	}

	/**
	 * Adds n to the running total for type and region, creating the inner map on first use. Calls
	 * from several threads for the same type and region are summed.
	 */
	static void add(String type, String region, int n) {
		synchronized (loadedNumbers) {
			HashMap<String, Integer> h = loadedNumbers.get(type);

			if (h == null) {
				h = new HashMap<String, Integer>();
				loadedNumbers.put(type, h);
			}

			Integer i = h.get(region);
			if (i == null) {
				h.put(region, n);
			} else {
				h.put(region, i.intValue() + n);
			}
		}
	}

	static void register(Thread th) {
		synchronized (threads) {
			threads.add(th);
		}
	}

	/**
	 * Joins each registered thread in order. An interrupted join is ignored and the loop moves to
	 * the next thread, so that thread may still be running when main prints totals.
	 */
	static void joinAll() {
		for (Thread th : threads) {
			try {
				th.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Binds the import to the region's subdirectory of the export directory. It throws at once if
	 * that path is absent or is a plain file.
	 */
	DBImport(String user, String password, int jdbcType, String host, int port, String region, File inDir, boolean parallel) throws Exception {
		this.user = user;
		this.password = password;
		this.jdbcType = jdbcType;
		this.host = host;
		this.port = port;
		this.region = region;
		this.catalog = EntityMetaDataCatalog.getInstance();
		this.parallel = parallel;

		File d = new File(inDir, region);
		if (d.exists() == false) {
			throw new Exception(d + " was not found");
		} else {
			if (d.isDirectory() == false) {
				throw new Exception(d + " is not a directory");
			} else {
				this.regionDir = d;
			}
		}
	}

	/**
	 * Sequential mode imports each file of the region directory one after another on this thread.
	 * The entity type is the trimmed part of the file name before the first dot, so Customer.csv
	 * maps to Customer. Names without a dot, or without matching metadata, are skipped silently.
	 */
	public void run() {
		String[] files = regionDir.list();
		for (int i = 0; i < files.length; i++) {
			int index = files[i].indexOf('.');
			if (index >= 0) {
				String type = files[i].substring(0, index).trim();
				EntityMetaData md = catalog.get(type);

				if (md != null) {
					File inFile = new File(regionDir, files[i]);
					TableImport tableImport = new TableImport(user, password, jdbcType, host, port, inFile, region, md);
					tableImport.run();
				}
			}
		}
	}

	/**
	 * Parallel mode starts one thread per importable file, each with its own connection. Otherwise
	 * a single thread runs run() for the whole region.
	 */
	private void executeTableImports() {
		if (parallel == true) {
			String[] files = regionDir.list();
			for (int i = 0; i < files.length; i++) {
				int index = files[i].indexOf('.');
				if (index >= 0) {
					String type = files[i].substring(0, index).trim();
					EntityMetaData md = catalog.get(type);

					if (md != null) {
						File inFile = new File(regionDir, files[i]);
						TableImport tableImport = new TableImport(user, password, jdbcType, host, port, inFile, region, md);
						Thread th = new Thread(tableImport);
						register(th);
						th.start();
					}
				}
			}
		} else {
			// Registering after start is enough, because joinAll runs only after every call to
			// this method has returned on the main thread.
			Thread th = new Thread(this);
			th.start();
			register(th);
		}
	}

	/**
	 * Collects the records of one input file that could not be read or written. They go to
	 * region-fileName.failed in the working directory, created only on the first failure.
	 */
	static class FailedList {
		FileWriter fw = null;
		PrintWriter pw = null;
		String fileName;
		EntityMetaData metadata;
		String region;

		FailedList(EntityMetaData md, String fname, String region) {
			this.fileName = fname;
			this.metadata = md;
			this.region = region;
		}

		/**
		 * Read failures keep the raw tokens, each followed by a comma, behind an R marker.
		 */
		void addReadFailure(Object[] record) {
			add("R", record, false);
		}

		/**
		 * Write failures are re-serialized from typed values through toStringFromObject, behind a
		 * W marker.
		 */
		void addWriteFailure(Object[] record) {
			add("W", record, true);
		}

		void add(String type, Object[] record, boolean translate) {
			try {
				// Because the file is created lazily, an input with no failures leaves no .failed
				// file. If creation fails, entries go to standard output instead.
				if (fw == null) {
					String fname = region + "-" + fileName + ".failed";
					print("failed to import records to " + metadata.getType() + " on " + region + " from " + fileName + ". see " + fname);
					fw = new FileWriter(fname);
					pw = new PrintWriter(fw);
				}
			} catch (Exception e) {
				e.printStackTrace();
				pw = new PrintWriter(System.out);
			}

			if (pw != null) {
				pw.print(type + ",");

				if (translate) {
					pw.print(toStringFromObject(record) + ",");
				} else {
					for (int i = 0; i < record.length; i++) {
						pw.print(record[i] + ",");
					}
				}

				pw.println();
			}
		}

		void addAllWriteFailure(ArrayList<Object[]> values) {
			for (Object[] o : values) {
				addWriteFailure(o);
			}
		}

		/**
		 * Exceptions are swallowed, including those raised when nothing was recorded and both
		 * writers are still null.
		 */
		void close() {
			try {
				pw.close();
			} catch (Exception e) {
			}

			try {
				fw.close();
			} catch (Exception e) {
			}
		}

		/**
		 * Builds one CSV line from an entity-length record and skips ENTITYSET slots. Strings are
		 * quoted with inner quotes doubled, so a"b becomes "a""b". Byte arrays become two
		 * lowercase hex digits per byte, e.g. {10, -1} gives 0aff, which parseBytes reads back.
		 */
		private String toStringFromObject(Object[] values) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			for (int i = 0; i < values.length; i++) {
				if (metadata.getColumnType(i) != EntityType.ENTITYSET) {
					Object v = values[i];
					if (metadata.getColumnType(i) == EntityType.STRING) {
						String s = (String) v;
						s = s.replaceAll("\"", "\"\"");
						pw.print("\"" + s + "\"");
					} else if (metadata.getColumnType(i) == EntityType.BYTES) {
						byte[] b = (byte[]) v;

						StringBuffer sb = new StringBuffer();
						for (int k = 0; k < b.length; k++) {
							sb.append(String.format("%02x", b[k]));
						}

						pw.print(sb.toString());
					} else {
						pw.print(v);
					}

					if (i < values.length - 1) {
						pw.print(",");
					}
				}
			}

			pw.flush();

			return sw.toString();
		}
	}

	/**
	 * Imports one data file into one entity table of one region, over its own connection with
	 * auto-commit off, so rows become visible only at each commit.
	 */
	static class TableImport implements Runnable {
		/**
		 * Used to rejoin a quoted value that spans lines, so the rebuilt value holds the platform
		 * separator rather than whatever ended the line in the file.
		 */
		static final String CRLF = System.getProperty("line.separator");

		File inFile;
		String region;
		EntityMetaData metadata;
		String user;
		String password;
		Connection con;
		int jdbcType;
		String host;
		int port;
		FailedList failedList;

		TableImport(String user, String password, int jdbcType, String host, int port, File inFile, String region, EntityMetaData md) {
			this.user = user;
			this.password = password;
			this.inFile = inFile;
			this.region = region;
			this.metadata = md;
			this.host = host;
			this.port = port;
			this.jdbcType = jdbcType;
			// Each file gets its own failed list, so concurrent TableImports never share a writer.
			this.failedList = new FailedList(metadata, inFile.getName(), region);

			print("== load file for " + metadata.getType() + " on " + region + " is " + inFile);
		}

		void makeSolidConnection() throws SQLException {
			// The credentials appear both in the URL path and as connection properties.
			String url = "jdbc:solid://" + host + ":" + port + "/" + user + "/" + password;

			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);

			con = DriverManager.getConnection(url, info);
			con.setAutoCommit(false);
		}

		void makeCETAConnection() throws SQLException {
			// The region is passed as a connection property, not in the URL.
			String url = "jdbc:ceta://" + host + ":" + port + "/primary";

			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);
			info.setProperty("region", region);

			con = DriverManager.getConnection(url, info);
			con.setAutoCommit(false);
		}

		public void run() {
			DBHelper helper = null;
			FileReader fr = null;
			BufferedReader br = null;
			// The batch runs when count already equals max before the new record is counted. A
			// full batch therefore holds max + 1 records, here 1001.
			int max = 1000;
			int count = 0;
			int insertedNumber = 0;

			try {
				if (jdbcType == JDBCTYPE_SOLID) {
					makeSolidConnection();
				} else {
					makeCETAConnection();
				}

				int n = metadata.getColumnCount();
				int numOfCols = 0;

				// user-defined columns (type 11) are not stored in the file
				for (int i = 0; i < n; i++) {
					int type = metadata.getColumnType(i);
					if (type != EntityType.ENTITYSET) {
						numOfCols++;
					}
				}

				// Lists only the columns present in the file, in entity order. Entity columns INT,
				// ENTITYSET, STRING give types {INT, STRING}.
				int[] types = new int[numOfCols];
				int c = 0;
				for (int i = 0; i < n; i++) {
					int type = metadata.getColumnType(i);
					if (type != EntityType.ENTITYSET) {
						types[c] = type;
						c++;
					}
				}

				// The insert statement is prepared once and reused for every batch of this file.
				helper = new DBHelper(metadata, con);
				helper.generateInsertSQL(con);

				fr = new FileReader(inFile);
				br = new BufferedReader(fr);

				Object[] values;
				boolean reading = false;
				int[] rc = null;
				ArrayList<Object[]> valueList = new ArrayList<Object[]>();

				while (true) {
					try {
						// Tells the catch below where a failure came from. After a parse failure
						// the record is already in the failed list and the batch is left intact;
						// after a database failure the batch is rolled back.
						reading = true;
						values = readRecord(br, types);
						reading = false;
						if (values == null) {
							break;
						}

						helper.addInsert(values);
						// Mirrors the pending batch, so position i in rc maps back to the record
						// that produced it.
						valueList.add(values);

						if (count == max) {
							rc = helper.executeInsertBatch();
							con.commit();

							count = 0;

							for (int i = 0; i < rc.length; i++) {
								// Any update count other than 1 marks that row as not inserted.
								// Only rows with exactly 1 count towards insertedNumber.
								if (rc[i] != 1) {
									failedList.addWriteFailure(valueList.get(i));
								} else {
									insertedNumber++;
								}
							}

							valueList.clear();
						} else {
							count++;
						}
					} catch (Exception e) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						pw.flush();

						error(sw.toString());
						print(e.getMessage());

						// On a database failure the whole pending batch is rolled back, and every
						// record in it is listed as a write failure.
						if (reading == false) {
							con.rollback();
							failedList.addAllWriteFailure(valueList);
							valueList.clear();
						}
					}
				}

				// Flushes the partial batch left when the file ends between two full batches.
				if (count != 0) {
					try {
						rc = helper.executeInsertBatch();
						con.commit();

						for (int i = 0; i < rc.length; i++) {
							if (rc[i] != 1) {
								failedList.addWriteFailure(valueList.get(i));
							} else {
								insertedNumber++;
							}
						}

						valueList.clear();
					} catch (Exception e) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						pw.flush();

						error(sw.toString());
						print(e.getMessage());

						con.rollback();
						failedList.addAllWriteFailure(valueList);
						valueList.clear();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when the connection or file could not be opened. In that case
				// insertedNumber is 0, and 0 is still reported and added to the totals.
				if (helper != null) {
					helper.close();
				}

				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
					}
				}

				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}

				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}

				failedList.close();
				print(metadata.getType() + ": the number of inserted records for " + region + " from " + inFile.getName() + " was " + insertedNumber);
				add(metadata.getType(), region, insertedNumber);
			}
		}

		/**
		 * Returns null at end of input. Fewer tokens than stored columns, or a token that fails
		 * conversion, is logged to the failed list and the console, then raised as an exception.
		 * Extra tokens are ignored.
		 */
		private Object[] readRecord(BufferedReader br, int[] types) throws Exception {
			ArrayList<String> list = getToken(br);
			if (list == null) {
				return null;
			}

			if (list.size() < types.length) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);

				pw.println("invalid record for " + metadata.getType() + " for " + region + ". the number of columns must be " + types.length
						+ ", however, the read record has " + list.size());
				failedList.addReadFailure(list.toArray());
				print(sw.toString());

				throw new Exception("invalid record");
			}

			Object[] ret = new Object[types.length];
			int i = 0;
			try {
				for (i = 0; i < types.length; i++) {
					ret[i] = convertFromString(types[i], list.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);

				// Here i indexes the stored columns, not the entity columns, so an ENTITYSET
				// column before it makes the reported index lower than the entity position.
				pw.println("invalid record for " + metadata.getType() + " for " + region + ". column[" + i + "] must be " + EntityType.typeString(types[i])
						+ ":" + e.getMessage());
				failedList.addReadFailure(list.toArray());
				print(sw.toString());

				throw new Exception("invalid record");
			}

			// DBHelper and FailedList index a record by entity column, type 11 columns included.
			Object[] record = new Object[metadata.getColumnCount()];
			// Example: with entity columns INT, ENTITYSET, STRING, tokens 7 and x give ret {7, x}
			// and record {7, null, x}.
			for (int k = 0, c = 0; k < record.length; k++) {
				record[k] = (metadata.getColumnType(k) == EntityType.ENTITYSET) ? null : ret[c++];
			}
			return record;
		}

		/**
		 * Splits one logical CSV record into tokens. Lines starting with # are skipped, and each
		 * physical line is trimmed. A comma outside quotes ends a token, and a doubled quote
		 * inside quotes yields one quote. A quote toggles quoting wherever it appears, so ab"c"d
		 * reads as abcd. A quoted value still open at line end continues on the next line, and end
		 * of input, even inside an open quote, returns null.
		 */
		static ArrayList<String> getToken(BufferedReader br) throws IOException {
			ArrayList<String> ret = new ArrayList<String>();
			boolean inDoubleQuate = false;
			String line;
			StringBuffer sb = new StringBuffer();

			while (true) {
				if ((line = br.readLine()) == null) {
					return null;
				}

				if (inDoubleQuate == false && line.startsWith("#") == true) {
					continue;
				} else {
					break;
				}
			}

			line = line.trim();

			while (true) {
				if (inDoubleQuate == true) {
					sb.append(CRLF);
				}

				// Example: x,"a""b", yields [x, a"b] because an empty tail is not added. a,,b
				// yields [a, empty, b], and an empty line yields an empty list.
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);

					if (c == '\"') {
						if (inDoubleQuate == true) {
							if (line.length() > i + 1) {
								char c2 = line.charAt(i + 1);
								if (c2 == '\"') {
									sb.append(c2);
									i++;
								} else {
									inDoubleQuate = false;
								}
							} else {
								inDoubleQuate = false;
							}
						} else {
							// Outside quotes, a quote opens quoting whatever character follows it.
							if (line.length() > i + 1) {
								char c2 = line.charAt(i + 1);
								if (c2 == '\"') {
									inDoubleQuate = true;
								} else {
									inDoubleQuate = true;
								}
							} else {
								inDoubleQuate = true;
							}
						}
					} else if (c == ',') {
						if (inDoubleQuate == true) {
							sb.append(c);
						} else {
							ret.add(sb.toString());
							sb = new StringBuffer();
						}
					} else {
						sb.append(c);
					}
				}

				if (inDoubleQuate == false) {
					break;
				} else {
					if ((line = br.readLine()) == null) {
						return null;
					}
					line = line.trim();
				}
			}

			String s = sb.toString();

			if (s != null && s.length() > 0) {
				ret.add(s);
			}

			return ret;
		}

		/**
		 * Parses one token by entity type. Tokens are not trimmed, so " 7" fails for INT. DATE,
		 * TIME and TIMESTAMP use the java.sql formats yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd
		 * hh:mm:ss[.f]. BOOLEAN is true only for true in any letter case, anything else is false,
		 * and an unlisted type yields null.
		 */
		static Object convertFromString(int t, String s) throws Exception {
			switch (t) {
			case EntityType.BYTE:
				return new Byte(s);
			case EntityType.INT:
				return new Integer(s);
			case EntityType.LONG:
				return new Long(s);
			case EntityType.SHORT:
				return new Short(s);
			case EntityType.DOUBLE:
				return new Double(s);
			case EntityType.FLOAT:
				return new Float(s);
			case EntityType.STRING:
				return s;
			case EntityType.BYTES:
				return parseBytes(s);
			case EntityType.DATE:
				return Date.valueOf(s);
			case EntityType.TIME:
				return Time.valueOf(s);
			case EntityType.TIMESTAMP:
				return Timestamp.valueOf(s);
			case EntityType.BOOLEAN:
				return new Boolean(s);
			}

			return null;
		}

		/**
		 * Reads two hex digits per byte: 0aff gives {10, -1}, because parseShort yields 255 and
		 * byteValue keeps the low eight bits. An odd length is rejected, a non-hex pair throws
		 * NumberFormatException, and an empty string gives an empty array.
		 */
		static byte[] parseBytes(String s) throws Exception {
			int pos = 0;
			int len = s.length();
			byte[] b = new byte[len / 2];

			if (b.length * 2 != len) {
				throw new Exception("invalid length of a string representing bytes");
			}

			for (int i = 0; i < b.length; i++) {
				String ss = s.substring(pos, pos + 2);
				Short v = Short.parseShort(ss, 16);
				byte bb = v.byteValue();

				b[i] = bb;
				pos += 2;
			}

			return b;
		}
	}
}
