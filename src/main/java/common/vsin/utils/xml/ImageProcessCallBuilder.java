/*
 * Builds an outgoing request as an XML tree rooted at image_process_call and renders it as text.
 * The constructor creates the empty root. addField and addFieldWithAttributes append child
 * elements in call order, and addMethodCall appends a methods_list block once. toString serializes
 * the root through XmlUtils.toXmlString.
 */
package common.vsin.utils.xml;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ImageProcessCallBuilder {
	public ImageProcessCallBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		doc = docBuilder.newDocument();

		doc_root = doc.createElement("image_process_call");
		doc.appendChild(doc_root);
	}

	public final void addField(String name, String value) {
		Element element = doc.createElement(name);
		element.appendChild(doc.createTextNode(value));
		doc_root.appendChild(element);
	}

	/**
	 * attributes is expected to map String names to String values; when it is null, the element
	 * gets only its text.
	 */
	public final void addFieldWithAttributes(String name, String value, Map attributes) {
		Element element = doc.createElement(name);
		element.appendChild(doc.createTextNode(value));

		if (attributes != null) {
			Set<Entry<String, String>> pairs = attributes.entrySet();

			for (Entry<String, String> entry : pairs) {
				String attr_name = entry.getKey();
				String attr_value = entry.getValue();

				element.setAttribute(attr_name, attr_value);
			}
		}

		doc_root.appendChild(element);
	}

	/**
	 * Any call after the first is ignored, because isMethodAdded stays true. The parameters are
	 * flattened into one string of name=value pairs joined by ';' in the map's iteration order.
	 * For example, {w=100, h=50} may give 'w=100;h=50', and a null or empty map gives an empty
	 * params element.
	 */
	public final void addMethodCall(String method, Map params) {
		// добавляется только первый вызов метода
		if (!isMethodAdded) {
			// создаем название метода
			Element name = doc.createElement("name");
			name.appendChild(doc.createTextNode(method));

			// формируем список параметров
			String params_str = "";
			{
				boolean is_first = true;
				if (params != null) {
					Set<Entry<String, String>> pairs = params.entrySet();

					for (Entry<String, String> entry : pairs) {
						String param_name = entry.getKey();
						String param_value = entry.getValue();

						String separator = (is_first == true) ? "" : ";";
						is_first = false;

						String args = separator + param_name + "=" + param_value;
						params_str += args;
					}
				}
			}
			Element params_el = doc.createElement("params");
			params_el.appendChild(doc.createTextNode(params_str));

			Element method_el = doc.createElement("method");
			method_el.appendChild(name);
			method_el.appendChild(params_el);

			Element method_list_el = doc.createElement("methods_list");
			method_list_el.appendChild(method_el);

			// ну и добавляем
			doc_root.appendChild(method_list_el);

			isMethodAdded = true;
		}
	}

	private Document doc = null;
	private Element doc_root = null;
	private boolean isMethodAdded = false;

	@Override
	public final String toString() {
		// The document's first child is the image_process_call root, so the output starts at that
		// element and has no XML declaration.
		return XmlUtils.toXmlString(doc.getFirstChild());
	}
}
