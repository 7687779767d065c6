/*
 * Builds the action-type column of a MegaDialog: a vertical SToolBar of push items, each of which
 * runs its Action and then disposes the dialog shell. MegaDialog creates this column on the first
 * addItem for a column number, and after that the column rejects options and indented options with
 * InvalidColumnException.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Represents a column in a MegaDialog of type TYPE_ACTION. Allows 
 * addItems().
 * @see MegaDialog
 * @see MegaDialogColumn
 */
public class MegaDialogActionColumn extends MegaDialogColumn {

	SToolBar _bar;
	
	String _title;
	
	MegaDialogActionColumn(Composite parent, int columnNum, String title) {
		super(parent, columnNum);
		
		setTitle(title);
	}

	/**
	 * When the item is selected, its selection state is copied into the action and the action
	 * runs. Then _parent, the shell that MegaDialog passed in, is disposed, so a single click
	 * closes the whole dialog.
	 */
	void addItem(final Action action) {
		final SToolItem item = new SToolItem(_bar, SWT.NONE);
		item.setText(action.getText());
		item.setToolTipText(action.getToolTipText());
		item.setEnabled(action.isEnabled());
		item.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				action.setChecked(item.getSelection());
				action.run();
				MegaDialogActionColumn.this._parent.dispose();
			}
			
		});
	}
	
	void addOption(Action action) {
		throw new InvalidColumnException("Can not add options to a MegaDialogColumn of type MegaDialogColumn.TYPE_ACTION");
	}
	
	void addIndentedOption(int width, Action action) {
		throw new InvalidColumnException("Can not add options to a MegaDialogColumn of type MegaDialogColumn.TYPE_ACTION");
	}
	
	void addSeparator() {
		new SToolItem(this._bar,  SWT.SEPARATOR);
		_bar.redraw();
		_bar.pack();
	}
	
	/**
	 * Creates the toolbar where the actions for this column
	 * will be placed.
	 */
	void createToolBar(Composite parent) {
		_bar = new SToolBar(parent, SWT.VERTICAL);
		// MegaDialog numbers its columns from 1, so column 1 gets the CSS class "left", column 2
		// gets "right", and column 3 gets "left" again.
		if(_index % 2 != 0) {
			_bar.setData("class", "left");
		} else {
			_bar.setData("class", "right");
		}
	}
	
	void pack() {
		_bar.pack();
		
		columnComp.setSize(columnComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		columnComp.pack();
	}
}
