package com.ibm.workplace.noteswc.util;

/**
 * A composite-application URL, cai://server/database?OpenApplication&page=pageId: the same
 * place as the notes: URL with the scheme swapped, plus the page of the application.
 */
public class CaiUrl {

	private final String notesUrl;
	private final String replicaId;
	private final String pageId;

	public CaiUrl(String url) {
		String rest = url.substring(url.indexOf(':') + 1);
		pageId = getPageId(url);
		String base = rest;
		int q = base.indexOf('?');
		String path = q < 0 ? base : base.substring(0, q);
		String query = q < 0 ? null : base.substring(q + 1);
		StringBuilder kept = new StringBuilder();
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.length() > 0 && !p.toLowerCase().startsWith("page="))
					kept.append(kept.length() == 0 ? "?" : "&").append(p);
			}
		}
		notesUrl = "notes:" + path + kept;
		String p = path.startsWith("//") ? path.substring(2) : path;
		int slash = p.indexOf('/');
		// Takes the segment after the server: "//srv/db/x" gives "db". With no '/' after the
		// server it is empty.
		String db = slash < 0 ? "" : p.substring(slash + 1);
		int end = db.indexOf('/');
		replicaId = end < 0 ? db : db.substring(0, end);
	}

	/** The notes: URL of the application's database. */
	public String getNotesUrl() {
		return notesUrl;
	}

	/** The page the URL opens, or null. */
	public String getPageIdUrl() {
		return pageId;
	}

	/** The database part of the URL (replica id or file path). */
	public String getReplicaId() {
		return replicaId;
	}

	/** The value of the page parameter of a cai: URL, or null. */
	public static String getPageId(String url) {
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0)
			return null;
		for (String p : url.substring(q + 1).split("&")) {
			// The name matches ignoring case and the value keeps its case. The first page
			// parameter wins.
			if (p.toLowerCase().startsWith("page="))
				return p.substring(5);
		}
		return null;
	}
}
