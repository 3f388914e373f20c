/*
 * Swing panel that polls one JDBC connection and shows the rows it reads. On the left it shows the
 * region, the CETAURL value and the database URL read from connection metadata; on the right is a
 * read-only text area. The constructor builds this layout and attaches the panel to the given
 * parent. start launches a background thread that commits, runs select * on the table and rewrites
 * the text area through dump every two seconds, refreshing the URL label on each pass.
 */
package com.ibm.agent.soliddb.samples.ticker;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class SelectAllView extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * JTextArea takes rows before columns, so the area is HEIGHT (6) rows by WIDTH (50) columns.
	 */
	private static final int WIDTH = 50;
    private static final int HEIGHT = 6;
    /**
     * Pause in milliseconds between polls, so the 10000 polls take at least about 5.5 hours.
     */
    private static final int SELECT_SLEEP = 2000;

	private final Connection con;
	private final String table;	
	private final JTextArea resultOutput;
	private final JLabel dburl;

	SelectAllView(JPanel parent, String region, String ceta, Connection con, String table) {
		this.con = con;
		this.table = table;

		//initUI
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		JPanel leftMargin = new JPanel();
		leftMargin.setPreferredSize(new Dimension(10,0));
		add(leftMargin);
		
		JPanel leftPanel = new JPanel();		
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));		
		leftPanel.add(new JLabel("Region:" + region));
		leftPanel.add(new JLabel("CETAURL:" + ceta));		
		dburl = new JLabel("DBURL:" + getConnectionURL(con)); 
		leftPanel.add(dburl);
		add(leftPanel);
		
		JPanel centerMargin = new JPanel();
		centerMargin.setPreferredSize(new Dimension(10,0));
		add(centerMargin);
		
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.PAGE_AXIS));
        
        JPanel topMargin = new JPanel();
        topMargin.setPreferredSize(new Dimension(0,5));
        rightPanel.add(topMargin);
        
        resultOutput = new JTextArea(HEIGHT, WIDTH);
        resultOutput.setEditable(false);
        rightPanel.add(new JScrollPane(resultOutput, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        
        JPanel bottomMargin = new JPanel();
        bottomMargin.setPreferredSize(new Dimension(0,5));
        rightPanel.add(bottomMargin);
        rightPanel.add(bottomMargin);
		add(rightPanel);
		
		JPanel rightMargin = new JPanel();
		rightMargin.setPreferredSize(new Dimension(5,0));		
		add(rightMargin);
		parent.add(this);
	}

	private String getConnectionURL(Connection con) {
		String dburl = "";
		try {
			dburl = con.getMetaData().getURL();
			dburl = dburl.replaceAll("/[^/]+?/[^/]+?$", "");
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return dburl;
	}

	public void start() {
		final String sql = "select * from " + table;
		(new Thread(new Runnable(){
			public void run() {
				for (int i = 0; i < 10000; i ++) {
					Statement stmt1 = null;
					ResultSet rs = null;
					try {
						// Read again on each pass, so the label follows the URL the connection
						// reports now.
						dburl.setText("DBURL:" + getConnectionURL(con));
				    	try {
							// Auto-commit is off, so this ends the previous transaction and the
							// select starts a new one; a SQLWarning here is only printed.
							con.commit();   	
						} catch (SQLWarning w) {
							System.out.println(w.getMessage());
						}
						stmt1 = con.createStatement();
						rs = stmt1.executeQuery(sql);
                        dump(rs);
						stmt1.close();
						try {
							Thread.sleep(SELECT_SLEEP);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (SQLException e) {
						// The error is printed and the loop goes to the next poll without the
						// two-second sleep.
						System.out.println("SQLState:" + e.getSQLState() + ",ErrorCode:" + e.getErrorCode() + ",Message:" + e.getMessage());
					} finally {
						if (stmt1 != null) {
							try {
								stmt1.close();
							} catch (SQLException e) {
								System.out.println("SQLState:" + e.getSQLState() + ",ErrorCode:" + e.getErrorCode() + ",Message:" + e.getMessage());
							}
						}
					}
				}
			}			
		})).start();
	}
	
	/**
	 * Clears the area, then writes one line per row as name=value pairs for every column; a null
	 * value prints as null, and an empty result leaves the area blank.
	 */
	private void dump(ResultSet rs) throws SQLException {
		int column = rs.getMetaData().getColumnCount();
        resultOutput.setText("");
		int j = 0;
		while (rs.next()) {
            for (int k = 1; k <= column; k++) {
                resultOutput.append(rs.getMetaData().getColumnName(k) + "=" + String.valueOf(rs.getObject(k)) + " ");
            }
            resultOutput.setCaretPosition(resultOutput.getDocument().getLength());
            resultOutput.append("\n");
			// yield briefly every 8 rows
			if (j % 8 == 0) {
				// j is still 0 on the first row, so the pause comes after rows 1, 9, 17 and so on.
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				   	e.printStackTrace();
				}
			}
			j++;
        }
	}
}
