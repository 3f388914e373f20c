/*
 * Reads a DDL file of CREATE and ALTER statements, builds a TableDef for each table it keeps, and
 * writes several generated outputs from those definitions. main parses "-name:value" options,
 * applies the interval, timestamp and margin settings, and records bare arguments as the names of
 * tables to keep. It then calls parseFile, which splits the input into statements with
 * StatementParser and hands each one to a CreateHandler or AlterHandler. Those handlers call back
 * addTableDef and getTableDef on this shared instance. After parsing, every TableDef is defined
 * first and only then printed to each writer in turn, so define must run before any print step.
 */
package com.ibm.agent.tool.solid;

import com.ibm.agent.soliddb.XMLCETAConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

/**
 * DDL parser. Parse SolidDB DDL file, and generate SQLs for creating a 
 * log table(record table), a trigger procedure and a trigger
 */
public class TriggerGenerator {

	public static void main(String[] args){
		try{
			TriggerGenerator gen = new TriggerGenerator();
			Properties params = gen.parseArgs(args);
			// parseArgs returns null when there are no arguments at all or when an option is
			// malformed; both cases only print the usage text.
			if(params == null){
				gen.help();
				return;
			}
		
			String interval = params.getProperty("i");
			if(interval != null){
				gen.setCheckInterval(Long.parseLong(interval));
			}
			String timestampadd = params.getProperty("t");
			if(timestampadd != null){
				gen.setTimestampadd(Integer.parseInt(timestampadd));
			}
			String logclearmargin = params.getProperty("d");
			if(logclearmargin != null){
				gen.setLogClearMargin(Long.parseLong(logclearmargin));
			}
			// Arguments not starting with '-' become the table filter; when there are none, every
			// parsed table is kept.
			gen.setTargetTableNames(args);
			
			String fName = params.getProperty("f");
			if(fName == null){
				gen.help();
				return;
			}
			
			String create = params.getProperty("create");
			
			PrintWriter pw = null;
			PrintWriter pw2 = null;
			PrintWriter pw3 = null;
			PrintWriter pw4 = null;
			PrintWriter pw5 = null;
			PrintWriter pw6 = null;
			PrintWriter pw7 = null;
			String oName = params.getProperty("o");
			
			if(oName != null){
				String f = oName+".sql";
				String f2 = oName + ".xml";
				// If the input is itself named <o>.sql (ignoring case), the SQL and XML outputs
				// get longer names so the input is not overwritten, e.g. -o:schema with
				// -f:schema.sql gives schema.trigger.sql and schema.record.xml.
				if(f.equalsIgnoreCase(fName)){
					f = oName+".trigger.sql";
					f2 = oName + ".record.xml";
				}
				String f3 = oName + ".delete.sql";
				String f4 = oName + ".table.sql";
				String f5 = oName + ".check.sql";
				String f7 = oName + ".deepcheck.sql";
				pw = new PrintWriter(f);
				pw2 = new PrintWriter(f2);
				pw3 = new PrintWriter(f3);
				pw4 = new PrintWriter(f4);
				pw5 = new PrintWriter(f5);
				pw7 = new PrintWriter(f7);
				System.out.println("Output files are " + f + ", " + f2 + ", " + f3 + ", " + f4 + ", " + f5 + ", " + f7 + ".");
			}else{
				// All six writers wrap the same System.out, so the sections appear in the order
				// their flush calls run.
				pw = new PrintWriter(System.out);
				pw2 = new PrintWriter(System.out);
				pw3 = new PrintWriter(System.out);
				pw4 = new PrintWriter(System.out);
				pw5 = new PrintWriter(System.out);
				pw7 = new PrintWriter(System.out);
				System.out.println("Output file name is not specified. The results will be " +
						"written to System.out.");
			}
			
			// The name is the -create value up to its first dot plus ".fixed.sql", e.g.
			// data.ins.sql gives data.fixed.sql; a name starting with a dot is kept whole, so .x
			// gives .x.fixed.sql.
			if(create != null){
				String f6 = create;
				int i = create.indexOf(".");
				if(i > 0){
					f6 = create.substring(0, i);
				}
				f6 = f6 + ".fixed.sql";
				pw6 = new PrintWriter(f6);
				System.out.println("Output file for inserting initial data is " + f6 + ".");
			}
			
			gen.parseFile(fName);
		
			// Every table is defined before any printing, so each print method sees fully defined
			// tables.
			for(TableDef def : gen.tables.values()){
				def.define();
			}
			
			for(TableDef def : gen.tables.values()){
				def.print(pw);
			}
			
			// The record entries of all tables are wrapped in a single record element under the
			// root name from XMLCETAConfig.
			pw2.println("<?xml version=\"1.0\"?>");
			pw2.println("<" +XMLCETAConfig.getRoot() +">");
			pw2.println("<record>");
			
			for(TableDef def : gen.tables.values()){
				def.printXML(pw2);
			}
			pw2.println("</record>");
			pw2.println("</" +XMLCETAConfig.getRoot() +">");
			pw2.flush();
			
			for(TableDef def : gen.tables.values()){
				def.printDelete(pw3);
			}
			pw3.flush();
			
			for(TableDef def : gen.tables.values()){
				def.printCreateTableStoreMemory(pw4);
			}
			pw4.flush();
			
			for(TableDef def : gen.tables.values()){
				def.printCheckCountSQL(pw5);
			}
			pw5.flush();
			
			if(create != null){
				InsertFileParser ifp = new InsertFileParser(create, gen.tables);
				ifp.print(pw6);
				pw6.flush();
			}
			
			for(TableDef def : gen.tables.values()){
				def.printDeepCheckSQL(pw7);
			}
			pw7.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Keyed by the exact name from getName, so getTableDef lookups are case-sensitive even though
	 * the target filter matches names ignoring case.
	 */
	HashMap<String, TableDef> tables = new HashMap<String, TableDef>();
	HashSet<String> targetTableNames = new HashSet<String>();
	
	/**
	 * Per the usage text, the interval and the margin are in milliseconds.
	 */
	private static final long DEFAULT_CHECK_INTERVAL = 10000;
	private static final int DEFAULT_TIMESTAMP_ADD = 3;
	private static final long DEFAULT_LOGCLEAR_MARGIN = 10000;
	
	long checkInterval = DEFAULT_CHECK_INTERVAL;
	int timestampadd = DEFAULT_TIMESTAMP_ADD;
	long logClearMargin = DEFAULT_LOGCLEAR_MARGIN;
	
	TriggerGenerator(){
	}
	
	void setCheckInterval(long checkInterval){
		this.checkInterval = checkInterval;
	}
	
	void setLogClearMargin(long logClearMargin){
		this.logClearMargin = logClearMargin;
	}
	
	void setTimestampadd(int timestampadd){
		this.timestampadd = timestampadd;
	}
	
	long getCheckInterval(){
		return checkInterval;
	}
	
	int getTimestampadd(){
		return timestampadd;
	}
	
	long getLogClearMargin(){
		return logClearMargin;
	}
	
	/**
	 * Each '-' argument needs a non-empty name before its first colon, e.g. -i:5000 stores i=5000
	 * and -create:a:b stores create=a:b; otherwise the method returns null. Bare arguments are
	 * skipped here, and an empty argument string throws at charAt.
	 */
	Properties parseArgs(String[] args){
		Properties props = new Properties();
		if(args.length == 0){
			return null;
		}
		for(int i=0; i<args.length; i++){
			if(args[i].charAt(0) == '-'){
				String s = args[i].substring(1);
				int index = s.indexOf(":");
				// An index of 0 or below covers both a missing colon and an empty name such as
				// "-:x".
				if(index <= 0){
					return null;
				}
				String n = s.substring(0,index);
				String v = s.substring(index+1);
				props.put(n, v);
			}
		}

		return props;
	}
	
	void setTargetTableNames(String[] args){
		for(int i=0; i<args.length; i++){
			if(args[i].charAt(0) != '-'){
				targetTableNames.add(args[i]);
			}
		}
	}
	
	void help(){
		System.out.println("Usage: java com.ibm.agent.tool.solid.TriggerGenerator {args}");
		System.out.println("-f:<input DDL file name>");
		System.out.println("-o:<output file name without extension>");
		System.out.println("-i:<check interval time in msec>. default is " + DEFAULT_CHECK_INTERVAL);
		System.out.println("-d:<logclearmargin in msec>. default is " + DEFAULT_LOGCLEAR_MARGIN);
		System.out.println("-create:<input file name for inserting initial data>");
	}
	
	/**
	 * The reader is closed once StatementParser has split the text, before any statement is
	 * handled. A failing statement is printed to stderr and rethrown, so parsing stops there and
	 * tables added from earlier statements remain in the map.
	 */
	void parseFile(String fName) throws Exception {
		FileReader fr = new FileReader(fName);
		BufferedReader br = new BufferedReader(fr);
		
		ArrayList<String> statements;
		try{
			statements = StatementParser.parse(br);
		}finally{
			br.close();
		}
		
		for(String s : statements){
			try{
			parseStatement(s);
			}catch(Exception e){
				System.err.println("parse error:"+s);
				throw e;
			}
		}
	}
	
	/**
	 * A new handler is made for each statement; statements whose first word is neither CREATE nor
	 * ALTER (any case) are ignored.
	 */
	void parseStatement(String stmt) throws Exception {
		String command = getCommand(stmt);
		
		Handler h;
		if(command.equalsIgnoreCase("CREATE")){
			h = new CreateHandler();
			h.setTriggerGenerator(this);
			h.handle(stmt);
		}else if(command.equalsIgnoreCase("ALTER")){
			h = new AlterHandler();
			h.setTriggerGenerator(this);
			h.handle(stmt);
		}
	}
	
	/**
	 * The command is the text before the first space, or the whole statement when there is no
	 * space; a leading space yields an empty command, which matches no handler.
	 */
	String getCommand(String stmt){
		int index = stmt.indexOf(" ");
		if(index < 0){
			return stmt;
		}
		return stmt.substring(0, index);
	}
	
	/**
	 * A later definition with the same name replaces the earlier one in the map.
	 */
	void addTableDef(TableDef def){
		if(targetTableNames.isEmpty()){
			tables.put(def.getName(), def);
			return;
		}
		
		for(String n : targetTableNames){
			if(def.getName().equalsIgnoreCase(n)){
				tables.put(def.getName(), def);
				break;
			}
		}
	}

	TableDef getTableDef(String name){
		return tables.get(name);
	}
}
