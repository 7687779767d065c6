package com.ibm.workplace.notes.ipc.xml.exporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Writes IPC XML messages. A subclass writes an object of type T in a method
 * exportT(T) with writeToStream and addAttribute; export(Object) picks that method by the
 * object's class name.
 */
public class XMLExporter {

	private ByteArrayOutputStream stream = new ByteArrayOutputStream();

	/** Starts a new message. */
	public void resetStream() {
		stream = new ByteArrayOutputStream();
	}

	protected void writeToStream(String s) throws IOException {
		stream.write(s.getBytes("UTF-8"));
	}

	/** The text of an attribute, " name=\"value\"", with the value escaped. */
	protected String addAttribute(String name, String value) {
		return " " + name + "=\"" + encodeXML(value) + "\"";
	}

	/** Writes the object through this exporter's export method for its class; returns the stream. */
	public OutputStream export(Object o) throws IOException {
		// Walks up from the object's own class, so an export method for the subclass wins over its
		// superclass's. getMethod finds public methods only, and the parameter type must be
		// exactly that class.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = getClass().getMethod("export" + c.getSimpleName(), c);
				m.invoke(this, o);
				// Every call returns the same stream, which keeps growing until resetStream.
				return stream;
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (InvocationTargetException e) {
				// An IOException thrown inside the export method comes out unwrapped; any other
				// failure is wrapped.
				if (e.getCause() instanceof IOException)
					throw (IOException) e.getCause();
				throw new IOException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
		throw new IOException("no export method for " + o.getClass().getName());
	}

	/** Escapes the characters that may not stand as they are in XML text or attribute values. */
	public static String encodeXML(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default:
				// Other control characters become numeric references; for example, char 1 becomes
				// "&#1;".
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
					b.append("&#").append((int) c).append(';');
				else
					b.append(c);
			}
		}
		return b.toString();
	}
}
