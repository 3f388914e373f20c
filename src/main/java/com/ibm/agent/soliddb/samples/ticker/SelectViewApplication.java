/*
 * Swing launcher that opens several JDBC connections per region and shows one polling
 * SelectAllView per connection in a single window. main reads dash-style options through parseArgs
 * into the shared props and copies the reconnect and monitor settings into system properties. It
 * then loads the driver and builds the window on the event dispatch thread. The views are started
 * only after the frame is packed and visible.
 */
package com.ibm.agent.soliddb.samples.ticker;

import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SelectViewApplication {

	private static final String CETA_DRIVER_CLASS = "com.ibm.agent.soliddb.jdbc.driver.CETADriver";
	private static final int CLIENT = 2;
	private static final String CATALOG = "localhost:2809";
	private static final String CETA_URL = "jdbc:ceta:primary";
	private static final String CETA_USER = "cetaadmin";
	private static final String CETA_PASSWORD = "cetaadmin";
	private static final String REGION = "<universe>";
	private static final String RECONNECT_MODE = "auto";
	private static final long MONITOR_INTERVAL = 0;
	
	private static final Properties props = new Properties();
	
	public static void main(String[] args) throws SQLException, ClassNotFoundException {
		if (!parseArgs(args)) {
			return;
		}

		final String reconnect = props.getProperty("reconnect", RECONNECT_MODE);
		// These two settings are JVM system properties, not connection properties, and they are
		// set before the driver class is loaded.
		System.setProperty("ceta.jdbc.Reconnect", reconnect);
		final String interval = props.getProperty("m", String.valueOf(MONITOR_INTERVAL));
		System.setProperty("ceta.ServerMonitorInterval", interval);
		// Number of connections, and so of views, opened per region; a non-numeric value throws
		// NumberFormatException out of main.
		final int client = Integer.valueOf(props.getProperty("client", String.valueOf(CLIENT)));
		final String catalog = props.getProperty("catalog", CATALOG);
		// Split on commas, so -region:a,b gives two regions, each with its own separator and its
		// own client connections.
		final String[] regions = props.getProperty("region", REGION).split(",");
		final String url = props.getProperty("url", CETA_URL);

		Class.forName(CETA_DRIVER_CLASS);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame main = new JFrame();
				JPanel p = new JPanel();
				p.setBackground(Color.LIGHT_GRAY);
				p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
				p.add(new JLabel("CatalogURL:" + catalog + ", Reconnect mode:" + reconnect + ", Server monitor interval:" + interval));				
				List<SelectAllView> viewlist = new ArrayList<SelectAllView>(client);
				
				int s = regions.length;
				for (int i = 0; i < s; i ++) {
					Properties conPros = new Properties();
		            conPros.setProperty("user", props.getProperty("user", CETA_USER));
		            conPros.setProperty("password", props.getProperty("pass", CETA_PASSWORD));
		            final String region = regions[i];					
		            conPros.setProperty("region", region);	                
					p.add(new JSeparator());				
					for (int j = 0; j < client; j++) {
						Connection con = null;
						try {
							// A failed connection is printed and leaves con null, so that slot
							// gets no view and the region shows fewer panels.
							con = DriverManager.getConnection(url, conPros);
			            	con.setAutoCommit(false);
						} catch (SQLException e) {
							e.printStackTrace();
						}
			        	// create contents
		        		if (con == null) {
		        			System.out.println("connection is null.");
		        		} else {
		        			SelectAllView view = new SelectAllView(p, region, url, con, "ticker");
		        			viewlist.add(view);
		        			p.add(new JSeparator());				
		        		}
					}
				}

				main.add(p);
				main.setTitle("solidDB Cluster");
				main.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				main.pack();
				main.setVisible(true);
				// Polling threads start only after setVisible, once every view exists.
				for (SelectAllView view : viewlist) {
					view.start();
				}
			}
		});		
	}
	
	/**
	 * Stores options of the form -name:value in props, splitting at the first colon, so
	 * -catalog:localhost:2809 stores catalog=localhost:2809. An arg with no colon or a leading
	 * colon, such as -help, is stored as both key and value. Returns false when an arg does not
	 * start with a dash, keeping the options already stored, or when help is present.
	 */
	private static boolean parseArgs(String[] args) {
		for (int i = 0; i < args.length; i ++) {
			if (args[i].charAt(0) != '-') {
				return false;
			}
			String s = args[i].substring(1);
			int index = s.indexOf(":");
			if (index <= 0) {
				props.put(s, s);
			} else {
				String n = s.substring(0, index);
				String v = s.substring(index + 1);
				props.put(n, v);
			}
		}		
		String help = props.getProperty("help");
		if (help != null) {
			return false;
		}
		return true;
	}	
}
