/*
 * Tabbed property-sheet page for the attributes view that passes a selection change to the base
 * page only when the selection is a StructuredSelection.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.etools.attrview.properties.AttributesViewTabbedPropertySheetPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class XSPPropertySheetPage extends AttributesViewTabbedPropertySheetPage
{

    public XSPPropertySheetPage( ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor )
    {
        super( tabbedPropertySheetPageContributor );
    }

    /**
     * Only structured selections are passed on to the properties view.
     */
    public void selectionChanged( IWorkbenchPart part, ISelection selection )
    {
        // Any other ISelection type, such as a text selection, is dropped here.
        if( selection instanceof StructuredSelection )
        {
        	super.selectionChanged(part, selection);
        }
    }
}
