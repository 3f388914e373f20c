/*
 * Runs a command-line JDBC test that opens one connection, runs "select * from" a chosen table,
 * and prints the result-set metadata followed by every row. main0 parses the options into local
 * variables and picks one of three ways to connect: DriverManager with a built URL, a proxy data
 * source configured in code, or a proxy data source bound to and looked up from JNDI. The query
 * goes through examine, then printResultSet and printResultSetMetaData, and main0 then commits and
 * closes the connection and any pooled connection. showData is the only static field that changes
 * at run time; -showdata sets it and printResultSet reads it. Any exception ends the run by
 * printing the usage text and the stack trace to the error stream.
 */
package com.ibm.traja.jdbc.client;

import com.ibm.traja.jdbc.DriverCatalog;
import com.ibm.traja.jdbc.proxy.ProxyConnectionPoolDataSource;
import com.ibm.traja.jdbc.proxy.ProxyDataSource;
import com.ibm.traja.jdbc.proxy.ProxySimpleDataSource;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * All members are static and no instance is ever created; main0 takes its output and error streams
 * as parameters so a caller can capture what it prints.
 */
public class UniversalTestClient {
    /**
     * Fully qualified class name, used in the usage line and as the prefix of the status lines
     * that show the chosen connection target.
     */
    private static final String PROGRAM = UniversalTestClient.class.getName();

    /**
     * If true, show column data of each tuple.
     */
    private static final boolean DEFAULT_SHOW_DATA = true;
    /**
     * Set from -showdata in main0 and read by printResultSet; because it is static, a value set in
     * one main0 call stays in effect for the next call unless the arguments set it again.
     */
    private static boolean showData = DEFAULT_SHOW_DATA;

    /**
     * Prefix that the DriverManager path puts in front of the database value, unless that value
     * already begins with this prefix.
     */
    private static final String DEFAULT_CLIENT_URL = "jdbc:proxy:";
    private static final String DEFAULT_TARGET_DATABASE = "jdbc:db2://db2server.example:50000/sample";
    /**
     * Not final because the static initializer below fills it in from DriverCatalog; until that
     * succeeds it is null.
     */
    private static String DEFAULT_CLIENT_DRIVER = null; 
    private static final String DEFAULT_CLIENT_USER = "user1";
    private static final String DEFAULT_CLIENT_PASSWORD = "<password>";
    private static final String DEFAULT_TARGET_TABLE = "employee";
    private static final String DEFAULT_CONFIG = null;
    private static final String DEFAULT_REGION = null;

    /**
     * The data source and JNDI defaults below apply only when -use_datasource is true; port and
     * driver type are kept as strings and parsed with Integer.parseInt when the data source is
     * configured.
     */
    private static final boolean DEFAULT_USE_DATASOURCE = false; 

    private static final boolean DEFAULT_USE_JNDI = false; 
    private static final boolean DEFAULT_JNDI_BIND = false;
    private static final boolean DEFAULT_JNDI_WAS = true; 
    private static final String DEFAULT_JNDI_SERVER = "localhost";
    private static final String DEFAULT_JNDI_PORT = "2809";
    private static final String DEFAULT_DS_IMPLCLASS = "com.ibm.db2.jcc.DB2ConnectionPoolDataSource";
    private static final boolean DEFAULT_DS_CONNECTION_POOL = true; 
    private static final String DEFAULT_DS_SERVER = "db2server.example";
    private static final String DEFAULT_DS_PORT = "50000";
    private static final String DEFAULT_DS_DATABASE = "sample";
    private static final String DEFAULT_DS_DRIVERTYPE = "4";

    private static final boolean employeeSpecific = false;

    static {
        try {
            // Resolves the driver class name for the default proxy URL once, at class load time;
            // if findDriver throws, the exception is dropped, the field stays null and usage()
            // prints "null" as the default driver.
            DEFAULT_CLIENT_DRIVER = DriverCatalog.findDriver(DEFAULT_CLIENT_URL);
        } catch (Exception e) {
        }
    }

