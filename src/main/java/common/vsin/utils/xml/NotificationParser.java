/*
 * Picks one notification by id out of a notifications XML list and stores its category, its
 * localized title and text, and its image data in public fields. parse works in stages: build the
 * DOM, find the first notifications element, scan its children for one whose id attribute matches,
 * map its type attribute to a NotificationCategory, choose a localization by language, then read
 * the named_images children into templateNames, holidays or both, depending on the category. It
 * returns false at the first missing piece and true otherwise. Fields set by earlier stages keep
 * their values when a later stage fails, and no field is cleared at the start of a call.
 */
package common.vsin.utils.xml;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import common.vsin.log.Logger;
import common.vsin.utils.ui.notifications.NotificationCategory;

public final class NotificationParser {
	/**
	 * sysLang falls back to 'en' when null, while response and id are required. Errors from parser
	 * setup or parsing print a stack trace and return false instead of being thrown.
	 */
	public final boolean parse(String response, String sysLang, String id) {
		if (response == null) {
			Logger.error(tag, "response = null");
			return false;
		}

		if (id == null) {
			Logger.error(tag, "id = null");
			return false;
		}

		if (sysLang == null)
			sysLang = "en";

		Document document = null;
		DocumentBuilder dbuilder = null;
		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			dbuilder = documentFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		ByteArrayInputStream istream = new ByteArrayInputStream(response.getBytes());

		try {
			document = dbuilder.parse(istream);
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		NodeList mainNodes = document.getElementsByTagName("notifications");

		if (mainNodes.getLength() == 0) {
			Logger.error(tag, "<notifications> node not found");
			return false;
		}

		Node mainNode = mainNodes.item(0);

		if (mainNode == null) {
			Logger.error(tag, "<notifications> children count = 0");
			return false;
		}

		NodeList notificationList = mainNode.getChildNodes();
		if (notificationList == null) {
			Logger.error(tag, "notificationList = null");
			return false;
		}

		Node ourNotificationNode = null;
		// In DOM, whitespace text nodes between elements have no attributes, so the null check
		// skips them. The first child whose id equals the requested id is chosen.
		for (int i = 0, len = notificationList.getLength(); i < len; i++) {
			Node notificationNode = notificationList.item(i);

			if (notificationNode == null)
				continue;

			NamedNodeMap attributes = notificationNode.getAttributes();
			if (attributes == null)
				continue;

			String currentId = XmlUtils.getNodeValueOrNull(attributes.getNamedItem("id"));

			if (currentId != null)
				if (currentId.equals(id)) {
					ourNotificationNode = notificationNode;
					break;
				}
		}

		if (ourNotificationNode == null) {
			Logger.error(tag, "node with selected id=" + id + " didn't found");
			return false;
		} else {
			// Получаем его тип: Holiday, Template или что-то еще неизвестное
			{
				// The type is compared case-insensitively, so 'Holiday' and 'HOLIDAY' both give
				// HOLIDAYS. Any other value gives UNKNOWN, which skips reading images but still
				// returns true.
				String type = XmlUtils.getNodeValueOrNull(ourNotificationNode.getAttributes().getNamedItem("type"));
				if (type == null) {
					Logger.error(tag, "our <notification> node hasn't attribute \"type\"");
					return false;
				}

				NotificationCategory nodeType;
				if (type != null) {
					String lowerType = type.toLowerCase();
					if (lowerType.equals("template"))
						nodeType = NotificationCategory.TEMPLATES;
					else if (lowerType.equals("holiday"))
						nodeType = NotificationCategory.HOLIDAYS;
					else
						nodeType = NotificationCategory.UNKNOWN;
				} else {
					nodeType = NotificationCategory.UNKNOWN;
				}

				resultType = nodeType;
			}

			NodeList ourNotificationNodeChildren = ourNotificationNode.getChildNodes();

			if (ourNotificationNodeChildren == null) {
				Logger.error(tag, "ourNotificationNodeChildren has no one child");
				return false;
			}
			// Тут у нас будет узла два: локализации и картинки
			// Связываться с ними мы будем с помощью их имени, а не по позиции

			// Получаем локализации
			{
				// findChildNode returns the first direct child named localizations, or null, and
				// null ends the parse with false. title and text can still come out null if the
				// chosen localization lacks those attributes.
				Node localizationsNode = XmlUtils.findChildNode(ourNotificationNodeChildren, "localizations");

				if (localizationsNode == null) {
					Logger.error(tag, "localizationsNode = null");
					return false;
				}

				NodeList localizationsNodeChildren = localizationsNode.getChildNodes();

				if (localizationsNodeChildren == null) {
					Logger.error(tag, "localizationsNodeChildren = null");
					return false;
				}

				// Нужно по переданной локали найти title и text
				Node ourLocaliztionNode = null;
				Node defaultLocalizationNode = null;
				// The loop does not stop at a match. A localization with lang 'en' is remembered
				// as the fallback, and the last one whose lang equals sysLang overrides it.
				// Example: with children en and de, sysLang 'fr' selects en and sysLang 'de'
				// selects de; if neither en nor the system language is present, the parse fails.
				for (int i = 0, len = localizationsNodeChildren.getLength(); i < len; i++) {
					Node localizationNode = localizationsNodeChildren.item(i);

					if (localizationNode == null)
						continue;

					NamedNodeMap attributes = localizationNode.getAttributes();
					if (attributes == null)
						continue;

					String lang = XmlUtils.getNodeValueOrNull(attributes.getNamedItem("lang"));
					if (lang == null)
						continue;

					if (lang.equals("en"))
						defaultLocalizationNode = localizationNode;

					if (lang.equals(sysLang)) {
						ourLocaliztionNode = localizationNode;
						continue;
					}
				}
				if (ourLocaliztionNode != null)
					defaultLocalizationNode = ourLocaliztionNode;

				if (defaultLocalizationNode == null) {
					Logger.error(tag, "ourLocalizationNode = null");
					return false;
				}

				NamedNodeMap attributes = defaultLocalizationNode.getAttributes();

				title = XmlUtils.getNodeValueOrNull(attributes.getNamedItem("title"));
				text = XmlUtils.getNodeValueOrNull(attributes.getNamedItem("text"));
			}

			// Теперь забираем имена картинок
			{
				Node namedImagesNode = XmlUtils.findChildNode(ourNotificationNodeChildren, "named_images");

				if (namedImagesNode == null) {
					Logger.error(tag, "namedImagesNode = null");
					return false;
				}

				NodeList namedImagesNodeChildren = namedImagesNode.getChildNodes();

				if (namedImagesNodeChildren == null) {
					Logger.error(tag, "namedImagesNodeChildren = null");
					return false;
				}

				// TEMPLATES fills templateNames and then also holidays, HOLIDAYS fills only
				// holidays, and UNKNOWN leaves both lists as they were.
				switch (resultType) {
				case TEMPLATES:
					// Проходимся по дочерним узлам и добавляем имена
					int childCount = namedImagesNodeChildren.getLength();

					// An empty named_images element still counts as success, and the image lists
					// keep whatever they held before the call.
					if (childCount <= 0) {
						Logger.error(tag, "childCount <= 0");
						return true;
					}

					templateNames = new ArrayList<String>();

					for (int i = 0; i < childCount; i++) {
						Node currentNode = namedImagesNodeChildren.item(i);
						if (currentNode == null)
							continue;

						if (!currentNode.hasAttributes())
							continue;

						String name = XmlUtils.getNodeValueOrNull(currentNode.getAttributes().getNamedItem("name"));

						if (name == null)
							continue;

						templateNames.add(name);
					}
					// без break: шаблоны также проходят обработку праздников
				case HOLIDAYS:
					// Проходимся по дочерним узлам и добавляем имена
					int holidayChildCount = namedImagesNodeChildren.getLength();
					
					if (holidayChildCount <= 0) {
						Logger.error(tag, "childCount <= 0");
						return true;
					}

					holidays = new ArrayList<Pair<String, String>>();

					for (int i = 0; i < holidayChildCount; i++) {
						Node currentNode = namedImagesNodeChildren.item(i);
						if (currentNode == null)
							continue;

						if (!currentNode.hasAttributes())
							continue;

						String name = XmlUtils.getNodeValueOrNull(currentNode.getAttributes().getNamedItem("name"));
						String url = XmlUtils.getNodeValueOrNull(currentNode.getAttributes().getNamedItem("url"));
						
						// A child is kept if it has a name or a url, and the missing one becomes
						// an empty string. Names are URL-decoded, so 'New%20Year' becomes 'New
						// Year'; urls are stored as given.
						if (name == null && url == null)
							continue;
						
						if (name == null)
							name = "";
						
						name = URLDecoder.decode(name);

						if (url == null)
							url = "";
						
						Pair<String, String> newPair = new Pair<String, String>(name, url);
						
						holidays.add(newPair);
					}
					break;
				default:
					// Нам абсолютно все равно
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Holds the text attribute of the chosen localization; it is null when that attribute is
	 * absent or when no parse has reached the localization stage.
	 */
	public String text = null;

	public String title = null;

	/**
	 * Holds the name attributes of the named_images children; it is filled only for TEMPLATES.
	 */
	public ArrayList<String> templateNames = null;
	
	/**
	 * Holds one pair of URL-decoded name and url for each named_images child that has either
	 * attribute.
	 */
	public ArrayList<Pair<String, String>> holidays = null;

	/**
	 * Holds the category mapped from the type attribute; it stays unset until a matching
	 * notification with a type is found.
	 */
	public NotificationCategory resultType;

	private final String tag = "XMLNotificationParser";
}
