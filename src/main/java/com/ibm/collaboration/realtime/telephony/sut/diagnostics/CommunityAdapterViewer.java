/*
 * Shows the same SUT and telephony settings as the diagnostic dump, in a three-column table of
 * property, community host and Yes or No. refreshViewer builds the whole table as a String[][] and
 * hands it to the viewer. The content provider returns that array as the element list, and the
 * label provider picks one cell per column from each String[] row. A pop-up menu on the table has
 * a Refresh item that rebuilds the rows, and the constructor runs one refresh at its end.
 * isSutLiteEnabled reads a per-community media policy and is also used by the diagnostic dump.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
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

/**
 * Community adapter viewer.
 */
public class CommunityAdapterViewer {

  /**
   * Supplies the parent composite for the table and the shell for the pop-up menu.
   */
  private CallDiagnosticsHandler _handler;

  private Table _table;
  private TableViewer _tableViewer;

  private CommunityAdapterContentProvider _contentProvider;
  private EnpointLabelProvider _labelProvider;

  CommunityAdapterViewer(CallDiagnosticsHandler handler) {
    this._handler = handler;

    Composite composite = new Composite(this._handler.getParent(), SWT.NONE);
    composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    composite.setLayout(new GridLayout(1, false));

    _table = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    _table.setHeaderVisible(true);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The table fills the composite and keeps a minimum height of 300 pixels.
    data.minimumHeight = 300;
    _table.setLayoutData(data);

    addTableColumns();

    // table viewer
    _contentProvider = new CommunityAdapterContentProvider();
    _labelProvider = new EnpointLabelProvider();
    _tableViewer = new TableViewer(_table);
    _tableViewer.setContentProvider(_contentProvider);
    _tableViewer.setLabelProvider(_labelProvider);

    // Refresh is offered only through this right-click menu; the viewer has no button for it.
    _table.setMenu(this.createMenu());

    // Fills the table once at construction. After that, rows change only when Refresh is chosen
    // from the menu.
    this.refreshViewer();
  }