    /**
     * Print the usage of this program to stderr.
     */
    private static void usage(PrintStream err) {
        // Called only from the catch block in main0, so it is printed after any failure, including
        // a missing option value or a port that is not a number.
        err.println("Usage: java " + PROGRAM + " [options]");
        err.println("       option: -driver driver (default is " + DEFAULT_CLIENT_DRIVER + ")");
        err.println("               -url url (default is " + DEFAULT_CLIENT_URL + ")");
        err.println("               -user user (default is " + DEFAULT_CLIENT_USER + ")");
        err.println("               -password password (default is " + DEFAULT_CLIENT_PASSWORD + ")");
        err.println("               -database database (default is " + DEFAULT_TARGET_DATABASE + ")");
        err.println("               -table table (default is " + DEFAULT_TARGET_TABLE + ")");
        err.println("               -config config (no default)");
        err.println("               -region region (no default)");
        err.println("       option for data source:");
        err.println("               -use_datasource boolean (default is " + DEFAULT_USE_DATASOURCE + ")");
        err.println("               -ds:connection_pool boolean (default is " + DEFAULT_DS_CONNECTION_POOL + ")");
        err.println("               -ds:implclass dataSourceImplClass (default is " + DEFAULT_DS_IMPLCLASS + ")");
        err.println("               -ds:server server (default is " + DEFAULT_DS_SERVER + ")");
        err.println("               -ds:port port (default is " + DEFAULT_DS_PORT + ")");
        err.println("               -ds:database database (default is " + DEFAULT_DS_DATABASE + ")");
        err.println("               -ds:drivertype type (default is " + DEFAULT_DS_DRIVERTYPE + ")");
        err.println("               -use_jndi boolean (default is " + DEFAULT_USE_JNDI + ")");
        err.println("               -jndi:bind boolean (default is " + DEFAULT_JNDI_BIND + ")");
        err.println("               -jndi:was boolean (default is " + DEFAULT_JNDI_WAS + ")");
        err.println("               -jndi:server server (default is " + DEFAULT_JNDI_SERVER + ")");
        err.println("               -jndi:port port (default is " + DEFAULT_JNDI_PORT + ")");
        err.println("       option for showing data:");
        err.println("               -showdata boolean (default is " + DEFAULT_SHOW_DATA + ")");
    }

    /**
     * Prints one line for each statement parameter, from 1 to getParameterCount inclusive, as JDBC
     * numbers parameters from 1; a statement with no parameters prints nothing.
     */
    private static void printParameterMetaData(PrintStream out, ParameterMetaData pmd) throws SQLException {
        int paramCount = pmd.getParameterCount();
        for (int param = 1; param <= paramCount; param++) {
            int paramType = pmd.getParameterType(param);
            String paramTypeName = pmd.getParameterTypeName(param);
            String paramClassName = pmd.getParameterClassName(param);
            int paramMode = pmd.getParameterMode(param);
            int precision = pmd.getPrecision(param);
            int scale = pmd.getScale(param);
            int nullable = pmd.isNullable(param);
            boolean signed = pmd.isSigned(param);
            out.println("param[" + param + "] : paramType = " + paramType + ", paramTypeName = " + paramTypeName + ", paramClassName = " + paramClassName + ", paramMode = " + paramMode + ", precision = " + precision + ", scale = " + scale + ", nullable = " + nullable + ", signed = " + signed);
        }
    }

    /**
     * Prints one line for each result column, numbered from 1 as JDBC requires; both the column
     * name and the label are shown because an alias in the query can make them differ.
     */
    private static void printResultSetMetaData(PrintStream out, ResultSetMetaData rsmd) throws SQLException {
        int columnCount = rsmd.getColumnCount();
        for (int column = 1; column <= columnCount; column++) {
            String columnName = rsmd.getColumnName(column);
            int columnType = rsmd.getColumnType(column);
            String columnTypeName = rsmd.getColumnTypeName(column);
            String columnClassName = rsmd.getColumnClassName(column);
            int precision = rsmd.getPrecision(column);
            int scale = rsmd.getScale(column);
            int columnDisplaySize = rsmd.getColumnDisplaySize(column);
            String columnLabel = rsmd.getColumnLabel(column);
            String catalogName = rsmd.getCatalogName(column);
            String schemaName = rsmd.getSchemaName(column);
            String tableName = rsmd.getTableName(column);

            out.println("column[" + column + "] : columnName = " + columnName + ", columnLabel = " + columnLabel + ", columnType = " + columnType + ", columnTypeName = " + columnTypeName + ", columnClassName = " + columnClassName + ", precision = " + precision + ", scale = " + scale + ", columnDisplaySize = " + columnDisplaySize + ", catalogName = " + catalogName + ", schemaName = " + schemaName + ", tableName = " + tableName);
        }
    }

