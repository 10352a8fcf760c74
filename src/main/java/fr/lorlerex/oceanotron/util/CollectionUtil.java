package fr.lorlerex.oceanotron.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins lists into strings and splits them back.
 */
public class CollectionUtil {

	/** ["a", "b"] and "," give "a,b". */
	public static String listToString(List<String> list, String separator) {
		return String.join(separator, list);
	}

	/** "a,b" and "," give ["a", "b"]; an empty string gives an empty list. */
	public static List<String> stringToList(String string, String separator) {
		List<String> list = new ArrayList<String>();
		// Pattern.quote makes the separator literal, so "." or "|" split as plain characters
		// rather than as regex.
		for (String element : string.split(java.util.regex.Pattern.quote(separator))) {
			// Empty pieces are dropped, so "a,,b" and ",a,b," both give ["a", "b"].
			if (element.length() > 0) {
				list.add(element);
			}
		}
		return list;
	}
}
