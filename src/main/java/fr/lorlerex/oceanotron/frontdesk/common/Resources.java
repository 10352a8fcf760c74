package fr.lorlerex.oceanotron.frontdesk.common;

import fr.lorlerex.oceanotron.frontdesk.FrontDeskException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Settings of the front desks, from "frontdesk.properties": plain properties, and the
 * transcoding tables between the names of the server core (VO) and of the front desks (FD).
 * A feature transcoding "feature.VO=type;FD;long name;missing value" names a feature metadata; a
 * flag transcoding "flag.VO=FD;unit;long name" names the suffix of a measure's flag, where
 * "$pheno$" means that the unit or long name is inherited.
 */
public class Resources {

	private static final Properties PROPERTIES = new Properties();
	private static final Map<String, String[]> FEATURES = new LinkedHashMap<String, String[]>();
	private static final Map<String, String[]> FLAGS = new LinkedHashMap<String, String[]>();
	private static final Map<String, String> VO_FEATURES = new HashMap<String, String>();
	private static final Map<String, String> VO_FLAGS = new HashMap<String, String>();

	static {
		// Any failure here fails the class initialisation. A missing file gives a null stream,
		// which load rejects with NullPointerException rather than IOException.
		try (InputStream in = Resources.class.getClassLoader().getResourceAsStream("frontdesk.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new FrontDeskException(e);
		}
		for (String key : PROPERTIES.stringPropertyNames()) {
			// split drops trailing empty fields: "int;x;y;" gives three values. A feature's
			// missing value must not be empty, or index 3 is absent.
			String[] values = PROPERTIES.getProperty(key).split(";");
			if (key.startsWith("feature.")) {
				// 8 is the length of "feature."; "feature.depth" gives the key "depth", and 5
				// strips "flag." the same way.
				FEATURES.put(key.substring(8), values);
				// Reverse table, FD name to VO name. If two features share an FD name, which one
				// is kept is not defined, since stringPropertyNames has no order.
				VO_FEATURES.put(values[1], key.substring(8));
			} else if (key.startsWith("flag.")) {
				FLAGS.put(key.substring(5), values);
				VO_FLAGS.put(values[0], key.substring(5));
			}
		}
	}

	public static String getProperty(String name) {
		return PROPERTIES.getProperty(name);
	}

	public static boolean containsFeatureTranscodingKey(String voName) {
		return FEATURES.containsKey(voName);
	}

	/**
	 * @return type, name, long_name and missing_value of a feature metadata
	 */
	public static Map<String, String> parseFeatureTranscoding(String voName) {
		// An unknown voName gives NullPointerException, so check containsFeatureTranscodingKey
		// first.
		String[] values = FEATURES.get(voName);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", values[0]);
		map.put("name", values[1]);
		map.put("long_name", values[2]);
		map.put("missing_value", values[3]);
		return map;
	}

	/**
	 * @return unit and long_name of a flag
	 */
	public static Map<String, String> parseFlagTranscoding(String voFlag) {
		// An unknown flag gives NullPointerException. "$pheno$" is returned as written.
		String[] values = FLAGS.get(voFlag);
		Map<String, String> map = new HashMap<String, String>();
		map.put("unit", values[1]);
		map.put("long_name", values[2]);
		return map;
	}

	/**
	 * These are live views of the static tables, so removing through them changes the transcoding.
	 */
	public static Set<String> getVOFeatureTranscodingKeys() {
		return FEATURES.keySet();
	}

	public static Set<String> getFDFeatureTranscodingKeys() {
		return VO_FEATURES.keySet();
	}

	public static Set<String> getVOFlagTranscodingKeys() {
		return FLAGS.keySet();
	}

	public static Set<String> getFDFlagTranscodingKeys() {
		return VO_FLAGS.keySet();
	}

	/** The VO name of an FD feature name. */
	public static String getVOFeatureTranscoding(String fdName) {
		return VO_FEATURES.get(fdName);
	}

	/** The FD suffix of a VO flag. */
	public static String getFDFlagTranscoding(String voFlag) {
		// An unknown flag gives NullPointerException.
		return FLAGS.get(voFlag)[0];
	}

	/** The VO flag of an FD suffix. */
	public static String getVOFlagTranscoding(String fdFlag) {
		return VO_FLAGS.get(fdFlag);
	}
}
