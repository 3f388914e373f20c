/*
 * Command-line administration client that talks to a remote manager over one socket by writing one
 * serialized request and reading one serialized reply per exchange. A command comes from a
 * -command argument, a command file, or an interactive prompt. Each line is split into host names
 * and command words, aliases sent by the manager are expanded, and $user$/$password$ placeholders
 * are filled in. The line is then handled locally (help, eval, exit, !ls, !lsl, !exec) or turned
 * into an Action that is sent with its host list. getCommandAlias must run first: it is the login
 * exchange and fills the alias, help and flag sets that later lines use.
 */
package com.ibm.agent.soliddb.admin.client;

import com.ibm.agent.impl.Version;
import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.action.EchoAction;
import com.ibm.agent.soliddb.admin.action.ExecAAction;
import com.ibm.agent.soliddb.admin.action.ExecSAction;
import com.ibm.agent.soliddb.admin.action.FileList;
import com.ibm.agent.soliddb.admin.action.GetBinAction;
import com.ibm.agent.soliddb.admin.action.GetTextAction;
import com.ibm.agent.soliddb.admin.action.HostListAction;
import com.ibm.agent.soliddb.admin.action.LsAction;
import com.ibm.agent.soliddb.admin.action.LslAction;
import com.ibm.agent.soliddb.admin.action.MkDirAction;
import com.ibm.agent.soliddb.admin.action.PutBinAction;
import com.ibm.agent.soliddb.admin.action.PutTextAction;
import com.ibm.agent.soliddb.admin.action.RmFileAction;
import com.ibm.agent.soliddb.admin.action.TypeAction;
import com.ibm.agent.soliddb.admin.manager.CommandAliasRequest;
import com.ibm.agent.soliddb.admin.manager.Request;

