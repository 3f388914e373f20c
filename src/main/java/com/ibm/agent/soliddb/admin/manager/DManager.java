/*
 * Runs the admin manager process. It reads an XML config and binds a server socket for node agents
 * and one for clients on the first endpoint that works. It keeps a table of authenticated
 * node-agent connections keyed by hostname. DMThread admits agents after the user/password check,
 * ClientThread hands each client socket to a ClientConnection, CheckSocketThread drops closed
 * agent connections and CheckAliasThread reloads the config when its file changes. Commands reach
 * one host through sendByHostname or all hosts at once through sendAll. Connection-table methods
 * lock the DManager instance, while config reloads and the alias and help copies lock the
 * commandAlias map.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;
import com.ibm.agent.util.ArgumentParser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DManager {
  /**
   * Milliseconds CheckSocketThread sleeps between scans for closed agent connections.
   */
  final static long CHECK_INTERVAL = 3000;
  final static String  LOCALHOST = "localhost";
  /**
   * Bound passed to each Sender.getReply in sendAll; not final because an exec timeout attribute
   * in the config overwrites it on every load that has one.
   */
  static long SEND_TIMEOUT = NodeAgent.EXECTIMEOUT*2;

  /**
   * Host value meaning bind on every local address; also used when an endpoint has no host
   * attribute or the config has no endpoint at all.
   */
  public final static String DMANAGER_ENDPOINT_DEFHOST = "default";
  public final static int DMANAGER_ENDPOINT_DEFAGENTPORT = 40001;
  public final static int DMANAGER_ENDPOINT_DEFCLIENTPORT = 30001;

  /**
   * XPath steps into the config file: DMANAGER selects the root element, plain names below it
   * select child elements and names starting with @ select their attributes.
   */
  public final static String DMANAGER         = "admin";
  public final static String DMANAGER_ENDPOINT = "endpoint";
  public final static String DMANAGER_ENDPOINT_HOST = "@host";
  public final static String DMANAGER_ENDPOINT_CLIENT = "@client";
  public final static String DMANAGER_ENDPOINT_AGENT = "@agent";

  public final static String DMANAGER_ACCESS = "access";
  public final static String DMANAGER_ACCESS_USER = "@user";
  public final static String DMANAGER_ACCESS_PASSWORD = "@password";

  public final static String DMANAGER_EXEC = "exec";
  public final static String DMANAGER_EXEC_TIMEOUT = "@timeout";

  public final static String DMANAGER_LOG     = "log";
  public final static String DMANAGER_LOG_FILE = "@file";
  public final static String DMANAGER_LOG_MAXSIZE = "@maxsize";
  public final static String DMANAGER_LOG_MAXNUM = "@maxnum";

  final static String DMANAGER_ALIAS   = "alias";
  final static String DMANAGER_ALIAS_DEFINE = "define";
  final static String DMANAGER_ALIAS_DEFINE_NAME = "@name";
  final static String DMANAGER_ALIAS_DEFINE_SINGLE = "@single";
  final static String DMANAGER_ALIAS_DEFINE_CONFIRM = "@confirm";
  final static String DMANAGER_ALIAS_DEFINE_COMMAND = "command";
  final static String DMANAGER_ALIAS_DEFINE_COMMAND_NAME = "@name";
  final static String DMANAGER_ALIAS_DEFINE_HELP = "help";
  final static String DMANAGER_ALIAS_DEFINE_HELP_MESSAGE = "@message";

  /**
   * Candidate endpoints in config order; the constructor keeps the first whose sockets both bind.
   */
  private ArrayList<EndPoint> endPoints = null;
  /**
   * Host and ports of the endpoint that bound, or null and -1 while none has.
   */
  String hostName = null;
  int clientPort;
  int agentPort;
  private ServerSocket agentSock;
  private ServerSocket clientSock;
  /**
   * At most one agent connection per hostname; add replaces and closes an earlier one.
   */
  private HashMap<String, Connection> nodeAgents = new HashMap<String, Connection>();

  /**
   * Alias key to command name; this map's monitor also guards every config reload and the copies
   * handed out by getCommandAlias and getHelpMessages.
   */
  private HashMap<String, String> commandAlias = new HashMap<String, String>();
  private String configFileName = null;
  /**
   * Modification time seen at the last load; 0 before the first load.
   */
  private long configUpdatedTime = 0;
  private HashMap<String, String> helpMessages = new HashMap<String, String>();

  /**
   * User to password from the access elements; null when there are none, which makes
   * checkUserPassword accept anyone.
   */
  private HashMap<String, String> access = null;

  private String logFile = null;
  LogWriter logWriter = null;
  private long maxLogFileSize = 1024000;
  /**
   * -1 keeps every archived log file; see LogWriter.clearArchive.
   */
  private int  maxLogFileNum = -1;

  static class EndPoint {
    String host;
    int clientPort;
    int agentPort;
  }

  /**
   * Loads the config, then tries each endpoint in order and stops at the first where both sockets
   * bind. A failure closes any agent socket already opened and moves on, and if no endpoint binds
   * the constructor throws. The log writer is built only after that, from the log settings of this
   * first load.
   */
  public DManager(String configFile) throws IOException, XPathExpressionException {
    loadConfig(configFile);
    Iterator<EndPoint> it = endPoints.iterator();
    while(it.hasNext()) {
      EndPoint ep = it.next();
      hostName = ep.host;
      clientPort = ep.clientPort;
      agentPort = ep.agentPort;
      try {
        // The default host binds both ports on all local addresses.
        if (hostName.equalsIgnoreCase(DMANAGER_ENDPOINT_DEFHOST)){
          agentSock = new ServerSocket(agentPort);
          clientSock = new ServerSocket(clientPort);
        }
        else {
          // For localhost only the agent socket listens on all addresses; the client socket below
          // is bound to the named host.
          if (hostName.equalsIgnoreCase(LOCALHOST)){
            agentSock = new ServerSocket(agentPort);
          }
          else {
            SocketAddress agentAddr = new InetSocketAddress(hostName, agentPort);
            agentSock = new ServerSocket();
            agentSock.bind(agentAddr);
          }
          SocketAddress clientAddr = new InetSocketAddress(hostName, clientPort);
          clientSock = new ServerSocket();
          clientSock.bind(clientAddr);
        }
      }
      catch(Exception e) {
        // try the next endpoint
        if(agentSock != null) {
          try { agentSock.close(); } catch(IOException ce) {}
          agentSock = null;
        }
        // Clearing the host marks this endpoint as failed, so if it was the last one the check
        // after the loop throws.
        hostName = null;
        clientPort = -1;
        agentPort = -1;
        continue;
      };
      // Reached only when both sockets bound.
      break;
    }
    if(hostName == null) {
      throw new java.io.IOException("failed to open socket");
    }
    // Log settings changed by later reloads do not reach this writer, since it is created only
    // here.
    logWriter = new LogWriter(logFile, maxLogFileSize, maxLogFileNum);
    logWriter.printlnTime("open DManager[host="+hostName+" client="+clientPort+" agent="+agentPort+"]");
    logWriter.flush();
  }

  /**
   * Live key view of the connection table, not a snapshot.
   */
  public Set<String> getHosts() {
    return nodeAgents.keySet();
  }

  /**
   * Always false, so the worker threads never leave their loops through this check; DMThread and
   * ClientThread end only when accept throws.
   */
  boolean stop() {
    return false;
  }

  // reloads the configuration only when the file has changed since the last load
  void loadConfig(String fileName) throws XPathExpressionException {
    // Holding this monitor keeps getCommandAlias and getHelpMessages from copying the maps while
    // they are cleared and refilled.
    synchronized(commandAlias) {
      configFileName = fileName;
      File file = new File(fileName);
      long updated = file.lastModified();
      // Any change of modification time, older or newer, triggers a full reload.
      if(updated == configUpdatedTime) {
        return;
      }
      configUpdatedTime = updated;
      // Aliases and help are rebuilt from scratch, so defines removed from the file disappear.
      commandAlias.clear();
      helpMessages.clear();
      InputSource inputSource = null;
      try {
        inputSource = new InputSource(fileName);
        XPath xpath = XPathFactory.newInstance().newXPath();

        // Evaluating against the InputSource parses the file; later queries run against the
        // returned root node.
        Node root = (Node) xpath.evaluate(DMANAGER, inputSource, XPathConstants.NODE);

        NodeList epNodeList = (NodeList) xpath.evaluate(DMANAGER_ENDPOINT, root, XPathConstants.NODESET);
        // The endpoint list is replaced on each reload, though sockets are bound only in the
        // constructor.
        endPoints = new ArrayList<EndPoint>();
        if (epNodeList.getLength() > 0) {
          int n = epNodeList.getLength();
          for(int i=0; i<n; i++) {
            EndPoint ep = new EndPoint();
            Node epNode = epNodeList.item(i);
            // A missing host or port attribute falls back to its default, so an endpoint element
            // with no attributes means default host, client port 30001 and agent port 40001.
            Node hostNode = (Node) xpath.evaluate(DMANAGER_ENDPOINT_HOST, epNode, XPathConstants.NODE);
            if(hostNode != null) {
              ep.host = hostNode.getNodeValue();
            }
            else {
              ep.host = DMANAGER_ENDPOINT_DEFHOST;
            }
            Node clientPortNode = (Node) xpath.evaluate(DMANAGER_ENDPOINT_CLIENT, epNode, XPathConstants.NODE);
            if(clientPortNode != null) {
              ep.clientPort = Integer.parseInt(clientPortNode.getNodeValue());
            }
            else {
              ep.clientPort = DMANAGER_ENDPOINT_DEFCLIENTPORT;
            }

            Node agentPortNode = (Node) xpath.evaluate(DMANAGER_ENDPOINT_AGENT, epNode, XPathConstants.NODE);
            if(agentPortNode != null) {
              ep.agentPort = Integer.parseInt(agentPortNode.getNodeValue());
            }
            else {
              ep.agentPort = DMANAGER_ENDPOINT_DEFAGENTPORT;
            }

            endPoints.add(ep);
          }
        }
        else {
          // With no endpoint element there is exactly one endpoint, all defaults.
          EndPoint ep = new EndPoint();
          ep.host = DMANAGER_ENDPOINT_DEFHOST;
          ep.clientPort = DMANAGER_ENDPOINT_DEFCLIENTPORT;
          ep.agentPort = DMANAGER_ENDPOINT_DEFAGENTPORT;
          endPoints.add(ep);
        }

        Node execNode = (Node) xpath.evaluate(DMANAGER_EXEC, root, XPathConstants.NODE);
        if (execNode != null) {
          Node timeoutNode = (Node) xpath.evaluate(DMANAGER_EXEC_TIMEOUT, execNode, XPathConstants.NODE);
          if (timeoutNode != null) {
            // Overwrites the shared static timeout used by sendAll.
            SEND_TIMEOUT = Integer.parseInt(timeoutNode.getNodeValue());
          }
        }

        // Built locally and assigned at the end; if there is no access element it stays null,
        // which turns the check off.
        HashMap<String, String> newAccess = null;
        NodeList accessNL = (NodeList) xpath.evaluate(DMANAGER_ACCESS, root, XPathConstants.NODESET);
        if (accessNL != null) {
          for (int i = 0; i < accessNL.getLength(); i++) {
            Node accessNode = accessNL.item(i);
            Node userNode = (Node) xpath.evaluate(DMANAGER_ACCESS_USER, accessNode, XPathConstants.NODE);
            String user = userNode.getNodeValue();
            Node passwordNode = (Node) xpath.evaluate(DMANAGER_ACCESS_PASSWORD, accessNode, XPathConstants.NODE);
            String password = passwordNode.getNodeValue();

            if (newAccess == null) {
              newAccess = new HashMap<String, String>();
            }
            // A repeated user keeps the password of the last element.
            newAccess.put(user, password);
          }
        }
        access = newAccess;

        Node logNode = (Node) xpath.evaluate(DMANAGER_LOG, root, XPathConstants.NODE);
        if(logNode != null) {
          Node logFileNode = (Node) xpath.evaluate(DMANAGER_LOG_FILE, logNode, XPathConstants.NODE);
          // Without a maxsize or maxnum attribute the previous value is kept, the field default on
          // first load.
          logFile = logFileNode.getNodeValue();
          Node logSizeNode = (Node) xpath.evaluate(DMANAGER_LOG_MAXSIZE, logNode, XPathConstants.NODE);
          if (logSizeNode != null) {
            maxLogFileSize = Integer.parseInt(logSizeNode.getNodeValue());
          }
          Node logNumNode = (Node) xpath.evaluate(DMANAGER_LOG_MAXNUM, logNode, XPathConstants.NODE);
          if (logNumNode != null) {
            maxLogFileNum = Integer.parseInt(logNumNode.getNodeValue());
          }
        }

        Node aliasNode = (Node) xpath.evaluate(DMANAGER_ALIAS, root, XPathConstants.NODE);
        if(aliasNode != null) {
          NodeList nodes = (NodeList) xpath.evaluate(DMANAGER_ALIAS_DEFINE, aliasNode, XPathConstants.NODESET);
          for (int i = 0; i < nodes.getLength(); i++) {
            Node defineNode = nodes.item(i);
            Node nameNode = (Node) xpath.evaluate(DMANAGER_ALIAS_DEFINE_NAME, defineNode, XPathConstants.NODE);
            String defineName = nameNode.getNodeValue();
            // single and confirm are true only for a case-insensitive "true"; any other value or a
            // missing attribute gives false.
            Node singleNode = (Node)xpath.evaluate(DMANAGER_ALIAS_DEFINE_SINGLE, defineNode, XPathConstants.NODE);
            boolean single = false;
            if(singleNode != null) {
              String s = singleNode.getNodeValue();
              if(s.equalsIgnoreCase("true")) {
                single = true;
              }
            }
            Node confirmNode = (Node)xpath.evaluate(DMANAGER_ALIAS_DEFINE_CONFIRM, defineNode, XPathConstants.NODE);
            boolean confirm = false;
            if(confirmNode != null) {
              String s = confirmNode.getNodeValue();
              if(s.equalsIgnoreCase("true")) {
                confirm = true;
              }
            }
            String commandName = null;
            Node commandNode = (Node) xpath.evaluate(DMANAGER_ALIAS_DEFINE_COMMAND, defineNode, XPathConstants.NODE);
            if(commandNode != null) {
              Node commandNameNode = (Node) xpath.evaluate(DMANAGER_ALIAS_DEFINE_COMMAND_NAME, commandNode, XPathConstants.NODE);
              commandName = commandNameNode.getNodeValue();
            }
            String help = null;
            Node helpNode =  (Node) xpath.evaluate(DMANAGER_ALIAS_DEFINE_HELP, defineNode, XPathConstants.NODE);
            if(helpNode != null) {
              Node helpMessageNode = (Node) xpath.evaluate(DMANAGER_ALIAS_DEFINE_HELP_MESSAGE, helpNode, XPathConstants.NODE);
              help = helpMessageNode.getNodeValue();
            }
            // def keeps the bare name for help, while the alias key gets the suffixes, single
            // first: name="x" with single and confirm both "true" gives key "x@single@confirm".
            String def = defineName;
            // A define without a command element adds no alias, only its help text if it has one.
            if(commandName != null) {
              if(single) {
                defineName += "@single";
              }
              if(confirm) {
                defineName += "@confirm";
              }
              commandAlias.put(defineName, commandName);
            }
            if(help != null) {
              helpMessages.put(def, help);
            }
          }
        }
      }
      finally {

      }
    }
  }

  /**
   * Copy taken under the reload lock, so callers can read it while reloads continue.
   */
  HashMap<String, String> getCommandAlias() {
    HashMap<String, String> h;
    synchronized(commandAlias) {
      h = new HashMap<String, String>(commandAlias);
    }
    return h;
  }

  /**
   * Help is keyed by the bare alias name; same lock as the alias copy.
   */
  HashMap<String, String> getHelpMessages() {
    HashMap<String, String> h;
    synchronized(commandAlias) {
      h = new HashMap<String, String>(helpMessages);
    }
    return h;
  }

  int getNodeAgentPort() {
    return agentPort;
  }

  ServerSocket getNodeAgentSocket() {
    return agentSock;
  }
  ServerSocket getClientSocket(){
      return clientSock;
  }

  /**
   * Keyed by the connection's hostname, so a reconnecting agent replaces its old connection, which
   * is closed first.
   */
  synchronized void add(Connection con) {
    Connection c = nodeAgents.get(con.getHostname());
    if(c != null) {
      c.close();
    }
    nodeAgents.put(con.getHostname(), con);
  }

  synchronized Connection get(String hostname) {
    return nodeAgents.get(hostname);
  }

  /**
   * Closes the removed connection; unknown hostnames are ignored.
   */
  synchronized void remove(String hostname) {
    Connection con = nodeAgents.remove(hostname);
    if(con != null) {
      con.close();
    }
  }

  /**
   * Returns a copy so callers such as CheckSocketThread can iterate without holding the lock.
   */
  synchronized Collection<Connection> getConnections() {
    ArrayList<Connection> list = new ArrayList<Connection>(nodeAgents.size());
    Collection<Connection> col = nodeAgents.values();
    Iterator<Connection> it = col.iterator();
    while(it.hasNext()) {
      list.add(it.next());
    }
    return list;
  }

  /**
   * Returns the reply from Connection.send, the exception itself when sending fails (the
   * connection is then dropped), or null when no agent is registered under hostname; callers tell
   * these apart by type.
   */
  synchronized Object sendByHostname(String hostname, Action action) {
    Connection con = get(hostname);
    if(con != null) {
      try {
        return con.send(action);
      }
      catch(Exception e) {
        e.printStackTrace();
        remove(hostname);
        return e;
      }
    }
    return null;
  }

  /**
   * Sends in two passes under the DManager lock: first sendAsync to every agent so all requests
   * are in flight, then a wait on each reply in turn. The result maps hostname to the reply Action
   * or to the exception that dropped that connection. Other synchronized methods, including add
   * and the closed-connection check, wait until this returns.
   */
  synchronized HashMap<String, Object> sendAll(Action action) {
    HashMap<String, Object> ret = new HashMap<String, Object>();
    // Iterates a copy because remove changes nodeAgents inside the loop.
    Collection<Connection> col = new ArrayList<Connection>(nodeAgents.values());
    Iterator<Connection> it = col.iterator();
    ArrayList<Sender> senders = new ArrayList<Sender>();
    while(it.hasNext()) {
      Connection c = it.next();
      try {
        Sender sender = c.sendAsync(action); // parallel
        senders.add(sender);
      }
      catch(Exception e) {
        e.printStackTrace();
        remove(c.getHostname());
        ret.put(c.getHostname(), e);
      }
    }

    Iterator<Sender> sit = senders.iterator();
    while(sit.hasNext()) {
      Sender sender = sit.next();
      try {
        // Each wait is bounded by SEND_TIMEOUT; a timeout drops that agent and records the
        // TimeoutException as its result.
        Action r = sender.getReply(SEND_TIMEOUT);
        ret.put(sender.getHostname(), r);
      }
      catch(TimeoutException e) {
        remove(sender.getHostname());
        ret.put(sender.getHostname(), e);
      }
    }
    return ret;
  }

  /**
   * No access table accepts anything; a null or unknown user fails; otherwise the password must
   * match exactly, so user a stored with password p passes only with "p".
   */
  boolean checkUserPassword(String user, String password) {
    if (access == null) {//no access section in the config. any user/password is accepeted
      return true;
    }
    if (user == null) {
      return false;
    }
    String storedPassword = access.get(user);
    if (storedPassword == null) {//user is not in the access section
      return false;
    }
    if(password.equals(storedPassword)){
      return true;
    }
    return false;
  }

  public static void main(String[] args) {
    // The config path comes from the "config" argument, default admin.xml relative to the working
    // directory.
    Properties props = ArgumentParser.parseArgs(args);
    String configFileName = props.getProperty("config", "admin.xml");
    try {
      // Threads start only after the constructor has bound both sockets; any failure there is
      // printed and main returns without starting them.
      DManager dm = new DManager(configFileName);

      CheckAliasThread cath = new CheckAliasThread(dm);
      cath.start();

      DMThread dmThread = new DMThread(dm);
      dmThread.start();

      ClientThread clientThread = new ClientThread(dm);
      clientThread.start();

      CheckSocketThread csth = new CheckSocketThread(dm);
      csth.start();
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (XPathExpressionException e) {
      e.printStackTrace();
    }
  }

  /**
   * Accepts node-agent connections and registers those whose user and password pass
   * checkUserPassword.
   */
  static class DMThread extends Thread {

    DManager dManager;

    DMThread(DManager dm) {
      dManager = dm;
    }

    public void run() {
      while(!dManager.stop()) {
        Socket sock = null;
        Connection con;
        try {
          // A failed accept, for example on a closed socket, ends the thread.
          sock = dManager.getNodeAgentSocket().accept();
          // Set here so the catch below can test it; it stays null if the Connection constructor
          // throws.
          con = null;
        }
        catch (Exception e) {
          e.printStackTrace();
          return;
        }
        try {
          con = new Connection(sock);
          String user=con.getUser();
          String password=con.getPassword();
          boolean authorized = dManager.checkUserPassword(user, password);
          if (!authorized) {
            dManager.logWriter.printlnTime("invalid nodeagent connect request:" + con.getHostname() +"/" + user);
            dManager.logWriter.flush();
            // Thrown so the shared catch closes the rejected connection.
            throw new AccessException("invalid nodeagent connect request:" + con.getHostname() +"/" + user);
          }
          dManager.logWriter.printlnTime("a nodeagent was connected:" + con.getHostname() +"/" + user);
          dManager.logWriter.flush();
          // Registered only after the check passes; add closes any earlier connection for the same
          // host.
          dManager.add(con);
        }
        catch (Exception e) {
          if(con != null) {
            con.close();
          }
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Accepts client sockets and gives each its own ClientConnection; a failure with one client is
   * printed and the loop goes on.
   */
  static class ClientThread extends Thread {

    DManager dManager;

    ClientThread(DManager dm) {
      dManager = dm;
    }

    public void run() {
      while(!dManager.stop()) {
        Socket sock = null;
        ClientConnection client;
        try {
          sock = dManager.getClientSocket().accept();
          client = null;
        }
        catch (Exception e) {
          e.printStackTrace();
          return;
        }
        try {
          client = new ClientConnection(dManager, sock);
          client.startListen();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Every CHECK_INTERVAL removes agent connections that report closed; exceptions are swallowed
   * and the loop continues.
   */
  static class CheckSocketThread extends Thread {

    DManager dManager;

    CheckSocketThread(DManager dm) {
        dManager = dm;
    }

    public void run()  {
      while (!dManager.stop()) {
        try {
          Thread.sleep(CHECK_INTERVAL);
          Collection<Connection> conList = dManager.getConnections();
          Iterator<Connection> it = conList.iterator();
          while (it.hasNext()) {
            Connection c = it.next();
            if (c.isClosed()) {
              // Locking DManager and comparing identity keeps a newer connection, installed by add
              // for the same host after the snapshot, from being removed.
              synchronized(dManager) {
                if (dManager.get(c.getHostname()) == c) {
                  dManager.logWriter.printlnTime("nodeagent was closed:" + c.getHostname());
                  dManager.logWriter.flush();
                  dManager.remove(c.getHostname());
                }
              }
            }
          }
        }
        catch (java.lang.Exception e) {}
      }
    }
  }

  /**
   * Polls the config file once per second; loadConfig returns at once unless the file's
   * modification time changed.
   */
  static class CheckAliasThread extends Thread {

    DManager dManager;

    CheckAliasThread(DManager dm) {
      dManager = dm;
    }

    public void run() {
      while(!dManager.stop()) {
        try {
          Thread.sleep(1000);
          dManager.loadConfig(dManager.configFileName);
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
