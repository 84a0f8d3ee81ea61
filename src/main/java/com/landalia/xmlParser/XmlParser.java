/*
 * Parses a server XML reply, held as a string, into a four-element array. The first three elements
 * are the text of the first state, errorcode and errorinfo elements. The fourth is a list with one
 * map per methodname element, mapping each child element's name to its text.
 */
package com.landalia.xmlParser;

import com.landalia.net.FlowConsts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析接口返回的xml：{state, errorcode, errorinfo, 每个methodname节点的子节点文本}
 */
public class XmlParser {
	private String xml;

	public XmlParser(String xml) {
		this.xml = xml;
	}

	public Object[] doInBackground(String methodname, String[] valueinfo) {
		ArrayList<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches every descendant in document order, so nested matches
			// count too.
			NodeList nodes = root.getElementsByTagName(methodname);
			for (int i = 0; i < nodes.getLength(); i++) {
				HashMap<String, String> info = new HashMap<String, String>();
				NodeList children = nodes.item(i).getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						// Only element children are kept, so whitespace text nodes are skipped; a
						// repeated child name keeps its last value.
						info.put(child.getNodeName(), child.getTextContent());
					}
				}
				infos.add(info);
			}
			return new Object[] { text(root, "state"), text(root, "errorcode"), text(root, "errorinfo"), infos };
		} catch (Exception e) {
			// On any failure the state is N, and any records already collected are still returned.
			return new Object[] { FlowConsts.STATE_N, "-110", "", infos };
		}
	}

	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		// A missing element yields an empty string rather than null.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
