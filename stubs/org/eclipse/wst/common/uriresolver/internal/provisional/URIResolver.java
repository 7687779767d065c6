/* Stand-in for WST's URI resolver (org.eclipse.wst.common.uriresolver, not served by a registry): the type the XML model-query adapter names; the page editor passes none. */
package org.eclipse.wst.common.uriresolver.internal.provisional;

/** Resolves the location of a referenced resource (schemas, DTDs). */
public interface URIResolver {
}
