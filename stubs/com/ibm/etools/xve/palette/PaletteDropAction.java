/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import java.util.Map;

import com.ibm.etools.xve.selection.XMLSelectionMediator;
import org.eclipse.gef.commands.CommandStack;
import org.w3c.dom.Document;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/** The action run when a palette item is dropped on a design view. */
public abstract class PaletteDropAction extends Action {

	private Control control;
	private IEditorPart editor;

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public void setEditor(IEditorPart editor) {
		this.editor = editor;
	}

	public IEditorPart getEditor() {
		return editor;
	}

	private Map<?, ?> properties;

	/** The dropped item's properties (e.g. an image's url). */
	public Map<?, ?> getProperties() {
		return properties;
	}

	public void setProperties(Map<?, ?> properties) {
		this.properties = properties;
	}

	private CommandStack commandStack;
	private XMLSelectionMediator selectionMediator;

	public CommandStack getCommandStack() {
		if (commandStack != null) {
			return commandStack;
		}
		return editor != null ? (CommandStack) editor.getAdapter(CommandStack.class) : null;
	}

	public void setCommandStack(CommandStack commandStack) {
		this.commandStack = commandStack;
	}

	public XMLSelectionMediator getSelectionMediator() {
		return selectionMediator;
	}

	public void setSelectionMediator(XMLSelectionMediator selectionMediator) {
		this.selectionMediator = selectionMediator;
	}

	private DropTargetEvent event;
	private Point position;

	/** The drop event and where, in the viewer, the item was dropped. */
	public void setDrop(DropTargetEvent event, Point position) {
		this.event = event;
		this.position = position;
	}

	public DropTargetEvent getEvent() {
		return event;
	}

	public Point getPosition() {
		return position;
	}

	private Document document;

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}
}
