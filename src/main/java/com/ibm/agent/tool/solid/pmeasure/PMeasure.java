/*
 * Runs a scripted database workload across many worker threads. main turns "-name:value" options
 * and bare JDBC URLs into settings and opens one connection per worker, with each URL repeated by
 * the concurrency count. It then builds one PMeasure per connection and starts them all together.
 * Each worker's constructor parses the script file into its own tree of PMStatement nodes under
 * root, and a stack tracks the nesting of BEGIN/END transaction and iteration blocks. The static
 * lists dblist, connections and serverNames are indexed by worker id, and the shared pMeasures set
 * ends the process once its last worker unregisters.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.jdbc.CETAConnectionController;
import com.ibm.agent.soliddb.jdbc.impl.CETAConnection;
import com.ibm.agent.tool.solid.StatementParser;
import com.ibm.agent.tool.solid.pmeasure.logserver.LogClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

/**
 * One worker thread, with its own connection, parsed statement tree, script variables, active
 * iteration counters and prepared-statement cache. Instance state is used by the worker's own
 * thread while it executes. Static state is shared by every worker, the viewer frame and the
 * monitor.
 */
public class PMeasure extends Thread
{
  /**
   * Splits an option name from its value on the command line, and a variable name from its type in
   * "%name:TYPE" script lines.
   */
  private static final String SEPARATOR = ":";

  /**
   * Server name used when none can be found; the static getServerInfo returns null for it instead
   * of querying the catalog.
   */
  static final String NONAME = "no name";
  /**
   * Serializes catalog lookups in getDBURLs.
   */
  static final Object lock = new Object();
  /**
   * Delimiter set passed to StatementParser.getFirstToken to split a script line into its keyword
   * and the rest of the line.
   */
  static final char[] SP = new char[]{' '};

  /**
   * Filled by parseArgs: "-f:run.txt" is stored as f=run.txt, and a bare flag such as "-v" is
   * stored as v=v.
   */
  static Properties props;
  /**
   * One JDBC URL per worker, where the index is the worker id. Removal sets an entry to null
   * rather than deleting it, so later ids stay valid indexes.
   */
  static ArrayList<String> dblist;
  static String user = null;
  static String password = null;
  static String catalog = null;
  static String[] region = null;
  /**
   * connections and serverNames run parallel to dblist with the same indices; changes to them are
   * made while holding the connections monitor.
   */
  static ArrayList<Connection> connections;
  static ArrayList<String> serverNames;
  /**
   * Keeps lines written by concurrent workers to stdout or the log client from interleaving.
   */
  static Object printLock = new Object();

  static String fileName;
  static int concurrency;
  static PMFrame pmFrame = null;
  static Monitor monitor = null;
  static String cetaURL = null;
  static LogClient logClient = null;
  /**
   * Live workers; once it becomes empty in unregisterPMeasure, the process exits.
   */
  static HashSet<PMeasure> pMeasures = new HashSet<PMeasure>();

  String serverName = null;
  int id = 0;
  String dbURL;
  /**
   * Top of the statement tree; BEGIN blocks become child nodes that collect the statements nested
   * inside them.
   */
  PMStatement root = new PMStatement();
  /**
   * Script variables keyed by name without the leading '%', filled by "%" lines and EXECQUERY
   * during parsing.
   */
  HashMap<String,Param> parameters = new HashMap<String,Param>();

  /**
   * Incremented before each read, so the first line read is 1; used only in parse error messages.
   */
  int lineNumber = 0;
  /**
   * Timestamps in milliseconds: execute sets the start and end, and the statement classes move
   * prevTime and prevStatTime through the setters below.
   */
  long startTime;
  long endTime;
  long prevTime;
  int tranCount = 0;
  long prevStatTime = 0;
  /**
   * Active iteration blocks keyed by the integer n of their "$n" label, so "$n" in a script
   * resolves to that loop's counter.
   */
  HashMap<Integer,PMIterater> iteraters = new HashMap<Integer,PMIterater>();
  Connection con;
  /**
   * Prepared statements cached by their exact SQL text, so the same text is prepared once per
   * connection.
   */
  HashMap<String,PreparedStatement> preparedStatementMap = new HashMap<String,PreparedStatement>();

