/*
 * Checks that several databases hold the same data by running the same SQL statements on each over
 * JDBC and comparing the results. main gives each SQL file its own checker thread, and each thread
 * gets its own copy of the arguments. Before any thread starts, parseArgs fills the options and
 * the master URL list, and open reads the file's statements and connects to the given URLs plus
 * the primary servers that a region catalog reports. In the thread, exec either compares one count
 * per statement or, with -d, fetches every row and compares cell by cell against the first
 * connection, timing each query. run closes the connections at the end.
 */
package com.ibm.agent.tool.solid;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * One instance serves one SQL file; every field below is filled by parseArgs and open before the
 * thread is started.
 */
public class ReplicaChecker extends Thread {
	
	/**
	 * Option name to value; a flag without a colon maps to itself, so "-d" gives d=d, and exec
	 * only checks whether such a key is present.
	 */
	Properties props;
	/**
	 * Bare arguments, taken as JDBC URLs and opened with masterdbuser and masterdbpassword.
	 */
	ArrayList<String> masterdblist;
	/**
	 * URLs built by getDBURLs from catalog primaries; user and password are embedded in each URL.
	 */
	ArrayList<String> soliddblist;
	BufferedReader reader;
	/**
	 * Masters first, then catalog servers; this order is the index printed as "failed index" and
	 * the order of the size and time lists.
	 */
	ArrayList<DBCon> connections;
	ArrayList<String> statements;
	/**
	 * Prefix of every output line, for example "0(a.sql)" for id 0 and file a.sql.
	 */
	String name;
	int id;
	
	static {
		try {
			// Registers the driver so DriverManager can resolve jdbc:solid URLs; a failure is only
			// printed, and connecting to such a URL fails later.
			Class.forName("solid.jdbc.SolidDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Wraps one connection, which getConnection has already put into manual-commit mode.
	 */
	static class DBCon {
		Connection con;
		DBCon(Connection con) {
			this.con = con;
		}
		/**
		 * Returns the first column of the first row as an int, or 0 when there are no rows, so an
		 * empty result looks the same as a count of zero; further rows are ignored.
		 */
		int getCount(String sql) throws Exception{
			PreparedStatement stmt = con.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				rs.close();
				stmt.close();
				return 0;
			}
			int c = rs.getInt(1);
			rs.close();
			stmt.close();
			return c;
		}
		/**
		 * Returns three values: [0] the list of rows (each an array of column values), filled only
		 * when compare is true and empty otherwise; [1] the elapsed milliseconds as a Long; [2]
		 * the row count as an Integer, which is counted either way.
		 */
		Object[] getResults(String sql, boolean compare) throws Exception{
			long st = System.currentTimeMillis();
			PreparedStatement stmt = con.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();
			int count = 0;
			ResultSetMetaData md = rs.getMetaData();
			
			int numCol = md.getColumnCount();
			// numCol is only the list's initial capacity, not a row count.
			ArrayList<Object[]> ret = new ArrayList<Object[]>(numCol);
			while (rs.next()) {
				Object record[] = new Object[numCol];
				for (int i = 0; i < numCol; i++) {
					record[i] = rs.getObject(i+1);
				}
				count++;
				if (compare) {
					ret.add(record);
				}
			}
			rs.close();
			// Auto-commit is off, so this commit ends the transaction that the query opened.
			con.commit();
			stmt.close();
			long ed = System.currentTimeMillis();
			// The time covers prepare, execution, fetching every row and the commit.
			long elaps = ed - st;
			Object r[] = new Object[3];
			r[0] = ret;
			r[1] = new Long(elaps);
			r[2] = new Integer(count);
			return r;
		}
	}
	
	ReplicaChecker(int id)  throws Exception {
		this.id = id;
	}
	
	/**
	 * Arguments not starting with '-' become master URLs, and "-name:value" is split at the first
	 * colon, so "-catalog:localhost:2809" gives catalog=localhost:2809. Returns false after
	 * printing help when there are no arguments, no -f, or neither a catalog nor a master URL.
	 */
	boolean parseArgs(String[] args) {
		props = new Properties();
		masterdblist = new ArrayList<String>();
		soliddblist = new ArrayList<String>();
		if (args.length == 0) {
			help();
			return false;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i].charAt(0) != '-') {
				masterdblist.add(args[i]);
			} else {
				String s = args[i].substring(1);
				int index = s.indexOf(":");
				// No colon, or a colon right after the dash, stores the whole text as both key and
				// value.
				if (index <= 0) {
					props.put(s, s);
				} else {
					String n = s.substring(0, index);
					String v = s.substring(index+1);
					props.put(n, v);
				}
			}
		}
		// must have f argument.
		String f = props.getProperty("f");
		if (f == null) {
			help();
			return false;
		}
		
		String catalog = props.getProperty("catalog");
		if (catalog == null) {
			if (masterdblist.size() == 0) {
				help();
				return false;
			}
		}
		return true;
	}
	
