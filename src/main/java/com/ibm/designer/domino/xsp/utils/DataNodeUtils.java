/*
 * Builds attribute-view data nodes for XPage DOM nodes, and clones nodes under a detached copy of
 * the page's view element. getDataNode takes the project from the active editor and passes a new
 * DataNode to getXFacesDomLoader. That method fills in the node's class definition, a single-node
 * data provider and a fresh change notifier, using the project's DOM loader.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.swt.util.EclipseUtils;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;

import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataNodeUtils {
	public static DataNode getDataNode(Element element) {
		IEditorPart editor = EclipseUtils.getCurrentEditor();

		if (editor != null) {
			IDominoDesignerProject currentProject = (IDominoDesignerProject) editor.getAdapter(IDominoDesignerProject.class);
			if (currentProject != null) {
				DataNode dataNode = new DataNode();
				getXFacesDomLoader(currentProject, dataNode, element);
				return dataNode;
			}
		}
		// Null when no editor is active or the editor does not adapt to a Domino Designer project.
		return null;
	}

	public static XFacesDOMLoader getXFacesDomLoader(IDominoDesignerProject currentProject, DataNode dataNode, Node node) {
		XFacesDOMLoader loader = AVUtils.getXFacesDOMLoader((DesignerProject) currentProject);

		try {
			dataNode.setClassDef(loader.getClassOf(node));
		} catch (NodeException e) {
			// A failed class lookup is only printed, so the node still gets its provider and
			// notifier but has no class definition.
			e.printStackTrace();
		}

		SingleCollection sc = new SingleCollection(node);
		dataNode.setDataProvider(sc);

		DataChangeNotifier dc = new DataChangeNotifier();

		dataNode.setDataChangeNotifier(dc);
		return loader;
	}

	public static Node getClonedNode(final Node node) {
		// The deep clone keeps the source prefix and, when the document has a view node, is
		// appended under a shallow copy of that view, so it gets a parent that sits outside the
		// document tree.
		Node newNode = node.cloneNode(true);
		newNode.setPrefix(node.getPrefix());
		Node clonedView = getClonedView(node.getOwnerDocument());
		if (clonedView != null) {
			clonedView.appendChild(newNode);
		}
		return newNode;
	}

	public static Node getClonedView(Document d) {
		Node viewNode = FormModelUtil.getViewNode(d);
		if (viewNode != null) {
			// A shallow clone copies the view element's attributes but none of its children.
			Node clonedView = viewNode.cloneNode(false);
			return clonedView;
		}
		return null;
	}

}
