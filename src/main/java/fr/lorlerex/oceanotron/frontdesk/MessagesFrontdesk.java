package fr.lorlerex.oceanotron.frontdesk;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the front desks, from the bundle "messages_frontdesk".
 */
public class MessagesFrontdesk {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages_frontdesk");

	/**
	 * Unlike Messages.getString, takes varargs, so placeholders are passed directly.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(BUNDLE.getString(key), args);
	}
}
