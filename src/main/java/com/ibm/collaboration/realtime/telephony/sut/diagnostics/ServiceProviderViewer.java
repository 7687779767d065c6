/*
 * Builds an SWT diagnostics panel that shows the preferred audio and video provider ids above a
 * table of every service provider known to the service provider manager. The constructor builds
 * the widgets inside the handler's parent, binds the table viewer to the manager's provider list,
 * and registers a service listener. Every service event leads to refreshViewerAsync, which runs
 * refreshViewer on the UI thread to re-read the preferred ids and the provider list. A popup menu
 * on the table offers refresh, a properties dialog, a capabilities dialog and a clipboard copy,
 * each acting on the selected rows. A static array of capability names, read by reflection from
 * Capability's public fields, feeds the capabilities dialog.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceListener;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Simple view of tracked service providers.
 */

public class ServiceProviderViewer  {
	/**
	 * Supplies the parent composite for the content and the shell that owns the popup menu.
	 */
	private CallDiagnosticsHandler _handler;
	/**
	 * Read-only fields rewritten by each refreshViewer call; an empty string stands for no
	 * preferred provider.
	 */
	private Text _audioProviderText;
	private Text _videoProviderText;
	/**
	 * Its column order, set in addTableColumns, must match the column indexes handled in
	 * getColumnText.
	 */
	private Table _table;
	private TableViewer _tableViewer;
	private ServiceProviderContentProvider _contentProvider;
	private ServiceProviderLabelProvider _labelProvider;

	
	
	/** a list of capability names to be used when displaying */
	static String[] capabilityNames;
	
