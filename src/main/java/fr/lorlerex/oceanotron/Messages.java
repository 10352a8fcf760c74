package fr.lorlerex.oceanotron;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the server core, from the bundle "messages".
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

	/**
	 * Fills the {0}, {1} placeholders of the key's pattern with args, in order.
	 */
	public static String getString(String key, Object[] args) {
		return MessageFormat.format(BUNDLE.getString(key), args);
	}
}
