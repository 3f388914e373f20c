/*
 * Each JDBC metadata method is a one-line lambda handed to call, or to wrap when it returns a
 * ResultSet, so failure handling lives in one place. The lambdas read the md field when they run,
 * not when they are built. So once renew swaps md, every later call reaches the new connection's
 * metadata with no further change here. call runs connection.renewAll before throwing the
 * exception built by createRenewException, so renewal has finished before the caller sees the
 * failure. The two numeric driver-version getters bypass call, because their interface methods
 * declare no SQLException.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Wraps the driver's DatabaseMetaData for the cluster connection. If a wrapped call throws
 * SQLException, the connection renews everything and the exception from createRenewException is
 * thrown instead. Result sets come back wrapped; renew() takes the metadata of the new connection.
 */
public class CETADatabaseMetaData implements DatabaseMetaData, Renewable {

	/**
	 * Like a Supplier but allowed to throw SQLException, which is what lets each delegating method
	 * be a one-line lambda; no other checked exception can cross it.
	 */
	private interface Call<T> {
		T call() throws SQLException;
	}

	/**
	 * The cluster connection: the target of renewAll, the source of fresh metadata in renew, the
	 * owner given to each wrapped result set, and what getConnection returns. It stays the same
	 * for the object's whole life.
	 */
	private final CETAConnection connection;
	/**
	 * The driver metadata now in use; not final because renew replaces it. The constructor refuses
	 * null, but renew stores whatever the new connection's getMetaData returns without checking
	 * it.
	 */
	private DatabaseMetaData md;

