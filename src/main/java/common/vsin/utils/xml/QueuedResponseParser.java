/*
 * Extracts the status, description, request id and error code from the reply a server sends once a
 * request is queued. parse builds a DOM, looks for the first image_process_response element and
 * falls back to image_process_call, then reads that element's direct children by name. The fields
 * are set only in the constructor and in parse, so a call that returns early keeps the values from
 * the previous call.
 */
package common.vsin.utils.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import common.vsin.log.Logger;

public final class QueuedResponseParser {
	public QueuedResponseParser() {
		status = "";
		description = "";
		requestId = "";
        errorCode = "";
	}

	public final String getRequestId() {
		return requestId;
	}

	public final String getStatus() {
		return status;
	}

	public final String getDescription() {
		return description;
	}

	public final void parse(String responseBody) throws ParserConfigurationException {
		if (responseBody == null || responseBody.equals("")) {
			Logger.error(tag, "responseBody is empty");
			return;
		}

		ByteArrayInputStream istream = new ByteArrayInputStream(responseBody.getBytes());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbuilder = factory.newDocumentBuilder();

		Document doc;
		try {
			doc = dbuilder.parse(istream);
		} catch (Exception e) {
			// A body that is not valid XML is rethrown as a ParserConfigurationException whose
			// message is the text before the first '<'. For example, 'Server busy<html>' gives
			// 'Server busy'; with no '<' the message is null. The original exception is kept as
			// the cause.
			int pos = responseBody.indexOf('<');
			String servError = null;
			if (pos >= 0) {
				servError = responseBody.substring(0, pos);
			}
			throw (ParserConfigurationException) new ParserConfigurationException(servError).initCause(e);
		}

		NodeList nodesResponse = doc.getElementsByTagName("image_process_response");
		if (nodesResponse.getLength() == 0) {
			Logger.error(tag, "image_process_response not found");

			nodesResponse = doc.getElementsByTagName("image_process_call");
			if (nodesResponse.getLength() == 0) {
				Logger.error(tag, "image_process_call not found");
				return;
			}
		}

		Node nodeResponse = nodesResponse.item(0);

		if (nodeResponse == null) {
			Logger.error(tag, "image_process_response childs count = 0");
			return;
		}

		NodeList childs = nodeResponse.getChildNodes();

		// Each field is read in its own try block, so a failure on one field leaves that field
		// unchanged without skipping the others.
		try {
			status = XmlUtils.getChildText(childs, "status");
		} catch (Exception e) {
		}

		try {
			description = XmlUtils.getChildText(childs, "description");
		} catch (Exception e) {
		}

		try {
			requestId = XmlUtils.getChildText(childs, "request_id");
		} catch (Exception e) {
		}
        
        try {
            errorCode = XmlUtils.getChildText(childs, "err_code");
        } catch (Exception e) {
        }
	}

	private final String tag = "XMLQueuedResponseParser";
	private String status;
	private String description;
    private String requestId;
    public String errorCode;
}