	static {
		// getFields returns only public fields, including inherited ones, so the array has one
		// slot per public field of Capability.
		Field[] fields = Capability.class.getFields();
		capabilityNames = new String[fields.length];
		for (int i=0; i<fields.length; i++) {

			try {
				// For a static field, Field.get ignores its object argument, so passing the Class
				// works. Any exception is swallowed, which leaves that slot null.
				capabilityNames[i] = fields[i].get(Capability.class).toString();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Creates the viewer contents and registers for service provider changes.
	 */
	ServiceProviderViewer(CallDiagnosticsHandler parent) {
		super();
		_handler = parent;
		// createContent must run first because it creates _tableViewer. It also calls
		// refreshViewer, so the input is set there and then set again on the next lines.
		createContent();
		ServiceProviderManager mgr = ProviderFactory.getInstance().createServiceProviderManager();
		_tableViewer.setInput(mgr.getProviders());
		// Service events may arrive on a non-UI thread. All three callbacks therefore go through
		// refreshViewerAsync rather than touching widgets directly.
		mgr.addServiceListener(new ServiceListener() {
			public void handleServiceAvailable(ServiceEvent event) {
				refreshViewerAsync();
			}
			
			public void handleServiceUnavailable(ServiceEvent event) {
				refreshViewerAsync();
			}
			
			public void handleServiceUpdated(ServiceEvent event) {
				refreshViewerAsync();
			}
		});
	}
	
	/**
	 * Creates the table.
	 */
	protected void createContent() {
		Composite rootComposite = new Composite(_handler.getParent(), SWT.NULL);
		Display display = Display.getCurrent();
		rootComposite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		rootComposite.setLayout(new GridLayout(1, false));

		Composite infoComposite = new Composite(rootComposite, SWT.NULL);
		infoComposite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		infoComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		infoComposite.setLayout(new GridLayout(2, false));
		// This second call replaces the layout data set two lines above with an equivalent
		// horizontal fill.
		infoComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		Label label = new Label(infoComposite, SWT.NULL);
		label.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		label.setText("Preferred Audio Provider:");
		_audioProviderText = new Text(infoComposite, SWT.READ_ONLY | SWT.BORDER);
		_audioProviderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		label = new Label(infoComposite, SWT.NULL);
		label.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		label.setText("Preferred Video Provider:");
		_videoProviderText = new Text(infoComposite, SWT.READ_ONLY | SWT.BORDER);
		_videoProviderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// MULTI lets several rows be selected, which copySelected walks through. FULL_SELECTION
		// makes a click select the whole row.
		_table = new Table(rootComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		_table.setHeaderVisible(true);
		_table.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.minimumHeight = 300;
		// Replaces the GridData set at the earlier setLayoutData and adds a 300-pixel minimum
		// height.
		_table.setLayoutData(gridData);

		// Columns are created before the viewer so the label provider's indexes 0 to 5 line up
		// with them.
		this.addTableColumns();
		
		_contentProvider = new ServiceProviderContentProvider();
		_labelProvider = new ServiceProviderLabelProvider();
		_tableViewer = new TableViewer(_table);
		_tableViewer.setContentProvider(_contentProvider);
		_tableViewer.setLabelProvider(_labelProvider);
		Menu menu = this.createMenu();
		_table.setMenu(menu);
		// Runs last because it needs the text fields and the table viewer created above.
		this.refreshViewer();
	}
	
	/**
	 * Constructs the menu.
	 * 
	 * @return the popup menu for the table
	 */
	protected Menu createMenu() {
		// Each of the four items below is wired by its own selection listener to one action
		// method.
		Menu menu = new Menu(_handler.getParent().getShell(), SWT.POP_UP);
		MenuItem refreshItem = new MenuItem(menu, SWT.PUSH);
		refreshItem.setText("Refresh");
		MenuItem propertiesItem = new MenuItem(menu, SWT.PUSH);
		propertiesItem.setText("Configuration Properties");
		MenuItem capabilitiesItem = new MenuItem(menu, SWT.PUSH);
		capabilitiesItem.setText("Capabilities");
		MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText("Copy");
		refreshItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshViewer();
			}
			
		});
		propertiesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showProperties();
			}
			
		});
		capabilitiesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showCapabilities();
			}
			
		});
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copySelected();
			}
			
		});
		return menu;
	}

	/**
	 * Creates the table columns.
	 */
	protected void addTableColumns() {
		TableColumn column = new TableColumn(_table, SWT.NONE);
		column.setText("Name");
		column.setAlignment(SWT.LEFT);
		column.setWidth(200);
		column.setResizable(true);
		
		column = new TableColumn(_table, SWT.NONE);
		// Filled by getColumnText from two isAllowed checks, one for audio and one for video.
		column.setText("Allowed");
		column.setAlignment(SWT.CENTER);
		column.setWidth(100);
		column.setResizable(true);
		
		column = new TableColumn(_table, SWT.NONE);
		// Shows the community host when CommunityUtil can resolve one, otherwise the raw community
		// id.
		column.setText("Community");
		column.setToolTipText("Telephone");
		column.setAlignment(SWT.LEFT);
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(_table, SWT.NONE);
		column.setText("Id");
		column.setAlignment(SWT.LEFT);
		column.setWidth(200);
		column.setResizable(true);

		column = new TableColumn(_table, SWT.NONE);
		column.setText("Conference Settings");
		column.setToolTipText("Voicemail");
		column.setAlignment(SWT.LEFT);
		column.setWidth(500);
		column.setResizable(true);

		column = new TableColumn(_table, SWT.NONE);
		column.setText("Unique Id");
		column.setToolTipText("User Defined");
		column.setAlignment(SWT.LEFT);
		column.setWidth(200);
		column.setResizable(true);
	}
	
	/**
	 * Returns the current selection.
	 * 
	 * @return Object[] list of selected table items.
	 */
	protected Object[] getSelection() {
		// Returns the SWT TableItems, not the providers. getData converts each item back to its
		// provider.
		return _table.getSelection();
	}

	/**
	 * Gets the data associated with the specified table item.
	 * @param element the table item
	 * @return ServiceProvider data associated with the specified table item.
	 */
	protected ServiceProvider getData(Object element) {
		// The TableViewer stores each input element as its item's data, so this returns the
		// ServiceProvider shown in that row.
		return (ServiceProvider)((TableItem)element).getData();
	}
	
	/**
	 * Schedules a refresh of the viewer on the table's display; does nothing if the table is disposed.
	 */
	protected void refreshViewerAsync() {
		// The table's display is used so that a service event delivered on any thread
		// schedules the refresh on the UI thread.
		Display display = _table.isDisposed() ? null : _table.getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					refreshViewer();
				}
			});
		}
	}

	/**
	 * Updates the preferred provider fields and reloads the table from the service provider manager.
	 */
	protected void refreshViewer() {
		// A null id is shown as an empty string.
		String id = ServiceProviderUtil.getAudioServiceProviderId(null);
		_audioProviderText.setText(id == null ? "" : id);
		id = ServiceProviderUtil.getVideoServiceProviderId(null);
		_videoProviderText.setText(id == null ? "" : id);
		// The manager is fetched again on every refresh instead of being stored, so the list
		// always comes from the current factory result.
		ServiceProviderManager mgr = ProviderFactory.getInstance().createServiceProviderManager();
		List providers = mgr.getProviders();
		_tableViewer.setInput(providers);
		_tableViewer.refresh();
	}
	
	/**
	 * Shows the configuration properties for the first selected service provider. The properties are displayed in a dialog.
	 */
	public void showProperties() {
		Object[] selection = this.getSelection();
		// An empty selection does nothing. With several rows selected, only the first is shown.
		if (selection != null && selection.length != 0) {
			ServiceProvider provider = this.getData(selection[0]);
			final Properties properties = provider.getConfigurationProperties();
			String title = "Configuration Properties";
			String message = "Service provider: " + provider.getDisplayName();
			String[] buttons = {"Done"};
			MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.INFORMATION, buttons, 1) {
				// The dialog calls this while building its contents, which places the list below
				// the message.
				protected Control createCustomArea(Composite parent) {
					org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
					GridData gd = new GridData();
					gd.heightHint = 400;
					gd.widthHint = 500;
					list.setLayoutData(gd);
					// Each entry is formatted as key=value and the strings are sorted, so the
					// order follows the keys. For example, b=1 and a=2 display as a=2 then b=1.
					// Every key is cast to String.
					List sortedProperties = new ArrayList();
					for (Object element : properties.keySet()) {
						String key = (String)element;
						sortedProperties.add(key + "=" + properties.getProperty(key));
					}
					Collections.sort(sortedProperties);
					for (String p : (List<String>)sortedProperties) {
						list.add(p);
					}
					return list;
				}
			};
			dialog.open();
		}
	}

	/**
	 * Shows the capabilities for the first selected service provider. The information is displayed in a dialog.
	 */
	public void showCapabilities() {
		Object[] selection = this.getSelection();
		if (selection != null && selection.length != 0) {
			final ServiceProvider provider = this.getData(selection[0]);
			String title = "Capabilities";
			String message = "Service provider: " + provider.getDisplayName();
			String[] buttons = {"Done"};
			MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.INFORMATION, buttons, 1) {
				protected Control createCustomArea(Composite parent) {
					org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
					GridData gd = new GridData();
					gd.heightHint = 400;
					gd.widthHint = 500;
					list.setLayoutData(gd);
					List sortedCapabilities = new ArrayList();
					// Pairs every name in capabilityNames with the provider's answer. For a name X
					// that is supported, the entry is X=true. The entries are then sorted as
					// strings.
					for (int i=0; i<capabilityNames.length; i++) {
						sortedCapabilities.add(capabilityNames[i] + "=" + provider.isCapabilitySupported(capabilityNames[i]));
					}
					Collections.sort(sortedCapabilities);
					for (String p : (List<String>)sortedCapabilities) {
						list.add(p);
					}
					return list;
				}
			};
			dialog.open();
		}
	}

	/**
	 * Copies the contents of the data associated with the selected table item(s) to the clipboard.
	 */
	public void copySelected() {
		Object[] selection = this.getSelection();
		ServiceProvider provider;
		StringBuffer sb = new StringBuffer();
		// Each selected provider adds five CRLF-ended lines: display name, id, community id,
		// conference settings and unique id. The Allowed column is not copied. Two selected rows
		// give ten lines.
		for (int i=0; i<selection.length; i++) {
			provider = this.getData(selection[i]);
			sb.append(provider.getDisplayName()).append("\r\n");
			sb.append(provider.getId()).append("\r\n");
			sb.append(provider.getCommunityId()).append("\r\n");
			sb.append(provider.getConferenceSettings()).append("\r\n");
			sb.append(provider.getUniqueId()).append("\r\n");
		}
		// With no selection the buffer stays empty and the clipboard is left unchanged.
		if (sb.length() > 0) {
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			Transfer[] transferTypes = new Transfer[] {TextTransfer.getInstance()};
			Object[] transferData = new Object[] {sb.toString()};
			clipboard.setContents(transferData, transferTypes);
		}
	}


	/**
	 * Content Provider for service provider table.
	 *
	 */
	public class ServiceProviderContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// The input must be a List. Both setInput calls pass mgr.getProviders(), and the
			// viewer gets an array snapshot of it.
			return ((List)inputElement).toArray();
		}
	}
	
	/**
	 * Label Provider for service provider table.
	 *
	 */
	public class ServiceProviderLabelProvider implements
			ITableLabelProvider, ITableColorProvider, ITableFontProvider {

		public void dispose() {
		}

		/**
		 * Returning false means property changes never trigger a label update on their own; the
		 * labels change only when the viewer is refreshed.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void addListener(ILabelProviderListener listener) {
			
		}

		public void removeListener(ILabelProviderListener listener) {
			
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ServiceProvider provider = (ServiceProvider)element;
			// An invalid provider shows Invalid in every column, including Name and Allowed.
			if (provider.isValid() == false) {
				return "Invalid";
			}
			switch(columnIndex) {
			case 0:
				return provider.getDisplayName();
				
			case 1:
			{
				// The second argument is false for the audio check and true for the video check.
				// For example, a provider allowed audio but not video shows Voice, and one allowed
				// neither shows None.
				boolean audioAllowed = ServiceProviderUtil.isAllowed(provider, false);
				boolean videoAllowed = ServiceProviderUtil.isAllowed(provider, true);
				if (audioAllowed && videoAllowed) {
					return "Voice/Video";
				}
				if (audioAllowed) {
					return "Voice";
				}
				if (videoAllowed) {
					return "Video";
				}
				return "None";
			}
			
			case 2:
				String communityId = provider.getCommunityId();
				// A null host falls back to the raw community id.
				String host = CommunityUtil.getCommunityHost(communityId);
				return host == null ? communityId : host;
				
			case 3:
				return provider.getId();
				
			case 4:
				return provider.getConferenceSettings().toString();
				
			case 5:
				return provider.getUniqueId();
				
			default:
				break;
			}
			// Column indexes outside 0 to 5 get null text.
			return null;
		}

		/**
		 * Null here and in the two color methods below leaves the table's default font and colors.
		 */
		public Font getFont(Object element, int columnIndex) {
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
	}
}
