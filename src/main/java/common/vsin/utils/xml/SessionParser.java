/*
 * Reads session_id and queue_url from the first session element of an XML reply into public
 * fields. parse returns true only when both values are non-empty.
 */
package common.vsin.utils.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import common.vsin.log.Logger;

public final class SessionParser {
	public final boolean parse(String responseBody) {
		if (responseBody == null || responseBody.equals("")) {
			Logger.error(tag, "responseBody is empty");
			return false;
		}

		// Any failure in DOM setup or parsing prints a stack trace and returns false, leaving the
		// fields as they were.
		ByteArrayInputStream istream = new ByteArrayInputStream(responseBody.getBytes());
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbuilder = factory.newDocumentBuilder();

			doc = dbuilder.parse(istream);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		NodeList nodesResponse = doc.getElementsByTagName("session");
		if (nodesResponse.getLength() == 0) {
			Logger.error(tag, "<session> node not found");
			return false;
		}

		Node nodeResponse = nodesResponse.item(0);
		if (nodeResponse == null) {
			Logger.error(tag, "node_main_child childs count = 0");
			return false;
		}

		NodeList childs = nodeResponse.getChildNodes();

		sessionId = XmlUtils.getChildText(childs, "session_id");
		queueUrl = XmlUtils.getChildText(childs, "queue_url");

		// getChildText returns an empty string for a missing element, so this check catches both
		// absent and empty values. Both fields are cleared together, so a rejected reply leaves
		// neither value set.
		if (sessionId.equals("") || queueUrl.equals("")) {
			sessionId = null;
			queueUrl = null;
			Logger.error(tag, "m_session_id.equals('') || m_queue_url.equals('')");
			return false;
		}

		return true;
	}

	public String sessionId = null;
	public String queueUrl = null;

	private final String tag = "XMLOPEAPISessionParser";
}
