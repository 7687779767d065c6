/* Stand-in for the client platform's document summary type (outside code that cannot be had): called members only. */
package com.ibm.csi.types;

import com.ibm.csi.keys.IDocumentKey;

/** A document as other plug-ins see it: its key, URL and whether it is a category row. */
public class DocumentSummary {
	private IDocumentKey documentKey;

	public IDocumentKey getDocumentKey() {
		return documentKey;
	}

	public void setDocumentKey(IDocumentKey key) {
		documentKey = key;
	}

	public String getUrl() {
		return null;
	}

	public boolean isCategory() {
		return false;
	}
}
