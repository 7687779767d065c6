/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.viewer;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.tools.DefaultDragTrackerFactory;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;

/** The viewer of a visual editor's design page. */
public interface XVEGraphicalViewer extends XMLGraphicalViewer {

	EditPart getActiveDocumentEditPart();

	/** The edit part that shows a node, or null. */
	EditPart getActiveEditPart(Node node);

	SelectionHandlerFactory getSelectionHandlerFactory();

	void setSelectionHandlerFactory(SelectionHandlerFactory factory);

	DefaultDragTrackerFactory getDragTrackerFactory();

	void setDragTrackerFactory(DefaultDragTrackerFactory factory);

	XMLSelectionMediator getSelectionMediator();

	/** Enables or disables editing in the view (read-only while the source is not valid). */
	void updateState(boolean editable);
}