  /**
   * Option handling has to come first, because openConnections, the constructors and the frame
   * read the static fields it sets.
   */
  public static void main(String[] args) throws Exception
  {
    // parseArgs has already printed the usage or command list when it returns false.
    if (parseArgs(args) == false)
       return;

    fileName = props.getProperty("f");
    if (fileName == null)
      throw new Exception("no input file");

    // With -nodb:true, no driver is loaded and no connection is opened; workers get a null URL and
    // a null connection but still parse the script.
    String _nodb = props.getProperty("nodb", "false");
    boolean nodb = Boolean.parseBoolean(_nodb);

    if (nodb == false)
    {
      // Loading the class registers the driver so that DriverManager.getConnection can find it.
      String jdbcDriver = props.getProperty("driver", "solid.jdbc.SolidDriver");
      Class.forName(jdbcDriver);

      user = props.getProperty("user", "cetaadmin");
      password = props.getProperty("password", "cetaadmin");
      catalog = props.getProperty("catalog");
    }

    // Several regions are separated by colons: "-region:a:b" stores region="a:b" (parseArgs splits
    // only at the first colon), which becomes {"a","b"} here.
    String _region = props.getProperty("region", "<universe>");
    if (_region != null)
      region = _region.split(":");

    // Workers per URL; "-c:4" gives four connections to each database. A non-integer value throws
    // NumberFormatException.
    String th = props.getProperty("c", "1");
    concurrency = Integer.parseInt(th);

    if (nodb == false)
    {
      // A ceta URL makes openConnections build the worker URLs from it instead of from the
      // catalog's primaries.
      cetaURL = props.getProperty("ceta");
      if (cetaURL != null)
      {
        System.out.println(cetaURL + " was specified");
        String jdbcDriver = "com.ibm.agent.soliddb.jdbc.driver.CETADriver";
        Class.forName(jdbcDriver);
      }
    }

    if (region != null)
    {
      for (int i = 0; i < region.length; i++)
      {
        System.out.println("region:" + region[i] + " was specified");
      }
    }

    ArrayList<PMeasure> pms = new ArrayList<PMeasure>();
    if (nodb == false)
    {
      // Fills dblist, connections and serverNames in the same order, so the loop counter matches
      // each connection to its URL and server name.
      openConnections(concurrency);

      int id = 0;
      for (Connection con:connections)
      {
        PMeasure p = new PMeasure(serverNames.get(id), id, dblist.get(id), fileName, con);
        pms.add(p);
        id++;
      }
    }
    else
    {
      for (int i = 0; i < concurrency; i++)
      {
        PMeasure p = new PMeasure("nodb", i, null, fileName, null);
        pms.add(p);
      }
    }

    // The monitor runs only when there are connections; its argument is the period in
    // milliseconds.
    String m = props.getProperty("m");
    if (nodb == false && m != null)
    {
      System.out.println("start a monitoring thread");
      monitor = new Monitor(Long.parseLong(m));
      monitor.start();
    }

    // "-v" opens the viewer, and every worker is added before it is shown.
    String v = props.getProperty("v");
    if (v != null)
    {
      String title = props.getProperty("title", "Performance Measurement Viewer");

      pmFrame = new PMFrame(catalog, region, title);
      for (PMeasure p:pms)
      {
        pmFrame.add(p);
      }

      pmFrame.show();
    }

    String _logging = props.getProperty("logging", "false");
    boolean logging = Boolean.parseBoolean(_logging);
    // The log client is created before any thread starts, so the first output already goes to it
    // rather than to stdout.
    if (logging == true)
    {
      String logServer = props.getProperty("logserver", "localhost");
      String logPort = props.getProperty("logport", "5000");
      logClient = new LogClient(logServer, Integer.parseInt(logPort));
    }

    System.out.println("----------------------");
    for (PMeasure p:pms)
    {
      if (p.getDBURL() != null)
        System.out.println("[" + p.getID() + "]:" + p.getDBURL());
      else
        System.out.println("[" + p.getID() + "]" + ": no DB URL");
    }
    System.out.println("----------------------");

    // Threads start last, after the frame, monitor and log client exist, since workers print
    // through them from the beginning.
    for (PMeasure p:pms)
    {
      p.start();
    }
  }

  /**
   * An argument that starts with '-' is an option and any other is a JDBC URL. The order of URLs
   * on the command line becomes the order of worker ids.
   */
  static boolean parseArgs(String[] args)
  {
    props = new Properties();
    dblist = new ArrayList<String>();

    if (args.length == 0)
    {
      help();
      return false;
    }

    for (int i = 0; i < args.length; i++)
    {
      // An empty argument throws StringIndexOutOfBoundsException here.
      if (args[i].charAt(0) != '-')
      {
        dblist.add(args[i]);
      }
      else
      {
        String s = args[i].substring(1);
        int index = s.indexOf(SEPARATOR);
        // With no colon, or a colon as the first character, the whole text after '-' becomes both
        // key and value.
        if (index <= 0)
        {
          props.put(s, s);
        }
        else
        {
          String n = s.substring(0, index);
          String v = s.substring(index + 1);
          props.put(n, v);
        }
      }
    }

    // -help is checked before anything else, so it wins over all other options.
    String help = props.getProperty("help");
    if (help != null)
    {
      showCommands();
      return false;
    }

    String f = props.getProperty("f");
    if (f == null)
    {
      help();
      return false;
    }

    String _nodb = props.getProperty("nodb", "false");
    boolean nodb = Boolean.parseBoolean(_nodb);

    String catalog = props.getProperty("catalog");
    // Unless running without a database, there must be a catalog to look up servers or at least
    // one URL.
    if (nodb == false && catalog == null && dblist.size() == 0)
    {
      help();
      return false;
    }

    return true;
  }