	/**
	 * Package-private, so it is built by code in this package that already holds both the cluster
	 * connection and the driver's metadata.
	 */
	CETADatabaseMetaData(CETAConnection connection, DatabaseMetaData md) throws SQLException {
		this.connection = connection;
		this.md = md;
		// The fields are set before this check, but a null md still stops construction. Without
		// it, the first delegated call would fail with a NullPointerException, which call does not
		// catch because it catches only SQLException.
		if (md == null) {
			throw new SQLException("solidDB Cluster Interal Error: null database metadata", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		}
	}

	/**
	 * Reads metadata from whatever driver connection the cluster connection holds at this moment.
	 * If getDBConnection or getMetaData throws, the assignment never runs and the old md stays in
	 * place.
	 */
	public void renew() throws SQLException {
		md = connection.getDBConnection().getMetaData();
	}

	/**
	 * Runs one delegated call. Only SQLException is caught; a RuntimeException from the driver
	 * passes through with no renewal. On SQLException the order matters: renewAll runs first, then
	 * the converted exception is thrown. If renewAll itself throws, that exception leaves instead
	 * and createRenewException is never reached.
	 */
	private <T> T call(Call<T> c) throws SQLException {
		try {
			return c.call();
		} catch (SQLException e) {
			connection.renewAll(e);
			throw CETAConnection.createRenewException(e);
		}
	}

	/**
	 * Goes through call first, so a failure is renewed and rethrown before any wrapping happens. A
	 * non-null result is wrapped in a CETAResultSet bound to the cluster connection, not to md; a
	 * null from the driver stays null.
	 */
	private ResultSet wrap(Call<ResultSet> c) throws SQLException {
		ResultSet rs = call(c);
		return rs == null ? null : new CETAResultSet(connection, rs);
	}

	/**
	 * Returns the cluster connection rather than the driver's, so code that reaches the connection
	 * through this metadata stays on the renewing path.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * From here on, every method hands a lambda to call or wrap. Because the lambda reads md only
	 * when it runs, a renewal that replaces md between two calls is picked up by the second with
	 * nothing extra here.
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		return call(() -> md.allProceduresAreCallable());
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return call(() -> md.allTablesAreSelectable());
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return call(() -> md.autoCommitFailureClosesAllResultSets());
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return call(() -> md.dataDefinitionCausesTransactionCommit());
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return call(() -> md.dataDefinitionIgnoredInTransactions());
	}

	/**
	 * type is passed on unchecked. If the driver rejects it with SQLException, that also triggers
	 * a full renewAll, because call does not tell argument errors apart from connection failures.
	 */
	public boolean deletesAreDetected(int type) throws SQLException {
		return call(() -> md.deletesAreDetected(type));
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return call(() -> md.doesMaxRowSizeIncludeBlobs());
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return call(() -> md.generatedKeyAlwaysReturned());
	}

	/**
	 * The catalog, patterns and names go to the driver exactly as given, nulls included; this
	 * layer adds no filtering of its own.
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return wrap(() -> md.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return wrap(() -> md.getBestRowIdentifier(catalog, schema, table, scope, nullable));
	}

	/**
	 * String answers come back as the driver's own object; call adds nothing on success.
	 */
	public String getCatalogSeparator() throws SQLException {
		return call(() -> md.getCatalogSeparator());
	}

	public String getCatalogTerm() throws SQLException {
		return call(() -> md.getCatalogTerm());
	}

	/**
	 * Takes no arguments; the list is read from the metadata current at call time, so after a
	 * renewal it reflects the new connection.
	 */
	public ResultSet getCatalogs() throws SQLException {
		return wrap(() -> md.getCatalogs());
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return wrap(() -> md.getClientInfoProperties());
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return wrap(() -> md.getColumnPrivileges(catalog, schema, table, columnNamePattern));
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return wrap(() -> md.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
	}

	/**
	 * The six names are forwarded in the same order, with no check, so the parent and foreign
	 * arguments must be passed the way the driver expects.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return wrap(() -> md.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
	}

	/**
	 * The int is boxed by call's generic return and unboxed here; the value itself is the
	 * driver's, unchanged.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return call(() -> md.getDatabaseMajorVersion());
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return call(() -> md.getDatabaseMinorVersion());
	}

	public String getDatabaseProductName() throws SQLException {
		return call(() -> md.getDatabaseProductName());
	}

	public String getDatabaseProductVersion() throws SQLException {
		return call(() -> md.getDatabaseProductVersion());
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return call(() -> md.getDefaultTransactionIsolation());
	}

	/**
	 * Not routed through call, because this interface method declares no SQLException. md is read
	 * directly, and a RuntimeException from the driver reaches the caller without any renewal.
	 */
	public int getDriverMajorVersion() {
		return md.getDriverMajorVersion();
	}

	/**
	 * A direct read, the same as getDriverMajorVersion, with no renewal path.
	 */
	public int getDriverMinorVersion() {
		return md.getDriverMinorVersion();
	}

	/**
	 * Unlike the two numeric driver-version getters, the driver name and version go through call,
	 * because these interface methods do declare SQLException.
	 */
	public String getDriverName() throws SQLException {
		return call(() -> md.getDriverName());
	}

	public String getDriverVersion() throws SQLException {
		return call(() -> md.getDriverVersion());
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return wrap(() -> md.getExportedKeys(catalog, schema, table));
	}

	public String getExtraNameCharacters() throws SQLException {
		return call(() -> md.getExtraNameCharacters());
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return wrap(() -> md.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return wrap(() -> md.getFunctions(catalog, schemaPattern, functionNamePattern));
	}

	public String getIdentifierQuoteString() throws SQLException {
		return call(() -> md.getIdentifierQuoteString());
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return wrap(() -> md.getImportedKeys(catalog, schema, table));
	}

	/**
	 * unique and approximate are forwarded unchanged; any effect they have on the rows comes from
	 * the driver alone.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return wrap(() -> md.getIndexInfo(catalog, schema, table, unique, approximate));
	}

	public int getJDBCMajorVersion() throws SQLException {
		return call(() -> md.getJDBCMajorVersion());
	}

	public int getJDBCMinorVersion() throws SQLException {
		return call(() -> md.getJDBCMinorVersion());
	}

	/**
	 * Every size limit below is the driver's number, passed through; this layer neither caps nor
	 * adjusts it.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return call(() -> md.getMaxBinaryLiteralLength());
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return call(() -> md.getMaxCatalogNameLength());
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return call(() -> md.getMaxCharLiteralLength());
	}

	public int getMaxColumnNameLength() throws SQLException {
		return call(() -> md.getMaxColumnNameLength());
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return call(() -> md.getMaxColumnsInGroupBy());
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return call(() -> md.getMaxColumnsInIndex());
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return call(() -> md.getMaxColumnsInOrderBy());
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return call(() -> md.getMaxColumnsInSelect());
	}

	public int getMaxColumnsInTable() throws SQLException {
		return call(() -> md.getMaxColumnsInTable());
	}

	public int getMaxConnections() throws SQLException {
		return call(() -> md.getMaxConnections());
	}

	public int getMaxCursorNameLength() throws SQLException {
		return call(() -> md.getMaxCursorNameLength());
	}

	public int getMaxIndexLength() throws SQLException {
		return call(() -> md.getMaxIndexLength());
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return call(() -> md.getMaxProcedureNameLength());
	}

	public int getMaxRowSize() throws SQLException {
		return call(() -> md.getMaxRowSize());
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return call(() -> md.getMaxSchemaNameLength());
	}

	public int getMaxStatementLength() throws SQLException {
		return call(() -> md.getMaxStatementLength());
	}

	public int getMaxStatements() throws SQLException {
		return call(() -> md.getMaxStatements());
	}

	public int getMaxTableNameLength() throws SQLException {
		return call(() -> md.getMaxTableNameLength());
	}

	public int getMaxTablesInSelect() throws SQLException {
		return call(() -> md.getMaxTablesInSelect());
	}

	public int getMaxUserNameLength() throws SQLException {
		return call(() -> md.getMaxUserNameLength());
	}

	public String getNumericFunctions() throws SQLException {
		return call(() -> md.getNumericFunctions());
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return wrap(() -> md.getPrimaryKeys(catalog, schema, table));
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		return wrap(() -> md.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
	}

	public String getProcedureTerm() throws SQLException {
		return call(() -> md.getProcedureTerm());
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return wrap(() -> md.getProcedures(catalog, schemaPattern, procedureNamePattern));
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return wrap(() -> md.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
	}

	public int getResultSetHoldability() throws SQLException {
		return call(() -> md.getResultSetHoldability());
	}

	/**
	 * Returns the driver's RowIdLifetime constant as is; the only difference from a direct call is
	 * the SQLException path.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return call(() -> md.getRowIdLifetime());
	}

	public String getSQLKeywords() throws SQLException {
		return call(() -> md.getSQLKeywords());
	}

	public int getSQLStateType() throws SQLException {
		return call(() -> md.getSQLStateType());
	}

	public String getSchemaTerm() throws SQLException {
		return call(() -> md.getSchemaTerm());
	}

	/**
	 * Two overloads: this one has no filter, and the next narrows by catalog and schema pattern;
	 * both wrap their result the same way.
	 */
	public ResultSet getSchemas() throws SQLException {
		return wrap(() -> md.getSchemas());
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return wrap(() -> md.getSchemas(catalog, schemaPattern));
	}

	public String getSearchStringEscape() throws SQLException {
		return call(() -> md.getSearchStringEscape());
	}

	public String getStringFunctions() throws SQLException {
		return call(() -> md.getStringFunctions());
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return wrap(() -> md.getSuperTables(catalog, schemaPattern, tableNamePattern));
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return wrap(() -> md.getSuperTypes(catalog, schemaPattern, typeNamePattern));
	}

	public String getSystemFunctions() throws SQLException {
		return call(() -> md.getSystemFunctions());
	}

	public ResultSet getTablePrivileges(String catalog, String schema, String tableNamePattern) throws SQLException {
		return wrap(() -> md.getTablePrivileges(catalog, schema, tableNamePattern));
	}

	public ResultSet getTableTypes() throws SQLException {
		return wrap(() -> md.getTableTypes());
	}

	/**
	 * The same types array reference is handed on, null included, with no copy made here.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		return wrap(() -> md.getTables(catalog, schemaPattern, tableNamePattern, types));
	}

	public String getTimeDateFunctions() throws SQLException {
		return call(() -> md.getTimeDateFunctions());
	}

	public ResultSet getTypeInfo() throws SQLException {
		return wrap(() -> md.getTypeInfo());
	}

	/**
	 * types is forwarded as the same int array reference, null included.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return wrap(() -> md.getUDTs(catalog, schemaPattern, typeNamePattern, types));
	}

	public String getURL() throws SQLException {
		return call(() -> md.getURL());
	}

	public String getUserName() throws SQLException {
		return call(() -> md.getUserName());
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return wrap(() -> md.getVersionColumns(catalog, schema, table));
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return call(() -> md.insertsAreDetected(type));
	}

	public boolean isCatalogAtStart() throws SQLException {
		return call(() -> md.isCatalogAtStart());
	}

	/**
	 * The answer comes from the driver's metadata; this method does not consult any read-only
	 * setting on the cluster connection.
	 */
	public boolean isReadOnly() throws SQLException {
		return call(() -> md.isReadOnly());
	}

	/**
	 * Asks the driver's metadata, so the answer concerns the driver's object and the interfaces it
	 * wraps; this wrapper's own class is not tested.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return call(() -> md.isWrapperFor(iface));
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return call(() -> md.locatorsUpdateCopy());
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return call(() -> md.nullPlusNonNullIsNull());
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return call(() -> md.nullsAreSortedAtEnd());
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return call(() -> md.nullsAreSortedAtStart());
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return call(() -> md.nullsAreSortedHigh());
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return call(() -> md.nullsAreSortedLow());
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return call(() -> md.othersDeletesAreVisible(type));
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return call(() -> md.othersInsertsAreVisible(type));
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return call(() -> md.othersUpdatesAreVisible(type));
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return call(() -> md.ownDeletesAreVisible(type));
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return call(() -> md.ownInsertsAreVisible(type));
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return call(() -> md.ownUpdatesAreVisible(type));
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return call(() -> md.storesLowerCaseIdentifiers());
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return call(() -> md.storesLowerCaseQuotedIdentifiers());
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return call(() -> md.storesMixedCaseIdentifiers());
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return call(() -> md.storesMixedCaseQuotedIdentifiers());
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return call(() -> md.storesUpperCaseIdentifiers());
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return call(() -> md.storesUpperCaseQuotedIdentifiers());
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return call(() -> md.supportsANSI92EntryLevelSQL());
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return call(() -> md.supportsANSI92FullSQL());
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return call(() -> md.supportsANSI92IntermediateSQL());
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return call(() -> md.supportsAlterTableWithAddColumn());
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return call(() -> md.supportsAlterTableWithDropColumn());
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return call(() -> md.supportsBatchUpdates());
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return call(() -> md.supportsCatalogsInDataManipulation());
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return call(() -> md.supportsCatalogsInIndexDefinitions());
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return call(() -> md.supportsCatalogsInPrivilegeDefinitions());
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return call(() -> md.supportsCatalogsInProcedureCalls());
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return call(() -> md.supportsCatalogsInTableDefinitions());
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return call(() -> md.supportsColumnAliasing());
	}

	public boolean supportsConvert() throws SQLException {
		return call(() -> md.supportsConvert());
	}

	/**
	 * fromType and toType are forwarded unchecked; the overload above takes no arguments and asks
	 * about conversion support in general.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return call(() -> md.supportsConvert(fromType, toType));
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return call(() -> md.supportsCoreSQLGrammar());
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return call(() -> md.supportsCorrelatedSubqueries());
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return call(() -> md.supportsDataDefinitionAndDataManipulationTransactions());
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return call(() -> md.supportsDataManipulationTransactionsOnly());
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return call(() -> md.supportsDifferentTableCorrelationNames());
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return call(() -> md.supportsExpressionsInOrderBy());
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return call(() -> md.supportsExtendedSQLGrammar());
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return call(() -> md.supportsFullOuterJoins());
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return call(() -> md.supportsGetGeneratedKeys());
	}

	public boolean supportsGroupBy() throws SQLException {
		return call(() -> md.supportsGroupBy());
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return call(() -> md.supportsGroupByBeyondSelect());
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return call(() -> md.supportsGroupByUnrelated());
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return call(() -> md.supportsIntegrityEnhancementFacility());
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return call(() -> md.supportsLikeEscapeClause());
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return call(() -> md.supportsLimitedOuterJoins());
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return call(() -> md.supportsMinimumSQLGrammar());
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return call(() -> md.supportsMixedCaseIdentifiers());
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return call(() -> md.supportsMixedCaseQuotedIdentifiers());
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return call(() -> md.supportsMultipleOpenResults());
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return call(() -> md.supportsMultipleResultSets());
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return call(() -> md.supportsMultipleTransactions());
	}

	public boolean supportsNamedParameters() throws SQLException {
		return call(() -> md.supportsNamedParameters());
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return call(() -> md.supportsNonNullableColumns());
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return call(() -> md.supportsOpenCursorsAcrossCommit());
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return call(() -> md.supportsOpenCursorsAcrossRollback());
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return call(() -> md.supportsOpenStatementsAcrossCommit());
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return call(() -> md.supportsOpenStatementsAcrossRollback());
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return call(() -> md.supportsOrderByUnrelated());
	}

	public boolean supportsOuterJoins() throws SQLException {
		return call(() -> md.supportsOuterJoins());
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return call(() -> md.supportsPositionedDelete());
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return call(() -> md.supportsPositionedUpdate());
	}

	/**
	 * type and concurrency are forwarded together; whether the pair is valid is for the driver to
	 * report.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return call(() -> md.supportsResultSetConcurrency(type, concurrency));
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return call(() -> md.supportsResultSetHoldability(holdability));
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return call(() -> md.supportsResultSetType(type));
	}

	public boolean supportsSavepoints() throws SQLException {
		return call(() -> md.supportsSavepoints());
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return call(() -> md.supportsSchemasInDataManipulation());
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return call(() -> md.supportsSchemasInIndexDefinitions());
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return call(() -> md.supportsSchemasInPrivilegeDefinitions());
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return call(() -> md.supportsSchemasInProcedureCalls());
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return call(() -> md.supportsSchemasInTableDefinitions());
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return call(() -> md.supportsSelectForUpdate());
	}

	public boolean supportsStatementPooling() throws SQLException {
		return call(() -> md.supportsStatementPooling());
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return call(() -> md.supportsStoredFunctionsUsingCallSyntax());
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return call(() -> md.supportsStoredProcedures());
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return call(() -> md.supportsSubqueriesInComparisons());
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return call(() -> md.supportsSubqueriesInExists());
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return call(() -> md.supportsSubqueriesInIns());
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return call(() -> md.supportsSubqueriesInQuantifieds());
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return call(() -> md.supportsTableCorrelationNames());
	}

	/**
	 * level is forwarded unchecked, and a SQLException the driver raises for it triggers renewAll
	 * like any other failure.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return call(() -> md.supportsTransactionIsolationLevel(level));
	}

	public boolean supportsTransactions() throws SQLException {
		return call(() -> md.supportsTransactions());
	}

	public boolean supportsUnion() throws SQLException {
		return call(() -> md.supportsUnion());
	}

	public boolean supportsUnionAll() throws SQLException {
		return call(() -> md.supportsUnionAll());
	}

	/**
	 * Unwraps from the driver's metadata, so the object returned is the driver's own, and calls
	 * made on it do not pass through call or its renewal.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return call(() -> md.unwrap(iface));
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return call(() -> md.updatesAreDetected(type));
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return call(() -> md.usesLocalFilePerTable());
	}

	/**
	 * The two local-file queries above are asked separately; this layer does not derive one answer
	 * from the other.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return call(() -> md.usesLocalFiles());
	}
}
