/*
 * Reads an image_process_response XML reply into a status, a description, four image URLs and a
 * numeric error code, which the getters expose. Each parse call first resets every field, so
 * values never carry over from an earlier response. It then builds a DOM, takes the first
 * image_process_response element found anywhere in the document, and reads that element's direct
 * children by name through XmlUtils.getChildText. A missing child leaves an empty string, and a
 * missing or non-numeric err_code leaves the error code at -1.
 */
package common.vsin.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import common.vsin.log.Logger;

public final class GetResultResponseParser {
	public GetResultResponseParser() {
		reset();
	}

	/**
	 * Holds the defaults shared by the constructor and parse: empty strings for the text fields
	 * and -1 as the marker for no error code.
	 */
	private void reset() {
		limitedImageUrl = "";
		resultUrl = "";
		thumb1Url = "";
		thumb2Url = "";
		status = "";
		description = "";
		errorCode = -1;
	}

	public final String getStatus() {
		return status;
	}

	public final String getResultUrl() {
		return resultUrl;
	}

	public final String getThumb1Url() {
		return thumb1Url;
	}

	public final String getDescription() {
		return description;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * responseBody must not be null, because compareTo is called on it. XML syntax errors and I/O
	 * errors from the DOM parser reach the caller instead of being logged.
	 */
	public final void parse(String responseBody) throws IOException, ParserConfigurationException, SAXException {
		reset();

		// An empty body is only logged, so the getters return the defaults that reset just set.
		if (responseBody.compareTo("") == 0) {
			Logger.error(tag, "responseBody is empty");
		} else {
			ByteArrayInputStream istream = new ByteArrayInputStream(responseBody.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbuilder = factory.newDocumentBuilder();

			Document doc = dbuilder.parse(istream);
			// getElementsByTagName searches the whole tree, so the element may be nested at any
			// depth; only the first match in document order is read.
			NodeList nodesResponse = doc.getElementsByTagName("image_process_response");
			if (nodesResponse.getLength() == 0) {
				Logger.error(tag, "image_process_response not found");
			} else {
				Node nodeResponse = nodesResponse.item(0);
				if (nodeResponse == null) {
					Logger.error(tag, "image_process_response childs count = 0");
				} else {
					// доступны следующие хендлеры:
					// status
					// description
					// limited_image_url
					// result_url
					// thumb1_url
					// thumb2_url
					// err_code
					NodeList childs = nodeResponse.getChildNodes();

					status = XmlUtils.getChildText(childs, "status");
					description = XmlUtils.getChildText(childs, "description");
					limitedImageUrl = XmlUtils.getChildText(childs, "limited_image_url");
					resultUrl = XmlUtils.getChildText(childs, "result_url");
					thumb1Url = XmlUtils.getChildText(childs, "thumb1_url");
					thumb2Url = XmlUtils.getChildText(childs, "thumb2_url");

					// Examples: the text '42' gives 42, '' keeps -1, and 'abc' makes parseInt
					// throw, so the catch restores -1.
					String err_code = XmlUtils.getChildText(childs, "err_code");
					if (err_code != null) {
						if (!err_code.equals("")) {
							try {
								errorCode = Integer.parseInt(err_code);
							} catch (NumberFormatException e) {
								errorCode = -1;
							}
						}
					}

					String statusMessage = "status = " + status;
					Logger.debug(tag);
					String limitedImageUrlMessage = "limited_image_url = " + limitedImageUrl;
					Logger.debug(tag);
					String resultUrlMessage = "result_url = " + resultUrl;
					Logger.debug(tag);
					String thumb1UrlMessage = "thumb1_url = " + thumb1Url;
					Logger.debug(tag);
					String thumb2UrlMessage = "thumb2_url = " + thumb2Url;
					Logger.debug(tag);
					String errorCodeMessage = "errorCode = " + errorCode;
					Logger.debug(tag);
				}

			}
		}
	}

	private final String tag = "XMLGetResultResponseParser";
	private String status; // Final status of result
	private String description; // Description of result
    private String limitedImageUrl;
	private String resultUrl; // Result image url
	private String thumb1Url; // Thumb1 image url
	private String thumb2Url; // Thumb2 image url
	private int errorCode;

}
