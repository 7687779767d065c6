/*
 * Picks a path resolver for each DOM node: a node in the namespace from FormModelUtil, or one
 * matched to a custom control definition in the held project, gets a new XFPathResolver, and any
 * other node goes to the chained factory, or gets null if there is none.
 */
package com.ibm.designer.domino.xsp.resolver;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.viewer.ViewNode;
import com.ibm.etools.xve.viewer.link.AbstractPathResolverFactory;
import com.ibm.etools.xve.viewer.link.PathResolver;
import com.ibm.etools.xve.viewer.link.PathResolverFactory;

import org.w3c.dom.Node;

public class XFPathResolverFactory extends AbstractPathResolverFactory {

	PathResolverFactory _resolver;
	IDominoDesignerProject _project;

	/**
	 * The project is required because custom control lookups use it, but the chained factory may
	 * be null.
	 */
	public XFPathResolverFactory(PathResolverFactory chained, IDominoDesignerProject project) {
		if (null == project) {
			throw new NullPointerException("desiger project is null");
		}
		_resolver = chained;
		_project = project;
	}

	public PathResolver createPathResolver(Node node, ViewNode viewNode) {
		String nsUri = node.getNamespaceURI();
		if (FormModelUtil.getNamespaceUri().equals(nsUri)
				|| FormModelUtil.getCustomControlDef(node, _project) != null) {
			return new XFPathResolver();
		}
		
		// Without a chained factory, unmatched nodes get no resolver.
		if (null != _resolver) {
			return _resolver.createPathResolver(node, viewNode);
		}
		return null;
	}
}
