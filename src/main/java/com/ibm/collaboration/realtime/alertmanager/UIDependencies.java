/*
 * Ties a button's selection to a set of controls: the controls are enabled only while the button
 * is not selected. The constructor registers a selection listener and applies the button's current
 * state once, so the controls match from the start.
 */
package com.ibm.collaboration.realtime.alertmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class UIDependencies {
	
	private Button owner = null;
	private Control[] disabledRelations = null;
	
	public UIDependencies(Button owner, Control[] disabledRelations)
	{
		this.owner = owner;
		this.disabledRelations = disabledRelations;
		
		SelectionListener selectionListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
					enableControlRelations(owner, owner.getSelection());
				}
			};

		owner.addSelectionListener(selectionListener);		
		enableControlRelations(owner, owner.getSelection());

	}
	
	public void enableControlRelations(Control owner, boolean hasSelection) 
	{
		
		// A null array leaves nothing to toggle. An exception from one control is ignored, so the
		// remaining controls are still updated.
		if (disabledRelations != null)
		{
			for (int i = 0; i < disabledRelations.length; i++)
			{
				try 
				{
					disabledRelations[i].setEnabled(!hasSelection);	
				}
				catch (Exception e) {
				}
			}
		}

	}
}
