/*
 * Edits a list-valued preference held as one semicolon-separated string, showing the entries in a
 * read-only drop-down with Add and Remove buttons. setValue splits the string into combo items,
 * the buttons change those items in place, and getValue joins them back. The combo is the only
 * state, so createControl must run before the other methods.
 */
package com.ibm.rcp.ca.utils.componentconfig.types;

import com.ibm.rcp.ca.utils.Messages;
import com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implementation of ListType
 */
public class ListType implements IComponentPreferenceType {
	private Combo _list;
	
	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createButtonArea(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonArea(final Composite parent) {
		Button btnAdd;
		Button btnDelete;
		Composite composite;
		
		composite = new Composite(parent, SWT.NONE);
		// Two columns place Add and Remove side by side, and no vertical margin is added around
		// them.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		composite.setLayout(layout);		
		
		btnAdd = new Button(composite, SWT.PUSH);
		btnAdd.setText(Messages.AdvancedComponentProperties_Add);
		
		btnDelete = new Button(composite, SWT.PUSH);
		btnDelete.setText(Messages.AdvancedComponentProperties_Remove);
		
		btnAdd.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent event) {
								
				InputDialog dlg = new InputDialog(parent.getShell(),
						Messages.AdvancedComponentProperties_AddDialogTitle, Messages.AdvancedComponentProperties_AddDialogMessage, "", null); //$NON-NLS-1$
				
				// Only OK adds the entry. An entry that is already present is added again, and
				// indexOf then selects its first copy.
				if (dlg.open() == MessageDialog.OK) {
					_list.add(dlg.getValue());					
					_list.select(_list.indexOf(dlg.getValue()));
				}				
			}
		});
		
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {						
				// Empty text means nothing is selected, so nothing is removed; remove(String)
				// deletes the first item that matches the selected text.
				if (!_list.getText().equals("")) { //$NON-NLS-1$
					_list.remove(_list.getText());
									
					// Select the first element if there are any
					if (_list.getItemCount() > 0) _list.select(0);
				}
			}
		});
		
		return composite;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#createControl(org.eclipse.swt.widgets.Composite, java.lang.String[])
     */
    public Control createControl(Composite parent, String[] params) {
		_list = new Combo(parent, SWT.READ_ONLY);
		return _list;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#getValue()
     */
    public String getValue() {
		String str = ""; //$NON-NLS-1$
		
		// Items "a", "b" and "c" give "a;b;c". A separator follows every item except the last, and
		// an empty list gives an empty string.
		for (int i = 0; i < _list.getItemCount(); i++) {
			str += _list.getItem(i);			
			
			if (i != _list.getItemCount() - 1) str += ";"; //$NON-NLS-1$
		}
		
		return str;
	}

	/* (non-Javadoc)
     * @see com.ibm.rcp.ca.utils.componentconfig.IComponentPreferenceType#setValue(java.lang.String)
     */
    public void setValue(String value) {
		_list.removeAll();
		
		for (String str : value.split(";")) //$NON-NLS-1$
		{
			// Empty pieces are skipped, so "a;;b" yields two items and an empty input leaves the
			// list empty.
			if (!str.equals("")) _list.add(str); //$NON-NLS-1$
		}		
	}
}