    /**
     * Prints the column metadata, then the cursor's fetch size, direction, type and concurrency as
     * raw JDBC int codes, and then walks every row to the end of the cursor.
     */
    private static void printResultSet(PrintStream out, ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        printResultSetMetaData(out, rsmd);
        out.println("@@@ fetchSize = " + rs.getFetchSize() + ", fetchDirection = " + rs.getFetchDirection() + ", type = " + rs.getType() + ", concurrency = " + rs.getConcurrency());
        int columnCount = rsmd.getColumnCount();
        // Every column of every row is read with getString even when showData is false, so the
        // full result is still fetched and converted and only the printing is suppressed; each row
        // begins on a new line and the last row is not followed by a newline.
        while (rs.next()) {
            if (showData) out.print("\nTUPLE: | ");
            for (int i = 1; i <= columnCount; i++) {
                String columnString = rs.getString(i);
                if (showData) out.print(columnString + " | ");
            }
        }
    }

    /**
     * Prints each capability flag and limit of the database metadata as a name = value line, then
     * hands the catalog and schema listings to printResultSet, which prints them like query
     * results.
     */
    private static void printDatabaseMetaData(PrintStream out, DatabaseMetaData dbmd) throws SQLException {
        System.out.println("allProceduresAreCallable = " + dbmd.allProceduresAreCallable());
        System.out.println("allTablesAreSelectable = " + dbmd.allTablesAreSelectable());
        System.out.println("dataDefinitionCausesTransactionCommit = " + dbmd.dataDefinitionCausesTransactionCommit());
        System.out.println("dataDefinitionIgnoredInTransactions = " + dbmd.dataDefinitionIgnoredInTransactions());
        System.out.println("doesMaxRowSizeIncludeBlobs = " + dbmd.doesMaxRowSizeIncludeBlobs());
        System.out.println("getCatalogSeparator = " + dbmd.getCatalogSeparator());
        System.out.println("getCatalogTerm = " + dbmd.getCatalogTerm());
        System.out.println("getExtraNameCharacters = " + dbmd.getExtraNameCharacters());
        System.out.println("getIdentifierQuoteString = " + dbmd.getIdentifierQuoteString());
        System.out.println("getMaxBinaryLiteralLength = " + dbmd.getMaxBinaryLiteralLength());
        System.out.println("getMaxCatalogNameLength = " + dbmd.getMaxCatalogNameLength());
        System.out.println("getMaxCharLiteralLength = " + dbmd.getMaxCharLiteralLength());
        System.out.println("getMaxColumnNameLength = " + dbmd.getMaxColumnNameLength());
        System.out.println("getMaxColumnsInGroupBy = " + dbmd.getMaxColumnsInGroupBy());
        System.out.println("getMaxColumnsInIndex = " + dbmd.getMaxColumnsInIndex());
        System.out.println("getMaxColumnsInOrderBy = " + dbmd.getMaxColumnsInOrderBy());
        System.out.println("getMaxColumnsInSelect = " + dbmd.getMaxColumnsInSelect());
        System.out.println("getMaxColumnsInTable = " + dbmd.getMaxColumnsInTable());
        System.out.println("getMaxConnections = " + dbmd.getMaxConnections());
        System.out.println("getMaxCursorNameLength = " + dbmd.getMaxCursorNameLength());
        System.out.println("getMaxIndexLength = " + dbmd.getMaxIndexLength());
        System.out.println("getMaxProcedureNameLength = " + dbmd.getMaxProcedureNameLength());
        System.out.println("getMaxRowSize = " + dbmd.getMaxRowSize());
        System.out.println("getMaxSchemaNameLength = " + dbmd.getMaxSchemaNameLength());
        System.out.println("getMaxStatementLength = " + dbmd.getMaxStatementLength());
        System.out.println("getMaxStatements = " + dbmd.getMaxStatements());
        System.out.println("getMaxTableNameLength = " + dbmd.getMaxTableNameLength());
        System.out.println("getMaxTablesInSelect = " + dbmd.getMaxTablesInSelect());
        System.out.println("getMaxUserNameLength = " + dbmd.getMaxUserNameLength());
        System.out.println("getNumericFunctions = " + dbmd.getNumericFunctions());
        System.out.println("getProcedureTerm = " + dbmd.getProcedureTerm());
        System.out.println("getSchemaTerm = " + dbmd.getSchemaTerm());
        System.out.println("getSearchStringEscape = " + dbmd.getSearchStringEscape());
        System.out.println("getSQLKeywords = " + dbmd.getSQLKeywords());
        System.out.println("getSQLStateType = " + dbmd.getSQLStateType());
        System.out.println("getStringFunctions = " + dbmd.getStringFunctions());
        System.out.println("getSystemFunctions = " + dbmd.getSystemFunctions());
        System.out.println("getTimeDateFunctions = " + dbmd.getTimeDateFunctions());
        System.out.println("getURL = " + dbmd.getURL());
        System.out.println("getUserName = " + dbmd.getUserName());
        System.out.println("isCatalogAtStart = " + dbmd.isCatalogAtStart());
        System.out.println("isReadOnly = " + dbmd.isReadOnly());
        System.out.println("locatorsUpdateCopy = " + dbmd.locatorsUpdateCopy());
        System.out.println("nullPlusNonNullIsNull = " + dbmd.nullPlusNonNullIsNull());
        System.out.println("nullsAreSortedAtEnd = " + dbmd.nullsAreSortedAtEnd());
        System.out.println("nullsAreSortedAtStart = " + dbmd.nullsAreSortedAtStart());
        System.out.println("nullsAreSortedHigh = " + dbmd.nullsAreSortedHigh());
        System.out.println("nullsAreSortedLow = " + dbmd.nullsAreSortedLow());
        System.out.println("storesLowerCaseIdentifiers = " + dbmd.storesLowerCaseIdentifiers());
        System.out.println("storesLowerCaseQuotedIdentifiers = " + dbmd.storesLowerCaseQuotedIdentifiers());
        System.out.println("storesMixedCaseIdentifiers = " + dbmd.storesMixedCaseIdentifiers());
        System.out.println("storesMixedCaseQuotedIdentifiers = " + dbmd.storesMixedCaseQuotedIdentifiers());
        System.out.println("storesUpperCaseIdentifiers = " + dbmd.storesUpperCaseIdentifiers());
        System.out.println("storesUpperCaseQuotedIdentifiers = " + dbmd.storesUpperCaseQuotedIdentifiers());
        System.out.println("supportsAlterTableWithAddColumn = " + dbmd.supportsAlterTableWithAddColumn());
        System.out.println("supportsAlterTableWithDropColumn = " + dbmd.supportsAlterTableWithDropColumn());
        System.out.println("supportsANSI92EntryLevelSQL = " + dbmd.supportsANSI92EntryLevelSQL());
        System.out.println("supportsANSI92FullSQL = " + dbmd.supportsANSI92FullSQL());
        System.out.println("supportsANSI92IntermediateSQL = " + dbmd.supportsANSI92IntermediateSQL());
        System.out.println("supportsBatchUpdates = " + dbmd.supportsBatchUpdates());
        System.out.println("supportsCatalogsInDataManipulation = " + dbmd.supportsCatalogsInDataManipulation());
        System.out.println("supportsCatalogsInIndexDefinitions = " + dbmd.supportsCatalogsInIndexDefinitions());
        System.out.println("supportsCatalogsInPrivilegeDefinitions = " + dbmd.supportsCatalogsInPrivilegeDefinitions());
        System.out.println("supportsCatalogsInProcedureCalls = " + dbmd.supportsCatalogsInProcedureCalls());
        System.out.println("supportsCatalogsInTableDefinitions = " + dbmd.supportsCatalogsInTableDefinitions());
        System.out.println("supportsColumnAliasing = " + dbmd.supportsColumnAliasing());
        System.out.println("supportsConvert = " + dbmd.supportsConvert());
        System.out.println("supportsCoreSQLGrammar = " + dbmd.supportsCoreSQLGrammar());
        System.out.println("supportsCorrelatedSubqueries = " + dbmd.supportsCorrelatedSubqueries());
        System.out.println("supportsDataDefinitionAndDataManipulationTransactions = " + dbmd.supportsDataDefinitionAndDataManipulationTransactions());
        System.out.println("supportsDataManipulationTransactionsOnly = " + dbmd.supportsDataManipulationTransactionsOnly());
        System.out.println("supportsDifferentTableCorrelationNames = " + dbmd.supportsDifferentTableCorrelationNames());
        System.out.println("supportsExpressionsInOrderBy = " + dbmd.supportsExpressionsInOrderBy());
        System.out.println("supportsExtendedSQLGrammar = " + dbmd.supportsExtendedSQLGrammar());
        System.out.println("supportsFullOuterJoins = " + dbmd.supportsFullOuterJoins());
        System.out.println("supportsGetGeneratedKeys = " + dbmd.supportsGetGeneratedKeys());
        System.out.println("supportsGroupBy = " + dbmd.supportsGroupBy());
        System.out.println("supportsGroupByBeyondSelect = " + dbmd.supportsGroupByBeyondSelect());
        System.out.println("supportsGroupByUnrelated = " + dbmd.supportsGroupByUnrelated());
        System.out.println("supportsIntegrityEnhancementFacility = " + dbmd.supportsIntegrityEnhancementFacility());
        System.out.println("supportsLikeEscapeClause = " + dbmd.supportsLikeEscapeClause());
        System.out.println("supportsLimitedOuterJoins = " + dbmd.supportsLimitedOuterJoins());
        System.out.println("supportsMinimumSQLGrammar = " + dbmd.supportsMinimumSQLGrammar());
        System.out.println("supportsMixedCaseIdentifiers = " + dbmd.supportsMixedCaseIdentifiers());
        System.out.println("supportsMixedCaseQuotedIdentifiers = " + dbmd.supportsMixedCaseQuotedIdentifiers());
        System.out.println("supportsMultipleOpenResults = " + dbmd.supportsMultipleOpenResults());
        System.out.println("supportsMultipleResultSets = " + dbmd.supportsMultipleResultSets());
        System.out.println("supportsMultipleTransactions = " + dbmd.supportsMultipleTransactions());
        System.out.println("supportsNamedParameters = " + dbmd.supportsNamedParameters());
        System.out.println("supportsNonNullableColumns = " + dbmd.supportsNonNullableColumns());
        System.out.println("supportsOpenCursorsAcrossCommit = " + dbmd.supportsOpenCursorsAcrossCommit());
        System.out.println("supportsOpenCursorsAcrossRollback = " + dbmd.supportsOpenCursorsAcrossRollback());
        System.out.println("supportsOpenStatementsAcrossCommit = " + dbmd.supportsOpenStatementsAcrossCommit());
        System.out.println("supportsOpenStatementsAcrossRollback = " + dbmd.supportsOpenStatementsAcrossRollback());
        System.out.println("supportsOrderByUnrelated = " + dbmd.supportsOrderByUnrelated());
        System.out.println("supportsOuterJoins = " + dbmd.supportsOuterJoins());
        System.out.println("supportsPositionedDelete = " + dbmd.supportsPositionedDelete());
        System.out.println("supportsPositionedUpdate = " + dbmd.supportsPositionedUpdate());
        System.out.println("supportsSavepoints = " + dbmd.supportsSavepoints());
        System.out.println("supportsSchemasInDataManipulation = " + dbmd.supportsSchemasInDataManipulation());
        System.out.println("supportsSchemasInIndexDefinitions = " + dbmd.supportsSchemasInIndexDefinitions());
        System.out.println("supportsSchemasInPrivilegeDefinitions = " + dbmd.supportsSchemasInPrivilegeDefinitions());
        System.out.println("supportsSchemasInProcedureCalls = " + dbmd.supportsSchemasInProcedureCalls());
        System.out.println("supportsSchemasInTableDefinitions = " + dbmd.supportsSchemasInTableDefinitions());
        System.out.println("supportsSelectForUpdate = " + dbmd.supportsSelectForUpdate());
        System.out.println("supportsStatementPooling = " + dbmd.supportsStatementPooling());
        System.out.println("supportsStoredProcedures = " + dbmd.supportsStoredProcedures());
        System.out.println("supportsSubqueriesInComparisons = " + dbmd.supportsSubqueriesInComparisons());
        System.out.println("supportsSubqueriesInExists = " + dbmd.supportsSubqueriesInExists());
        System.out.println("supportsSubqueriesInIns = " + dbmd.supportsSubqueriesInIns());
        System.out.println("supportsSubqueriesInQuantifieds = " + dbmd.supportsSubqueriesInQuantifieds());
        System.out.println("supportsTableCorrelationNames = " + dbmd.supportsTableCorrelationNames());
        System.out.println("supportsTransactions = " + dbmd.supportsTransactions());
        System.out.println("supportsUnion = " + dbmd.supportsUnion());
        System.out.println("supportsUnionAll = " + dbmd.supportsUnionAll());
        System.out.println("usesLocalFilePerTable = " + dbmd.usesLocalFilePerTable());
        System.out.println("usesLocalFiles = " + dbmd.usesLocalFiles());

        // getCatalogs and getSchemas return result sets that are not closed here.
        printResultSet(out, dbmd.getCatalogs());
        printResultSet(out, dbmd.getSchemas());
    }

