/*
 * Dialog that asks for one whole number from 1 up to a maximum, shown as a label beside a spinner.
 * The spinner's selection is tracked while the user edits. When the operation runs, the value is
 * read back and checked against the maximum, and afterwards getValue gives the chosen number.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.swt.data.dialog.LWPDNoTitleAreaDialog;
import com.ibm.commons.swt.util.UIUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class NumberInputDialog extends LWPDNoTitleAreaDialog {
    private int value;

    private int max;

    private String label;

    private String title;

    private Spinner spinner;

    public NumberInputDialog(Shell parentShell, String title, String label) {
        // With no maximum given, the upper bound is Integer.MAX_VALUE, so the number is limited
        // only by int range.
        this(parentShell, title, label, Integer.MAX_VALUE);
    }

    public NumberInputDialog(Shell parentShell, String title, String label, int max) {
        super(parentShell);
        // Because & binds tighter than |, application modality is removed before primary modality
        // and resizing are added.
        setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.RESIZE);
        this.label = label;
        this.max = max;
        this.title = title;
    }

    protected String getDialogTitle() {
        return title;
    }

    protected Point getInitialSize() {
        return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }
    
    protected void fillClientArea(Composite parent) {
        UIUtils.setInfoHelp(parent ,"com.ibm.designer.domino.ui.doc.designer");
        ((GridLayout)parent.getLayout()).numColumns = 2;
        org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(parent, SWT.NONE);
        label.setText(this.label);
        spinner = new Spinner(parent, SWT.NONE);
        spinner.setMaximum(max);
        spinner.setMinimum(1);
        spinner.setSelection(1);
        // Seeds value with the starting 1 so getValue has a result even if the spinner is never
        // changed.
        value = spinner.getSelection();
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        spinner.setLayoutData(gd);
        spinner.addSelectionListener(new SelectionListener(){
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                value = spinner.getSelection();
            }
            public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
            }
        });
    }

    protected boolean needsProgressMonitor() {
        return false;
    }

    protected boolean performDialogOperation(IProgressMonitor monitor) {
        // Reads the spinner's value directly. The operation reports failure when that value is
        // above the maximum, and otherwise accepts it.
        value = spinner.getValue();
        if(value > spinner.getMaximum())
            return false;
        else
            return true;
    }
    
    public int getValue(){
        return value;
    }
}