  /**
   * Called from the constructor, so a worker counts as live from the time its script starts
   * parsing.
   */
  static void registerPMeasure(PMeasure pm)
  {
    synchronized(pMeasures)
    {
      pMeasures.add(pm);
    }
  }

  /**
   * The last worker to finish ends the process. exit is called while the pMeasures monitor is
   * still held.
   */
  static void unregisterPMeasure(PMeasure pm)
  {
    synchronized(pMeasures)
    {
      pMeasures.remove(pm);
      if (pMeasures.isEmpty())
      {
        exit();
      }
    }
  }

  /**
   * Closes the log client before System.exit, which stops every thread including the viewer.
   */
  static void exit()
  {
    if (logClient != null)
      logClient.close();

    System.exit(0);
  }

  static void help()
  {
    System.out.println("Usage: java com.ibm.agent.tool.solid.pmeasure.PMeasure {args} <jdbcurl> <jdbcurl> ...");
    System.out.println("-user:<user> user string. default is \"cetaadmin\"");
    System.out.println("-password:<password> password string. default is \"cetaadmin\"");
    System.out.println("-f:<script filename>");
    System.out.println("-c:<integer>: the number of threads for each connection");
    System.out.println("-catalog:<catalogServerAddress> e.g. localhost:2809");
    System.out.println("-region:<regionname>:<regionname>:... e.g. <universe>");
    System.out.println("-driver:<driver classname> default is \"solid.jdbc.SolidDriver\"");
    System.out.println("-m:<msec> start a thead monitoring a catalog every <msec>. If a new DB is found, the DB will be joined automatically");
    System.out.println("-ceta:<ceta jdbc url> if this option is given, ceta jdbc driver will be used.");
    System.out.println("-title:<title string> title of a main window");
    System.out.println("-help show commands");
  }

  /**
   * Adds a worker for a server found after startup and returns null when a ceta URL is configured.
   * The new id is the size of dblist before the append, and the worker's connection and name are
   * appended to the parallel lists. The returned thread is not started here.
   */
  static PMeasure createPMeasure(String serverName, String dbURL) throws Exception
  {
    if (cetaURL != null)
    {
      return null;
    }

    Connection con = null;
    Properties info = new Properties();
    info.put("user", user);
    info.put("password", password);
    synchronized(connections)
    {
      con = getConnection(dbURL, info);

      connections.add(con);
      serverNames.add(serverName);
    }

    int id = -1;
    synchronized(dblist)
    {
      id = dblist.size();
      dblist.add(dbURL);
    }

    PMeasure p = new PMeasure(serverName, id, dblist.get(id), fileName, con);

    if (pmFrame != null)
    {
      pmFrame.add(p);
    }

    p.printLog(p.getDBURL() + " was joined as id:" + p.getID());

    return p;
  }

  /**
   * The slots are set to null rather than removed, so the ids of other workers still index their
   * own entries. The statement cache is cleared before the connection is closed.
   */
  static void removePMeasure(PMeasure pm) throws Exception
  {
    int id = pm.getID();
    String removed = null;
    synchronized(dblist)
    {
      removed = dblist.set(id, null);
    }
    synchronized(connections)
    {
      connections.set(id, null);
      serverNames.set(id, null);
    }
    System.out.println(removed + " was disjoined");

    if (pmFrame != null)
    {
      pmFrame.remove(pm);
    }

    pm.preparedStatementMap.clear();
    if (pm.con != null)
      pm.con.close();
  }

