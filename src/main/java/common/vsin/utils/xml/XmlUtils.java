/*
 * Small DOM helpers used by the parsers and the request builder. They provide a recursive
 * serializer, a lookup of a direct child by element name, and reads of node values that return
 * null for a null node.
 */
package common.vsin.utils.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlUtils {
	/**
	 * The recursion writes text values and CDATA contents as they are, without CDATA markers, and
	 * wraps comments in comment markers. Elements become a start tag with double-quoted
	 * attributes, then their children, then an end tag. A document node starts with a UTF-8
	 * declaration and gets no end tag. Example: an element a with attribute x=1 and text hi comes
	 * back as <a x="1">hi</a>.
	 */
	public static String toXmlString(Node node) {
		StringBuilder sb = new StringBuilder();

		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			sb.append(node.getNodeValue());
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			sb.append("<!--").append(node.getNodeValue()).append("-->");
		} else {
			if (node.getNodeType() != Node.DOCUMENT_NODE) {
				StringBuffer attrs = new StringBuffer();
				for (int i = 0; i < node.getAttributes().getLength(); ++i) {
					attrs.append(" ").append(node.getAttributes().item(i).getNodeName()).append("=\"")
							.append(node.getAttributes().item(i).getNodeValue()).append("\"");
				}
				sb.append("<").append(node.getNodeName()).append(attrs).append(">");
			} else {
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			}
            
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				sb.append(toXmlString(children.item(i)));
			}
            
			if (node.getNodeType() != Node.DOCUMENT_NODE) {
				sb.append("</").append(node.getNodeName()).append(">");
			}
		}

		return sb.toString();
	}
    
    /**
     * Returns the serialized first child of the named element, which for plain text content is the
     * text itself. A null list, a missing element and an empty element all give '', never null.
     */
    public static String getChildText(NodeList childs, String node_name) {
		if (childs == null)
			return "";

		Node finded_node = findChildNode(childs, node_name);

		if (finded_node != null) {
			if (finded_node.hasChildNodes()) {
				return toXmlString(finded_node.getFirstChild());
			} else
				return "";
		} else
			return "";
	}
    
    public static String getFirstChildValue(Node node) {
		if (node == null)
			return null;

		if (node.getFirstChild() == null)
			return null;

		return node.getFirstChild().getNodeValue();
	}

	/**
	 * Only direct children are searched; the first child whose node name exactly equals node_name
	 * is returned, or null if there is none. childs must not be null.
	 */
	public static Node findChildNode(NodeList childs, String node_name) {
		int childsCount = childs.getLength();

		for (int i = 0; i < childsCount; i++) {
			Node child_node = childs.item(i);

			if (child_node.getNodeName().compareTo(node_name) == 0)
				return childs.item(i);
		}

		return null;
	}
    
    public static String getNodeValueOrNull(Node node) {
		if (node == null)
			return null;

		return node.getNodeValue();
	}
}
