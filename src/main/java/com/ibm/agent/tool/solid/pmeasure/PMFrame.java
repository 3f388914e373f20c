/*
 * Shows a Swing window that monitors a set of PMeasure runs for one catalog and its regions. The
 * header shows the catalog and the region list, the centre is a one-column grid with one row per
 * measure, and the bottom holds a scrolling list of events. Each row's widgets are built in add
 * and handed to a PMView, found by its PMeasure through pmViewMap. The View and File menus act on
 * every view in pmViewList. As a MonitorListener, the frame receives reconnected and updated
 * calls, and updated compares the catalog's current primary servers with the last set it saw and
 * posts the differences as events.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PMFrame extends JFrame implements MonitorListener {
	private static final long serialVersionUID = 3075379106641855876L;

	/**
	 * These constants are also indexes into menuItems (selectHide and selectShow look items up by
	 * them), so the constructor must add items to menuItems in exactly this order.
	 */
	static final int MENU_EXPORT = 0;
	static final int MENU_EXIT = 1;
	static final int MENU_HIDE = 2;
	static final int MENU_SHOW = 3;
	static final int MENU_TREE = 4;
	static final int MENU_CLEAR = 5;
	static final int MENU_LARGE = 6;
	static final int MENU_SMALL = 7;
	static final int MENU_DEF = 8;
	/**
	 * Point step that Large and Small add to or take from the log-field font size.
	 */
	static final int FONTSIZE_DELTA = 2;

	String catalog;
	String[] region;

	JPanel mainPanel = null;
	GridLayout mainPanelLayout;
	JList eventList = null;
	/**
	 * pmViewMap finds a view by its PMeasure for callbacks, and pmViewList keeps views in the
	 * order they were added for the menu actions; add and remove update both.
	 */
	HashMap<PMeasure, PMView> pmViewMap = new HashMap<PMeasure, PMView>();
	ArrayList<PMView> pmViewList = new ArrayList<PMView>();
	/**
	 * Backing data for eventList; it only grows, and the whole vector is handed to the list again
	 * on each event.
	 */
	Vector<String> eventLists = new Vector<String>();
	ArrayList<JMenuItem> menuItems = new ArrayList<JMenuItem>();
	/**
	 * Frame size saved by selectHide and restored by selectShow.
	 */
	int detailHeight = 0;
	int detailWidth = 0;
	/**
	 * True while the views are collapsed, so add collapses newly added rows as well.
	 */
	boolean hide = false;
	/**
	 * defaultLogFont is taken from the first log field ever created and is used by Default;
	 * currentLogFont is the font chosen by Large or Small, applied to rows added later, and null
	 * when no such choice is in force.
	 */
	Font defaultLogFont = null;
	Font currentLogFont = null;
	/**
	 * At most one topology window at a time; closeTree resets this to null so a later selectTree
	 * can open another.
	 */
	PMTreeFrame treeFrame = null;
	/**
	 * Primary server names seen by the last successful updated call, kept so that the next call
	 * can report additions and removals.
	 */
	HashSet<String> serverNames = new HashSet<String>();

	/**
	 * Constructor
	 * 
	 * @param title
	 * @throws Exception
	 */
	public PMFrame(String catalog, String[] region, String title)
			throws Exception {
		super(title);

		this.catalog = catalog;
		this.region = region;

		// Closing the window exits the whole JVM, not just this frame.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				System.exit(0);
			}
		});

		// Registration is skipped when there is no monitor.
		Monitor mon = PMeasure.getMonitor();
		if (mon != null) {
			mon.addListener(this);
		}

		setLayout(new BorderLayout());

		// header
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new GridLayout(2, 1));
		northPanel.setBackground(Color.LIGHT_GRAY);

		JLabel label = new JLabel("CATALOG: " + catalog);
		northPanel.add(label);

		// Joins the region names with commas, so {"r1","r2"} is shown as "[r1,r2]"; an empty array
		// gives "[]".
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < region.length; i++) {
			sb.append(region[i]);
			if (i != region.length - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		label = new JLabel("REGION: " + sb);
		northPanel.add(label);

		add("North", northPanel);

		// detail window
		mainPanel = new JPanel();
		// A single column; the row count is set to the number of views in add and remove.
		mainPanelLayout = new GridLayout();
		mainPanelLayout.setColumns(1);
		mainPanel.setLayout(mainPanelLayout);
		add("Center", mainPanel);

		// panel for event
		eventList = new JList();
		Font f = eventList.getFont();
		eventList.setVisibleRowCount(4);

		JScrollPane pane = new JScrollPane();
		pane.getViewport().setView(eventList);
		add("South", pane);

		// menu
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		JMenuItem export = new JMenuItem("Export");
		fileMenu.add(export);
		// Each item is appended right after it is created, keeping menuItems in MENU_* order.
		menuItems.add(export);
		export.addActionListener(new PMActionListener(this, MENU_EXPORT));

		JMenuItem exit = new JMenuItem("Exit");
		fileMenu.add(exit);
		menuItems.add(exit);
		exit.addActionListener(new PMActionListener(this, MENU_EXIT));

		JMenu viewMenu = new JMenu("View");
		menuBar.add(viewMenu);

		JMenuItem hide = new JMenuItem("Hide");
		viewMenu.add(hide);
		menuItems.add(hide);
		hide.addActionListener(new PMActionListener(this, MENU_HIDE));

		JMenuItem show = new JMenuItem("Show");
		viewMenu.add(show);
		menuItems.add(show);
		show.addActionListener(new PMActionListener(this, MENU_SHOW));
		// Views start expanded, so only Hide can be chosen at first.
		show.setEnabled(false);

		JMenuItem tree = new JMenuItem("Topology");
		viewMenu.add(tree);
		menuItems.add(tree);
		tree.addActionListener(new PMActionListener(this, MENU_TREE));
		// Topology needs a catalog to read from, and selectTree also returns early without one.
		if (catalog == null) {
			tree.setEnabled(false);
		}

		JMenuItem clear = new JMenuItem("Clear");
		viewMenu.add(clear);
		menuItems.add(clear);
		clear.addActionListener(new PMActionListener(this, MENU_CLEAR));

		JMenu fontMenu = new JMenu("Font");
		viewMenu.add(fontMenu);

		JMenuItem large = new JMenuItem("Large");
		fontMenu.add(large);
		menuItems.add(large);
		large.addActionListener(new PMActionListener(this, MENU_LARGE));

		JMenuItem small = new JMenuItem("Small");
		fontMenu.add(small);
		menuItems.add(small);
		small.addActionListener(new PMActionListener(this, MENU_SMALL));

		JMenuItem def = new JMenuItem("Default");
		fontMenu.add(def);
		menuItems.add(def);
		def.addActionListener(new PMActionListener(this, MENU_DEF));

		setBounds(10, 10, 1000, 300);
	}

	/**
	 * add PMeasure
	 * 
	 * @param pm
	 * @throws Exception
	 */
	public void add(PMeasure pm) throws Exception {
		ServerInfo info = pm.getServerInfo();
		JPanel rowPanel = new JPanel();
		rowPanel.setLayout(new BorderLayout());
		rowPanel.setBackground(Color.LIGHT_GRAY);

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		rowPanel.add("Center", detailPanel);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new FlowLayout());

		JPanel labelColumn = new JPanel();
		labelColumn.setLayout(new GridLayout(3, 1));
		headerPanel.add(labelColumn);
		JLabel label = new JLabel("SERVER NAME");
		labelColumn.add(label);
		label = new JLabel("DB ADDRESS");
		labelColumn.add(label);
		label = new JLabel("DB URL");
		labelColumn.add(label);

		JPanel valueColumn = new JPanel();
		valueColumn.setLayout(new GridLayout(3, 1));
		headerPanel.add(valueColumn);

		JLabel serverLabel = null;
		JLabel hostLabel = null;
		JLabel urlLabel = null;

		if (info == null) {
			String dbURL = pm.getDBURL();
			int index = dbURL.indexOf("//");
			String s;
			if (index >= 0) {
				s = dbURL.substring(index + 2);
				index = s.indexOf("/");
				if (index >= 0) {
					s = s.substring(0, index);
				}
			} else {
				s = "no name";
			}
			serverLabel = new JLabel("no name");
			valueColumn.add(serverLabel);
			hostLabel = new JLabel(s);
			valueColumn.add(hostLabel);
			urlLabel = new JLabel(pm.getDBURL());
			valueColumn.add(urlLabel);
		} else {
			serverLabel = new JLabel(info.getServerName());
			valueColumn.add(serverLabel);
			hostLabel = new JLabel(info.getHostName() + ":" + info.getPort());
			valueColumn.add(hostLabel);
			urlLabel = new JLabel(pm.getDBURL());
			valueColumn.add(urlLabel);
		}

		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		JScrollPane pane = new JScrollPane(textArea);

		detailPanel.add("Before", headerPanel);
		detailPanel.add("Center", pane);

		JTextField textField = new JTextField("log messages");
		textField.setForeground(Color.BLUE);
		textField.setEditable(false);
		textField.setBackground(Color.LIGHT_GRAY);
		rowPanel.add("South", textField);

		// The first log field fixes the font that the Default menu item restores.
		if (defaultLogFont == null) {
			defaultLogFont = textField.getFont();
		}
		// A new row follows an active Large or Small choice so that all log fields match.
		if (currentLogFont != null) {
			textField.setFont(currentLogFont);
		}

		PMView pmv = new PMView(pm);
		pmv.setMainPanel(rowPanel);
		pmv.setDetailPanel(detailPanel);
		pmv.setTextArea(textArea);
		pmv.setLogField(textField);
		pmv.setServerLabel(serverLabel);
		pmv.setHostLabel(hostLabel);
		pmv.setUrlLabel(urlLabel);

		pmViewList.add(pmv);
		pmViewMap.put(pm, pmv);

		// Rows grow before the panel is added so that the grid keeps one column.
		mainPanelLayout.setRows(pmViewMap.size());
		mainPanel.add(rowPanel);

		rowPanel.setVisible(true);
		mainPanel.validate();

		// A row added while the frame is collapsed is collapsed too.
		if (hide) {
			pmv.hide();
		}

		showEvent(pm, "was added at " + new Date());
		validate();
	}

	/**
	 * remove PMeasure
	 * 
	 * @param pm
	 * @throws Exception
	 */
	public void remove(PMeasure pm) throws Exception {
		// pmViewMap.remove returns the view, which is then also dropped from the ordered list.
		PMView pmv = pmViewMap.remove(pm);
		pmViewList.remove(pmv);

		// The component the view currently shows is hidden and taken off the grid, and the grid
		// then shrinks by one row.
		Component component = pmv.getCurrentComponent();
		component.setVisible(false);
		mainPanel.remove(component);
		mainPanelLayout.setRows(pmViewMap.size());
		mainPanel.validate();
		
		showEvent(pm, "was removed at " + new Date());
		validate();
	}

	/**
	 * print
	 * 
	 * @param pm
	 * @param s
	 *            String
	 */
	public void print(PMeasure pm, Object s) {
		PMView pmv = pmViewMap.get(pm);
		pmv.print(s);
	}

	/**
	 * printLog
	 * 
	 * @param pm
	 * @param s
	 *            String
	 */
	public void printLog(PMeasure pm, String s) {
		// The message goes to the view through both printLog and print.
		PMView pmv = pmViewMap.get(pm);
		pmv.printLog(s);
		pmv.print(s);
	}

	/**
	 * show an event in the event list.
	 * 
	 * @param pm
	 *            PMeasure
	 * @throws Exception
	 */
	public void showEvent(PMeasure pm, String message) throws Exception {
		showEvent(pm.getServerInfo(), pm.getDBURL(), message);
	}

	/**
	 * Events are labelled with the server name when ServerInfo is known and with dbURL otherwise;
	 * updated passes a removed server's name as dbURL for this reason.
	 */
	public void showEvent(ServerInfo info, String dbURL, String message)
			throws Exception {

		StringBuffer sb = new StringBuffer();
		if (info != null) {
			sb.append(info.getServerName());
		} else {
			sb.append(dbURL);
		}
		sb.append(" ");
		sb.append(message);
		eventLists.add(sb.toString());
		eventList.setListData(eventLists);
		// The newest entry is selected and scrolled into view.
		eventList.setSelectedIndex(eventLists.size() - 1);
		eventList.ensureIndexIsVisible(eventLists.size() - 1);
	}

	// ------------------------------------------------------------------------

	/**
	 * select export
	 */
	void selectExport() {
		// The parent of the absolute "." is the working directory, so the chooser opens there.
		File current = new File(".").getAbsoluteFile().getParentFile();
		JFileChooser fileChooser = new JFileChooser(current);

		int selected = fileChooser.showOpenDialog(this);
		if (selected == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			File parent = file.getParentFile();
			String name = file.getName();
			// Every view saves with the same directory and chosen name.
			for (PMView pmv : pmViewList) {
				pmv.save(parent, name);
			}
		}
	}

	/**
	 * select exit
	 */
	void selectExit() {
		System.exit(0);
	}

	/**
	 * select hide
	 */
	void selectHide() {
		// Swaps the enabled states so that Hide and Show can only alternate.
		menuItems.get(MENU_HIDE).setEnabled(false);
		menuItems.get(MENU_SHOW).setEnabled(true);

		detailHeight = getHeight();
		detailWidth = getWidth();
		// dec sums how much each view shrinks when collapsed; two views going from 120 to 30 give
		// 180, so a frame 300 high becomes 120.
		int dec = 0;
		for (PMView pmv : pmViewList) {
			int h0 = pmv.getDetailHeight();
			int h1 = pmv.getHideHeight();
			dec += (h0 - h1);
			pmv.hide();
		}

		setSize(detailWidth, detailHeight - dec);
		hide = true;
		validate();
	}

	/**
	 * select show
	 */
	void selectShow() {
		menuItems.get(MENU_HIDE).setEnabled(true);
		menuItems.get(MENU_SHOW).setEnabled(false);

		for (PMView pmv : pmViewList) {
			pmv.show();
		}
		hide = false;
		// Restores the size saved by the last Hide, including any resizing done before that Hide.
		setSize(detailWidth, detailHeight);
		validate();
	}

	/**
	 * select topology
	 */
	void selectTree() {
		if (catalog == null) {
			return;
		}
		// A second request is ignored while a topology window is open.
		if (treeFrame != null) {
			return;
		}
		treeFrame = new PMTreeFrame(this, catalog);
	}

	/**
	 * close the topology window
	 */
	void closeTree() {
		treeFrame = null;
	}

	/**
	 * select clear
	 */
	void selectClear() {
		for (PMView pmv : pmViewList) {
			pmv.clear();
		}
	}

	/**
	 * select large
	 */
	void selectLarge() {
		// currentLogFont is cleared so that the new size is computed again from the first view's
		// current font: 12 pt becomes 14 pt, and every field gets that same font; with no views it
		// stays null.
		currentLogFont = null;
		for (PMView pmv : pmViewList) {
			JTextField f = pmv.getLogField();

			if (currentLogFont == null) {
				Font font = f.getFont();
				currentLogFont = new Font(font.getName(), font.getStyle(), font
						.getSize()
						+ FONTSIZE_DELTA);
			}
			f.setFont(currentLogFont);
		}
	}

	/**
	 * select small
	 */
	void selectSmall() {
		// Same as Large but FONTSIZE_DELTA smaller: 12 pt becomes 10 pt.
		currentLogFont = null;
		for (PMView pmv : pmViewList) {
			JTextField f = pmv.getLogField();
			if (currentLogFont == null) {
				Font font = f.getFont();
				currentLogFont = new Font(font.getName(), font.getStyle(), font
						.getSize()
						- FONTSIZE_DELTA);
			}
			f.setFont(currentLogFont);
		}
	}

	/**
	 * select default
	 */
	void selectDef() {
		// Clearing currentLogFont means that rows added later keep the font they were created
		// with.
		currentLogFont = null;
		for (PMView pmv : pmViewList) {
			JTextField f = pmv.getLogField();
			f.setFont(defaultLogFont);
		}
	}

	/**
	 * PMActionListener for menu.
	 */
	static class PMActionListener implements ActionListener {

		PMFrame frame;
		int id;

		/**
		 * constructor
		 * 
		 * @param frame
		 * @param id
		 */
		PMActionListener(PMFrame frame, int id) {
			this.frame = frame;
			this.id = id;
		}

		/**
		 * actionPerformed
		 * 
		 * @param e
		 *            ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			
			// Each menu item has its own listener carrying its MENU_* id, and the switch sends it
			// to the matching select method; ids with no case do nothing.
			switch (id) {
			
			case MENU_EXPORT:
				frame.selectExport();
				break;
				
			case MENU_EXIT:
				frame.selectExit();
				break;
				
			case MENU_HIDE:
				frame.selectHide();
				break;
				
			case MENU_SHOW:
				frame.selectShow();
				break;
				
			case MENU_TREE:
				frame.selectTree();
				break;
				
			case MENU_CLEAR:
				frame.selectClear();
				break;
				
			case MENU_LARGE:
				frame.selectLarge();
				break;
				
			case MENU_SMALL:
				frame.selectSmall();
				break;
				
			case MENU_DEF:
				frame.selectDef();
				break;
			}
		}
	}

	/**
	 * reconnected.
	 * 
	 * @param pm
	 *            PMeasure
	 */
	public void reconnected(PMeasure pm) {
		// Calls for measures that were never added, or were already removed, are ignored.
		PMView pv = pmViewMap.get(pm);
		if (pv != null) {
			pv.reconnected();
		}
	}

	/**
	 * updated.
	 */
	public void updated() {
		
		if (treeFrame != null) {
			treeFrame.updateTopology();
		}
		
		try {
			// Gathers the primary server names of all regions; if a region lookup throws, the
			// exception is printed and serverNames stays as it was.
			HashSet<String> newSet = new HashSet<String>();
			for (int i = 0; i < region.length; i++) {
				RegionInfo cinfo = RegionCatalog.getInstance(catalog)
						.getRegion(region[i]);
				Collection<ServerInfo> col = cinfo.getPrimaryList();
				for (ServerInfo oi : col) {
					String sname = oi.getServerName();
					// newSet.add is false for a name already seen in another region, so a server
					// that is primary in two regions is reported once; on the first call every
					// name counts as added.
					if (newSet.add(sname) && !serverNames.contains(sname)) {
						showEvent(oi, null, "was added at " + new Date());
					}
				}
			}

			// Names from the last pass that are no longer primary anywhere are reported as
			// removed.
			for (String sname : serverNames) {
				if (!newSet.contains(sname)) {
					showEvent(null, sname, "was removed at " + new Date());
				}
			}
			// The new set replaces the old one only after both passes, so the next call compares
			// against this state.
			serverNames = newSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
