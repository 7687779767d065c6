/*
 * Stand-in for the JSON library of the page runtime (com.ibm.json.java): a JSON object as a map;
 * parsing and writing are handed on to the served json-simple library.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the object the JSON text holds
	 * @throws IOException when the text is not a JSON object
	 */
	public static JSONObject parse(String text) throws IOException {
		Object value = read(text);
		if (!(value instanceof JSONObject)) {
			throw new IOException("not a JSON object"); //$NON-NLS-1$
		}
		return (JSONObject) value;
	}

	public static JSONObject parse(java.io.InputStream in) throws IOException {
		return parse(new String(in.readAllBytes(), "UTF-8")); //$NON-NLS-1$
	}

	static Object read(String text) throws IOException {
		try {
			return convert(new JSONParser().parse(text));
		} catch (ParseException e) {
			throw new IOException(e.toString(), e);
		}
	}

	/** json-simple's maps and lists become JSON objects and arrays of this package */
	@SuppressWarnings("unchecked")
	private static Object convert(Object value) {
		if (value instanceof Map) {
			JSONObject o = new JSONObject();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				o.put(e.getKey(), convert(e.getValue()));
			}
			return o;
		}
		if (value instanceof List) {
			JSONArray a = new JSONArray();
			for (Object v : (List<Object>) value) {
				a.add(convert(v));
			}
			return a;
		}
		return value;
	}

	public String serialize() throws IOException {
		return JSONValue.toJSONString(this);
	}

	public void serialize(java.io.OutputStream out) throws IOException {
		out.write(serialize().getBytes("UTF-8")); //$NON-NLS-1$
	}
}
