/*
 * Opens the workbench preference dialog narrowed to the Domino root, XSP editor and palette pages,
 * with the palette page preselected. The viewer filter keeps only those three page ids and, as a
 * side effect, records the palette node that run later selects.
 */
package com.ibm.designer.domino.xsp.palette;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;

/**
 * Class to show/edit palette preference page
 *
 */
public class CustomizePaletteAction extends Action {	
	private WorkbenchPreferenceNode paletteProfileNode = null;
	
	/**
	 * Default constructor
	 */
	public CustomizePaletteAction() {		
	}
	
	@Override
    public void run(){
		PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
	    final PreferenceDialog pdialog = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),manager);
	    ViewerFilter filter = new ViewerFilter(){
			@Override
			public boolean select(Viewer viewer, Object parentElement,Object element){
				WorkbenchPreferenceNode node = (WorkbenchPreferenceNode) element;
				if (node.getId().equals("domino.prefs.page.root") || node.getId().equals("desinger.xsp.editor.prefs") ||
					node.getId().equals("lcd.prefs.page.palette")){
					if (node.getId().equals("lcd.prefs.page.palette")){
						paletteProfileNode = node;
					}
					return true;
				}				
				return false;
			}
	    };	    
	    ViewerFilter[] filterArr = new ViewerFilter[1];
	    filterArr[0] = filter;
	    // create must run first, because the tree viewer that receives the filter exists only once
	    // the dialog's contents are built.
	    pdialog.create();  
	    
	    pdialog.getTreeViewer().setFilters(filterArr);
	    pdialog.getTreeViewer().expandAll();
	    // setFilters and expandAll make the viewer pass nodes through the filter, which is where
	    // paletteProfileNode gets recorded, so this selection has to come after them.
	    pdialog.getTreeViewer().setSelection(new StructuredSelection(paletteProfileNode));
             
	    // open the dialog and block until it is closed
	    pdialog.open();
    }
}
