/*
 * Lets the table cells of one named attribute be edited in place as text. getValue reads that
 * attribute from the row's TableEntry, and setValue writes the edited text back through doSetValue
 * and then refreshes the row in the viewer. One text editor is built per column and is handed out
 * for every row, and pressing Return does not traverse out of it.
 */
package com.ibm.xsp.rcp.preferences;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class MyEditingSupport extends EditingSupport {
    String attrname;
    private CellEditor editor;

    public MyEditingSupport(TableViewer viewer, String attrname) {
        super(viewer);
        // One editor is created here and reused for every row, because getCellEditor returns this
        // same instance.
        this.editor = new TextCellEditor(viewer.getTable());
        this.attrname = attrname;
        editor.getControl().addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Keep the Return key from traversing out of the editor
                if (e.detail == SWT.TRAVERSE_RETURN)
                    e.doit = false;
            }
        });
    }

    protected Object getValue(Object element) {
        TableEntry file = (TableEntry)element;
        String v = file.getAttribute(attrname);
        // An absent attribute is shown as an empty string, so the text editor never receives null.
        return (v!=null) ? v : "";
    }

    protected void doSetValue(Object element, Object value) {
        TableEntry file = (TableEntry)element;
        // The value comes from the text editor, so toString gives the edited text.
        file.setAttribute(attrname, value.toString());
    }

    protected boolean canEdit(Object element) {
        // Every row can be edited.
        return true;
    }
    
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }
    
    protected void setValue(Object element, Object value) {
        doSetValue(element, value);
        // Passing null as the property list updates the whole row, so the new value appears at
        // once.
        getViewer().update(element, null);
    }




}
