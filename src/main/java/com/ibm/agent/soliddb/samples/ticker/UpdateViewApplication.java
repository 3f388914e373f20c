/*
 * Writer side of the ticker sample. It connects straight to the backend database, shows a small
 * log window and inserts 1000 ticker rows at price 10.0. Then, round after round, it sets every
 * row's price to one random value and commits. All this work runs on the main thread after the
 * frame is shown; the text area logs each update and is cleared between rounds.
 */
package com.ibm.agent.soliddb.samples.ticker;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class UpdateViewApplication {
	private static final int WIDTH = 35;
	private static final int HEIGHT = 10;
	private static final int SLEEP = 2000;
	private static final String BACKEND_DRIVER_CLASS = "solid.jdbc.SolidDriver";
	private static final String BACKEND_URL = "jdbc:solid://localhost:3000";
	private static final String BACKEND_USER = "cetaadmin";
	private static final String BACKEND_PASSWORD = "cetaadmin";
	
	private static final Properties props = new Properties();

    static {
        // A missing driver is only printed, so the failure shows up later, when getConnection
        // finds no driver for the URL.
        try {
            Class.forName(BACKEND_DRIVER_CLASS);
        }
        catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

	public static void main(String[] args) throws SQLException {
		if (!parseArgs(args)) {
			return;
		}

		final String url = props.getProperty("url", BACKEND_URL);
		final String user = props.getProperty("user", BACKEND_USER);		
		final String pass = props.getProperty("pass", BACKEND_PASSWORD);
		
		// The URL takes the form url/user/pass, and no properties object is passed.
		final Connection masterCon = DriverManager.getConnection(url + "/" + user + "/" + pass);
        // With auto-commit off, the inserts below stay uncommitted until the first commit in the
        // update loop.
        masterCon.setAutoCommit(false);

        // initUI
        final JFrame main = new JFrame();
        JPanel parentp = new JPanel();
        parentp.setLayout(new BoxLayout(parentp, BoxLayout.PAGE_AXIS));

        JPanel topMargin = new JPanel();
        topMargin.setPreferredSize(new Dimension(0, 5));
        parentp.add(topMargin);
        
        JPanel mainp = new JPanel();
        mainp.setLayout(new BoxLayout(mainp, BoxLayout.LINE_AXIS));
        
        JPanel leftMargin = new JPanel();
        leftMargin.setPreferredSize(new Dimension(5, 0));
        mainp.add(leftMargin);
        
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        p.add(new JLabel("DBURL:" + url));
        mainp.add(p);
        
        JPanel middleMargin = new JPanel();
        middleMargin.setPreferredSize(new Dimension(5, 0));
        mainp.add(middleMargin);
        
        final JTextArea out = new JTextArea(HEIGHT, WIDTH);
        JScrollPane pane = new JScrollPane(out, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mainp.add(pane);
        
        JPanel rightMargin = new JPanel();
        rightMargin.setPreferredSize(new Dimension(5, 0));
        mainp.add(rightMargin);

        parentp.add(mainp);
        
        JPanel bottomMargin = new JPanel();
        bottomMargin.setPreferredSize(new Dimension(0, 5));
        parentp.add(bottomMargin);
		main.add(parentp);
		main.setTitle("Master Database");
        main.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		main.pack();
		main.setVisible(true);
	    
	    // insert initial value
		final String TICKER_STOCKS = "ticker";
		final String TICKER_STOCKS_ID = "stockid";
		final String TICKER_STOCKS_PRICE = "price";
		final String table = TICKER_STOCKS;
		final String column = TICKER_STOCKS_PRICE;
	    String sql1 = "insert into " + table +" values(?, ?, ?, 10.0)";
	    PreparedStatement pstmt1 = masterCon.prepareStatement(sql1);
	    Random r = new Random();
	    for(int i = 0; i < 1000; i ++) {
			pstmt1.setInt(1, i);
			pstmt1.setString(2, "STOCKID" + i);
			// nextInt(100) gives 0..99; 34 of these leave remainder 0 and 33 each leave 1 or 2, so
			// IT is picked slightly more often.
			int mod3 = r.nextInt(100) % 3;
			String category = null;
			if (mod3 == 0) {
				category = "IT";
			} else if (mod3 == 1) {
				category = "MACHINERY";
			} else {
				category = "FINANCE";
			}
			pstmt1.setString(3, category);
			// Any failed insert is ignored and the loop goes on with the next id.
			try {
				pstmt1.execute();
			} catch (SQLException e) {				
			}
        }
	    // update every SLEEP ms.
	    String sql2 = "update " + table + " set " + column + " = ? where " + TICKER_STOCKS_ID + " = ?";
	    PreparedStatement pstmt2 = masterCon.prepareStatement(sql2);
	    Random r1 = new Random();
		// nextInt(500) gives a whole number from 0 to 499, used as a float price.
		float value = r1.nextInt(500);
        for(int i = 0; i < 10000; i ++) {
            // Each round writes one value to stockid 0..999 and commits once, so the whole round
            // becomes visible in a single transaction.
            for (int j = 0; j < 1000; j ++) {
                out.append(TICKER_STOCKS_ID + ":" + j + ", set " + column + " value:" + value + "\n");
                out.setCaretPosition(out.getDocument().getLength());
            	update(pstmt2, j, value);
			}
            masterCon.commit();
			value = r1.nextInt(500);
            // No newline is added; the area is cleared after the sleep.
            out.append("next value is " + value);
            try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			out.setText("");
        }
        masterCon.close();
	}

	/**
	 * Binds price, then id, in placeholder order and runs the update; a SQLException propagates
	 * out of main.
	 */
	private static void update(PreparedStatement pstmt, int id, float newValue) throws SQLException {
		pstmt.setFloat(1, newValue);
		pstmt.setInt(2, id);
		pstmt.execute();
	}

	/**
	 * Package-private copy of the -name:value parser; it returns false on a non-dash arg or when
	 * help is given, without printing usage.
	 */
	static boolean parseArgs(String[] args) {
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
