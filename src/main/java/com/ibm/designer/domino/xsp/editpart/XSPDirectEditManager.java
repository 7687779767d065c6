/*
 * Handles in-place text editing of one attribute of an element shown in the visual editor.
 * initCellEditor loads the attribute value, applies the element's CSS font, saves the active
 * editor's global action handlers and installs a CellEditorActionHandler so copy, paste and the
 * like go to the text field. bringDown disposes that handler and puts the saved handlers back
 * before GEF tears the editor down. A restore therefore happens only after initCellEditor has
 * reached the action-bar step.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.renderer.style.CSSFont;
import com.ibm.etools.xve.renderer.style.StyleOwner;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.CellEditorActionHandler;
import org.w3c.dom.Element;

public class XSPDirectEditManager extends DirectEditManager {

	
	private IActionBars actionBars;

	private CellEditorActionHandler actionHandler;

	/**
	 * The global handlers in place before editing began, kept so bringDown can reinstate them.
	 */
	private IAction copy, cut,paste, undo, redo, find, selectAll, delete;
	
	/**
	 * Name of the attribute whose value is edited.
	 */
	private String attr;
	
	public XSPDirectEditManager(GraphicalEditPart source, CellEditorLocator locator, String attr) {
		// No cell editor class is passed because createCellEditorOn builds the editor itself.
		super(source, null, locator);
		this.attr = attr;
		
	}

    /**
	 * @see org.eclipse.gef.tools.DirectEditManager#bringDown()
	 */
	protected void bringDown() {
		// The handler is disposed first so it stops routing actions to the cell editor before the
		// original handlers return.
		if ( actionHandler != null ) {
			actionHandler.dispose();
			actionHandler = null;
		}
		
		// actionBars is null if initCellEditor never got its action bars. It is cleared afterwards
		// so a second bringDown does not restore again.
		if (actionBars != null ) {
			restoreSavedActions(actionBars);
			actionBars.updateActionBars();
			actionBars = null;
		}
		
		super.bringDown();
	}
	
	protected CellEditor createCellEditorOn(Composite composite) {
		// Multi-line with wrapping, so long attribute values wrap instead of running off on one
		// line.
		return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
	}

	protected void initCellEditor() {
		// The edit part's node is cast to Element, so this manager assumes element nodes.
		String content = FormModelUtil.getAttribute((Element)EditorUtils.getNodeForEditPart(getEditPart()), attr);
		
		Font font = null;
		GraphicalEditPart graphicalEditPart = getEditPart();
		// The font comes from the element's style, falling back to its default CSS font. If the
		// part is not a StyleOwner or neither font exists, the control keeps its own font.
		if (graphicalEditPart instanceof StyleOwner) {
			StyleOwner styleOwner = (StyleOwner) graphicalEditPart;
			CSSFont cssFont = styleOwner.getStyle().getCSSFont();
			if (cssFont == null) {
				cssFont = styleOwner.getStyle().getDefaultCSSFont();
			}
			if (cssFont != null) {
				font = cssFont.getDefaultSwtFont();
			}
		}
		if (font != null) {
			Control control = getCellEditor().getControl();
			control.setFont(font);
		}
		
		// A missing attribute shows as empty text, so the text editor always receives a String.
		if(content == null) {
			content = "";
		}
		
		getCellEditor().setValue(content);

		
		// The active editor's action bars are saved before CellEditorActionHandler takes over
		// their global handlers, so bringDown can reinstate them.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		actionBars = activePage.getActiveEditor().getEditorSite().getActionBars();
		saveCurrentActions(actionBars);
		actionHandler = new CellEditorActionHandler(actionBars);
		actionHandler.addCellEditor(getCellEditor());
		actionBars.updateActionBars();
	}
	
	/**
	 * Restores the action handlers that were saved off.
	 */
	private void restoreSavedActions(IActionBars bars) {
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(),copy);
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(),paste);
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(),delete);
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),selectAll);
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(),cut);
		bars.setGlobalActionHandler(ActionFactory.FIND.getId(),find);
		bars.setGlobalActionHandler(ActionFactory.UNDO.getId(),undo);
		bars.setGlobalActionHandler(ActionFactory.REDO.getId(),redo);
	}
	
	/**
	 * Grabs the current Global Actions from the given ActionBars and hold onto
	 * them until the next restoreSavedActions is called.
	 * @param bars
	 */
	private void saveCurrentActions(IActionBars bars) {
		copy =  bars.getGlobalActionHandler(ActionFactory.COPY.getId());
		paste = bars.getGlobalActionHandler(ActionFactory.PASTE.getId());
		delete = bars.getGlobalActionHandler(ActionFactory.DELETE.getId());
		selectAll = bars.getGlobalActionHandler(ActionFactory.SELECT_ALL.getId());
		cut = bars.getGlobalActionHandler(ActionFactory.CUT.getId());
		find = bars.getGlobalActionHandler(ActionFactory.FIND.getId());
		undo = bars.getGlobalActionHandler(ActionFactory.UNDO.getId());
		redo = bars.getGlobalActionHandler(ActionFactory.REDO.getId());
		
	}
	
}
