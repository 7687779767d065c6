/*
 * Builds the option-type column of a MegaDialog: checkboxes hosted inside a plain SWT ToolBar,
 * each of which mirrors and runs an Action while the dialog stays open. The first addOption for a
 * column number creates this column, and indented options and separators can follow it. addItem is
 * rejected with InvalidColumnException.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MegaDialogOptionColumn extends MegaDialogColumn {

	ToolBar _bar;
	
	MegaDialogOptionColumn(Composite parent, int experimentNum, String title) {
		super(parent, experimentNum); 
		
		setTitle(title);
	}

	void addItem(final Action action) {
		throw new InvalidColumnException("Can not add actions to a MegaDialogColumn of type MegaDialogColumn.TYPE_OPTION");
	}
	
	void addOption(final Action action) {
		// In SWT only a SEPARATOR tool item can host a control through setControl, so each
		// checkbox sits inside one, and the item's width is set by hand.
		ToolItem item = new ToolItem(_bar, SWT.SEPARATOR);
		
		final Button b = new Button(_bar, SWT.CHECK);
		b.setText(action.getText());
		b.setToolTipText(action.getToolTipText());
		b.setSelection(action.isChecked());
		b.setEnabled(action.isEnabled());
		b.setBackground(b.getParent().getBackground());
		b.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Unlike action items, toggling a checkbox does not dispose the shell, so several
				// options can be changed during one opening.
				action.setChecked(b.getSelection());
				action.run();
			}
			
		});
		
		item.setControl(b);
		
		b.setSize(b.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		
		// A separator item has no natural width, so it takes the preferred width of the checkbox
		// it hosts.
		item.setWidth(b.getSize().x); 
		
		_bar.redraw();
		
		_bar.pack();
		
	}
	
	void addIndentedOption(int width, final Action action) {
		ToolItem item = new ToolItem(_bar, SWT.SEPARATOR);
		
		Composite comp = new Composite(_bar, SWT.SHADOW_OUT);
		
		GridLayout layout = new GridLayout();
		// The indent becomes the composite's left margin, and the same amount is added to the item
		// width below. For example, with width 10 and a checkbox 80 pixels wide, the item is 90
		// pixels wide.
		layout.marginLeft = width;
		
		comp.setLayout(layout);
		
		comp.setBackground(_bar.getBackground());
		
		final Button b = new Button(comp, SWT.CHECK);
		b.setText(action.getText());
		b.setToolTipText(action.getToolTipText());
		b.setSelection(action.isChecked());
		b.setEnabled(action.isEnabled());
		b.setBackground(b.getParent().getBackground());
		b.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				action.setChecked(b.getSelection());
				action.run();
			}
			
		});
		
		b.setSize(b.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		item.setControl(comp);
		
		item.setWidth(b.getSize().x + width);	
		
		
		
		comp.pack();
		
		_bar.redraw();
		
		_bar.pack();
		
	}
	
	void addSeparator() {
		new ToolItem(this._bar,  SWT.SEPARATOR);
		_bar.redraw();
		_bar.pack();
	}
	
	/**
	 * Creates the toolbar where the actions for this column
	 * will be placed.
	 */
	void createToolBar(Composite parent) {
		this._bar = new ToolBar(columnComp, SWT.VERTICAL);
		_bar.setBackground(parent.getBackground());
	}
	
	void pack() { 
		_bar.pack();
		
		columnComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		columnComp.pack();
	}
}