  /**
   * Prints the script language accepted by the constructor's parser and by parseParams.
   */
  static void showCommands()
  {
    System.out.println("# - comment line");
    System.out.println("%<xx>:<type> initial argument - variable defiition");
    System.out.println("  supported types:");
    System.out.println("  INT <value> | <min>,<max>");
    System.out.println("  LONG <value> | <min>,<max>");
    System.out.println("  SHORT <value> | <min>,<max>");
    System.out.println("  DOUBLE <value> | <min>,<max>");
    System.out.println("  DECIMAL <value> see java.math.BigDecimal");
    System.out.println("  BYTE <value>");
    System.out.println("  BYTES <value> value is the number of length of a byte array. A generated byte array is set to 0x0");
    System.out.println("  CHAR <value>");
    System.out.println("  STRING <value> | @<length> a given string, or a string of <length> 'X'");
    System.out.println("  DATE <value> see java.sql.Date.valueOf(String)");
    System.out.println("  TIME <value | time | now> value is a long value. For time, see java.sql.Time.valueOf(String)");
    System.out.println("  TIMESTAMP <value | timestamp> value is a long value. For timestamp, see java.sql.Timestamp.valueOf(String)");
    System.out.println("  ENUM <{value,value,...}> values are strings of enumeration values");
    System.out.println("  LIST <{value,value,...}> values are strings of list values");
    System.out.println("  OBJECT class=<classname><{,param=value}>");
    System.out.println("  AGENT class=<classname>,catalog=<hostname>:<port><{,param=value}>");
    System.out.println("---");
    System.out.println("SET <x> TO <y> - set x to y. x is either a value or a valiable (%<xx>). y must be a valiable (%<xx>)");
    System.out.println("NEXTVAL %<x> - set a next value to %<x>");
    System.out.println("UNIQID %<x> - set a unique id to %<x>");
    System.out.println("SETTIME %<x> - set currnet time to a valiable <x>");
    System.out.println("---");
    System.out.println("ADD {%|$}<x> TO %<y> - add x to y. x and y are values or valiables (%<xx>)");
    System.out.println("SUB {%|$}<x> FROM %<y> - subtract x from y. x and y are values or valiables (%<xx>)");
    System.out.println("MUL %<x> BY {%|$}<y> - add x by y. x and y are values or valiables (%<xx>)");
    System.out.println("DIV %<x> BY {%|$}<y> - add x by y. x and y are values or valiables (%<xx>)");
    System.out.println("---");
    System.out.println("BEGIN - start a transaction");
    System.out.println("END - commit a running transaction");
    System.out.println("BEGIN ITERATE: <loop> AS $<x> - begin an iteration. <loop> is the number of iteration. $<x> indicates an iteration counter. 'x' must be an integer");
    System.out.println("END ITERATE - end a a running iteration");
    System.out.println("---");
    System.out.println("EXEC <sql> - execute a given sql statement. The sql statement can include valiables of %<x> and $<x>");
    System.out.println("EXECQUERY %<r> <sql> - execute a given query sql statement. The sql statement can include valiables of %<x> and $<x>. A result is set to a valiable %<r>");
    System.out.println("GETCOL <x> FROM %<y> TO %<z> -- get a column <x> value of a result value collection %<y> and set the value to a valiable of %<z>");
    System.out.println("NEXTROW %<x> -- move a cursor of a result value collection of %<x>");
    System.out.println("SETSIZEOF %<x> TO %<y> -- set size of a result value collection of %<x> to a valiable of %<y>");
    System.out.println("SLEEP {%|$}<x> - sleep for <x> milliseconds. x is either a value or an INT/LONG type valiable");
    System.out.println("---");
    System.out.println("CALL %<x> <action> <{WITH <arg0 arg1 ...}> - call action of the object");
    System.out.println("GET %<name> FROM %<obj> TO %<x> - get a value of the name from the object");
    System.out.println("SEND %<x> <{REGION <region> | TARGET <primary | secondary | replica | allprimary | allsecondary | allreplica>}- send the agent");
    System.out.println("AGENTGET FROM %<agent> TO %<x> - get a result object from the agent");
    System.out.println("---");
    System.out.println("TIME {<string>} - print current time with a given string to stdout");
    System.out.println("STAT {<string>} - print statistics information with a given string to stdout");
    System.out.println("PRINT <string> - print string to stdout");
    System.out.println("PRINT@ <string> - print string to stdout as a log message");
  }

  /**
   * For each region, maps the JDBC URL of every open primary server to its server name. Each URL
   * is built from the server's host and port plus the given user and password. A server listed in
   * several regions appears once, because it produces the same map key. An unknown region name
   * throws SQLException.
   */
  static HashMap<String,String> getDBURLs(String catalogServerAddresses, String user, String password, String[] region) throws Exception
  {
    synchronized(lock)
    {
      HashMap<String,String> map = new HashMap<String,String>();

      RegionCatalog regionCatalog = RegionCatalog.getInstance(catalogServerAddresses);
      regionCatalog.reset();
 
      for (int i = 0; i < region.length; i++)
      { 
        RegionInfo cinfo = regionCatalog.getRegion(region[i]);
        if (cinfo == null)
        {
          throw new SQLException("Unknown region : '" + region[i] + "'", "CETAI", 99999);
        }
      
        Collection<ServerInfo> col = cinfo.getPrimaryList();
        ArrayList<String> list = new ArrayList<String>();
        for (ServerInfo sinfo : col)
        {
          int status = sinfo.getStatus();
          // Only open primaries are used. The others are skipped without a message.
          if (status != RegionCatalog.STATUS_OPEN)
             continue;

          String solidurl = "jdbc:solid://" + sinfo.getHostName() + ":" + sinfo.getPort() + "/" + user + "/" + password;
          list.add(solidurl);
          map.put(solidurl, sinfo.getServerName());
        }
      }

      return map;
    }
 }
 