	void help() {
		System.out.println(
		"Usage: java com.ibm.agent.tool.solid.ReplicaChecker {args} <jdbcurl> <jdbcurl> ..."
				);
		System.out.println(
		"-masterdbuser:<user> -soliddbuser:<user> user strings of the given and the catalog databases"
				);
		System.out.println(
		"-masterdbpassword:<password> -soliddbpassword:<password> password strings of the given and the catalog databases"
				);
		System.out.println(
		"-f:<sql filename>:<sql filename>:..."
				);
		System.out.println(
		"-d deep compare"
				);
		System.out.println(
		"-catalog:<catalogServerAddress> e.g. localhost:2809"
				);
		System.out.println(
		"-region:<regionname> e.g. <universe>"
				);
		System.out.println(
		"-nocomp will not compare of values. just measure SQL performance"
				);
	}
	
	/**
	 * Keeps one statement per line. Empty lines and lines starting with "--" are skipped; that
	 * check runs before trimming, so an indented "--" line is kept. Trailing semicolons are
	 * stripped, e.g. "select count(*) from t;;" becomes "select count(*) from t".
	 */
	void open() throws Exception {
		String file = props.getProperty("f");
		name = id + "(" + file + ")";
		FileReader fr = new FileReader(file);
		reader = new BufferedReader(fr);
		statements = new ArrayList<String>();
		while (true) {
			String line = reader.readLine();
			if (line == null) break;
			if (line.length() == 0) continue;
			if (line.startsWith("--")) continue;
			line = line.trim();
			while(line.length() > 0 && line.charAt(line.length()-1) == ';') {
				line = line.substring(0, line.length()-1);
			}
			line = line.trim();
			if (line.length() == 0) continue;
			statements.add(line);
		}
		reader.close();
		
		String soliddbuser = props.getProperty("soliddbuser");
		String soliddbpassword = props.getProperty("soliddbpassword");		
		String catalog = props.getProperty("catalog");
		// The region's primaries are appended after any master URLs given on the command line.
		if (catalog != null) {
			String region = props.getProperty("region");
			String urls[] = getDBURLs(catalog, soliddbuser, soliddbpassword, region);
			if (urls.length == 0) {
				System.out.println(name + "> No db was found.");
				// Without master URLs either, returns before the connection list is built.
				if (masterdblist.isEmpty()) return;
			} else {
				for (int i = 0; i < urls.length; i++) {
					soliddblist.add(urls[i]);
				}
			}
		}
		
		
		for(String url:masterdblist) {
			System.out.println(name + "> DB:" + url + " will be checked");
		}
		for(String url:soliddblist) {
			// the URL ends with the password; hide it in the output
			String shown = url.substring(0, url.lastIndexOf('/') + 1) + "****";
			System.out.println(name + "> DB:" + shown + " will be checked");
		}
		
		// A failed connection throws out of open, and main then starts no thread at all.
		this.connections = new ArrayList<DBCon>();
		String masterdbuser = props.getProperty("masterdbuser");
		String masterdbpassword = props.getProperty("masterdbpassword");		
		for (String db: masterdblist) {
			Connection con = getConnection(db, masterdbuser, masterdbpassword);
			connections.add(new DBCon(con));
		}
		for (String db: soliddblist) {
			Connection con = getConnection(db, soliddbuser, soliddbpassword);
			connections.add(new DBCon(con));
		}
	}
	
	void execute() throws Exception {
		for (String stmt: statements) {
			execute(stmt);
		}
	}

