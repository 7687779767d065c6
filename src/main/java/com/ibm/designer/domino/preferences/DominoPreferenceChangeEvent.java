package com.ibm.designer.domino.preferences;

import java.util.Map;

/**
 * A designer preference changed. The type is the number the setter gave, so listeners can tell
 * which group of preferences changed (e.g. 30 = another palette profile was activated).
 */
public class DominoPreferenceChangeEvent {

	private final String key;
	private final String value;
	private final int type;
	private final Map<String, Object> extraProps;

	/**
	 * Key and value are null for a palette profile activation. The value is null when the key was
	 * removed, and extraProps may be null.
	 */
	public DominoPreferenceChangeEvent(String key, String value, int type, Map<String, Object> extraProps) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.extraProps = extraProps;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public Map<String, Object> getExtraProps() {
		return extraProps;
	}
}