  /**
   * Builds dblist from one of three sources, then opens a connection per entry and records its
   * server name at the same index. Catalog only: each open primary is repeated th times, in
   * HashMap key order. Catalog plus ceta: th rounds, each adding one URL per region, so th=2 with
   * regions a,b gives u;region=a, u;region=b, u;region=a, u;region=b. No catalog: each
   * command-line URL is repeated in place, so [x,y] with th=2 gives [x,x,y,y].
   */
  static void openConnections(int th) throws Exception
  {
    HashMap<String,String> urls = null;
    if (catalog != null)
    {
      if (cetaURL == null)
      {
        // Reaches this point only when a catalog was given without a ceta URL.
        urls = getDBURLs(catalog, user, password, region); 

        if (urls.isEmpty())
        {
          throw new Exception("No db was found");
        }

        Set<String> keys = urls.keySet();
        for (String url:keys)
        {
          for (int j = 0; j < th; j++)
          {
            dblist.add(url);
          }
        }
      }
      else
      {
        for (int i = 0; i < th; i++)
        {
          if (region != null)
          {
            for (int j = 0; j < region.length; j++)
            {
              dblist.add(cetaURL + ";region=" + region[j]);
            }
          }
          else
          {
            dblist.add(cetaURL);
          }
        }
      }
    }
    else
    {
      // A copy is built first because dblist cannot be changed while it is being iterated.
      ArrayList<String> dbl = new ArrayList<String>();
      for (String s:dblist)
      {
        for (int i = 0; i < th; i++)
        {
          dbl.add(s);
        }
      }
      dblist.clear();
      dblist.addAll(dbl);
    }

    connections = new ArrayList<Connection>();
    serverNames = new ArrayList<String>();
    for (String db:dblist)
    {
      Properties info = new Properties();
      info.put("user", user);
      info.put("password", password);
      Connection con = getConnection(db, info);
      connections.add(con);
      // Without a catalog map, the name comes from CETAConnectionController.getServerName, given
      // the same user and password properties.
      if (urls != null)
      {
        String sname = urls.get(db);
        if (sname == null)
        {
          sname = NONAME;
        }

        serverNames.add(sname);
      }
      else
      {
        String sname = CETAConnectionController.getServerName(info);
        if (sname == null)
        {
          sname = NONAME;
        }
        serverNames.add(sname);
      }
    }
  }

  /**
   * Returns null rather than querying the catalog when the name is missing or is the NONAME
   * placeholder.
   */
  static ServerInfo getServerInfo(String serverName) throws Exception
  {
    if (serverName == null)
      return null;

    if (serverName.equals(NONAME) == true)
      return null;

    return RegionCatalog.getInstance(catalog).getServer(serverName);
  }

  /**
   * Auto-commit is turned off, so work stays open on the connection until a commit is issued. A
   * failure prints the URL and stack trace, then rethrows.
   */
  static Connection getConnection(String url, Properties info) throws Exception
  {
    try
    {
      Connection con = DriverManager.getConnection(url, info);
      con.setAutoCommit(false);
      return con;
    }
    catch (Exception e)
    {
      System.out.println("failed to get a connection:" + url);
      e.printStackTrace();
      throw e;
    }
  }

  static Monitor getMonitor()
  {
    return monitor;
  }

