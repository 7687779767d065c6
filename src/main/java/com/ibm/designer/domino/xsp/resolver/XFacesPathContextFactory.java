package com.ibm.designer.domino.xsp.resolver;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.CustomControlUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.viewer.ViewNode;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;
import com.ibm.etools.xve.viewer.link.AbstractPathContextFactory;
import com.ibm.etools.xve.viewer.link.PathContext;
import com.ibm.etools.xve.viewer.link.PathContextFactory;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Custom controls resolve relative paths against their owning project's CustomControls folder;
 * everything else goes to the chained factory or the default.
 */
public class XFacesPathContextFactory extends AbstractPathContextFactory {
	private PathContextFactory _chainedFactory;

	/**
	 * Creates the factory with a chained factory which will be used if no path context can be directly calculated 
	 */
	public XFacesPathContextFactory(PathContextFactory chained){
		_chainedFactory = chained;
	}

	public PathContext createPathContext(final Node node, ViewNode aNode) {
		XMLGraphicalViewer viewer = aNode.getXMLGrapicalViewer();
		FacesCompositeComponentDefinition def = FormModelUtil.getCustomControlDef(node, viewer);
		if (def != null) {
			IDominoDesignerProject project=EditorUtils.getDesignerProject(viewer);
			// we probably have a cc assume that the metadata will be in the correct place..
			project = CustomControlUtil.getProject(project, def);
			if (project != null) {
				final IPath myPath = project.getProject().getFolder("CustomControls").getLocation();
				return new PathContext() {
					final IPath path = myPath;

					public IPath getFileBase() {
						return path;
					}
				};
			}
		}

		// There is no path jump to default
		if (null != _chainedFactory) {
			// Reached also when the owning project cannot be found, not only for nodes that are
			// not custom controls.
			return _chainedFactory.createPathContext(node, aNode);
		} else {
			return super.createPathContext(node, aNode);
		}

	}

	/**
	 * Location-based contexts never get custom-control handling and always delegate.
	 */
	public PathContext createPathContext(String location, Document doc, ViewNode aNode) {
		if (null != _chainedFactory) {
			return _chainedFactory.createPathContext(location, doc, aNode);
		} else {
			return super.createPathContext(location, doc, aNode);
		}
	}

}
