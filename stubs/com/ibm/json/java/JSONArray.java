/*
 * Stand-in for the JSON library of the page runtime (com.ibm.json.java): a JSON array as a list;
 * parsing and writing are handed on to the served json-simple library.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONValue;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONArray extends ArrayList {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the array the JSON text holds
	 * @throws IOException when the text is not a JSON array
	 */
	public static JSONArray parse(String text) throws IOException {
		Object value = JSONObject.read(text);
		if (!(value instanceof JSONArray)) {
			throw new IOException("not a JSON array"); //$NON-NLS-1$
		}
		return (JSONArray) value;
	}

	public String serialize() throws IOException {
		return JSONValue.toJSONString(this);
	}
}
