/*
 * Parses a record statement XML file into LoadInfo objects, one per type element under each record
 * element of the root, and appends them to the caller's list. parseFile walks the record, type,
 * preload and update elements in document order. parseUpdate reads the update attributes and the
 * insert, update and delete statement groups. Every lookup goes through children, which sees only
 * direct children with an exact tag name, so elements with other names are ignored.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.loader.LoadInfo;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the record statement file (the record element under the cluster config root, as
 * tool.solid.TriggerGenerator writes it) into one LoadInfo per record type.
 */
public class XMLRecordDef {
	private static final String COMPONENT = XMLRecordDef.class.getName();

	public static void parseFile(String fileName, ArrayList<LoadInfo> loadInfos) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(XMLConfigReader.getConfigInputSource(fileName));
		// Logged only after the whole document has parsed, so a malformed file throws before any
		// message.
		Log.info("CET00004I", COMPONENT, "parseFile", XMLConfigReader.getParsedFileName(fileName));
		for (Element record : children(doc.getDocumentElement(), "record")) {
			for (Element type : children(record, "type")) {
				// A type without a name attribute is named with the empty string, since DOM
				// getAttribute returns that for an absent attribute.
				LoadInfo loadInfo = new LoadInfo(type.getAttribute("name"));
				for (Element preload : children(type, "preload")) {
					for (Element e : children(preload, "load")) {
						loadInfo.addPreloadLoadSQL(e.getAttribute("sql"));
					}
					for (Element e : children(preload, "inject")) {
						loadInfo.addPreloadInjectSQL(e.getAttribute("sql"));
					}
				}
				for (Element update : children(type, "update")) {
					parseUpdate(update, loadInfo);
				}
				// If parsing throws partway, the LoadInfos of earlier types stay in the caller's
				// list.
				loadInfos.add(loadInfo);
			}
		}
	}

	private static void parseUpdate(Element update, LoadInfo loadInfo) throws Exception {
		if (update.hasAttribute("interval")) {
			// A non-numeric interval or logclearmargin throws NumberFormatException out of
			// parseFile; an absent attribute leaves that setting untouched.
			loadInfo.setUpdateInterval(Long.parseLong(update.getAttribute("interval")));
		}
		if (update.hasAttribute("logclearmargin")) {
			loadInfo.setLogClearMargin(Long.parseLong(update.getAttribute("logclearmargin")));
		}
		if (update.hasAttribute("primarykey")) {
			// A primarykey of "id, code" splits to "id" and " code", and trimming gives {"id",
			// "code"}.
			String[] key = update.getAttribute("primarykey").split(",");
			for (int i = 0; i < key.length; i++) {
				key[i] = key[i].trim();
			}
			loadInfo.setPrimaryKey(key);
		}
		for (Element e : children(update, "insert")) {
			// In each group, all load statements are added first, then inject, then logclear, each
			// in document order rather than interleaved.
			for (Element s : children(e, "load")) loadInfo.addUpdateInsertLoadSQL(s.getAttribute("sql"));
			for (Element s : children(e, "inject")) loadInfo.addUpdateInsertInjectSQL(s.getAttribute("sql"));
			for (Element s : children(e, "logclear")) loadInfo.addUpdateInsertLogClearSQL(s.getAttribute("sql"));
		}
		for (Element e : children(update, "update")) {
			for (Element s : children(e, "load")) loadInfo.addUpdateUpdateLoadSQL(s.getAttribute("sql"));
			for (Element s : children(e, "inject")) loadInfo.addUpdateUpdateInjectSQL(s.getAttribute("sql"));
			for (Element s : children(e, "logclear")) loadInfo.addUpdateUpdateLogClearSQL(s.getAttribute("sql"));
		}
		for (Element e : children(update, "delete")) {
			for (Element s : children(e, "load")) loadInfo.addUpdateDeleteLoadSQL(s.getAttribute("sql"));
			for (Element s : children(e, "inject")) loadInfo.addUpdateDeleteInjectSQL(s.getAttribute("sql"));
			for (Element s : children(e, "logclear")) loadInfo.addUpdateDeleteLogClearSQL(s.getAttribute("sql"));
		}
	}

	/**
	 * The child elements of parent with the given tag name, in document order.
	 */
	static ArrayList<Element> children(Element parent, String tagName) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tagName)) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
