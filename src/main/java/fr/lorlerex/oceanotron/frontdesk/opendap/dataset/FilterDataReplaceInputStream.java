package fr.lorlerex.oceanotron.frontdesk.opendap.dataset;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterDataReplaceInputStream {
	
	private Pattern pattern;
	private BufferedReader stream;

	public FilterDataReplaceInputStream(InputStream in, Pattern pattern) {
		this.stream = new BufferedReader(new InputStreamReader(in));
		this.pattern = pattern;
	}

	/**
	 * Reads the whole input into memory, substituting placeholders line by line. Line endings
	 * become the platform separator, and the result is encoded in the default charset.
	 */
	public InputStream extractModel(Map<String, String> table) throws IOException {
		StringBuffer buffer = new StringBuffer("");
		String line = "";
		while ((line = stream.readLine()) != null) {
			buffer.append(replace(line, table));
			buffer.append(System.getProperty("line.separator"));
		}
		return new ByteArrayInputStream(buffer.toString().getBytes());
	}

	private String replace (String l, Map<String, String> table) {
		Matcher m = pattern.matcher(l);
		StringBuffer sb = new StringBuffer("");
		while (m.find()) {
			// The pattern's group 1 must be the table key. The value is inserted as written, '$'
			// and '\' included. A key missing from the table yields null, which throws.
			String key = m.group(1);
			m.appendReplacement(sb, Matcher.quoteReplacement(table.get(key)));
		}
		m.appendTail(sb);
		return sb.toString();
	}


}
