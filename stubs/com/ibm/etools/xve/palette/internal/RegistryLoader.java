/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal;

/** Loads the palette definitions contributed by plug-ins (none besides the designer's own). */
public class RegistryLoader {

	private static final RegistryLoader INSTANCE = new RegistryLoader();

	public static RegistryLoader getInstance() {
		return INSTANCE;
	}

	/** A new, empty item element of a palette definition document. */
	public org.w3c.dom.Element createItemElement() {
		try {
			return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("item"); //$NON-NLS-1$
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
