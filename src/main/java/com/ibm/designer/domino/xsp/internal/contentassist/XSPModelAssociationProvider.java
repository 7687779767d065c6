package com.ibm.designer.domino.xsp.internal.contentassist;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.Collection;
import java.util.List;

import org.eclipse.wst.xml.core.internal.Logger;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.XMLAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.contentmodel.util.DOMNamespaceHelper;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceInfo;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Content-model lookup for XPages source. Without a doctype it resolves elements through
 * namespaces, including every namespace the project's faces registry knows, even when the page
 * never declares it.
 */
public class XSPModelAssociationProvider extends XMLAssociationProvider {

	private static final String[] URIS = new String[] { "http://www.ibm.com/xsp/core", "http://www.ibm.com/xsp/custom",
			"http://www.ibm.com/xsp/coreex" };

	private IDominoDesignerProject project;

	public XSPModelAssociationProvider(CMDocumentCache cache, IDominoDesignerProject project) {
		super(cache);
		this.project = project;
	}

	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMElementDeclaration ed = null;
		Document doc = element.getOwnerDocument();
		// A doctype means DTD-based resolution. Otherwise the element is resolved through its
		// namespace lineage below.
		if (getDoctypeInfo(doc) != null) {
			CMDocument cmdoc = getCorrespondingCMDocument(element, false);
			if (cmdoc != null) {
				ed = (CMElementDeclaration) cmdoc.getElements().getNamedItem(element.getNodeName());
				// Only for an implicit doctype: the lookup falls back to the nearest ancestor's
				// declaration, recursing upward until one matches or a non-element parent ends it.
				if (ed == null && getImplictDoctype(doc) != null) {
					// The element is not found in the implicitly associated
					// DTD. Try its parent.
					Node parent = element.getParentNode();
					if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
						ed = getCMElementDeclaration((Element) parent);
					}
				}
			}
		} else {
			NamespaceTable nsTable = new XSPNamespaceTable(element.getOwnerDocument());
			// add the lineage of the element to the table
			List lineage = NamespaceTable.getElementLineage(element);
			// The lineage starts with the top-most ancestor. Only that ancestor is added now; the
			// rest are added one by one while walking down in the overload.
			Element ancestor = (Element) lineage.get(0);
			nsTable.addElement(ancestor);
			if (project != null) {
				FacesRegistry registry = project.getFacesRegistry();
				if (registry != null) {
					Collection<String> uris = (Collection<String>) (Collection) registry.getNamespaceUris();
					for (String uri : uris) {
						// Namespaces the document already declares keep their own entry. Only
						// undeclared registry namespaces get a synthesized one, with a prefix
						// required.
						if (nsTable.getNamespaceInfoForURI(uri) == null) {
							// add this namespace into the table, too
							NamespaceInfo info = new NamespaceInfo();
							info.isPrefixRequired = true;
							info.uri = uri;
							String prefix = XPagesDOMUtil.getNamespacePrefix(element.getOwnerDocument(), uri);
							// The prefix comes from the document when it has one. The library's
							// first default prefix is used only when the document gives none.
							if (StringUtil.isEmpty(prefix)) {
								// suggest the default prefix
								FacesLibrary library = registry.getLibrary(uri);
								if (library != null) {
									info.prefix = library.getFirstDefaultPrefix();
								}
							} else {
								info.prefix = prefix;
							}
							String locationHint = XPagesDOMUtil.generateSchemaNameFromURI(uri);
							info.locationHint = locationHint;
							nsTable.addNamespaceInfo(info);
						}
					}
				}
			}

			// the document is namespace-enabled so logically derive the namespace
			// that handles this element using one of the visitor methods
			if (nsTable.isNamespaceEncountered()) {
				ed = getCMElementDeclaration(element, lineage, nsTable);
			} else {
				// no namespace encountered, fall back to the DTD
				CMDocument cmdoc = getCMDocument("", "", "DTD");
				if (cmdoc != null) {
					ed = (CMElementDeclaration) cmdoc.getElements().getNamedItem(element.getNodeName());
				}
			}
		}
		return ed;
	}

	/**
	 * Walks the lineage from the root down. Each ancestor is resolved first among its parent's
	 * local elements, then as a global element of the schema bound to its prefix. The last
	 * resolved declaration is returned, or null if the chain breaks.
	 */
	protected CMElementDeclaration getCMElementDeclaration(Element element, List lineage, NamespaceTable nsTable) {

		CMElementDeclaration ed = null;
		try {
			int ancestorCount = lineage.size();
			for (int i = 0; i < ancestorCount; i++) {
				Element ancestor = (Element) lineage.get(i);
				if (i != 0) {
					// add the ancestor to the namespace table so it can find its
					// namespace
					nsTable.addElement(ancestor);
				}

				String qName = ancestor.getNodeName();
				String name = DOMNamespaceHelper.getUnprefixedName(qName);
				String prefix = DOMNamespaceHelper.getPrefix(qName);

				// get the element declaration for the current ancestor, starting
				// with the top-most element
				CMElementDeclaration currentEd = null;

				// use parent's local elements
				if (ed != null) {
					CMNamedNodeMap children = ed.getLocalElements();
					currentEd = (CMElementDeclaration) children.getNamedItem(name);
				}

				if (currentEd == null) {
					// attempt to use default version of current schema
					NamespaceInfo info = nsTable.getNamespaceInfoForPrefix(prefix);
					if (info != null) {
						CMDocument cmdoc = getCMDocument(info.uri, info.locationHint, "XSD");
						if (cmdoc != null) {
							currentEd = (CMElementDeclaration) cmdoc.getElements().getNamedItem(name);
						}
					}
				}

				// don't attempt to look for the element declaration in global
				// element declarations
				ed = currentEd;

				if (ed != null) {
					// override the default element declaration with a more derived
					// element declaration (by xsi:type)
					CMElementDeclaration overrideEd = getDerivedCMElementDeclaration(ancestor, ed, nsTable);
					if (overrideEd != null) {
						ed = overrideEd;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException("exception locating element declaration for " + element, e);
		}

		return ed;
	}

}
