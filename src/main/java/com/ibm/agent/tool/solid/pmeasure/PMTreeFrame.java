/*
 * Shows a Swing window with a tree of regions, server types and servers, read from the
 * RegionCatalog named by the owning PMFrame's catalog field, and a details pane for the selected
 * server. The constructor builds the catalog label, the tree and the text area, then calls
 * updateTopology to fill the tree from the catalog. valueChanged looks the selected server up
 * again and prints its host, port, status and partitions. The View menu flips simpleView and
 * rebuilds the tree, and each server node's NodeUserObject reads that flag from the frame whenever
 * its label is asked for. Closing the window disposes it and tells the PMFrame through closeTree.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PMTreeFrame extends JFrame 
implements TreeSelectionListener{
	private static final long serialVersionUID = -7312700044756302292L;
	
	/**
	 * Server node kinds stored in NodeUserObject; the three solidDB and three user-defined kinds
	 * select the label prefix and the "Type" text in the details pane.
	 */
	final static int NODETYPE_SOLID_PRIMARY = 0;
	final static int NODETYPE_SOLID_REPLICA = 1;
	final static int NODETYPE_SOLID_SECONDARY = 2;
	final static int NODETYPE_UD_PRIMARY = 3;
	final static int NODETYPE_UD_SECONDARY = 4;
	final static int NODETYPE_UD_REPLICA = 5;
	/**
	 * Rows of the details area when nothing or an error is shown; a server's details use seven.
	 */
	final static int TEXTAREA_ROW = 1;
	/**
	 * Ids handed to PMTreeActionListener to tell which View menu item fired.
	 */
	final static int MENU_SIMPLE = 0;
	final static int MENU_DETAIL = 1;
	
	PMFrame pmFrame = null;
	JPanel mainPanel = null;
	JTree tree = null;
	JTextArea textArea = null;	
	DefaultMutableTreeNode rootNode = null;
	JMenuItem simpleMenuItem;
	JMenuItem detailMenuItem;
	/**
	 * Read by NodeUserObject.toString, so it must be set before the tree is reloaded.
	 */
	boolean simpleView = true; // default is simple view
	
	public PMTreeFrame(PMFrame frame, String catalog){
		super("SolidDB Cluster Topology Viewer");
		
		this.pmFrame = frame;
		// After dispose, closeTree lets the PMFrame know this window is gone.
		addWindowListener(new WindowAdapter() {	
			public void windowClosing(WindowEvent e) {
				dispose();
				pmFrame.closeTree();
			}
		});		

		setLayout(new BorderLayout());
		String host = "none";
		String db = "none";
		// The catalog string is split at the first slash, e.g. "dbhost/cat" gives host "dbhost";
		// with no slash, or a slash at index 0, the whole string is the host. Only the host is
		// shown in the label.
		if(catalog != null){
			int slash = catalog.indexOf('/');
			if(slash > 0){
				host = catalog.substring(0, slash);
				db = catalog.substring(slash+1);
			}else{
				host = catalog;
			}
		}
		
		JPanel catalogPanel = new JPanel();
		catalogPanel.setLayout(new GridLayout(1,1));
		catalogPanel.setBackground(Color.LIGHT_GRAY);
		JLabel label = new JLabel("CATALOG: "+host);
		catalogPanel.add(label);
		add("North", catalogPanel);
		
		// main panel
		JScrollPane spane = new JScrollPane();		
		mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);
		
		// The root is the only node created here; updateTopology replaces all of its children.
		rootNode = new PMTreeNode("solidDB Cluster", Icons.get("cluster"));
		tree = new JTree(rootNode);
		tree.setBackground(mainPanel.getBackground());
		tree.addTreeSelectionListener(this);
		
		// The unselected background is matched to the tree so rows blend into the white panel.
		PMTreeRenderer renderer = new PMTreeRenderer();
		renderer.setBackgroundNonSelectionColor(tree.getBackground());
		tree.setCellRenderer(renderer);
		
		mainPanel.add(tree);		
		spane.getViewport().setView(mainPanel);
		add("Center",spane);
		
		// detail panel
		spane = new JScrollPane();		
		textArea = new JTextArea();
		textArea.setRows(TEXTAREA_ROW);
		textArea.setEditable(false);
		spane.getViewport().setView(textArea);
		add("South",spane);
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu viewMenu = new JMenu("View");
		menuBar.add(viewMenu);
		simpleMenuItem = new JMenuItem("simple");
		viewMenu.add(simpleMenuItem);
		simpleMenuItem.addActionListener(new PMTreeActionListener(this, MENU_SIMPLE));		
		// Starts disabled because the default view is simple; selectSimple and selectDetail keep
		// exactly one of the two items enabled.
		simpleMenuItem.setEnabled(false);
		
		detailMenuItem = new JMenuItem("detail");
		viewMenu.add(detailMenuItem);
		detailMenuItem.addActionListener(new PMTreeActionListener(this, MENU_DETAIL));
		
		setBounds(10, 10, 300, 400);		
		// Filled before the window is shown so the first paint already has the topology.
		updateTopology();
		validate();
		setVisible(true);
	}
	
	/**
	 * Rebuilds the whole tree from the catalog: under each region a "solidDB" group and one group
	 * per user-defined server type name, each holding its primary, secondary and replica servers.
	 * Secondaries and replicas hang under a primary when the group has one, otherwise directly
	 * under the group. Any exception is printed and leaves the tree as far as it was built.
	 */
	void updateTopology(){
		try{
			PMTreeNode node;
			int row = 1;
			// Clearing first lets the same method serve for both the first fill and every view
			// switch.
			rootNode.removeAllChildren();
			
			RegionCatalog catalog = RegionCatalog.getInstance(this.pmFrame.catalog);
			Collection<RegionInfo> col = catalog.getRegions();
			// The set of user-defined type names is read once and applied to every region, so each
			// region gets a group per name even if it has no servers of that type.
			Set<String> udNameSet = catalog.getServerTypeNames();
			
			for(RegionInfo info: col){
				String name = info.getRegionName();
				PMTreeNode pnode = new PMTreeNode(name, Icons.get("region"));
				rootNode.add(pnode);
				row++;
				
				PMTreeNode snode = new PMTreeNode("solidDB", Icons.get("soliddb"));
				pnode.add(snode);
				row++;			
				
				Collection<ServerInfo> ogcol = info.getPrimaryList();
				// Holds the last primary added, so with several primaries all secondaries and
				// replicas attach to the last one.
				DefaultMutableTreeNode primary = null;
				if(ogcol != null){
					for(ServerInfo oi: ogcol){
						String sname = oi.getServerName();
						node = new PMTreeNode("Primary:"+sname, Icons.get("soliddbprimary"));
						// Replacing the user object swaps the plain label for a NodeUserObject
						// whose toString supplies the simple or detail text and which valueChanged
						// uses to identify the server.
						node.setUserObject(new NodeUserObject(this, NODETYPE_SOLID_PRIMARY, sname, null));
						primary = node;
						snode.add(node);
						row++; 
					}
				}
				
				ogcol = info.getSecondaryList();
				if(ogcol != null){
					for(ServerInfo oi: ogcol){
						String sname = oi.getServerName();
						node = new PMTreeNode("Secondary:"+sname, Icons.get("soliddbsecondary"));
						node.setUserObject(new NodeUserObject(this, NODETYPE_SOLID_SECONDARY, sname, null));
						if(primary != null){							
							primary.add(node);
							row++;
						}else{
							snode.add(node);
							row++;
						}						
					}
				}
				
				ogcol = info.getReplicaList();
				if(ogcol != null){
					for(ServerInfo oi: ogcol){
						String sname = oi.getServerName();
						node = new PMTreeNode("Replica:"+sname, Icons.get("soliddbreplica"));
						node.setUserObject(new NodeUserObject(this, NODETYPE_SOLID_REPLICA, sname, null));
						if(primary != null){							
							primary.add(node);
							row++;
						}else{
							snode.add(node);
							row++;
						}
						
					}
				}
				
				for(String udName: udNameSet){
					snode = new PMTreeNode(udName, Icons.get("userdefined"));
					pnode.add(snode);
					row++;
					
					ogcol = info.getPrimaryList(udName);
					// Reset per user-defined type so servers never attach to a primary of another
					// group or of the solidDB group.
					primary = null;
					if(ogcol != null){
						for(ServerInfo oi: ogcol){
							String sname = oi.getServerName();
							node = new PMTreeNode("Primary:"+sname, Icons.get("userdefinedprimary"));
							node.setUserObject(new NodeUserObject(this, NODETYPE_UD_PRIMARY, sname, udName));
							primary = node;
							snode.add(node);
							row++; 
						}
					}
					
					ogcol = info.getSecondaryList(udName);
					if(ogcol != null){
						for(ServerInfo oi: ogcol){
							String sname = oi.getServerName();
							node = new PMTreeNode("Secondary:"+sname, Icons.get("userdefinedsecondary"));
							node.setUserObject(new NodeUserObject(this, NODETYPE_UD_SECONDARY, sname, udName));
							if(primary != null){							
								primary.add(node);
								row++;
							}else{
								snode.add(node);
								row++;
							}						
						}
					}
					
					ogcol = info.getReplicaList(udName);
					if(ogcol != null){
						for(ServerInfo oi: ogcol){
							String sname = oi.getServerName();
							node = new PMTreeNode("Replica:"+sname, Icons.get("userdefinedreplica"));
							node.setUserObject(new NodeUserObject(this, NODETYPE_UD_REPLICA, sname, udName));
							if(primary != null){							
								primary.add(node);
								row++;
							}else{
								snode.add(node);
								row++;
							}
						}
					}
				}
			}				
			
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			// reload makes the model fire a structure change so the tree repaints the rebuilt
			// children and their new labels.
			model.reload();
			// Expands the last currently visible row after the reload.
			tree.expandRow(tree.getRowCount()-1);
			validate();			
						
		} catch(Exception e){
			e.printStackTrace();
		}			
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		JTree tree = (JTree)e.getSource();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if(node == null){
			textArea.setText("");
			textArea.setRows(1);
			validate();
			return;
		}
		
		Object userObject = node.getUserObject(); 
		// Only server nodes carry a NodeUserObject; region and group nodes keep their String
		// label.
		if(!(userObject instanceof NodeUserObject)){
			textArea.setText("");
			textArea.setRows(1);
			validate();
			return;
		}
		
		NodeUserObject nuo = (NodeUserObject)userObject;
		
		String sname = nuo.getName();
		int nodeType = nuo.getType();
		OGServerInfo sinfo = null;
		try {
			// The server is fetched from the catalog by name at click time, not taken from when
			// the tree was built.
			sinfo = (OGServerInfo)RegionCatalog.getInstance(this.pmFrame.catalog).getServer(sname);
		} catch (Exception e1) {
			e1.printStackTrace();
			textArea.setText(e1.getMessage());
			textArea.setRows(1);
			validate();			
			return;
		}
		
		if(sinfo == null){
			textArea.setText("ERROR: "+sname+" was not found");
			textArea.setRows(1);
			validate();			
			return;			
		}
		
		String serverName = sinfo.getServerName();
		String hostName = sinfo.getHostName();
		int port = sinfo.getPort();
		String status = RegionCatalog.toStatusName(sinfo.getStatus());
		HashMap<Integer, Object> partitions = sinfo.getOGPartitions();
		com.ibm.agent.region.RegionInfo ci = sinfo.getRegionInfo();
		String regionName = ci.getRegionName();	
		
		String nType = "";
		// The user-defined kinds prefix the type name stored with the node, e.g. type "cache" with
		// NODETYPE_UD_REPLICA gives "cache Replica".
		switch(nodeType){
			case NODETYPE_SOLID_PRIMARY:
				nType = "solidDB Primary";
				break;
			case NODETYPE_SOLID_REPLICA:
				nType = "solidDB Replica";
				break;
			case NODETYPE_SOLID_SECONDARY:
				nType = "solidDB Secondary";
				break;
			case NODETYPE_UD_PRIMARY:
				nType = nuo.getUDName()+" Primary";
				break;
			case NODETYPE_UD_SECONDARY:
				nType = nuo.getUDName()+" Secondary";
				break;
			case NODETYPE_UD_REPLICA:
				nType = nuo.getUDName()+" Replica";
				break;
		}
		
		try{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("ServerName: " + serverName);
			pw.println("RegionName: " + regionName);			
			pw.println("HostName: " + hostName);
			pw.println("Port: " + port);
			pw.println("Type: "+nType);
			pw.println("Status: "+status);
			// print rather than println keeps the text from ending with an empty line;
			// HashMap.toString renders the partitions as "{key=value, ...}".
			pw.print("WXS Partitions: "+partitions);
			
			pw.flush();
			textArea.setText(sw.toString());
			// Seven rows match the seven printed fields.
			textArea.setRows(7);
			validate();
			pw.close();
			sw.close();
		} catch(IOException e1){
			e1.printStackTrace();
			textArea.setText("ERROR: "+e1.getMessage());
		}		
	}
	
	/**
	 * Switches the label mode and rebuilds the tree so every node's toString is read again.
	 */
	void selectSimple(){
		simpleView = true;
		simpleMenuItem.setEnabled(false);
		detailMenuItem.setEnabled(true);
		updateTopology();
	}
	
	void selectDetail(){
		simpleView = false;
		simpleMenuItem.setEnabled(true);	
		detailMenuItem.setEnabled(false);
		updateTopology();
	}
	
	/**
	 * Per-server data attached to a tree node: kind, server name, user-defined type name, and both
	 * label texts computed once at creation.
	 */
	static class NodeUserObject{
		PMTreeFrame frame;
		int type;
		String name;
		String udName;
		String simpleLabel;
		String detailLabel;
		
		NodeUserObject(PMTreeFrame frame, int type, String name, String udName){
			this.frame = frame;
			this.type = type;
			this.name = name;
			this.udName = udName;

			// The prefix depends only on primary, secondary or replica, not on solidDB versus
			// user-defined.
			String t = "";
			switch(type){
				case NODETYPE_SOLID_PRIMARY:
					t = "Primary:";					
					break;
				case NODETYPE_SOLID_REPLICA:
					t = "Replica:";
					break;
				case NODETYPE_SOLID_SECONDARY:
					t = "Secondary:";
					break;
				case NODETYPE_UD_PRIMARY:
					t = "Primary:";
					break;
				case NODETYPE_UD_SECONDARY:
					t = "Secondary:";
					break;
				case NODETYPE_UD_REPLICA:
					t = "Replica:";
					break;					
			}
			simpleLabel = t+name;		

			try{				
				// The detail label adds host and port, e.g. "Primary:s1:dbhost:1315". A lookup
				// failure is printed and construction still completes.
				ServerInfo sinfo = RegionCatalog.getInstance(frame.pmFrame.catalog).getServer(name);
				String hostname = sinfo.getHostName();
				int port = sinfo.getPort();
				detailLabel = t+name+":"+hostname+":"+port;
			} catch(Exception e1){
				e1.printStackTrace();
			}			
		}
		
		int getType(){
			return type;
		}
		
		String getName(){
			return name;
		}
		
		String getUDName(){
			return udName;
		}
		
		@Override
		public String toString(){
			// Chosen on each call from the frame's current flag, so a tree reload is enough to
			// switch every label.
			if(frame.simpleView){
				return simpleLabel;
			}else{
				return detailLabel;
			}
	
		}
	}
	
	/**
	 * Routes a View menu click to the frame method matching the id given at construction; other
	 * ids do nothing.
	 */
	static class PMTreeActionListener implements ActionListener{
		PMTreeFrame frame;
		int id;
		
		PMTreeActionListener(PMTreeFrame frame, int id){
			this.frame = frame;
			this.id = id;
		}
		
		public void actionPerformed(ActionEvent e) {
			switch(this.id){
				case MENU_SIMPLE:
					frame.selectSimple();
					break;
				case MENU_DETAIL:
					frame.selectDetail();
					break;
			}
		}
	}
}
