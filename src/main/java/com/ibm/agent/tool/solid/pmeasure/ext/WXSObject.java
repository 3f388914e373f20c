/*
 * Drives an ObjectGrid client as a PMObject. Parameters named catalog and ogname, matched without
 * case, hold the catalog server and grid name; any other name goes into a property map, and the
 * grid connects once both are known. Each call opens a session if none is held and dispatches the
 * command without regard to case. End commits and drops the session, so the next call starts a new
 * one. A get or getforupdate keeps its result, which getValue returns for any name and toString
 * prints.
 */
package com.ibm.agent.tool.solid.pmeasure.ext;

import com.ibm.agent.tool.solid.pmeasure.PMObject;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ConnectException;
import com.ibm.websphere.objectgrid.NoActiveTransactionException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TransactionAlreadyActiveException;
import com.ibm.websphere.objectgrid.TransactionException;

import java.util.HashMap;
import java.util.List;

public class WXSObject implements PMObject {

	/**
	 * Command and parameter names are matched with equalsIgnoreCase.
	 */
	public static final String CATALOG="catalog";
	public static final String MAPSET="ogname";
	public static final String BEGIN="begin";
	public static final String END="end";
	public static final String PUT="put";
	public static final String GET="get";
	public static final String UPDATE="update";
	public static final String GETFORUPDATE=	"getforupdate";
	public static final String INSERT="insert";

	private Object value=null;
	private String catalogServer=null;
	private String objectGridName=null;
	private ObjectGrid objectGrid=null;
	private HashMap<String,Object> props;
	private Session session=null;
	/**
	 * Passed to setTransactionTimeout by each begin.
	 */
	private int timeout=10;


	/**
	 * Needs a grid connected through setParam first. An unknown command does nothing beyond
	 * getting a session, and any exception is printed and swallowed, so callers never see a
	 * failure.
	 */
	public void call(String command, List<Object> args) {
		try {
			if (session==null) {
				session=objectGrid.getSession();
			}
			if (command.equalsIgnoreCase(BEGIN)) {
				begin();
			}else if (command.equalsIgnoreCase(END)) {
				end();
			}else if (command.equalsIgnoreCase(PUT)) {
				put(args);
			}else if (command.equalsIgnoreCase(GET)) {
				get(args);
			}else if (command.equalsIgnoreCase(GETFORUPDATE)) {
				getForUpdate(args);
			}else if (command.equalsIgnoreCase(INSERT)) {
				insert(args);
			}else if (command.equalsIgnoreCase(UPDATE)) {
				update(args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// connects once both the catalog server and the grid name are known
	public void setParam(String name,Object value) {
		if (name.equalsIgnoreCase(CATALOG)) {
			this.catalogServer=(String)value;
		}else if (name.equalsIgnoreCase(MAPSET)) {
			this.objectGridName=(String)value;
		}else{
			if (props==null) {
				props=new HashMap<String,Object>();
			}
			props.put(name,value);
		}
		// Connecting only while objectGrid is null means later parameters never reconnect.
		if (objectGrid==null) {
			if (catalogServer!=null && objectGridName!=null) {
				try {
					connect();
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public Object getValue(String name) {
		return value;
	}

	/**
	 * Returns "null" until a GET has stored a value.
	 */
	public String toString() {
		return String.valueOf(value);
	}

	private void connect() throws ConnectException {
		ObjectGridManager	objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServer,null,null);
		objectGrid = objectGridManager.getObjectGrid( clientClusterContext, objectGridName);
	}

	private void begin() throws TransactionAlreadyActiveException, TransactionException {
		session.setTransactionTimeout(timeout);
		session.begin();
	}

	private void end() throws NoActiveTransactionException, TransactionException {
		session.commit();
		// Clearing the session makes the next call fetch a fresh one from the grid.
		session=null;
	}

	/**
	 * Arguments are positional: map name, key, then value. The local value hides the field, so
	 * writes leave the last GET result unchanged.
	 */
	private void put(List<Object> args) throws ObjectGridException {
		String mapName=(String)args.get(0);
		Object key=args.get(1);
		Object value=args.get(2);
		ObjectMap map=session.getMap(mapName);
		map.put(key,value);
	}

	private void get(List<Object> args) throws ObjectGridException {
		String mapName=(String)args.get(0);
		Object key=args.get(1);
		ObjectMap map=session.getMap(mapName);
		// Overwrites the result kept for getValue and toString.
		value=map.get(key);
	}

	private void getForUpdate(List<Object> args) throws ObjectGridException {
		String mapName=(String)args.get(0);
		Object key=args.get(1);
		ObjectMap map=session.getMap(mapName);
		// Reads the entry for update within the open transaction, and its result replaces the kept
		// value just as get does.
		value=map.getForUpdate(key);
	}

	private void insert(List<Object> args) throws ObjectGridException {
		String mapName=(String)args.get(0);
		Object key=args.get(1);
		Object value=args.get(2);
		ObjectMap map=session.getMap(mapName);
		map.insert(key,value);
	}

	private void update(List<Object> args) throws ObjectGridException {
		String mapName=(String)args.get(0);
		Object key=args.get(1);
		Object value=args.get(2);
		ObjectMap map=session.getMap(mapName);
		map.update(key,value);
	}
}
