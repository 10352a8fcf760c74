package fr.lorlerex.oceanotron.valueObject.ocsml;

import java.util.Map;

/**
 * One measure: its value (Double, DateTime or LonLatPosition) and its metadata by name.
 */
public class MeasureVO {

	private Object value;
	private Map<String, Object> metadata;

	public MeasureVO(Object value, Map<String, Object> metadata) {
		this.value = value;
		this.metadata = metadata;
	}

	public Object getValue() {
		return value;
	}

	public Object getMetadata(String name) {
		// Null for an unknown name; the map is the one given to the constructor.
		return metadata.get(name);
	}
}
