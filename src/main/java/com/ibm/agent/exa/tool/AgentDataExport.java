/*
 * Exports the entities held by agents to CSV files. main parses -name:value arguments, connects an
 * AgentClient and runs this serializable executor. execute builds outputDir/timestamp/region,
 * opens one writer per entity metadata type, and writes each header. It then passes the writer map
 * to the agents in a $EXPORT$ message, and a handler that reads the same key writes the rows. Each
 * agent reply that is an Exception counts as failed and the rest count as exported; complete adds
 * up the per-region [exported, failed] pairs.
 */
package com.ibm.agent.exa.tool;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.AgentManager;
import com.ibm.agent.exa.MessageFactory;
import com.ibm.agent.exa.SimpleMessage;
import com.ibm.agent.exa.client.AgentClient;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.AgentContainer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class AgentDataExport implements AgentExecutor, Serializable {

  private static final long serialVersionUID = 4960493506746972294L;
  /**
   * This string serves both as the message name and as the key under which the writer map is
   * stored; the handler reads the map back with the same string.
   */
  private static final String EMBEDDED_EXPORT_MESSAGE = "$EXPORT$";
  
  // 0: high, 1: middle, 2: low
  int priority = 1;
  /**
   * Base directory. Each run adds a timestamp folder under it, and a folder per region name under
   * that.
   */
  String outputDir;
  /**
   * Set once in the constructor, so every execute of this instance, including serialized copies,
   * writes under the same timestamp folder.
   */
  String timestamp;
  
  /**
   * Sums the [exported, failed] pairs returned by execute. Any other result, such as a returned
   * AgentException, is printed and left out. Example: [3,1] and [2,0] give [5,1].
   */
  @SuppressWarnings("unchecked")
  public Object complete(Collection<Object> results) {
    int success = 0;
    int failed = 0;
    for (Iterator<Object> it=results.iterator(); it.hasNext(); ) {
      Object o = it.next();
      if (!(o instanceof int[])) {
        System.out.println("error:" + o);
        continue;
      }
      int[] ret = (int[])o;
      success += ret[0];
      failed += ret[1];
    }
    return new int[]{success, failed};
  }

  /**
   * Creates the directories, writes the CSV headers, asks the agents through sendMessage to write
   * their rows, and returns [exported, failed]. Failures are returned as an AgentException rather
   * than thrown, so callers must check the type of the result.
   */
  @SuppressWarnings({ "unchecked", "resource" })
  public Object execute() {
    try {
      AgentManager agentManager = AgentManager.getAgentManager();
      MessageFactory factory = MessageFactory.getFactory();
      SimpleMessage msg = (SimpleMessage)factory.getMessage(EMBEDDED_EXPORT_MESSAGE);
      
      // Only 0 and 2 change the message; 1, the default, leaves the priority as the factory set
      // it.
      if (priority == 0) msg.setHighPriority();
      else if (priority == 2) msg.setLowPriority();
      
      File parentDir = new File(outputDir);
      // mkdir can fail because another process created the directory in the meantime; the exists
      // recheck accepts that case instead of failing.
      if (parentDir.exists()) {
        if (!parentDir.isDirectory()) {
          throw new AgentException("There is a file whose name is the same with the export directory: " + parentDir);
        }
      }
      else if (!parentDir.mkdir() && !parentDir.exists()) {
        throw new AgentException("Failed to make the export directory: " + parentDir);
      }
      // For a base directory agentdata, this gives agentdata/<14-digit timestamp>/<region>, so
      // runs started in different seconds land in different folders.
      File outDir = new File(parentDir, timestamp);
      if (outDir.exists()) {
        if (!outDir.isDirectory()) {
          throw new AgentException("There is a file whose name is the same with the export directory: " + outDir);
        }
      }
      else if (!outDir.mkdir() && !outDir.exists()) {
        throw new AgentException("Failed to make the export directory: " + outDir);
      }
      // The cast requires the manager to be an AgentContainer. The region name becomes the last
      // folder level, so each region writes its own files.
      String region = ((AgentContainer)agentManager).getRegionName();
      File regionDir = new File(outDir, region);
      if (regionDir.exists()) {
        if (!regionDir.isDirectory()) {
          throw new AgentException("There is a file whose name is the same with the export directory: " + regionDir);
        }
      }
      else if (!regionDir.mkdir()) {
        throw new AgentException("Failed to make the export directory: " + regionDir);
      }

      // One writer per entity type, keyed by type. The handler looks up a writer by the type of
      // the entity it exports, including entities inside entity sets.
      HashMap<String, PrintWriter> pwMap = new HashMap<String, PrintWriter>();
      String mdType = null;
      String fname = null;
      File exportFile = null;
      PrintWriter pw = null;
      Collection<EntityMetaData> colMd = EntityMetaDataCatalog.getInstance().getAllMetaData();
      HashMap<AgentKey, Object> ret;
      try {
        // Opens <type>.csv for every known metadata type, even a type with no entities, so each
        // file gets at least its header line.
        for (EntityMetaData md : colMd) {
          mdType = md.getType();
          fname = mdType + ".csv";
          exportFile = new File(regionDir, fname);
          pw = new PrintWriter(new FileWriter(exportFile));
          pwMap.put(mdType, pw);
          printHeaderOfEntity(md, pw);
        }
        
        // The open writers themselves go into the message. sendMessage returns a map from agent
        // key to result, and the loop below counts values that are Exceptions as failed.
        msg.set(EMBEDDED_EXPORT_MESSAGE, pwMap);
        ret = agentManager.sendMessage(msg);
      } finally {
        // Writers are closed after sendMessage has returned the per-agent results, or when the export stops early.
        Collection<PrintWriter> col = pwMap.values();
        for (PrintWriter target : col) {
          target.close();
        }
      }
      
      int success = 0;
      int failed = 0;
      AgentKey ak = null;
      Object o = null;
      // Each map entry stands for one agent. For example, three entries whose values are two
      // AgentKeys and one Exception give [2,1].
      for (Iterator<AgentKey> it=ret.keySet().iterator(); it.hasNext(); ) {
        ak = it.next();
        o = ret.get(ak);
        if (o instanceof Exception) {
          failed++;
        }
        else {
          success++;
        }
      }
      return new int[]{success, failed};
    } catch (AgentException ae) {
      // Errors are returned rather than thrown, so complete and main receive them as results. Any
      // other exception is wrapped in an AgentException.
      return ae;
    } catch (Exception e) {
      return new AgentException(e);
    }
  }
  
  /**
   * Package-private; main sets priority after construction. The timestamp is the current local
   * time as year, month, day, hour, minute and second: 14 digits with no separators.
   */
  AgentDataExport(String dir) {
    
    this.outputDir = dir;
    
    Calendar cal = Calendar.getInstance();
    this.timestamp = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
    
  }
  
  /**
   * A -help argument, or a missing -user or -password, exits with status -1. Otherwise main prints
   * the two totals, or the message of a returned exception; exceptions thrown while connecting or
   * executing are printed as stack traces.
   */
  public static void main(String[] args) {
    
    try {

      //Start parsing command line args
      Properties params = parseArgs(args);
      if (params.containsKey("help")) {
        help();
        System.exit(-1);
      }
  
      String host = params.getProperty("host", "localhost");
      String port = params.getProperty("port", "2809");
      
      String catalog = host + ":" + port;
      String user = params.getProperty("user");
      if ( user == null ) {
        System.out.println("Parameter Error: no username is specified");
        System.exit(-1);
      }
      String password = params.getProperty("password");
      if ( password == null ) {
        System.out.println("Parameter Error: no password is specified");
        System.exit(-1);
      }
      String config = params.getProperty("config", "ceta-jdbc-config.xml");
      String datasource = params.getProperty("datasource", "agent");
      String servertype = params.getProperty("servertype", "agent");
      // Accepts high or low in any letter case; anything else, including middle, keeps the default
      // value 1.
      String priority = params.getProperty("priority");
      String outdir = params.getProperty("dir", "agentdata");
       
      AgentClient client = new AgentClient(catalog, user, password, config, datasource, servertype);
      
      AgentDataExport executor = new AgentDataExport(outdir);
      if (priority != null && priority.equalsIgnoreCase("high")) executor.priority = 0;
      else if (priority != null && priority.equalsIgnoreCase("low")) executor.priority = 2;

      // The result is either an Exception or an int[] pair, and both cases are handled below.
      Object ret = client.execute(executor);
      if (ret instanceof Exception) {
        System.out.println("failed to export agents' data:" + ((Exception)ret).getMessage());
      }
      else {
        int[] results = (int[])ret;
        System.out.println("the number of exported agents:" + results[0]);
        System.out.println("the number of failed agents:" + results[1]);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * Writes one header line: '#' followed by the column names separated by commas, skipping
   * entity-set columns (type 11). The comma rule matches the handler's row printing, so header and
   * rows line up. The line is flushed to the file at once.
   */
  private void printHeaderOfEntity(EntityMetaData md, PrintWriter pw) throws Exception {

    int numCol = md.getColumnCount();
    pw.print("#");
    for (int i=0; i<numCol; i++) {

      // entity set columns are exported into their own files
      if (md.getColumnType(i) == 11) continue;
      
      if (i != 0) pw.print(",");
      pw.print(md.getColumnName(i));
      
    }
    pw.println();
    pw.flush();
    
  }
  
  /**
   * Drops the first character of each argument (the dash) and splits at the first colon, so
   * -dir:C:\out gives dir=C:\out. An argument with no colon, such as -help, maps to itself
   * (help=help). A colon right after the dash does not split, so -:x stores :x under itself.
   */
  static Properties parseArgs(String[] args) {
    Properties params = new Properties();
    for (int i = 0; i < args.length; i++) {
      String s = args[i].substring(1);
      int index = s.indexOf(':');
      if ( index > 0 ) {
        String k = s.substring(0,index);
        String v = s.substring(index+1);
        params.put(k,v);
      }
      else {
        params.put(s,s);
      }
    }
    return params;
  }

  /**
   * Prints usage and each option's default; the defaults listed are the ones main applies.
   */
  static void help() {
    System.out.println("java com.ibm.agent.exa.tool.AgentDataExport" +
                       " -user:<username>" +
                       " -password:<password>" + 
                       " [-host:<hostname>]" +
                       " [-port:<port>]" +
                       " [-config:<jdbcconfigfile>]" +
                       " [-datasource:<datasource>]" +
                       " [-servertype:<servertype>]" );
    System.out.println("-user:<username> : a user name of solidDB");
    System.out.println("-password:<password> : a password of solidDB");
    System.out.println("-host:<hostname> : a host name of a catalog server. default value is \"localhost\"");
    System.out.println("-port:<port> : a port number of a catalog server. default value is 2809");
    System.out.println("-dir:<dir> : a directory name where exported data are stored. default value is \"agentdata\"");
    System.out.println("-config:<jdbcconfigfile> : a JDBC configuration file. default value is \"ceta-jdbc-config.xml\"");
    System.out.println("-datasource:<datasource> : a name of data source. default value is \"agent\"");
    System.out.println("-servertype:<servertype> : a name of server type. default value is \"agent\"");
    System.out.println("-priority:{low | high | middle} : priority of exporting agent. default value is \"middle\"");
  }
  
}
