/*
 * Builds the palette's context menu. After the base menu is built, it appends to the edit group a
 * separator, a customize-palette action with a localized label, and an action for showing palette
 * profiles. Menu listeners added through this provider are also recorded. dispose can then remove
 * each of them from the base provider, clear the list and detach the viewer.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.palette.CustomizePaletteAction;
import com.ibm.designer.domino.xsp.palette.XSPShowPaletteProfilesAction;
import com.ibm.etools.xve.palette.XVEPaletteContextMenuProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public class XSPPaletteContextMenuProvider extends XVEPaletteContextMenuProvider
{
	/**
	 * Created lazily on the first addMenuListener and set to null again by dispose.
	 */
	private List<IMenuListener> listeners;
    public XSPPaletteContextMenuProvider( PaletteViewer viewer, IDominoDesignerProject project )
    {
        super(viewer);
    }

	public void buildContextMenu(IMenuManager menu) {
		super.buildContextMenu(menu);
		// The separator goes in first, so the two palette actions follow the base edit entries as
		// their own section.
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, new Separator());

		CustomizePaletteAction action = new CustomizePaletteAction();
		action.setText(ResourceHandler.getString("XSPPaletteContextMenuProvider.CustomizePalette")); //$NON-NLS-1$
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, new XSPShowPaletteProfilesAction()); 
	}
	
	public void addMenuListener(IMenuListener listener) {
		if (listeners == null)
			listeners = new ArrayList<IMenuListener>();
		listeners.add(listener);
		super.addMenuListener(listener);
	}
     
	public void dispose() {
		super.dispose();
		// Removal runs after super.dispose(); a listener added twice is removed twice, once for
		// each entry.
		if (listeners != null && !listeners.isEmpty()) {
			for (Iterator<IMenuListener> i = listeners.iterator(); i.hasNext();) {
				super.removeMenuListener(i.next());
			}
			listeners.clear();
		}
		listeners = null;
		setViewer(null);
	}
     
}