  /**
   * Each worker opens and parses the script file on its own, so every worker has an independent
   * statement tree and set of variables. For CETA connections serverName stays null, because
   * getServerName asks the connection directly.
   */
  public PMeasure(String serverName, int id, String dbURL, String file, Connection con) throws Exception
  {
    if (CETAConnectionController.isCETAConnection(con) == false)
      this.serverName = serverName;

    this.id = id;
    this.dbURL = dbURL;
    this.con = con;

    FileReader fr = new FileReader(file);
    BufferedReader br = new BufferedReader(fr);

    Stack<PMStatement> pmStack = new Stack<PMStatement>();
    PMStatement current = root;

    registerPMeasure(this);

    try
    {
    while (true)
    {
      lineNumber++;

      String line = br.readLine();
      // At end of file, any BEGIN still on the stack means a block was never closed.
      if (line == null)
      {
        if (pmStack.isEmpty() == false)
          throw new Exception("parse error[" + lineNumber + "]:unmatched begin/end closure");

        break;
      }

      line = line.trim();
      if (line.length() == 0)
        continue;

      if (line.startsWith("#"))
        continue;

      // s[0] is the keyword and s[1] is the remaining text, which may be null or empty for a bare
      // keyword. Keywords from NEXTVAL on call s[1].trim() directly, so they need text after the
      // keyword.
      String[] s = StatementParser.getFirstToken(line, SP);
      String token = s[0];
      // "%name:TYPE value" lines declare variables at parse time and add no statement to the tree.
      if (token.startsWith("%") == true)
      {
        parseParams(line);
      }
      else if (token.equalsIgnoreCase("ADD"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMAdd add = new PMAdd(tag);
        current.addPMStatement(add);
      }
      else if (token.equalsIgnoreCase("SUB"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMSub sub = new PMSub(tag);
        current.addPMStatement(sub);
      }
      else if (token.equalsIgnoreCase("MUL"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMMul mul = new PMMul(tag);
        current.addPMStatement(mul);
      }
      else if (token.equalsIgnoreCase("DIV"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMDiv div = new PMDiv(tag);
        current.addPMStatement(div);
      }
      else if (token.equalsIgnoreCase("SLEEP"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMSleep sleep = new PMSleep(tag);
        current.addPMStatement(sleep);
      }
      else if (token.equalsIgnoreCase("STAT"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMStat stat = new PMStat(tag);
        current.addPMStatement(stat);
      }
      else if (token.equalsIgnoreCase("TIME"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMPrintTime time = new PMPrintTime(tag);
        current.addPMStatement(time);
      }
      else if (token.equalsIgnoreCase("SETTIME"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMSetTime time = new PMSetTime(tag);
        current.addPMStatement(time);
      }
      else if (token.equalsIgnoreCase("SET"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }
  
        PMAssign assign = new PMAssign(tag);
        current.addPMStatement(assign);
      }
      else if (token.equalsIgnoreCase("NEXTVAL"))
      {
        String str = s[1].trim();
        PMNextVal p = new PMNextVal(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("UNIQID"))
      {
        String str = s[1].trim();
        PMUniqueVal p = new PMUniqueVal(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("PRINT"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMPrint print = new PMPrint(tag);
        current.addPMStatement(print);
      }
      else if (token.equalsIgnoreCase("PRINT@"))
      {
        String tag = null;
        if (s[1] != null && s[1].length() > 0)
        {
          tag = s[1];
        }

        PMPrintLog print = new PMPrintLog(tag);
        current.addPMStatement(print);
      }
      else if (token.equalsIgnoreCase("BEGIN"))
      {
        // A bare BEGIN opens a transaction: the enclosing node is pushed, and the following
        // statements go into the transaction until END.
        String text = s[1];
        if (text != null)
        {
          text = text.trim();
        }

        if (text == null || text.length() == 0)
        {
          // begin a transaction
          PMTransaction tran = new PMTransaction();
          current.addPMStatement(tran);
          pmStack.push(current);
          current = tran;
        }
        else 
        {
          // "BEGIN ITERATE: 100 AS $1" gives text2="100 AS $1", loop=100 and label 1. "BEGIN
          // ITERATE: %n AS $2" gives loop variable "n" and label 2. "BEGIN ITERATE: 10" gives loop
          // 10 and sets no label.
          int index = text.indexOf(":");
          if (index > 0)
          {
            String text2 = text.substring(index + 1).trim();
            text = text.substring(0, index).trim();
            if (text.equalsIgnoreCase("ITERATE"))
            {
              PMIterater it = new PMIterater();

              index = text2.indexOf(" ");
              int loop = -1;
              String label = null;
              String loopValiable = null;
              if (index < 0)
              {
                if (text2.charAt(0) == '%')
                  loopValiable = text2.substring(1);
                else
                  loop = Integer.parseInt(text2);
              }
              else
              {
                String loopText = text2.substring(0, index);
                if (text2.charAt(0) == '%')
                  loopValiable = loopText.substring(1, index);
                else 
                  loop = Integer.parseInt(loopText);

                text2 = text2.substring(index + 1).trim();

                index = text2.indexOf(" ");
                if (index < 0)
                  throw new Exception("parse error[" + lineNumber + "] invalid statement:" + line);

                String text3 = text2.substring(0, index);
                if (text3.equalsIgnoreCase("AS") == false)
                  throw new Exception("parse error[" + lineNumber + "] invalid statement:" + line);

                text2 = text2.substring(index + 1);
                if (text2 == null)
                  throw new Exception("parse error[" + lineNumber + "] invalid statement:" + line);

                label = text2.trim();
                label = label.substring(1); // remove $
                it.setLabel(new Integer(label));
              }

              if (loopValiable == null)
                it.setLoop(loop);
              else
                it.setLoopValiable(loopValiable);

              current.addPMStatement(it);
              pmStack.push(current);
              current = it;
            }
            else
              throw new Exception("parse error[" + lineNumber + "] no loop count:" + line);
          }
          else
            throw new Exception("parse error[" + lineNumber + "] unknown operator:" + line);
        }
      }
      else if (token.equalsIgnoreCase("END"))
      {
        // A bare END closes a transaction and adds the PMEndTransaction inside it before popping.
        // END ITERATE only pops. END with any other text matches no branch and changes nothing.
        String text = s[1];
        if (text != null)
        {
          text = text.trim();
        }

        if (text == null || text.length() == 0)
        {
          // Ensures END closes the innermost open block and that block is a transaction; a stray
          // END fails parsing.
          if (current instanceof PMTransaction == false)
            throw new Exception("parse error[" + lineNumber + "]:" + line);

          PMEndTransaction tran = new PMEndTransaction();
          current.addPMStatement(tran);
          current = pmStack.pop();
        }
        else if (text.equalsIgnoreCase("ITERATE"))
        {
          if (current instanceof PMIterater == false)
            throw new Exception("parse error[" + lineNumber + "]:" + line);

          current = pmStack.pop();
        }
      }
      else if (token.equalsIgnoreCase("EXEC"))
      {
        String sql = s[1].trim();
        PMSQLStatement stmt = new PMSQLStatement(sql);
        current.addPMStatement(stmt);
      }
      else if (token.equalsIgnoreCase("EXECQUERY"))
      {
        // "%r select ..." gives name "r" (the first character is dropped) and the SQL after the
        // first space. The variable is bound to the statement at parse time, so later GETCOL,
        // NEXTROW and SETSIZEOF lines can refer to it.
        String str = s[1].trim();
        int index = str.indexOf(" ");
        if (index < 0)
          throw new Exception("parse error[" + lineNumber + "]:" + line);

        String name = str.substring(1, index);
        String sql = str.substring(index + 1);
        if (sql == null || sql.length() == 0)
          throw new Exception("parse error[" + lineNumber + "]:" + line);
 
        PMSQLStatement stmt = new PMSQLStatement(sql);
        current.addPMStatement(stmt);

        Param p = new Param(this, name, Param.SQL);
        p.setSQLStatement(stmt);

        stmt.storeResults();

        parameters.put(name, p);
      }
      else if (token.equalsIgnoreCase("GETCOL"))
      {
        String str = s[1].trim();
        PMGetCol p = new PMGetCol(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("NEXTROW"))
      {
        String str = s[1].trim();
        PMNextRow p = new PMNextRow(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("SETSIZEOF"))
      {
        String str = s[1].trim();
        PMSizeOf p = new PMSizeOf(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("CALL"))
      {
        String str = s[1].trim();
        PMCall p = new PMCall(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("GET"))
      {
        String str = s[1].trim();
        PMGet p = new PMGet(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("SEND"))
      {
        String str = s[1].trim();
        PMSend p = new PMSend(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("AGENTGET"))
      {
        String str = s[1].trim();
        PMAgentGet p = new PMAgentGet(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("GETID"))
      {
        String str = s[1].trim();
        PMGetID p = new PMGetID(str);
        current.addPMStatement(p);
      }
      else if (token.equalsIgnoreCase("EXIT"))
      {
        String str = s[1].trim();
        PMExit p = new PMExit(str);
        current.addPMStatement(p);
      }
    }
    }
    finally
    {
      // Closes the reader even when a parse error is thrown.
      br.close();
    }
  }

  public int getID()
  {
    return id;
  }

  public String getDBURL()
  {
    return dbURL;
  }

  public ServerInfo getServerInfo() throws Exception
  {
    return getServerInfo(getServerName());
  }

  /**
   * For a CETA connection the name is asked from the connection on each call; otherwise the name
   * given at construction is returned.
   */
  public String getServerName() throws Exception
  {
    if (con != null && CETAConnectionController.isCETAConnection(con) == true)
    {
      return ((CETAConnection)con).getServerName();
    }

    return serverName;
  }

  /**
   * If execution fails, the worker's slots are cleared and its connection is closed. It is
   * unregistered whether it failed or finished, so the last worker to end exits the process.
   */
  @Override
  public void run()
  {
    try
    {
      execute();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      try
      {
        removePMeasure(this);
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }

    unregisterPMeasure(this);
  }

  public Connection getConnection()
  {
    return con;
  }

  /**
   * Only a CETA connection can continue after the error. Its statement cache is cleared, so
   * getPreparedStatement prepares each SQL again on the connection's next use. A warning is
   * reported as re-balancing and anything else as a disconnect. A null connection returns quietly,
   * and any other connection throws.
   */
  void reconnect(SQLException sqle) throws Exception
  {
    if (con == null)
      return;
     
    if (CETAConnectionController.isCETAConnection(con))
    {
      preparedStatementMap.clear();
      if (sqle instanceof SQLWarning)
        System.out.println("%%%%%%% CONNECTION RE-BALANCING %%%%%%%%");
      else
        System.out.println("%%%%%%% CONNECTION WAS DISCONNECTED %%%%%%%%");

      if (pmFrame != null)
        pmFrame.reconnected(this);

      return;
    }
    
    throw new Exception("connection was closed");
  }

  /**
   * "%n:INT 1,10" gives name "n", type "INT" and param "1,10". "%s:STRING" gives param null. A
   * negative Param.intValue means an unknown type. Declaring the same name again replaces the
   * earlier variable.
   */
  void parseParams(String text) throws Exception
  {
    int index = text.indexOf(SEPARATOR);
    if (index < 0)
      throw new Exception("parse error[" + lineNumber + "]:" + text);

    String s0 = text.substring(0, index).trim().substring(1);
    String s1 = text.substring(index + 1).trim();

    index = s1.indexOf(" ");

    String param = null;
    String type = null;

    if (index > 0)
    {
      type = s1.substring(0, index).trim();
      param = s1.substring(index+ 1).trim();
    }
    else
    {
      type = s1;
    }

    String id = s0;
    int t = Param.intValue(type);
    if (t < 0)
      throw new Exception("parse error[" + lineNumber + "]: invalid type:" + s1);

    Param p = new Param(this, id, t);
    p.setParam(param);

    parameters.put(id, p);
  }

  /**
   * All three time markers start at the same instant. endTime is set only if the whole tree runs
   * without throwing.
   */
  void execute() throws Exception
  {
    startTime = System.currentTimeMillis();
    prevTime = startTime;
    prevStatTime = startTime;
 
    root.execute(this);

    endTime = System.currentTimeMillis();
  }

  long getStartTime()
  {
    return startTime;
  }

  long getPrevTime()
  {
    return prevTime;
  }

  void setPrevTime(long time)
  {
    prevTime = time;
  }

  long getPrevStatTime()
  {
    return prevStatTime;
  }

  void setPrevStatTime(long time)
  {
    prevStatTime = time;
  }

  int getTranCount()
  {
    return tranCount;
  }

  void resetTranCount()
  {
    tranCount = 0;
  }

  void countTran()
  {
    tranCount++;
  }

  /**
   * Labels must be unique among the iterations active at the same time. removeIterater frees the
   * label, so a later block can reuse it.
   */
  void putIterater(PMIterater it) throws Exception
  {
    if (iteraters.containsKey(it.getLabel()))
      throw new Exception("duplicated iterater label:$" + it.getLabel());

    iteraters.put(it.getLabel(), it);
  }

  void removeIterater(PMIterater it)
  {
    iteraters.remove(it.getLabel());
  }

  PMIterater getIterater(int id)
  {
    return iteraters.get(id);
  }

  Param getParam(String id)
  {
    return parameters.get(id);
  }

  /**
   * Throws when there is no connection, as for workers run without a database. A cached statement
   * has its old bindings cleared before reuse, so values from the previous execution don't carry
   * over.
   */
  PreparedStatement getPreparedStatement(String sql) throws SQLException
  {
    if (con == null)
      throw new SQLException("no connection", "CETAI", 99999);

    PreparedStatement stmt = preparedStatementMap.get(sql);
    if (stmt == null)
    {
      stmt = con.prepareStatement(sql);
      preparedStatementMap.put(sql, stmt);
    }
    else
    {
      stmt.clearParameters();
    }

    return stmt;
  }

  public void print(Object s)
  {
    // The viewer frame takes priority, then the log client, then stdout with the worker id as a
    // prefix.
    if (pmFrame == null)
    {
      synchronized(printLock)
      {
        if (logClient == null)
        {
          System.out.println("[" + id + "]" + s);
        }
        else
        {
          try
          {
            logClient.write("" + id, s.toString());
          }
          catch (IOException e)
          {
            // logClient is static, so after one write failure every worker falls back to stdout.
            logClient = null;
            e.printStackTrace();
          }
        }
      }
    }
    else
    {
      pmFrame.print(this, s);
    }
  }

  /**
   * Same routing as print, except the viewer receives the text through its log channel.
   */
  public void printLog(String s)
  {
    if (pmFrame == null)
    {
      synchronized(printLock)
      {
        if (logClient == null)
        {
          System.out.println("[" + id + "]" + s);
        }
        else
        {
          try
          {
            logClient.write("" + id, s.toString());
          }
          catch (IOException e)
          {
            logClient = null;
            e.printStackTrace();
          }
        }
      }
    }
    else
    {
      pmFrame.printLog(this, s);
    }
  }

  /**
   * "%x" returns variable x's value, and "$3" returns the counter of the active iteration labelled
   * 3. Any other text is returned as a literal. A non-integer after '$' throws
   * NumberFormatException, and a name not found throws an Exception.
   */
  public Object getValue(String param) throws Exception
  {
    if (param.startsWith("%") == true)
    {
      Param p = getParam(param.substring(1));
      if (p == null)
        throw new Exception("no parameter:" + param);

      return p.getValue();
    }
    else if (param.startsWith("$") == true)
    {
      PMIterater it = getIterater(Integer.parseInt(param.substring(1)));
      if (it == null)
        throw new Exception("no iterater:" + param);

      return it.getCount();
    }
 
    return param;
  }
}
