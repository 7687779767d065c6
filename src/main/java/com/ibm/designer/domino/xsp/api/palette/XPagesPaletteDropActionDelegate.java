package com.ibm.designer.domino.xsp.api.palette;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.commands.XFacesPaletteDropCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.palette.XPDropAction;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * Extenders can use this delegate to configure the standard behavior of a drop
 * operation. Several additional protected methods are available.
 * <p>
 * By default, subclasses simply need to configure the delegate's uri and
 * tagName but more complex implementations are possible by overriding
 * createElement, fillDefaultProperties, findGlobalDefAndAddDependency,
 * and getPrefix.
 */
public class XPagesPaletteDropActionDelegate extends Action {

	/**
	 * Create the default XPage element with the prefix specifed.
	 * @param document doc
	 * @param prefix prefix
	 * @return Element the element
	 */
	protected Element createElement(Document document, String prefix) {
		// A null uri (no drop action set) yields a no-namespace element; the prefix may be null
		// when getPrefix found none in the document and no definition.
		String uri = getUri();
		String tagName = FormModelUtil.createQualifiedTagName(prefix, getTagName());
		return document.createElementNS(uri, tagName);
	}

	/**
	 * Fill in the default properties of the newly dropped element, including
	 * the id.
	 * @param element element
	 */
	protected void fillDefaultProperties(Element element) {
		// A null registry is passed through when no designer project is set.
		FacesRegistry reg = getFacesRegistry();
		FormModelUtil.initializeDefaultValues(element, reg);
	}

	/**
	 * Looks up the definition in the project's registry, falling back to the
	 * standard registry.
	 * 
	 * If the Def belongs to a registry that isn't in the dependency chain, the
	 * user will be prompted to add it.
	 */
	protected FacesDefinition findGlobalDefAndAddDependency()
			throws IllegalArgumentException {
		// Throws NullPointerException when no designer project is set, since the project is
		// dereferenced unchecked.
		final FacesRegistry registry = getDesignerProject().getFacesRegistry();
		FacesDefinition def = null;
		if (registry != null) {
			def = registry.findDef(getUri(), getTagName());
			// A hit in the project registry returns at once, so no dependency prompt is shown for
			// definitions the project already reaches.
			if(def!=null)
				return def;
		}
		final FacesRegistry init = StandardRegistryMaintainer.getStandardRegistry();
		if (init != null)
			def = init.findDef(getUri(), getTagName());
		// The prompt runs only when the standard registry knows the tag; a null result skips it
		// and returns null.
		if (def!=null && !FormModelUtil.findGlobalDefAndAddDependency(getUri(), getTagName(), getDesignerProject())) {
			// run catches this exception and abandons the drop, so the message text is never shown
			// to the user from here.
			throw new IllegalArgumentException(ResourceHandler.getString("AbstractXPDropAction.Userdeclinedwhenpromptedtoadddepe")); //$NON-NLS-1$
		}
		return def;
	}

	public Object getAdapter(Class adapter) {
		// Only the selection mediator is exposed; every other adapter type yields null.
		if (adapter == XMLSelectionMediator.class && xpDropAction != null) {
			return xpDropAction.getSelectionMediator();
		}
		return null;
	}

	/**
	 * @return the commandStack
	 */
	public CommandStack getCommandStack() {
		if (xpDropAction != null) {
			return xpDropAction.getCommandStack();
		}
		return null;
	}

	/**
	 * @return the control
	 */
	public Control getControl() {
		if (xpDropAction != null) {
			return xpDropAction.getControl();
		}
		return null;
	}

	/**
	 * @return the designerProject
	 */
	public DesignerProject getDesignerProject() {
		if (xpDropAction != null) {
			return xpDropAction.getDesignerProject();
		}
		return null;
	}

	/**
	 * @return the document 
	 */
	public Document getDocument() {
		if (xpDropAction != null) {
			return xpDropAction.getDocument();
		}
		return null;
	}

	/**
	 * @return the editor part
	 */
	public IEditorPart getEditorPart() {
		if (xpDropAction != null) {
			return xpDropAction.getEditorPart();
		}
		return null;
	}

	/**
	 * @return the event
	 */
	public DropTargetEvent getEvent() {
		if (xpDropAction != null) {
			return xpDropAction.getEvent();
		}
		return null;
	}

	/**
	 * Return the faces definition associated with the uri and tagName
	 * 
	 * @return FacesDefinition
	 */
	protected FacesDefinition getFacesDefinition() {
		// Can raise the dependency prompt and its IllegalArgumentException, not just a lookup.
		return findGlobalDefAndAddDependency();
	}

	/**
	 * @return FacesRegistry associated with this project
	 */
	public FacesRegistry getFacesRegistry() {
		if(getDesignerProject()!=null)
			return getDesignerProject().getFacesRegistry();
		return null;
	}

	/**
	 * @return the focused Node
	 */
	public Node getFocusedNode() {
		if (getSelectionMediator() != null) {
			return getSelectionMediator().getFocusedNode();
		}
		return null;
	}

	/**
	 * @return the graphicalViewer
	 */
	private GraphicalViewer getGraphicalViewer() {
		// Throws NullPointerException if no editor part is set.
		return (GraphicalViewer) getEditorPart().getAdapter(GraphicalViewer.class);
	}

	/**
	 * @return the position
	 */
	public Point getPosition() {
		if (xpDropAction != null) {
			return xpDropAction.getPosition();
		}
		return null;
	}