	/**
	 * Takes one count from each connection and passes only if all are equal; counts 5,5,7 print
	 * "FAIL ... 5,5,7,". With no connections the loop is skipped and success is printed with count
	 * -1.
	 */
	void execute(String stmt) throws Exception {
		int rs[] = new int[connections.size()];
		int c = 0;
		for (DBCon con:connections) {
			rs[c] = con.getCount(stmt);
			c++;
		}
		
		int count = -1;
		boolean success = true;
		for (int i = 0; i < rs.length; i++) {
			if (count == -1) {
				count = rs[i];
			} else if(count != rs[i]) {
				success = false;
				break;
			}
		}
		if (success == false) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rs.length; i++) {
				sb.append(rs[i]);
				sb.append(",");
			}
			System.out.println(name + "> !!!!!! FAIL !!!!!" + stmt + " was failed:" + sb);
		} else {
			System.out.println(name + "> " + stmt + " was successed:" + count);
		}
	}
	
	void executeDeep(boolean compare) throws Exception {
		for (String stmt: statements) {
			executeDeep(stmt, compare);
		}
	}

	/**
	 * The first connection's rows are the reference. Each later list is compared first by size,
	 * then row by row and column by column with equals, and a null matches only a null. The first
	 * mismatch records the connection index, the row and the column; a column of -1 means the row
	 * counts differ.
	 */
	void executeDeep(String stmt, boolean compare) throws Exception {

		System.out.println(name + "> checking " + stmt);
		Object rs[] = new Object[connections.size()];
		Long elaps[] = new Long[connections.size()];
		Integer sizes[] = new Integer[connections.size()];
		
		int c = 0;
		for (DBCon con:connections) {
			Object r[] = null;
			r = con.getResults(stmt, compare);
			rs[c] = r[0];
			elaps[c] = (Long) r[1];
			sizes[c] = (Integer) r[2];
			c++;
		}
		boolean success = true;

		ArrayList<Object[]> origin = null; 
		int failCol = -1;
		int failRow = -1;
		int failIndex = -1;
		// With compare false the row lists are empty and success stays true, so only sizes and
		// times are printed and the sizes are not compared.
		if (compare) {
			for (int i = 0; i < rs.length; i++) {
				ArrayList<Object[]> records = (ArrayList<Object[]>) rs[i];
				if (origin != null) {
					if (origin.size() != records.size()) {
						success = false;
						failIndex = i;
						failCol = -1;
						failRow = -1;
						break;
					}
					for (int row = 0 ; row < origin.size() ; row++) {
						Object[] rec0 = origin.get(row);
						Object[] rec1 = records.get(row);
						// The column count is taken from the reference row; every connection runs
						// the same query.
						for (int col = 0; col < rec0.length; col++) {
							Object o0 = rec0[col];
							Object o1 = rec1[col];
							if (o0 == null && o1 == null) {
								continue;
							}
							if (o0 == null) {
								success = false;
								failIndex = i;
								failCol = col;
								failRow = row;
								break;
							}
							if (o1 == null) {
								success = false;
								failIndex = i;
								failCol = col;
								failRow = row;
								break;
							}
							if (o0.equals(o1) == false) {
								success = false;
								failIndex = i;
								failCol = col;
								failRow = row;
								break;
							}
						}
						if (success == false) {
							break;
						}
					}
					if (success == false) {
						break;
					}
				} else {
					origin = records;
				}
			}
		}
		
		if (success == false) {
			ArrayList<Object[]> fail = (ArrayList<Object[]>) rs[failIndex];

			System.out.println(name + "> !!!!!!! FAIL !!!!!!!");
			System.out.println(name + "> failed index:" + failIndex);
			// Row counts differ, so there is no row to show; both sizes are printed instead.
			if (failCol == -1) {
				int n0 = origin.size();
				int n1 = fail.size();
				System.out.println(name + "> the number of records is different: " + n0 + " <-> " + n1);
				return;
			}
			System.out.println(name + "> unmatched col number:" + failCol);
			Object[] o0 = origin.get(failRow);
			Object[] o1 = fail.get(failRow);
			// Prints the mismatched row from both sides, marking the differing column with "<-->".
			for (int i = 0; i < o0.length; i++) {
				if (i != failCol) {
					System.out.println(name + "> " + o0[i] + "==" + o1[i]);
				} else {
					System.out.println(name + "> " + o0[i] + "<-->" + o1[i]);
				}
			}
		} else {
			// For example, two connections returning 10 rows in 12 and 15 ms print "size:[10,10]
			// elaps(msec):[12,15]".
			StringBuffer sb = new StringBuffer("[");
			StringBuffer sb2 = new StringBuffer("[");
			for (int i = 0; i < elaps.length; i++) {
				sb.append(elaps[i]);
				sb2.append(sizes[i]);
				if (i+1 != elaps.length) {
					sb.append(",");
					sb2.append(",");
				}
			}
			sb.append("]");
			sb2.append("]");
			System.out.println(name + "> " + "all records are OK: size:" + sb2 + " elaps(msec):" + sb);
		}
	}
	
	/**
	 * Turns off auto-commit, which is why getResults commits after each read.
	 */
	Connection getConnection(String url, String user, String password) throws Exception {
		Connection con = DriverManager.getConnection(url, user, password);
		con.setAutoCommit(false);
		return con;
	}
	
	String[] getDBURLs(String catalogServerAddresses, String user, String password, String region) throws Exception {
		RegionCatalog regionCatalog = RegionCatalog.getInstance(catalogServerAddresses);
		RegionInfo cinfo = regionCatalog.getRegion(region);
		
		if (cinfo == null) {
			throw new SQLException("Unknown region : '" + region + "'", "CETAI", 99999);
		}
		
		Collection<ServerInfo> col = cinfo.getPrimaryList();
		String[] urls = new String[col.size()];
		int i = 0;
		for (ServerInfo sinfo:col) {
			String solidurl = "jdbc:solid://"+sinfo.getHostName()+":"+ sinfo.getPort()+"/"+user+"/"+password;
			urls[i] = solidurl;
			i++;
		}
		return urls;
	}
	
	/**
	 * "-d" selects the row-level check, and adding "-nocomp" turns off the value comparison; only
	 * the presence of each key matters.
	 */
	void exec() throws Exception {
		if (props.containsKey("d")) {
			String nocompare = props.getProperty("nocomp");
			boolean comp = true;
			if (nocompare != null) {
				comp = false;
			}
			executeDeep(comp);
		} else {
			execute();
		}
		
	}
	
	/**
	 * The finally block closes every opened connection even after an exception; a failed close is
	 * printed and the remaining connections are still closed.
	 */
	public void run() {
		try {
			exec();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connections != null) {
				for (DBCon c : connections) {
					try {
						c.con.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Splits the first argument starting with "-f" on ':', so "-f:a.sql:b.sql" yields a.sql and
	 * b.sql. It then builds one copy of the arguments per file, with that argument replaced by
	 * "-f:a.sql" and so on. Checkers get ids 0, 1, and so on, and all are parsed and opened before
	 * any is started.
	 */
	public static void main(String[] args) {
		try {
			ArrayList<String> files = new ArrayList<String>();
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith("-f")) {
					String s[] = args[i].split(":");
					for (int j = 1; j < s.length; j++) {
						files.add(s[j]);
					}
					// Only the first -f argument supplies file names.
					break;
				}
			}
			
			
			ArrayList<String[]> arglist = new ArrayList<String[]>();
			// Without -f the arguments go to parseArgs as they are, which prints the help.
			if (files.isEmpty()) arglist.add(args);
			for (String file:files) {
				String a[] = new String[args.length];
				for (int i = 0; i < args.length; i++) {
					if (args[i].startsWith("-f")) {
						a[i] = "-f:"+file;
					} else {
						a[i] = args[i];
					}
				}
				arglist.add(a);
			}
			
			
			ArrayList<ReplicaChecker> checkers = new ArrayList<ReplicaChecker>(); 
			int id = 0;
			for (String[] a:arglist) {
				ReplicaChecker checker = new ReplicaChecker(id);
				id++;
				// One invalid argument set ends main before any checker is started.
				if (checker.parseArgs(a) == false) {
					return;
				}
				checker.open();
				checkers.add(checker);
			}
			
			for (ReplicaChecker c:checkers) {
				c.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