    /**
     * query a simple SQL statement.
     */
    private static void examine(PrintStream out, Connection c, String table) throws SQLException {
        // The table value is put into the SQL text unchanged, so a qualified name such as
        // schema.table works, and a table that does not exist fails in prepareStatement with an
        // SQLException that reaches main0's catch.
        String sql = "select * from " + table;
		
		// The nested try/finally blocks close the result set before the statement, and close the
		// statement even when executeQuery or printing throws.
		PreparedStatement pst = c.prepareStatement(sql);
		try {
			ResultSet rs = pst.executeQuery();
			try {
				printResultSet(out, rs);
			} finally {
				rs.close();
			}
		} finally {
			pst.close();
		}
    }

    /**
     * Returns no status; success or failure shows only in what it prints, because every exception
     * is caught at the bottom and reported as usage text plus a stack trace.
     */
    public static void main0(PrintStream out, PrintStream err, String[] args) {
	try {
	// Each setting starts from its default and is replaced only by the matching option, so options
	// may appear in any order and may be repeated, in which case the last one wins.
	String url = DEFAULT_CLIENT_URL;
	String driver = DEFAULT_CLIENT_DRIVER;
	String database = DEFAULT_TARGET_DATABASE;
	String user = DEFAULT_CLIENT_USER;
	String password = DEFAULT_CLIENT_PASSWORD;
	String table = DEFAULT_TARGET_TABLE;
	String config = DEFAULT_CONFIG;
	String region = DEFAULT_REGION;
	boolean use_datasource = DEFAULT_USE_DATASOURCE;
	boolean ds_connection_pool = DEFAULT_DS_CONNECTION_POOL;
	String ds_implclass = DEFAULT_DS_IMPLCLASS;
	String ds_server = DEFAULT_DS_SERVER;
	String ds_port = DEFAULT_DS_PORT;
	String ds_database = DEFAULT_DS_DATABASE;
	String ds_drivertype = DEFAULT_DS_DRIVERTYPE;
	boolean use_jndi = DEFAULT_USE_JNDI;
	boolean jndi_bind = DEFAULT_JNDI_BIND;
	boolean jndi_was = DEFAULT_JNDI_WAS;
	String jndi_server = DEFAULT_JNDI_SERVER;
	String jndi_port = DEFAULT_JNDI_PORT;
        // Each known option reads its value from the next argument and moves i past it; an option
        // given last with no value makes args[++i] throw ArrayIndexOutOfBoundsException, which
        // ends the run through the catch with the usage text.
        for (int i = 0; i < args.length; i++) {
	    if (args[i].startsWith("-")) {
		if (args[i].equals("-driver")) {
		    // An explicit driver lasts only until a later -url, because -url replaces it with the
		    // driver found for that URL: "-driver X -url U" uses the catalog's driver for U, while
		    // "-url U -driver X" keeps X.
		    driver = args[++i];
		} else if (args[i].equals("-url")) {
		    url = args[++i];
		    driver = DriverCatalog.findDriver(url);
		} else if (args[i].equals("-user")) {
		    user = args[++i];
		} else if (args[i].equals("-password")) {
		    password = args[++i];
		} else if (args[i].equals("-database")) {
		    database = args[++i];
		} else if (args[i].equals("-table")) {
		    table = args[++i];
		} else if (args[i].equals("-config")) {
		    config = args[++i];
		} else if (args[i].equals("-region")) {
		    region = args[++i];
		} else if (args[i].equals("-use_datasource")) {
		    // Boolean.valueOf gives true only for "true" in any letter case, so a value such as
		    // "yes" or "1" quietly sets the flag to false.
		    use_datasource = Boolean.valueOf(args[++i]);
		} else if (args[i].equals("-ds:connection_pool")) {
		    ds_connection_pool = Boolean.valueOf(args[++i]);
		} else if (args[i].equals("-ds:implclass")) {
		    ds_implclass = args[++i];
		} else if (args[i].equals("-ds:server")) {
		    ds_server = args[++i];
		} else if (args[i].equals("-ds:port")) {
		    ds_port = args[++i];
		} else if (args[i].equals("-ds:database")) {
		    ds_database = args[++i];
		} else if (args[i].equals("-ds:drivertype")) {
		    ds_drivertype = args[++i];
		} else if (args[i].equals("-use_jndi")) {
		    use_jndi = Boolean.valueOf(args[++i]);
		} else if (args[i].equals("-jndi:bind")) {
		    jndi_bind = Boolean.valueOf(args[++i]);
		} else if (args[i].equals("-jndi:was")) {
		    jndi_was = Boolean.valueOf(args[++i]);
		} else if (args[i].equals("-jndi:server")) {
		    jndi_server = args[++i];
		} else if (args[i].equals("-jndi:port")) {
		    jndi_port = args[++i];
		} else if (args[i].equals("-showdata")) {
		    showData = Boolean.valueOf(args[++i]);
		} else {
		    // Unknown options and bare words are reported and skipped; a bare word after an
		    // unknown option is reported as well, because an unknown option is not assumed to take
		    // a value.
		    err.println("Ignore unknown argument: " + args[i]);
		}
	    } else {
		err.println("Ignore unknown argument: " + args[i]);
	    }
	}

	// pc stays null except on the pooled data source paths; the cleanup at the end checks it
	// before closing.
	PooledConnection pc = null;
	Connection c = null;
	
	if (use_datasource) {
	    
		// Announces the data source settings even on the JNDI lookup path, where the object
		// actually looked up may have been bound with other settings.
		out.println(PROGRAM + ": implclass=" + ds_implclass + ", server=" + ds_server + ", port=" + ds_port + ", database=" + ds_database);
	    
	    if (use_jndi) {
		// The environment selects the naming provider: the -jndi:was branch uses a CORBA naming
		// factory with a corbaloc:iiop URL built from -jndi:server and -jndi:port, and the other
		// branch uses an RMI registry factory with a fixed provider URL that ignores those two
		// options.
		Hashtable jndi_env = new Hashtable();
			
		if (jndi_was) {
			jndi_env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
			jndi_env.put(Context.PROVIDER_URL, "corbaloc:iiop:" + jndi_server + ":" + jndi_port);
		} else { // Apache Geronimo
			jndi_env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
			jndi_env.put(Context.URL_PKG_PREFIXES, "org.apache.geronimo.naming");
			jndi_env.put(Context.PROVIDER_URL, "rmi://0.0.0.0:1099");
		}
		
		// The JNDI name comes from -ds:database, so bind and lookup agree only when both runs use
		// the same -ds:database value; for example, the default "sample" gives "jdbc/sample".
		String jndi_name0 = "jdbc/" + ds_database;
		String jndi_name;
		if (jndi_was) {
			jndi_name = jndi_name0;
		} else {
			jndi_name = jndi_name0;
		}
		
		// With -jndi:bind true, a freshly configured proxy data source is rebound under the name
		// before the lookup below, replacing any earlier binding; with it false, the lookup
		// depends on a binding that already exists.
		if (jndi_bind) {
		    ProxyDataSource ds;
		    
		    if (ds_connection_pool) {
			ds = new com.ibm.traja.jdbc.proxy.ProxyConnectionPoolDataSource();
		    } else {
			ds = new com.ibm.traja.jdbc.proxy.ProxySimpleDataSource();
		    }
		    ds.setDataSourceImplClass(ds_implclass);
		    ds.setServerName(ds_server);
		    // parseInt throws NumberFormatException for a port or driver type that is not a
		    // number, which ends the run with the usage text.
		    ds.setPortNumber(Integer.parseInt(ds_port));
		    ds.setDatabaseName(ds_database);
		    ds.setDriverType(Integer.parseInt(ds_drivertype));
		    // The proxy gets the -database value as its target URL, in addition to the separate
		    // server, port and database-name properties.
		    ds.setURL(database);
		    // config and region have no default, so they are set only when given on the command
		    // line.
		    if (config != null) {
			ds.setConfig(config);
		    }
		    if (region != null) {
			ds.setRegion(region);
		    }
		    Context ctx = new InitialContext(jndi_env);
		    ctx.rebind(jndi_name, ds);
		}

		// A new context is opened for the lookup, so it does not depend on the bind step having
		// run.
		Context ctx = new InitialContext(jndi_env);
		Object ds = ctx.lookup(jndi_name);
		out.println("@@@ datasource classname: " + ds.getClass().getName() + ", isConnectionPoolDataSource: " + (ds instanceof ConnectionPoolDataSource));
		// The looked-up object decides the connection style: a ConnectionPoolDataSource gives a
		// PooledConnection whose logical connection is used, and anything else is cast to
		// DataSource, which throws ClassCastException if the bound object is neither.
		if (ds instanceof ConnectionPoolDataSource) {
		    pc = ((ConnectionPoolDataSource) ds).getPooledConnection(user, password);
		    c = pc.getConnection();
		} else {
		    c = ((javax.sql.DataSource) ds).getConnection(user, password);
		}
		
	    } else {
			// Without JNDI, the proxy data source is built and configured exactly as on the bind
			// path, but it is used directly and never published.
			ProxyDataSource ds;
			
			if (ds_connection_pool) {
			ds = new com.ibm.traja.jdbc.proxy.ProxyConnectionPoolDataSource();
			} else {
			ds = new com.ibm.traja.jdbc.proxy.ProxySimpleDataSource();
			}
			ds.setDataSourceImplClass(ds_implclass);
			ds.setServerName(ds_server);
			ds.setPortNumber(Integer.parseInt(ds_port));
			ds.setDatabaseName(ds_database);
			ds.setDriverType(Integer.parseInt(ds_drivertype));
			ds.setURL(database);
			if (config != null) {
		    ds.setConfig(config);
			}
			if (region != null) {
		    ds.setRegion(region);
			}
	    
			// The cast relies on -ds:connection_pool having chosen ProxyConnectionPoolDataSource
			// above; the same flag picks both the class and the way the connection is taken, so
			// the two stay in step.
			if (ds_connection_pool) {
				pc = ((ConnectionPoolDataSource) ds).getPooledConnection(user, password);
				c = pc.getConnection();
			} else {
				c = ((javax.sql.DataSource) ds).getConnection(user, password);
			}
		}
	    
	} else {
	    // Loading the driver class by name lets it register with DriverManager; a null or unknown
	    // driver name throws here and ends the run with the usage text.
	    Class.forName(driver);
		String jurl;
		// With the default prefix "jdbc:proxy:", a database value that already starts with it is
		// used as is, while the default database URL, which does not, becomes "jdbc:proxy:"
		// followed by the whole database URL.
		if (database.startsWith(url)) {
		    jurl = database;
		} else {
		    jurl = url + database;
		}
		out.println(PROGRAM + ": " + jurl);
		// Credentials go in Properties rather than in the URL so that the optional config and
		// region entries can travel with them to the driver.
		Properties info = new Properties();
		info.setProperty("user", user);
		info.setProperty("password", password);
		if (config != null) {
		    info.setProperty("config", config);
		}
		if (region != null) {
		    info.setProperty("region", region);
		}
		// Each of the three connection paths leaves a connection in c before the shared query step
		// below.
		c = DriverManager.getConnection(jurl, info);
	}
	
	try {
	    examine(out, c, table);
	    // The commit runs only if examine returned normally; a failing query skips it and goes
	    // straight to closing.
	    c.commit();
	} finally {
	    // The inner finally closes the pooled connection even when closing the logical connection
	    // throws, so neither is left open on a close failure.
	    try {
		c.close();
	    } finally {
		if (pc != null) {
		    pc.close();
		}
	    }
	}

    } catch (Exception e) {
	// One handler covers parsing, connecting, querying and closing, so the usage text is printed
	// after any failure, not only after bad options.
	usage(err);
	e.printStackTrace(err);
    }
    }
    
    /**
     * Runs the whole client twice with the same arguments, each run opening and closing its own
     * connection; showData set by the first run carries into the second.
     */
    public static void main(String[] args) {
	main0(System.out, System.err, args);
	main0(System.out, System.err, args);
    }
}
