package com.ibm.workplace.notes.ipc.xml.exporter;

/**
 * Writes values into IPC XML messages.
 */
public class XMLExporter {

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
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
					b.append("&#").append((int) c).append(';');
				else
					b.append(c);
			}
		}
		return b.toString();
	}
}
