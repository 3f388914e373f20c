// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a grid descriptor:
 * <pre>
 * &lt;objectGrids&gt;
 *   &lt;objectGrid name="Ionian" partitions="2"&gt;
 *     &lt;bean type="TransactionCallback" className="..."&gt;&lt;property name="catalogServer" value="localhost:2809"/&gt;&lt;/bean&gt;
 *     &lt;bean type="ObjectGridEventListener" className="..."/&gt;
 *     &lt;backingMap name="agentserver"&gt;&lt;loader className="..."/&gt;&lt;/backingMap&gt;
 *   &lt;/objectGrid&gt;
 * &lt;/objectGrids&gt;
 * </pre>
 */
public class Descriptor {

	public static List<GridDef> read(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		List<GridDef> grids = new ArrayList<GridDef>();
		for (Element g : children(root, "objectGrid")) {
			// A partitions attribute on objectGrid sets the count here, with 1 when it is absent;
			// the data grid reads numberOfPartitions from a deployment policy.
			String p = g.getAttribute("partitions");
			GridDef def = new GridDef(g.getAttribute("name"), p.isEmpty() ? 1 : Integer.parseInt(p.trim()));
			for (Element b : children(g, "bean")) {
				String type = b.getAttribute("type");
				if (type.equals("TransactionCallback")) def.transactionCallback = bean(b);
				else if (type.equals("ObjectGridEventListener")) def.listeners.add(bean(b));
				else throw new IllegalArgumentException("unknown bean type " + type);
			}
			// Loaders come from a loader child of backingMap here; the data grid's descriptor
			// declares them under backingMapPluginCollections.
			for (Element m : children(g, "backingMap")) {
				List<Element> loader = children(m, "loader");
				def.maps.put(m.getAttribute("name"), loader.isEmpty() ? null : bean(loader.get(0)));
			}
			grids.add(def);
		}
		return grids;
	}

	private static BeanDef bean(Element e) {
		BeanDef b = new BeanDef(e.getAttribute("className"));
		for (Element p : children(e, "property")) {
			b.properties.put(p.getAttribute("name"), p.getAttribute("value"));
		}
		return b;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node n = nodes.item(i);
			if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
		}
		return list;
	}
}