import java.io.BufferedReader;
import java.io.Console;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class CETAAdmin {
	/**
	 * Splits host names from the command. "h1 h2@ls x" sends ls x to hosts h1 and h2.
	 */
	static final String HOST_SEPARATOR = "@";
	/**
	 * Placeholders are replaced without regard to case in every command word by setUserPassword,
	 * using the credentials held by this object.
	 */
	static final String USER = "$user$";
	static final String PASSWORD = "$password$";
	/**
	 * Marks an absent credential. The constructor treats it, in any case, like null, and
	 * setUserPassword writes it back in place of a missing credential.
	 */
	static final String NO_USER_PASSWORD = "none";
	static final String ALL_HOST = "@@@";
	/**
	 * Pairs of command name and help text, copied into help by createHelp. Server-supplied help
	 * loaded later replaces entries with the same name.
	 */
	final static Object[] helpMessages = 
	{
		new String[]{"echo","echo <string>. print a string on console"},
		new String[]{"ls", "ls <remotename>. a remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"lsl", "lsl <remotename>. a remotename can be represented by Java regular expression. The current dir is \"\\.\" and the parent dir is \"\\.\\.\". Path separator is \"/\"."},
		new String[]{"mkdir", "mkdir <remotename>."},
		new String[]{"rm", "rm <remotename>. a name can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"puttext", "puttext <localfilename> <remotedirectoryname>. Put a text file to the specified directory on remote nodes. A localname and a remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"putbin", "putbin <localfilename> <remotedirectoryname>. Put a binary file to the specified directory on remote nodes. A localname and a remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"gettext", "gettext <remotename>. Get text files from remote nodes. The obtained files are written into the directory whose names are remote node names. A remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"getbin", "getbin <remotename>. Get binary files from remote nodes. The obtained files are written into the directory whose names are remote node names. A remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"exec", "exec <command...>. Execute the command at remote nodes and wait results of the execution."},
		new String[]{"type", "type <remotename>. Type files on remote nodes. A remotename can be represented by Java regular expression. The current dir is \"\\\\.\" and the parent dir is \"\\\\.\\\\.\". Path separator is \"/\"."},
		new String[]{"eval", "eval <command>. show the command replaced with a defined alias"},
	};
	
    /**
     * Shared by getCommandAlias and call. Each exchange writes one object and then blocks for one
     * reply, so exchanges must not overlap.
     */
    ObjectInputStream in;
    ObjectOutputStream out;
    /**
     * One reader serves the credential prompts, the interactive loop and the Y/N confirmation, so
     * input that one of them buffers is not lost to the others.
     */
    private static final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

	
	public static void main(String[] args) {
		try {
			Properties props = parseArgs(args);
			// Without -dmhost or -dmport the client connects to localhost on port 30001.
			String dmHostname = props.getProperty("dmhost", "localhost");
			String dmPort = props.getProperty("dmport", "30001");
			String user = props.getProperty("user");
			String password = props.getProperty("password");
		
			Socket sock = new Socket(dmHostname, Integer.parseInt(dmPort));
			// The output stream is built before the input stream because ObjectOutputStream writes
			// its header at once, while ObjectInputStream blocks until the peer's header arrives.
			// Building them in the other order on both ends would hang.
			ObjectOutputStream out = new ObjectOutputStream(sock.getOutputStream()); 
			ObjectInputStream in = new ObjectInputStream(sock.getInputStream());
			String command = props.getProperty("command");
			String commandFile = props.getProperty("file");		
			// Credentials are prompted for only in interactive mode. With -command or -file,
			// missing ones stay null and are sent as absent.
			if (command == null && commandFile == null) {
				if (user == null) {
					Console console = System.console();
					System.out.print("user:");
					System.out.flush();
					// System.console() is null when input is redirected. The fallback reads from
					// stdin, and in that case the password is also read as plain, echoed text.
					user = console != null ? console.readLine() : stdin.readLine();
				}
				if (password == null) {
					Console console = System.console();
					System.out.print("password:");
					System.out.flush();
					if (console != null) {
						char[] passChars = console.readPassword();
						password = new String(passChars);
					} else {
						password = stdin.readLine();
					}
				}
			}
			CETAAdmin admin = new CETAAdmin(in, out, user, password);
			// Built-in help is loaded before the login exchange so that help texts from the server
			// can override it.
			admin.createHelp();
			try {
				admin.getCommandAlias();
			} catch (EOFException e) {
				// The manager closing the stream during the first exchange surfaces as
				// EOFException and is reported as a credential failure.
				System.out.println("Either user or password is incorrect");
				return;
			}
			if (command != null) {
				// dialog is false here, so commands flagged for confirmation run without asking.
				execute(admin, command, false);
				return;
			} else if (commandFile != null) {
				executeFile(admin, commandFile);
				return;
			}
		
			System.out.println(Version.getInfo());
			System.out.println("CETA Administration tool Connected to " + dmHostname + ":" + dmPort);
			BufferedReader br = stdin;
			while(true) {
				System.out.print(">");
				System.out.flush(); 
				String line = br.readLine();
				// End of input (null) ends the session.
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.length() == 0) continue;
				try {
					// In the loop a failing line only prints its message. In -command and -file
					// mode the exception instead reaches the outer catch and its stack trace is
					// printed.
					execute(admin, line, true);
				} catch (Exception e) {
					System.out.println("error: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
  /**
   * Drops the first character of each argument, usually a dash, and splits at the first colon
   * only. So "-dmport:30002" gives dmport=30002 and "-command:h@exec a:b" gives command="h@exec
   * a:b". A flag without a colon, or one whose colon comes first, maps to itself. Each argument
   * must be at least one character long.
   */
  static Properties parseArgs(String[] args) {
	    Properties props = new Properties();
	    if (args.length == 0)  {
	    		return props;
	    }
	    for (int i=0;i < args.length; i++) {
	    		String arg = args[i].substring(1);
	    		int index = arg.indexOf(":");
 	    		if (index <= 0) {
	    			props.put(arg, arg);
	    		} else {

		    		String n = arg.substring(0, index);
		    		String v = arg.substring(index + 1);
		    		props.put(n, v);
	    		}		    		
			}
	    
	    return props;
  }

  	/**
  	 * Lines are trimmed, and blank lines and lines starting with # are skipped. Each remaining
  	 * line runs without confirmation. The first failing line ends the file and its exception
  	 * propagates; the reader is closed either way.
  	 */
  	static void executeFile(
  			CETAAdmin admin,
			String fileName) throws Exception{
  		File f = new File(fileName);
  		FileReader fr = new FileReader(f);
		BufferedReader br = new BufferedReader(fr);
		try {
		while(true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			line = line.trim();
			if (line.length() == 0) continue;
			if (line.startsWith("#")) continue;
			execute(admin, line, false);
 	  	}
		} finally {
			br.close();
		}

  	}
  
  void createHelp() {
	  	for (Object o : helpMessages) {
	  		String[] entry = (String[])o;
	  		help.put(entry[0], entry[1]);
	  	}
  }
  
	/**
	 * Example: "h1 h2@ls ." parses to [h1, h2, @, ls, .], which gives hosts [h1, h2] and commands
	 * [ls, .]. Aliases are expanded twice. The first pass is over the whole line, so an alias used
	 * as the first word may itself contain a host part. The second pass covers the first command
	 * word after the hosts are split off. The single/confirm flags from both passes are combined.
	 */
	static  void execute(
			CETAAdmin admin,
			String line,
			boolean dialog) throws Exception {
		
		ArrayList<String> commandLine = parseLine(line);
		if (commandLine == null) {
			throw new InvalidActionException("syntax error:" + line);
		}
		
		ArrayList<String> hosts = new ArrayList<String>();
		ArrayList<String> commands = new ArrayList<String>();
		boolean[] aliasFlags = admin.setAlias(commandLine);
		admin.separateHostsAndCommands(commandLine, hosts, commands);
		boolean[] commandAliasFlags = admin.setAlias(commands);
		commands = admin.setUserPassword(commands);
		// Non-short-circuit | on booleans, with the same result as || here since both operands are
		// already computed.
		boolean singleServer = aliasFlags[0] | commandAliasFlags[0];
		boolean confirmServer = aliasFlags[1] | commandAliasFlags[1];
		if (commands.isEmpty()) {
			throw new InvalidActionException("syntax error: no command:" + line);
		}
		String command = commands.get(0);
		// These local commands ignore any host part. Every other command needs at least one host.
		if (command.equalsIgnoreCase("help")) {
			admin.help(commands); return;
		} else if (command.equalsIgnoreCase("eval")) {
			admin.eval(commands); return;			
		} else if (command.equalsIgnoreCase("exit")) {
			admin.exit(); return;
		} else if (command.equalsIgnoreCase("hosts")) {
			admin.hosts(); return;
		} else if (command.equalsIgnoreCase("!ls")) {
			admin.localLs(commands); return;			
		} else if (command.equalsIgnoreCase("!lsl")) {
			admin.localLsl(commands); return;			
		} else if (command.equalsIgnoreCase("!exec")) {
			admin.localExec(commands); return;			
		} else {
			if (hosts.size() == 0) {
				throw new InvalidActionException("syntax error: no hostname:" + line);
			}
			// A single-server command is rejected when more than one host is given, when the host
			// is "all" in any case, or when the line began with the separator and no host was
			// named.
			if(singleServer && (hosts.size() > 1 || hosts.get(0).equalsIgnoreCase("all") || hosts.get(0).equals(ALL_HOST))) {
				throw new InvalidActionException("syntax error: this command cannot be executed on multiple hosts:" + line);				
			}
			// Asks only in interactive mode. Any answer other than Y or N asks again, and end of
			// input cancels like N.
			if (confirmServer && dialog) {
				// The labelled block lets "break exit" leave the prompt loop and go on to send the
				// command, while return cancels it.
				exit:{
					while (true) {
						System.out.print("Y/N?");
						System.out.flush();
						String s = stdin.readLine();
						if (s == null) {
							return;
						}
						if (s.equalsIgnoreCase("Y")) {
							break exit;
						} else if (s.equalsIgnoreCase("N")) {
							return;
						}
					}
				}
			}
		
			String[] hostArray = new String[hosts.size()];
			for (int i = 0; i < hostArray.length; i++) {
				hostArray[i] = hosts.get(i);
			}
			String[] commandArray = new String[commands.size()];
			for (int i = 0; i < commandArray.length; i++) {
				commandArray[i] = commands.get(i);
			}
			admin.execute(hostArray, commandArray);
		}
	}
	
	/**
	 * The first separator gets spaces around it so it becomes its own token: "h1@ls x" becomes "h1
	 * @ ls x", giving [h1, @, ls, x]. Only single spaces split tokens, and runs of spaces yield no
	 * empty tokens. Text between double quotes is kept verbatim, spaces included. The quoted flag
	 * lets "" yield an empty token. A quote with no closing quote takes the rest of the line, and
	 * text next to quotes joins the same token, so ab"c d" gives "abc d".
	 */
	static ArrayList<String> parseLine(String line) {
		StringBuffer sb = null;
		boolean quoted = false;
		ArrayList<String> list = new ArrayList<String>();
		int index = line.indexOf(HOST_SEPARATOR);
		if (index > 0) {
			String hostname = line.substring(0, index);
			line = hostname + " " + HOST_SEPARATOR + " " + line.substring(index + 1).trim();
		} else if (index == 0) {
			line = HOST_SEPARATOR + " " + line.substring(index + 1).trim();			
		}
		scan:
		for (int i = 0; i < line.length(); i++) {
			if (sb == null) {
				sb = new StringBuffer();
			}
			char ch = line.charAt(i);
			if (ch == ' ') {
				if (sb.length() > 0 || quoted) {
					list.add(sb.toString());
				}
				sb = null;
				quoted = false;
			} else if (ch == '"') {
				quoted = true;
				for (i++; i < line.length(); i++) {
					ch = line.charAt(i);
					if (ch == '"') {
						continue scan;
					}
					sb.append(ch);
				}								
			} else {
				sb.append(ch);
			}
		}
		if (sb != null) {
			list.add(sb.toString());
		}
		return list;
	}
  
  String user = null;
  String password = null;
  /**
   * Maps an alias name to its parsed token list. It stays null until getCommandAlias runs, and
   * setAlias does nothing while it is null.
   */
  HashMap<String, ArrayList<String>> alias = null;
  HashMap<String, String> help = new HashMap<String, String>();
  HashSet<String> singleServerCommands = new HashSet<String>();
  HashSet<String> confirmServerCommands = new HashSet<String>();
  
  public CETAAdmin(
		  ObjectInputStream in, 
		  ObjectOutputStream out,
		  String user, String password) {
	  this.in = in;
	  this.out = out;
	  // An empty string or "none" in any case leaves the credential null.
	  if (user != null && !NO_USER_PASSWORD.equalsIgnoreCase(user) && user.length() > 0) {
		  this.user = user;
	  }
	  if (password != null && !NO_USER_PASSWORD.equalsIgnoreCase(password) && password.length() > 0) {
		  this.password = password; 
	  }
  }


  void getCommandAlias() throws IOException, ClassNotFoundException {
	  CommandAliasRequest req = new CommandAliasRequest(user, password);
	  out.writeObject(req);
	  out.flush();
	  req = (CommandAliasRequest)in.readObject();
	  HashMap<String, String> ret = req.getAlias();
	  alias = new HashMap<String, ArrayList<String>>();
	  // The single-server set is replaced on each call, while confirmServerCommands keeps earlier
	  // entries.
	  singleServerCommands = new HashSet<String>();
	  if (ret != null) {
		  Set<String> keys = ret.keySet();
		  for (String k : keys) {
			  String value = ret.get(k);
			  // Alias bodies go through the same line parser, so they may contain quotes and a
			  // host part.
			  ArrayList<String> parsed = parseLine(value);
			  int index = k.indexOf("@single");
			  if (index > 0) {
				  String suffix = k.substring(index);
				  k = k.substring(0, index);
				  singleServerCommands.add(k);
				  index = suffix.indexOf("@confirm");
				  if (index > 0) {
					  confirmServerCommands.add(k);
				  }
			  } else {
				  index = k.indexOf("@confirm");
				  if (index > 0) {
					  k = k.substring(0, index);
					  confirmServerCommands.add(k);
				  }

			  }
			  alias.put(k, parsed);
		  }
	  }
	  
	  ret = req.getHelp();
	  if (ret != null) {
		  Set<String> keys = ret.keySet();
		  for (String k : keys) {
			  String value = ret.get(k);
			  help.put(k, value);
		  }
	  }
  }
  
  /**
   * Tokens before the first "@" token are hosts, and the tokens after it are command words. Later
   * "@" tokens are skipped. With no separator, every token is a command word and h ends empty, as
   * in "ls x". With a separator but no host before it, h gets ALL_HOST. Callers pass empty h and c
   * lists.
   */
  public void separateHostsAndCommands(
		  ArrayList<String> command, 
		  ArrayList<String> h, 
		  ArrayList<String> c) throws Exception {
	  	boolean readingHosts = true;
	  	for (String s : command) {
		  	if (s.equalsIgnoreCase(HOST_SEPARATOR)) {
		  		if (h.isEmpty()) {
		  			h.add(ALL_HOST);
		  		}
		  		readingHosts = false;
		  		continue;
		  	} else if (readingHosts) {
		  		h.add(s.trim());
		  		continue;
		  	} else {
		  		c.add(s.trim());
		  	}
	  	}
	  	
	  	if (readingHosts) {
	  		c.addAll(h);
	  		h.clear();
	  	}
	  	String[] commandArray = new String[c.size()];
	  	for (int i = 0; i < commandArray.length; i++) {
	  		commandArray[i] = c.get(i);
	  	}
	    String[] host = null; 
	    if (h.size() > 0) {
	    	host = new String[h.size()];
	    	for (int i = 0; i < host.length; i++) {
	    		host[i] = h.get(i);
	    	}
	    }
  }
  
  /**
   * Repeats the expansion steps of the static execute without placeholder substitution and without
   * sending anything. It prints hosts joined by commas and ended with "@", then each command word
   * followed by a space, then any markers. "eval h1@ls x" prints "h1@ls x ". With no hosts no "@"
   * is printed.
   */
  public void eval(ArrayList<String> commandLine) throws Exception {
	    commandLine.remove(0);
	    ArrayList<String> hosts = new ArrayList<String>();
		ArrayList<String> commands = new ArrayList<String>();
		boolean[] aliasFlags = setAlias(commandLine);
		separateHostsAndCommands(commandLine, hosts, commands);
		boolean[] commandAliasFlags = setAlias(commands);
		boolean singleServer = aliasFlags[0] | commandAliasFlags[0];
		boolean confirmServer = aliasFlags[1] | commandAliasFlags[1];
		
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < hosts.size(); i++) {
	    	String host = hosts.get(i);
	    	sb.append(host);
	    	if (i < hosts.size() - 1) {
		    	sb.append(",");
	    	} else {
	    		sb.append(HOST_SEPARATOR);
	    	}
	    }
	    for (String part : commands) {
	    	sb.append(part);
	    	sb.append(" ");
	    }
	    if (singleServer) {
	    	sb.append("<single>");
	    }
	    if (confirmServer) {
	    	sb.append("<confirm>");
	    }
	    System.out.println(sb);	  
  }
  
  /**
   * Builds the Action for the first word and sends it. An unknown word throws with all the words
   * joined by spaces.
   */
  public void execute(String[] host, String[] com) throws Exception {
    Action cmd = getCommand(host, com);
    
    if (cmd != null) {
    } else {
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < com.length; i++) {
    		sb.append(com[i]);
    		sb.append(" ");
    	}
    	throw new InvalidActionException("unknown command:" + sb);
    }
    call(cmd, host);
  }

  /**
   * The reply's exception is rethrown before any result handling. completed receives the result
   * even when it is null, while print runs only for a non-null result.
   */
  void call(Action cmd, String[] host) throws IOException, ClassNotFoundException, InvalidActionException {
	  Request request = new Request(cmd);
	    request.setHostnames(host);
	    out.writeObject(request);
	    out.flush();
	    request = (Request)in.readObject();
	    
	    InvalidActionException e = request.getInvalidCommandException();
	    if (e != null) {
	    	throw e;
	    }

	    cmd.completed(request.getResult());
	    if (request.getResult() != null) {
	    	cmd.print(request.getResult());
	    }
  }
  
  /**
   * Matches the first word without regard to case. "exec" maps to ExecSAction, and "execa" is
   * accepted although it has no built-in help entry. Returns null for any other word.
   */
  Action getCommand(String[] hostnames, String[] command) throws Exception {
	 String name = command[0];
	 if (name.equalsIgnoreCase("echo")) {
		 return new EchoAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("ls")) {
		 return new LsAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("lsl")) {
		 return new LslAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("mkdir")) {
		 return new MkDirAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("rm")) {
		 return new RmFileAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("puttext")) {
		 return new PutTextAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("putbin")) {
		 return new PutBinAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("getbin")) {
		 return new GetBinAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("gettext")) {
		 return new GetTextAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("exec")) {
		 return new ExecSAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("execa")) {
		 return new ExecAAction(hostnames, command);
	 }
	 if (name.equalsIgnoreCase("type")) {
		 return new TypeAction(hostnames, command);
	 }
	 
	 return null;
  }
  

  
  /**
   * With no argument, prints the command summary followed by every alias name. Otherwise the
   * lookup uses the exact name typed, so help texts are case-sensitive.
   */
  void help(ArrayList<String> commandLine) {
	  if (commandLine.size() == 1) {
		  StringBuffer sb = new StringBuffer(
		  "help | exit | hosts | <{<hostname>..}" + HOST_SEPARATOR + "<command> " +
		  "command is echo, ls, lsl, mkdir, rm, puttext, putbin, getbin, gettext, exec, execa, type, eval, ");
		  if (alias != null) {
		  	  Set<String> keys = alias.keySet();
			  for (String n : keys) {
				  sb.append(n);
				  sb.append(", ");
			  }
		  }
		  System.out.println(sb);
	  } else {
		  String c = commandLine.get(1);		  
		  String h = help.get(c);
		  if (h == null) {
			  System.out.println(c + " no help messages");
		  } else {
			  System.out.println(h);
		  }
	  }
  }

  void exit() {
	  System.exit(0);
  }
  
  void hosts() throws InvalidActionException, IOException, ClassNotFoundException  {
	  Action cmd = new HostListAction();
	  // A null host array is sent for the host list request.
	  call(cmd, null);
  }
  
  /**
   * Lists local files through FileList. Without an argument the pattern is backslash-dot, which
   * the help texts give as the current directory. Directories are shown with a trailing "/".
   */
  void localLs(ArrayList<String> commandLine) {
	  String dir = null;
	  if (commandLine.size() == 1) {
		  dir = "\\\\.";
	  } else {
		  dir = commandLine.get(1);
	  }
	    FileList flist = new FileList(dir);
	    Collection<File> files = flist.getFiles();
	    System.out.println(dir + " [");
	    for (File f : files) {
	      if (f.isDirectory()) {
	    	  System.out.println(f+"/");
	      } else {
	    	  System.out.println(f);
	      }
	    }
	    System.out.println("]");   
  }

  /**
   * Like localLs, but each entry shows its size, or <dir> for a directory, followed by its
   * last-modified time.
   */
  void localLsl(ArrayList<String> commandLine) {
	  String dir = null;
	  if (commandLine.size() == 1) {
		  dir = "\\\\.";
	  } else {
		  dir = commandLine.get(1);
	  }
	    FileList flist = new FileList(dir);
	    Collection<File> files = flist.getFiles();
	    System.out.println(dir + " [");
	    for (File f : files) {
	    	String length = "" +  f.length();
	    	if (f.isDirectory()) {
	    		length = "<dir>";
	    	}
	      System.out.println(f + "," + length + "," + new Date(f.lastModified()));
	    }
	    System.out.println("]");   
  }
  
  /**
   * Runs the words after "!exec" as a local process in the current working directory, with stderr
   * merged into stdout. Output is echoed in chunks of up to 1024 characters until end of stream,
   * and then the process is waited for. With no words after "!exec", ProcessBuilder.start throws.
   */
  void localExec(ArrayList<String> commandLine) throws IOException {
	  commandLine.remove(0);
	  ProcessBuilder b = new ProcessBuilder(commandLine);
	  b.directory(null);
	  b.redirectErrorStream(true);
	  Process p = b.start();
	  InputStreamReader in = new InputStreamReader (p.getInputStream());
	  try {
	  while(true) {
		  char[] buffer = new char[1024];
		  int len = in.read(buffer, 0, buffer.length);
		  if( len < 0) {
			  break;
		  }
		  StringWriter sw = new StringWriter();
		  sw.write(buffer, 0, len);
		  String s = sw.toString();
		 System.out.print(s);
		 System.out.flush();
	  }
	  } finally {
		  in.close();
	  }
	  try {
		  p.waitFor();
	  } catch (InterruptedException e) {
		  // Restores the interrupt flag so callers can still see the interruption.
		  Thread.currentThread().interrupt();
	  }
  }
  
  /**
   * Replaces only the first token, in place, with the alias body, and expands only once. With
   * alias ll=[lsl, .], the list [ll, x] becomes [lsl, ., x]. Returns {singleServer, confirm},
   * looked up by the original first word.
   */
  private boolean[] setAlias(ArrayList<String> commands) {
	  boolean[] flags = {false, false};
	  if (alias == null || commands.isEmpty()) {
		  return flags;
	  }
	  String first = commands.get(0);
	  ArrayList<String> aliasCommands = alias.get(first);
	  if (aliasCommands != null) {
		  commands.remove(0);
		  for (int i = 0; i < aliasCommands.size(); i++) {
			  commands.add(i, aliasCommands.get(i));
		  }
	  }
	  if(singleServerCommands != null && singleServerCommands.contains(first)) {
		  flags[0] = true;
	  }
	  if(confirmServerCommands != null && confirmServerCommands.contains(first)) {
		  flags[1] = true;
	  }
	  return flags;
  }
  
  /**
   * Returns a new list with placeholders filled. A missing credential becomes "none", so the
   * command still gets a value.
   */
  private ArrayList<String> setUserPassword(ArrayList<String> commands) {
	  ArrayList<String> list = new ArrayList<String>(commands.size());
	  String userName = user;
	  if (user == null) {
		  userName = NO_USER_PASSWORD;
	  }
	  String pwd = password;
	  if (password == null) {
		  pwd = NO_USER_PASSWORD;
	  }
	  for (String s : commands) {
		  s = replace(s, USER, userName);
		  s = replace(s, PASSWORD, pwd);
		  list.add(s);
	  }
	  
	  return list;
  }
  
  /**
   * Matches without regard to case by searching a lower-cased copy and splicing into the original.
   * The search starts again from the beginning after each replacement. For example, "-u:$USER$"
   * with value bob becomes "-u:bob".
   */
  private String replace(
		  String origin, String key, String value) {
	  String ret = origin;
	  String lowerRet = origin.toLowerCase();
	  key = key.toLowerCase();
	  while (true) {
		  int i = lowerRet.indexOf(key); 
		  if ( i < 0) {
			  break;
		  }
		  String before = ret.substring(0, i);
		  String after = ret.substring(i + key.length());
		  ret = before + value + after;
		  lowerRet = ret.toLowerCase();
	  }
	  
	  return ret;  
  }
  
}
