/*
 * Namespace table that records each xmlns declaration under its prefix with a schema location
 * hint, reusing the hint already stored for the same URI or else deriving one from the URI.
 */
package com.ibm.designer.domino.xsp.internal.contentassist;

import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;

import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceInfo;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceTable;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;

public class XSPNamespaceTable extends NamespaceTable {

	public XSPNamespaceTable(Document document) {
		super(document);
	}

	public void visitXMLNamespaceAttribute(Attr xmlnsAttr, String prefix, String uri) {
		NamespaceInfo info = new NamespaceInfo();
		info.prefix = prefix;
		info.uri = uri;
		// An existing entry that has no hint gets the derived schema name, just like a URI seen
		// for the first time.
		NamespaceInfo existingInfo = getNamespaceInfoForURI(uri);
		if (existingInfo != null) {
			if (existingInfo.locationHint == null) {
				info.locationHint = XPagesDOMUtil.generateSchemaNameFromURI(uri);
			} else {
				info.locationHint = existingInfo.locationHint;
			}
		} else {
			info.locationHint = XPagesDOMUtil.generateSchemaNameFromURI(uri);
		}
		internalAddNamespaceInfo(prefix, info);
	}
}
