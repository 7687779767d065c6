/*
 * Builds a table in the diagnostics handler's parent composite that lists the endpoints known to
 * EndpointManager, one row per EndpointDescriptor, with a popup menu to refresh the list, remove
 * one endpoint, remove the user-defined ones or edit an address. The constructor creates the
 * widgets and columns, then attaches the content and label providers and loads the list.
 * refreshViewer fetches the list from EndpointManager again on every call, so the table holds a
 * snapshot until the next refresh. The column order in addTableColumns has to match the indices
 * handled in EnpointLabelProvider.getColumnText.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class EndpointViewer {
    /**
     * Supplies both the parent composite that holds the table and the shell that owns its popup
     * menu.
     */
    private CallDiagnosticsHandler _handler;
    private Table                  _table;
    private TableViewer            _tableViewer;
    private EndpointContentProvider _contentProvider;
    private EnpointLabelProvider    _labelProvider;

    /**
     * Must run on the UI thread, since Display.getCurrent() returns null on other threads. The
     * columns exist before the viewer is attached, and the final refresh fills in the rows, so the
     * table shows data as soon as it is built.
     */
    EndpointViewer(CallDiagnosticsHandler handler) {
        this._handler = handler;

        Composite comp = new Composite(this._handler.getParent(), SWT.NONE);
        comp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        comp.setLayout(new GridLayout(1, false));

        // MULTI lets several rows be selected, but removeSelected and editAddress act only when
        // exactly one row is selected.
        this._table = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        this._table.setHeaderVisible(true);
        GridData data = new GridData(GridData.FILL_BOTH);
        // Keeps the table at least 120 pixels tall when the parent is short of space.
        data.minimumHeight = 120;
        this._table.setLayoutData(data);

        addTableColumns();

        // Setup table viewer
        _contentProvider = new EndpointContentProvider();
        _labelProvider   = new EnpointLabelProvider();

        this._tableViewer = new TableViewer(this._table);
        this._tableViewer.setContentProvider(_contentProvider);
        this._tableViewer.setLabelProvider(_labelProvider);

        // Setup menu
        this._table.setMenu(createMenu());

        refreshViewer();
    }

    /**
     * Builds the table's four-item popup menu on the handler's shell; each item's listener calls
     * the matching method of this viewer.
     */
    protected Menu createMenu() {
        final Menu menu = new Menu(this._handler.getParent().getShell(), SWT.POP_UP);

        MenuItem refreshItem = new MenuItem(menu, SWT.PUSH);
        refreshItem.setText(Messages.menuRefresh);

        MenuItem removeSelectedItem = new MenuItem(menu, SWT.PUSH);
        removeSelectedItem.setText(Messages.menuRemoveSelected);

        MenuItem removeUserDefinedItem = new MenuItem(menu, SWT.PUSH);
        removeUserDefinedItem.setText(Messages.menuRemoveUserDefined);

        MenuItem editAddressItem = new MenuItem(menu, SWT.PUSH);
        editAddressItem.setText(Messages.menuEditAddress);

        refreshItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refreshViewer();
            }
        });

        removeSelectedItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeSelected();
            }
        });

        removeUserDefinedItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeUserDefined();
            }
        });

        editAddressItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editAddress();
            }
        });
        return menu;
    }

    /**
     * Acts only on a single selected row; that row's data is the EndpointDescriptor the
     * TableViewer attached to it, and the removal goes through EndpointManager by the descriptor's
     * key.
     */
    protected void removeSelected() {
        TableItem[] tableItems = _table.getSelection();

        if(tableItems.length == 1) {
            EndpointDescriptor ep = (EndpointDescriptor) tableItems[0].getData();
            EndpointManager.removeEndpoint(ep.getKey());
        }
    }

    /**
     * Delegates to EndpointManager, which decides which endpoints count as user defined.
     */
    protected void removeUserDefined() {
        EndpointManager.removeUserDefinedEndpoints();
    }

    /**
     * With exactly one row selected, prompts for a new address URI prefilled with the current one
     * and with no validator, writes the result straight onto the descriptor object, and refreshes
     * the table whether or not the dialog was confirmed.
     */
    protected void editAddress() {
        TableItem[] tableItems = _table.getSelection();

        if(tableItems.length == 1) {
            EndpointDescriptor ep = (EndpointDescriptor) tableItems[0].getData();
            String msg = "Edit Address for " + ep.getDisplayValue();
            InputDialog dialog = new InputDialog(null, msg, "Address URI:", ep.getAddressUri(), null);
            // a cancelled dialog yields a null value, so only apply on OK
            if (dialog.open() == Window.OK) {
                ep.setAddressUri(dialog.getValue());
            }
            refreshViewer();
        }
    }

    /**
     * Creates nine columns whose order defines the indices 0 to 8 used by getColumnText, so
     * inserting or moving a column means changing both places. The five flag columns are 30 pixels
     * wide and carry their title as a tooltip, since most of the header text is hidden at that
     * width.
     */
    protected void addTableColumns() {
        TableColumn labelColumn = new TableColumn(this._table, SWT.NONE);
        labelColumn.setText(Messages.titleLabel);
        labelColumn.setAlignment(SWT.LEFT);
        labelColumn.setWidth(100);
        labelColumn.setResizable(true);

        TableColumn addressUriColumn = new TableColumn(this._table, SWT.NONE);
        addressUriColumn.setText(Messages.titleAddressUri);
        addressUriColumn.setAlignment(SWT.LEFT);
        addressUriColumn.setWidth(150);
        addressUriColumn.setResizable(true);

        TableColumn computerColumn = new TableColumn(this._table, SWT.NONE);
        computerColumn.setText(Messages.titleComputer);
        computerColumn.setToolTipText(Messages.titleComputer);
        computerColumn.setAlignment(SWT.CENTER);
        computerColumn.setWidth(30);
        computerColumn.setResizable(true);

        TableColumn telephoneColumn = new TableColumn(this._table, SWT.NONE);
        telephoneColumn.setText(Messages.titleTelephone);
        telephoneColumn.setToolTipText(Messages.titleTelephone);
        telephoneColumn.setAlignment(SWT.CENTER);
        telephoneColumn.setWidth(30);
        telephoneColumn.setResizable(true);

        TableColumn userDefinedColumn = new TableColumn(this._table, SWT.NONE);
        userDefinedColumn.setText(Messages.titleUserDefined);
        userDefinedColumn.setToolTipText(Messages.titleUserDefined);
        userDefinedColumn.setAlignment(SWT.CENTER);
        userDefinedColumn.setWidth(30);
        userDefinedColumn.setResizable(true);

        TableColumn voicemailColumn = new TableColumn(this._table, SWT.NONE);
        voicemailColumn.setText(Messages.titleVoicemail);
        voicemailColumn.setToolTipText(Messages.titleVoicemail);
        voicemailColumn.setAlignment(SWT.CENTER);
        voicemailColumn.setWidth(30);
        voicemailColumn.setResizable(true);

        TableColumn videoColumn = new TableColumn(this._table, SWT.NONE);
        videoColumn.setText(Messages.titleVideoDevice);
        videoColumn.setToolTipText(Messages.titleVideoDevice);
        videoColumn.setAlignment(SWT.CENTER);
        videoColumn.setWidth(30);
        videoColumn.setResizable(true);

        TableColumn descriptionColumn = new TableColumn(this._table, SWT.NONE);
        descriptionColumn.setText(Messages.titleDescription);
        descriptionColumn.setAlignment(SWT.LEFT);
        descriptionColumn.setWidth(100);
        descriptionColumn.setResizable(true);

        TableColumn keyColumn = new TableColumn(this._table, SWT.NONE);
        keyColumn.setText(Messages.titleKey);
        keyColumn.setAlignment(SWT.LEFT);
        keyColumn.setWidth(200);
        keyColumn.setResizable(true);
    }

    /**
     * Returns the selected TableItem widgets, not the descriptors behind them.
     */
    protected Object[] getSelection() {
        return this._table.getSelection();
    }

    protected Object[] getData(Object item) {
        TableItem tableItem = (TableItem) item;
        return (Object[])tableItem.getData();
    }

    /**
     * Sets the current list from EndpointManager as the viewer input on every call; the content
     * provider then turns that list into rows.
     */
    protected void refreshViewer() {
        this._tableViewer.setInput(EndpointManager.getEndpoints());
        this._tableViewer.refresh();
    }

    /**
     * Provides text only; the null image, colours and font leave every cell with the table's
     * defaults, and the listener methods do nothing.
     */
    public class EnpointLabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Flag columns show X when the flag is set and stay blank otherwise; for example, a
         * user-defined telephone shows X in columns 3 and 4 and nothing in columns 2, 5 and 6. An
         * index outside 0 to 8 yields null.
         */
        public String getColumnText(Object element, int columnIndex) {
            EndpointDescriptor ep = (EndpointDescriptor) element;
            switch(columnIndex) {
                case 0: return ep.getLabel();
                case 1: return ep.getAddressUri();
                case 2: return ep.isComputer()        ? "X" : "";
                case 3: return ep.isTelephone()       ? "X" : "";
                case 4: return ep.isUserDefined()     ? "X" : "";
                case 5: return ep.isVoicemailDevice() ? "X" : "";
                case 6: return ep.isVideoDevice()     ? "X" : "";
                case 7: return ep.getDescription();
                case 8: return ep.getKey();
            }
            return null;
        }

        public void dispose() { }
        public boolean isLabelProperty(Object element, String property) { return false; }
        public void addListener(ILabelProviderListener listener) { }
        public void removeListener(ILabelProviderListener listener) { }
        public Color getBackground(Object element, int columnIndex) { return null; }
        public Color getForeground(Object element, int columnIndex) { return null; }
        public Font getFont(Object element, int columnIndex)  { return null; }
    }

    /**
     * Turns the viewer input into row elements; inputChanged keeps no state because getElements
     * reads the input each time it is called.
     */
    public class EndpointContentProvider implements IStructuredContentProvider {

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

        @Override
        public Object[] getElements(Object inputElement) {
            // The input must be a List of EndpointDescriptor, as refreshViewer supplies; a
            // non-List input fails at this cast.
            List<EndpointDescriptor> endpointList = (List<EndpointDescriptor>)inputElement;
            return endpointList.toArray();
        }

        @Override
        public void dispose() {  }
    }
}