  protected Menu createMenu() {
    Menu menu = new Menu(_handler.getParent().getShell(), SWT.POP_UP);
    MenuItem refresh = new MenuItem(menu, SWT.PUSH);
    refresh.setText("Refresh");
    refresh.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent selectionevent) {
        CommunityAdapterViewer.this.refreshViewer();
      }
    });

    return menu;
  }

  /**
   * Creation order fixes the column indices: 0 is the property, 1 the community host, 2 the Yes or
   * No value. They match each String[3] row read by getColumnText.
   */
  protected void addTableColumns() {
    // Property Column
    TableColumn column1 = new TableColumn(_table, SWT.NONE);
    column1.setText("Property");
    column1.setAlignment(SWT.LEFT);
    column1.setWidth(200);
    column1.setResizable(true);

    // Community host
    TableColumn column2 = new TableColumn(_table, SWT.NONE);
    column2.setText("Community");
    column2.setAlignment(SWT.LEFT);
    column2.setWidth(150);
    column2.setResizable(true);

    // Enabled
    TableColumn column3 = new TableColumn(_table, SWT.NONE);
    column3.setText("Enabled");
    column3.setAlignment(SWT.CENTER);
    column3.setWidth(100);
    column3.setResizable(true);
  }

  protected Object[] getSelection() {
    // Returns the selected table items themselves, not their row data. Pass each item to getData
    // to get its row.
    TableItem[] items = _table.getSelection();
    return items;
  }

  protected Object[] getData(Object obj) {
    TableItem item = (TableItem) obj;
    // A TableViewer stores each element on its item, so this data is the String[] row built by
    // refreshViewer.
    Object[] data = (Object[]) item.getData();
    return data;
  }

  protected void refreshViewer() {
    // note the first couple of entries are for the SUT properties and
    // the additional entries are community specific
    List loginedCommunities = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
    int length = loginedCommunities.size();

    // Ten global rows plus six per community. For two communities the array has 10 + 12 = 22 rows,
    // indices 0 to 21.
    String[][] rows = new String[10 + (length * 6)][3];

    // Global rows leave the community column empty.
    rows[0] = new String[] { "SUT Enabled", "", PlatformUtil.isSutEnabled() ? "Yes" : "No" };
    rows[1] = new String[] { "SUT Lite", "", TelephonyCoreUtil.isSutLiteEnabled() ? "Yes" : "No" };
    rows[2] = new String[] { "Telephony", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowTelephony() ? "Yes" : "No" };
    rows[3] = new String[] { "Third Party Provider", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowThirdPartyProvider() ? "Yes" : "No" };
    rows[4] = new String[] { "Voice Chat", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVoiceChat() ? "Yes" : "No" };
    rows[5] = new String[] { "Video Chat", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVideoChat() ? "Yes" : "No" };
    rows[6] = new String[] { "Preferred Number Changes", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowPreferredNumberChanges() ? "Yes" : "No" };
    rows[7] = new String[] { "Audio Video Service Available", "",
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAudioVideoServiceAvailable() ? "Yes" : "No" };
    rows[8] = new String[] { "SIP URI Allowed", "", TelephonyCoreUtil.isSipUriAllowed() ? "Yes" : "No" };
    rows[9] = new String[] { "H323 URI Allowed", "", TelephonyCoreUtil.isH323UriAllowed() ? "Yes" : "No" };

    for (int i = 0; i < length; i++) {
      Community community = (Community) loginedCommunities.get(i);
      String communityId = community.getId();
      String communityHost = community.getHost();
      // idx is one below the first row of community i, so its rows are idx+1 to idx+6. For i = 0
      // these are rows 10 to 15. For i = 1 they are rows 16 to 21, the last index of the 22-row
      // array.
      int idx = 9 + (i * 6);
      rows[idx + 1] = new String[] { "SUT Lite", communityHost,
          CommunityAdapterViewer.isSutLiteEnabled(communityId) ? "Yes" : "No" };
      rows[idx + 2] = new String[] { "Telephony", communityHost,
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowTelephony(communityId) ? "Yes" : "No" };
      rows[idx + 3] = new String[] { "Third Party Provider", communityHost,
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowThirdPartyProvider(communityId) ? "Yes" : "No" };
      rows[idx + 4] = new String[] { "Voice Chat", communityHost,
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVoiceChat(communityId) ? "Yes" : "No" };
      rows[idx + 5] = new String[] { "Video Chat", communityHost,
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVideoChat(communityId) ? "Yes" : "No" };
      rows[idx + 6] = new String[] { "Preferred Number Changes", communityHost,
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowPreferredNumberChanges(communityId) ? "Yes" : "No" };
    }

    // A new array is set as input each time, so the table shows the current logins and policies.
    this._tableViewer.setInput(rows);
    this._tableViewer.refresh();
  }

  static boolean isSutLiteEnabled(String communityId) {
    // check the SIP trunking media policy
    boolean enabled = false;
    // A community counts as SUT Lite when the media policy av.allowSIPTrunking is present and
    // true.
    String name = "av.allowSIPTrunking";
    Policy policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityId, name);
    // No policy means false. A present policy's value is cast to Boolean, so a value of another
    // type throws ClassCastException.
    if (policy != null) {
      enabled = ((Boolean) policy.getAttrValue()).booleanValue();
    }
    return enabled;
  }

  public class CommunityAdapterContentProvider implements IStructuredContentProvider {

    public void inputChanged(Viewer viewer, Object oldinput, Object newInput) {
    }

    public Object[] getElements(Object element) {
      // The input is already the row array, so it is returned unchanged. Each element is one
      // String[] row.
      return (String[][]) element;
    }

    public void dispose() {
    }

  }

  public class EnpointLabelProvider implements ITableLabelProvider, ITableColorProvider,
      ITableFontProvider {

    public Image getColumnImage(Object element, int column) {
      return null;
    }

    public String getColumnText(Object element, int column) {
      String[] data = (String[]) element;
      // The column index selects the cell directly from the row. Every row has three cells, one
      // per column.
      return data[column];
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public Color getBackground(Object element, int column) {
      return null;
    }

    public Color getForeground(Object element, int column) {
      return null;
    }

    public Font getFont(Object element, int column) {
      return null;
    }

  }

}