	/**
	 * @return the prefix
	 */
	protected String getPrefix() {
		Document doc = getDocument();
		String uri = getUri();

		// A prefix already declared in the document wins over the definition's default prefix.
		String prefix = FormModelUtil.getNamespacePrefix(doc, uri);
		if (prefix == null) {
			// The definition may be null here, and that null is passed to getDefaultPrefix.
			FacesDefinition def = getFacesDefinition();
			prefix = RegistryUtil.getDefaultPrefix(def);
		} else {
			// The lookup still runs for its dependency prompt; a declined prompt must abort the
			// drop even when the prefix is known.
			findGlobalDefAndAddDependency();
		}
		return prefix;
	}

	/**
	 * @return the range
	 */
	public Range getRange() {
		if (getSelectionMediator() != null) {
			return getSelectionMediator().getRange();
		}
		return null;
	}

	/**
	 * Method get Selected node from source if source editor is active
	 * @return Node the node
	 */
	public Node getSelectedNodeFromSource() {
		Node targetNode = null;
		// Only when nothing is focused, and only with the source editor active; otherwise null.
		if (getFocusedNode() == null) {
			if (XSPDropToSourceUtils.isSourceEditorActive()) {
				targetNode = XSPDropToSourceUtils.setUpRangeAndGetTargetNode(getSelectionMediator(), getGraphicalViewer());
			}
		}
		return targetNode;
	}

	/**
	 * @return the selectionMediator
	 */
	private XMLSelectionMediator getSelectionMediator() {
		if (xpDropAction != null) {
			return xpDropAction.getSelectionMediator();
		}
		return null;
	}

	/**
	 * @return the tagName
	 */
	public String getTagName() {
		if (xpDropAction != null) {
			return xpDropAction.getTagName();
		}
		return null;
	}

	/**
	 * @return Returns the uri.
	 */
	public String getUri() {
		if (xpDropAction != null) {
			return xpDropAction.getUri();
		}
		return null;
	}

	/**
	 * Establish the current range, and setup the new element
	 */
	public void run() {
		Document doc = getDocument();

		// Check to see if we can create a <view> node.
		Element viewNode = null;
		// A false result means the required nodes could not be created, so the drop is placed in
		// the existing view node instead.
		if (!FormModelUtil.ensureRequiredNodesExist(doc)) {
			// Required nodes couldn't be created; use the existing view node.
			viewNode = FormModelUtil.getViewNode(doc);
		}

		XMLSelectionMediator selectionMediator = getSelectionMediator();

		if (selectionMediator != null) {
			if (viewNode != null) {
				// put cursor in view node
				Range range = selectionMediator.createRange(viewNode, 0, viewNode, 0);
				selectionMediator.setRange(range);
			}

			// compute the prefix here
			String prefix = null;
			try {
				// Must run before createElement, since it can prompt and the user may decline.
				prefix = getPrefix();
			} catch (IllegalArgumentException e) {
				// bail here. The user declined to add the dependency.
				return;
			}

			Element element = createElement(doc, prefix);
			if (element != null) {
				fillDefaultProperties(element);
				// Id and var uniqueness are fixed after defaults are filled, so default values are
				// included in the check.
				FormModelUtil.ensureUniqueIds(doc, element, getFacesRegistry());
				FormModelUtil.ensureUniqueVars(doc, element, getFacesRegistry());
				XFacesPaletteDropCommand cmd = new XFacesPaletteDropCommand(element,
						selectionMediator, getGraphicalViewer());
				// Going through the command stack makes the insertion undoable; a null stack
				// throws here.
				getCommandStack().execute(cmd);
			}
		}

		// give the focus back to the active editor, if any
			IEditorPart eP = EditorUtils.getActiveEditor();
			// Runs even when no mediator exists or the user declined, except the declined path
			// returns early and skips it.
			if(eP!=null)
				eP.setFocus();
		
	}

	/**
	 * @param adapter
	 */
	final public void setAdapter(Object adapter) {
		// A drop action replaces the current delegate target; a mediator is applied only if one is
		// set.
		if (adapter instanceof XPDropAction)
			this.xpDropAction = (XPDropAction) adapter;
		if (adapter instanceof XMLSelectionMediator && xpDropAction != null)
			xpDropAction.setSelectionMediator((XMLSelectionMediator) adapter);
	}

	/**
	 * @param commandStack
	 */
	public void setCommandStack(CommandStack commandStack) {
		if (xpDropAction != null) {
			xpDropAction.setCommandStack(commandStack);
		}
	}

	/**
	 * @param control the control
	 */
	public void setControl(Control control) {
		if (xpDropAction != null) {
			xpDropAction.setControl(control);
		}
	}

	/**
	 * @param designerProj the designer proj
	 */
	public void setDesignerProject(DesignerProject designerProj) {
		if (xpDropAction != null) {
			xpDropAction.setDesignerProject(designerProj);
		}
	}

	/**
	 * @param document the document
	 */
	public void setDocument(Document document) {
		if (xpDropAction != null) {
			xpDropAction.setDocument(document);
		}
	}

	/**
	 * @param editor the editor
	 */
	public void setEditorPart(IEditorPart editor) {
		// Checked before the delegate test, so null is rejected even with no drop action.
		if (editor == null)
			throw new NullPointerException("editor may not be null"); //$NON-NLS-1$
		if (xpDropAction != null)
			xpDropAction.setEditorPart(editor);
	}

	/**
	 * @param tagName
	 */
	public void setTagName(String tagName) {
		if (xpDropAction != null)
			xpDropAction.setTagName(tagName);
	}

	/**
	 * @param uri
	 */
	public void setUri(String uri) {
		if (xpDropAction != null)
			xpDropAction.setUri(uri);
	}
	public void disposeEditorPart() {
		if(xpDropAction!=null)
		xpDropAction.disposeEditorPart();
	}
	/**
	 * Built with this delegate as owner; all getters and setters forward to it.
	 */
	private XPDropAction xpDropAction = new XPDropAction(this);
}
