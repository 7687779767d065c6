/*
 * Base editor behaviour for XPages controls, which every properties class in this package extends.
 * By default a control can be dragged, shows selection handles and all menu contributions, has no
 * height, width, direct edit or toolbar, and uses pixels. Subclasses override one or two methods
 * each to change a single trait.
 */
package com.ibm.designer.domino.xsp.properties;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

/**
 * Default properties for a control
 * 
 */

public class DefaultControlProperties extends ControlProperties {

	@Override
	public boolean isDragAllowed() {		
		return true;	
	}

	@Override
	public boolean hasHeight() {
		return false;
	}

	@Override
	public boolean hasWidth() {
		return false;
	}

	@Override
	public boolean usesStyleTagForHeightAndWidth() {
		return true;
	}


	@Override
	public String getDirectEditAttr() {
		return null;
	}

	@Override
	public boolean hasDirectEdit() {
		return false;
	}

	@Override
	public List getHeightCSSLengthUnits() {
		// Height units are a copy of all CSS length units minus percent, so removing from the copy
		// leaves the shared VALUES list intact.
		List lengthUnit = new ArrayList(CSSLengthUnits.VALUES);
		lengthUnit.remove(CSSLengthUnits.PERCENT_LITERAL);
		return lengthUnit;	
	}

	@Override
	public List getWidthCSSLengthUnits() {
		// Width returns the shared list itself, so any subclass that narrows it must copy it
		// first, as PanelControlProperties does.
		return CSSLengthUnits.VALUES;	
	}

	/**
	 * The body is empty, so no context menu entries are added for the control.
	 */
	@Override
	public void fillMenu(Node contextNode, List nodes, Shell workbenchWindowShell, IMenuManager manager, CommandStack commandStack, IDominoDesignerProject project) {
	}

	/**
	 * Pixels are the default unit for both height and width.
	 */
	public static final CSSLengthUnits DEFAULT_UNITS = CSSLengthUnits.PX_LITERAL;
	@Override
	public CSSLengthUnits getDefaultHeightUnits() {
		return DEFAULT_UNITS;
	}
	@Override
	public CSSLengthUnits getDefaultWidthUnits() {
		return DEFAULT_UNITS;
	}
		
	@Override
	public boolean showsSelectionHandles() {
		return true;
	}

	@Override
	public boolean showAllMenuContributions() {
		return true;
	}

	/**
	 * A minimum of 0 places no lower bound on the size.
	 */
	@Override
	public int getMinimumHeight() {
		return 0;
	}

	@Override
	public int getMinimumWidth() {
		return 0;
	}

	@Override
	public XSPEditorToolBarBaseAction getToolBarContribution() {
		return null;
	}
}
