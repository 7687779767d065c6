package com.ibm.designer.domino.xsp.editor.properties.api;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

/**
 * This class lists off a number of common and often used operations about the
 * style of a control.
 */
public abstract class ControlProperties {

	
	/**
	 * Returns true if the resizable grabbers show when the component is selected
	 */
	public boolean isResizable() {
		// A control is resizable when it can take a width or a height style entry, even if it
		// supports only one of the two.
		if( !hasWidth() && !hasHeight() ) return false;
		return true;
	}
	
	/**
	 * Tells whether the height and width of the control are kept in its style.
	 */
	public abstract boolean usesStyleTagForHeightAndWidth();
	/**
	 * Tells whether or not the model can have a style entry with the "width"
	 * property.
	 */
	public abstract boolean hasWidth();
	/**
	 * Tells whether or not the model can have a style entry with the "height"
	 * property.
	 */
	public abstract boolean hasHeight();
	/**
	 * This parameter tells if drag will work on a given control
	 */
	public abstract boolean isDragAllowed();
	/**
	 * True if selection handles are shown for the selected control; false otherwise.
	 */
	public abstract boolean showsSelectionHandles();

	/**
	 * Returns a list of css length units that can be used on the width css
	 * property.
	 */
	public abstract List getWidthCSSLengthUnits();

	/**
	 * Returns a list of css length units that can be used on the height css
	 * property.
	 */
	public abstract List getHeightCSSLengthUnits();

	/**
	 * Returns the default css length units that should be used with the width
	 * css property.
	 */
	public abstract CSSLengthUnits getDefaultWidthUnits();

	/**
	 * Returns the default css length units that should be used with the height
	 * css property.
	 */
	public abstract CSSLengthUnits getDefaultHeightUnits();
	
	/**
	 * Smallest width the control may be given.
	 */
	public abstract int getMinimumWidth();
	
	/**
	 * Smallest height the control may be given.
	 */
	public abstract int getMinimumHeight();
	
	/**
	 * Adds the menu contributions for the given node to the menu manager.
	 */
	public abstract void fillMenu(final Node menuNode, final List menusRegistered,final Shell shell, final IMenuManager mgr,final CommandStack stack, final IDominoDesignerProject project);
	
	/**
	 * This attribute tells if direct edit works for this control.
	 */
	public abstract boolean hasDirectEdit();
	/**
	 * Name of the attribute changed by direct edit; relevant only when hasDirectEdit returns true.
	 */
	public abstract String  getDirectEditAttr();
	
	/**
	 * Tells whether all menu contributions are shown for this control.
	 */
	public abstract boolean showAllMenuContributions();
	
	/**
	 * Here we return an instance of the toolbar contribution to be added to the editor toolbar
	 */
	public abstract XSPEditorToolBarBaseAction getToolBarContribution();
}
