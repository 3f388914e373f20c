package com.ibm.agent.soliddb.jdbc;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.Server;

/**
 * Test-only: starts a database the solidDB stand-in's SolidDriver reaches as jdbc:solid://localhost:port/dba/dba,
 * the way SolidServerControl.startServer makes one (database with its _SYSTEM tables, served on a free port). Its
 * table SERVER holds the name given, so a test sees which server a connection reached.
 */
public final class SolidDBServers {
	public static final String USER = "dba";

	public static Server start() throws Exception {
		return start("solid");
	}

	public static Server start(String name) throws Exception {
		File dir = Files.createTempDirectory("solid").toFile();
		Connection con = DriverManager.getConnection("jdbc:h2:file:" + new File(dir, "solid").getPath(), USER, USER);
		Statement stmt = con.createStatement();
		stmt.execute("CREATE SCHEMA IF NOT EXISTS _SYSTEM");
		stmt.execute("CREATE TABLE IF NOT EXISTS _SYSTEM.SYS_PARAMETERS (NAME VARCHAR PRIMARY KEY, VAL VARCHAR)");
		stmt.execute("CREATE TABLE SERVER (NAME VARCHAR)");
		PreparedStatement ps = con.prepareStatement("INSERT INTO SERVER VALUES (?)");
		ps.setString(1, name);
		ps.executeUpdate();
		con.close();
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return Server.createTcpServer("-tcpPort", "" + port, "-baseDir", dir.getPath(), "-key", "solid", "solid").start();
	}

	/**
	 * The name of the server the connection reached.
	 */
	public static String name(Connection con) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM SERVER");
		rs.next();
		return rs.getString(1);
	}

	public static String url(Server server) {
		return "jdbc:solid://localhost:" + server.getPort() + "/" + USER + "/" + USER;
	}
}
