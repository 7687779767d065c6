package com.ibm.workplace.notes.ipc.xml.util;

/**
 * Helpers for IPC XML values.
 */
public class Util {

	/**
	 * Turns the XML entities left in a value (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
	 * and numeric references) back into characters; anything else stays as it is.
	 */
	public static String XMLDecode(String s) {
		// A null value, or one without '&', is returned as it is.
		if (s == null || s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			// At least one character must stand between '&' and ';'. "&;" and a '&' with no ';'
			// are copied unchanged.
			if (semi > i + 1) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("amp")) rep = "&";
				else if (ent.equals("lt")) rep = "<";
				else if (ent.equals("gt")) rep = ">";
				else if (ent.equals("quot")) rep = "\"";
				else if (ent.equals("apos")) rep = "'";
				else if (ent.startsWith("#")) {
					try {
						int cp = ent.startsWith("#x") || ent.startsWith("#X") ? Integer.parseInt(ent.substring(2), 16)
								: Integer.parseInt(ent.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (IllegalArgumentException e) {
						rep = null;
					}
				}
				if (rep != null) {
					b.append(rep);
					i = semi + 1;
					continue;
				}
			}
			b.append(c);
			i++;
		}
		return b.toString();
	}
}
