/* Stand-in for the client platform's live-text content API (outside code that cannot be had): a
   piece of recognised text in a document (a telephone number, a person's name ...) and its
   properties; called members only. */
package com.ibm.rcp.content;

import java.util.Properties;

/** Recognised content of a document, as live-text actions receive it in their selection. */
public interface IDocumentContent {

	/** The content's properties (e.g. "person.name", "phone.number"), or null. */
	Properties getProperties();
}
