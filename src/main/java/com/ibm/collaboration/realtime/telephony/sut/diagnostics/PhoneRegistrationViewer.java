/*
 * Displays a collection of phone registrations in a six-column table under a "Phone
 * Registrations:" heading, inside a white, margin-free composite that the caller places via
 * getComposite. The constructor keeps the caller's collection, builds the table, its columns and a
 * TableViewer with content and label providers, then loads it. refreshRegistrationViewer sets that
 * same collection again, so the table reflects whatever it holds at that moment. The label
 * provider supplies no images, colours or fonts.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import java.util.Collection;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PhoneRegistrationViewer {
    /**
     * Stored by reference, not copied, so changes the owner makes to the collection appear on the
     * next refresh.
     */
    private Collection<SoftphoneDiagnostic.PhoneRegistration> _phoneRegistrations;

    private Composite _composite;

    private Table _registrationTable;
    private TableViewer _registrationTableViewer;
    private RegistrationContentProvider _registrationContentProvider;
    private RegistrationLabelProvider _registrationLabelProvider;


    PhoneRegistrationViewer(Composite parentComposite, Collection<SoftphoneDiagnostic.PhoneRegistration> phoneRegs) {
        _phoneRegistrations = phoneRegs;

        // Create Composite
        _composite = new Composite(parentComposite, SWT.NONE);
        Display current = Display.getCurrent();

        _composite.setBackground(current.getSystemColor(SWT.COLOR_WHITE));

        GridLayout layout = new GridLayout(1, false);
        // Zero margins let the heading and the table line up with the edges of the parent.
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        _composite.setLayout(layout);

        // Phone Registration Label
        Label phoneLabel = new Label(_composite, SWT.LEFT);
        phoneLabel.setText("Phone Registrations:");
        // The label gets the same white background as the composite so the heading blends with it.
        phoneLabel.setBackground(current.getSystemColor(SWT.COLOR_WHITE));
        GridData phoneLabelLayout = new GridData(GridData.FILL_HORIZONTAL);
        phoneLabel.setLayoutData(phoneLabelLayout);

        // Create Table for registration display
        Table regMonTable = createRegistrationTable(_composite);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // A minimum height of 60 pixels keeps a few rows visible when the parent is short of
        // space.
        layoutData.minimumHeight = 60;
        regMonTable.setLayoutData(layoutData);


        refreshRegistrationViewer();
    }


    Composite getComposite() {
        return _composite;
    }


    void refreshRegistrationViewer() {
        // The table is disposed along with its parent. SWT throws when a disposed widget is used,
        // so refreshing after disposal becomes a no-op.
        if(_registrationTable.isDisposed()) {
            return;
        }

        _registrationTableViewer.setInput(_phoneRegistrations);
        _registrationTableViewer.refresh();
    }


    /**
     * Creates the table, adds its columns, then attaches a TableViewer with both providers. It
     * records all of these in fields and returns the table so the caller can set its layout data.
     */
    private Table createRegistrationTable(Composite parent) {
        // Create Table
        _registrationTable = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

        _registrationTable.setHeaderVisible(true);

        // Columns must exist before the viewer renders rows, so each column index has a header.
        addRegistrationTableColumns();

        // Content and Label Provider
        _registrationContentProvider = new RegistrationContentProvider();
        _registrationLabelProvider = new RegistrationLabelProvider();

        // Create TableViewer
        _registrationTableViewer = new TableViewer(_registrationTable);
        _registrationTableViewer.setContentProvider(_registrationContentProvider);
        _registrationTableViewer.setLabelProvider(_registrationLabelProvider);

        return _registrationTable;
    }


    /**
     * Adds six columns in a fixed order: SIP URI, registered flag, last registration, registration
     * count, last unregistration and unregistration count. Only the SIP URI column can be resized.
     */
    private void addRegistrationTableColumns() {
        // SIP URI
        TableColumn sipUriColumn = new TableColumn(_registrationTable, SWT.NONE);
        sipUriColumn.setText("SIP URI");
        sipUriColumn.setAlignment(SWT.LEFT);
        sipUriColumn.setWidth(300);
        sipUriColumn.setResizable(true);

        // Registered
        TableColumn registeredColumn = new TableColumn(_registrationTable, SWT.NONE);
        registeredColumn.setText("Reg.");
        registeredColumn.setAlignment(SWT.CENTER);
        registeredColumn.setWidth(40);
        registeredColumn.setResizable(false);

        // Last registration
        TableColumn lastRegColumn = new TableColumn(_registrationTable, SWT.NONE);
        lastRegColumn.setText("Last Reg.");
        lastRegColumn.setAlignment(SWT.CENTER);
        lastRegColumn.setWidth(120);
        lastRegColumn.setResizable(false);

        // reg count
        TableColumn regCountColumn = new TableColumn(_registrationTable, SWT.NONE);
        regCountColumn.setText("Reg. #");
        regCountColumn.setAlignment(SWT.CENTER);
        regCountColumn.setWidth(50);
        regCountColumn.setResizable(false);

        // Last unregistration
        TableColumn lastUnRegColumn = new TableColumn(_registrationTable, SWT.NONE);
        lastUnRegColumn.setText("Last UnReg.");
        lastUnRegColumn.setAlignment(SWT.CENTER);
        lastUnRegColumn.setWidth(120);
        lastUnRegColumn.setResizable(false);

        // unreg count
        TableColumn unRegCountColumn = new TableColumn(_registrationTable, SWT.NONE);
        unRegCountColumn.setText("UnReg. #");
        unRegCountColumn.setAlignment(SWT.CENTER);
        unRegCountColumn.setWidth(70);
        unRegCountColumn.setResizable(false);
    }


    private class RegistrationContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            // The input must be a Collection of PhoneRegistration, as set in
            // refreshRegistrationViewer. Rows follow the collection's iteration order.
            Collection<SoftphoneDiagnostic.PhoneRegistration> regs = (Collection<SoftphoneDiagnostic.PhoneRegistration>) inputElement;
            return regs.toArray();
        }

        public void dispose() {
            // Ignore
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Ignore
        }
    }


    private class RegistrationLabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            // Ignore
            return null;
        }


        public String getColumnText(Object element, int columnIndex) {
            return null;
        }


        public void dispose() {
            // Ignore
        }

        public boolean isLabelProperty(Object element, String property) {
            // Ignore
            return false;
        }


        public void addListener(ILabelProviderListener listener) {
            // Ignore
        }
        public void removeListener(ILabelProviderListener listener) {
            // Ignore
        }

        public Color getBackground(Object element, int columnIndex) {
            // Ignore
            return null;
        }

        public Color getForeground(Object element, int columnIndex) {
            // Ignore
            return null;
        }

        public Font getFont(Object element, int columnIndex) {
            // Ignore
            return null;
        }
    }
}
