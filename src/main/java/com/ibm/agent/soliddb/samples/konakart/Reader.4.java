package com.ibm.agent.soliddb.samples.konakart;
import java.sql.SQLException;
import java.util.Properties;

public class Reader {

/*
 * Database type. Supported values are:
 * 1 - DB2
 * 2 - soliddb
 * 3 - MySQL
 */
private static int databaseType = 1;

/**
 * Automatic commit enabled.
 */
private static boolean autocommit = false;

static Properties parseArgs(final String[] args) {
	final Properties props = new Properties();
    if (args.length == 0)
        return props;

    for (int i = 0; i < args.length; i++) {
        // Each argument is assumed to start with one prefix character, which is dropped unchecked;
        // an empty argument throws StringIndexOutOfBoundsException.
        final String s = args[i].substring(1);                  // skip '-'
        final int index = s.indexOf(":");
        // A missing colon or an empty name prints usage and returns null, so main exits.
        if (index <= 0) {
            help();
            return null;
        }
        final String n = s.substring(0, index);
        final String v = s.substring(index + 1);
        props.put(n, v);
    }

    return props;
}

static void help() {
	System.out.println("Usage: java com.ibm.agent.soliddb.samples.konakart.Reader {args}");
	System.out.println("-url:jdbc url. default is jdbc:solid://localhost:3000/cetaadmin/cetaadmin");
	System.out.println("-user:<user> user string. default is cetaadmin");
	System.out.println("-password:<password> password string. default is cetaadmin");
	System.out.println("-type:<db2 | solid | mysql>. default is solid");
	System.out.println("-count:<integer>. default is 1");
	System.out.println("-autocommit:<true | false>. default is true");
}

/**
 * Executable main method.
 * @param args arguments can be: -url:string -user:string -password:string
 * @seealso help()
 * @throws SQLException
 * @throws ClassNotFoundException
 */
public static void main(final String args[])
		throws SQLException, ClassNotFoundException {
	final Properties props = parseArgs(args);
    if (props == null) {
        return;
    }

    final String url = props.getProperty("url", "jdbc:solid://localhost:3000/cetaadmin/cetaadmin");
    final String user = props.getProperty("user", "cetaadmin");
    final String password = props.getProperty("password", "cetaadmin");
    final String type = props.getProperty("type", "solid");
    // A type matching none of these leaves databaseType at its current value, initially 1.
    if (type.equalsIgnoreCase("solid")) {
    	databaseType = 2;
    } else if (type.equalsIgnoreCase("db2")) {
    	databaseType = 1;
    } else if (type.equalsIgnoreCase("mysql")) {
    	databaseType = 3;
    }
	int count = 1;
    String s = props.getProperty("count");
    if (s != null) {
        // A non-integer throws NumberFormatException; zero or a negative count runs neither loop.
        count = Integer.parseInt(s);
    }
    s = props.getProperty("autocommit", "true");
    // Any value other than "true", ignoring case, gives false.
    autocommit = Boolean.parseBoolean(s);
    initDatabase();
	final Reader client = new Reader(url, user, password);

	System.out.println("databaseType = " + databaseType + ", count = " + count + ", autocommit = " + autocommit);

	System.out.print("doDynamicStatements: start...");
	long start = System.currentTimeMillis();
	for (int i = 0; i < count; i++) {
		client.doDynamicStatements();
		System.out.print(" " + i);
	}
	long end = System.currentTimeMillis();
	System.out.println(" end. Elapsed time = " + (end - start) + " ms.");

	System.out.print("doPreparedStatements: start...");
	start = System.currentTimeMillis();
	for (int i = 0; i < count; i++) {
		client.doPreparedStatements();
		System.out.print(" " + i);
	}
	end = System.currentTimeMillis();
	System.out.println(" end. Elapsed time = " + (end - start) + " ms.");
}
}
// class Reader
