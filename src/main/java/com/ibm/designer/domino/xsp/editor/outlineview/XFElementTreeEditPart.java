/*
 * Shows one DOM node in the outline tree with a label and an icon. Document and
 * processing-instruction nodes without a namespace get fixed resource strings and the inherited
 * icon, while other nodes take their text and image from an XSPLabelProvider built on the faces
 * registry. Element labels may be replaced for the custom-control root or a div, and get ": id"
 * appended when an id attribute is set. Change events other than structure and content changes
 * refresh the visuals, and removals let XSPCustomModelManager check the removed node.
 */
package com.ibm.designer.domino.xsp.editor.outlineview;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XSPLabelProvider;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XSPCustomModelManager;
import com.ibm.etools.xve.outlineview.ElementTreeEditPart;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFElementTreeEditPart extends ElementTreeEditPart {

	public XFElementTreeEditPart(Node element, FacesRegistry facesRegistry) {
		super(element);
		_labelProvider = new XSPLabelProvider(facesRegistry);
	}

	@Override
	protected String getText() {
		Node node = (Node) getModel();
		// A null model skips all custom labelling and falls through to the inherited text.
		if (null != node) {

			if (null == node.getNamespaceURI()) {
				if (node.getNodeType() == Node.DOCUMENT_NODE) {
					return ResourceHandler.getString("XFElementTreeEditPart.RootDocument");
				}

				else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
					return ResourceHandler.getString("XFElementTreeEditPart.XMLProcessingInstruction");
				}
			}

			// An empty label from the provider also falls through to the inherited text.
			String name = _labelProvider.getText(node);
			if (StringUtil.isNotEmpty(name)) {
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					if(isEditingCustomControl((Element)node)) {
						name = ResourceHandler.getString("XFElementTreeEditPart.CustomControl");
					}
					// This check runs after the custom-control one, so a view root that is also a
					// div ends up labelled as a paragraph.
					if(FormModelUtil.isXFacesNodeNamed(node, "div")) { //$NON-NLS-1$
						name = ResourceHandler.getString("XFElementTreeEditPart.Paragraph");
					}
					
					String id = FormModelUtil.getAttribute((Element)node, "id");
					if(StringUtil.isNotEmpty(id)) {
						// For example, name "Button" and id "button1" give "Button: button1".
						return StringUtil.format("{0}: {1}", name, id);
					}
				}
				return name;
			}

		}
		return super.getText();
	}

	@Override
	protected Image getImage() {
		Node node = (Node) getModel();
		if (null != node) {

			// Matches getText: document and processing-instruction nodes without a namespace keep
			// the inherited icon.
			if (null == node.getNamespaceURI()) {
				if (node.getNodeType() == Node.DOCUMENT_NODE) {
					return super.getImage();
				}

				else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
					return super.getImage();
				}
			}

			return _labelProvider.getImage(node);
		}
		return super.getImage();

		
	}

	@Override
	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
		boolean refresh = false;
		// Only events other than structure and content changes are passed to the superclass and
		// mark the part for a refresh.
		if (eventType != INodeNotifier.STRUCTURE_CHANGED && eventType != INodeNotifier.CONTENT_CHANGED) {
			if (notifier instanceof Node) {
				refresh = true;
				super.notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
			}
		}

		// Removals are checked whatever the refresh decision, so the removed node is always
		// offered to the model manager.
		if (eventType == INodeNotifier.REMOVE) {
			if (changedFeature instanceof Node) {
				XSPCustomModelManager.checkForModelToDispose((Node) changedFeature);
			}
		}

		// Refreshing comes last, after the superclass has handled the event and any disposal check
		// has run.
		if (refresh) {
			refreshVisuals();
		}
	}
	
	/**
	 * True only when e is the view node of its own document and the active editor is editing a
	 * custom control.
	 */
	private boolean isEditingCustomControl(Element e) {
		Element root = FormModelUtil.getViewNode(e.getOwnerDocument());
		// This is a reference comparison, so only the exact root element qualifies.
		if(root!=e) {
			return false;
		}
		// This must run on the UI thread; with no active workbench window the answer is
		// false.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window==null) {
			return false;
		}
		IWorkbenchPage page = window.getActivePage();
		if(page!=null) {
			IEditorPart part = page.getActiveEditor();
			if(part!=null) {
				return EditorUtils.isEditingCustomControl(part);
			}
		}
		return false;
	}
	
	/**
	 * Set in the constructor and used by both getText and getImage.
	 */
	private XSPLabelProvider _labelProvider;

}
