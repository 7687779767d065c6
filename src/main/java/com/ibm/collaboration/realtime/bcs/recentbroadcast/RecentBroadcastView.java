/*
 * Shows the plug-in's shared recent-broadcasts list model in a sortable, filterable five-column
 * table inside an Eclipse view. The constructor subscribes to the model so every list change
 * refreshes the table and the Delete and Clear buttons, and a dispose listener on the table drops
 * that subscription. createPartControl builds the painted title strip, the button and View
 * dropdown row, and the table, then feeds the model in as viewer input. The View menu fills
 * viewsNoShow, which the content provider consults through viewingQueue to leave out entries of
 * hidden queues. Column clicks, or sortTableView, install a RecentBroadcastViewerSorter, and
 * getTableSortedIdentifier maps it back to a SORT_BY_* constant.
 */
package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSListModelListener;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

//
// A Recent Broadcast list view
//
//
public class RecentBroadcastView extends ViewPart {
   /**
    * Public identifiers accepted by sortTableView and returned by getTableSortedIdentifier; each
    * maps to one table column, not to a column title.
    */
   public static final String SORT_BY_EVENT = "sort_by_event"; //$NON-NLS-1$
   public static final String SORT_BY_DATE = "sort_by_time"; //$NON-NLS-1$
   public static final String SORT_BY_BROADCAST = "sort_by_broadcast"; //$NON-NLS-1$
   public static final String SORT_BY_COMMUNITY = "sort_by_community"; //$NON-NLS-1$
   public static final String SORT_BY_SENDER = "sort_by_sender"; //$NON-NLS-1$
   
	private TableColumn event; 
	private TableColumn date;
	private TableColumn message;
	private TableColumn community;
	private TableColumn sender;
	
	/**
	 * Stays null until createPartControl runs, so methods that dereference it directly (setView,
	 * deleteSelected, ShowResizeColumnsDialog) need the control built first; hasItems and
	 * isEnabled check for null instead.
	 */
	TableViewer tableViewer;
	SToolBarManager barMan;
	
	/**
	 * Current sorter, replaced on every column click; getTableSortedIdentifier reads its
	 * identifier to report the active sort.
	 */
	private RecentBroadcastViewerSorter recentBroadcastViewerSorter = null;
	
	private BCSListModelListener modListener;
   /**
    * Queue names the user has unchecked in the View menu; an entry whose application matches any
    * name here is filtered out of the table.
    */
   private ArrayList viewsNoShow = new ArrayList();
	
	/**
	 * Locale-sensitive comparison for the text columns, so ordering follows the default locale
	 * rather than raw character codes.
	 */
	private Collator collator = Collator.getInstance();

   /**
    * Recreated and disposed inside every paint call, so it holds no live font between paints.
    */
   private Font titleFont;
   /**
    * Title text drawn by paint and measured for the title strip height; set in createPartControl
    * before the paint listener is added.
    */
   private String title;
 
   private Button deleteBtn;
   private Button clearBtn;
   private Menu viewMenu;
	
	/**
	 * The subscription made here is removed by the dispose listener on the table in
	 * createPartControl.
	 */
	public RecentBroadcastView() {
		modListener = new BCSListModelListener() {

			@Override
			public void listChanged(BCSListModelEvent event) {
				// Refresh re-runs the content provider, so the filter and current sorter are
				// reapplied to the changed list.
				tableViewer.refresh();
				updateToolbarState();
			}
		};

		BroadcastSuitePlugIn.getDefault().getRecentBroadcasts().addBCSListModelListener(modListener);
	}
	
	/**
	 * Counts rows actually in the table, so entries hidden by the View filter do not count; false
	 * before the control exists.
	 */
	public boolean hasItems(){
		boolean ret = false;
		if(tableViewer != null){
			ret = tableViewer.getTable().getItemCount() != 0;
		}
		return ret;
	}
	
	/**
	 * mode true shows the queue by removing one occurrence of its name from viewsNoShow, false
	 * hides it by appending, so two hides of the same name need two shows before it reappears; the
	 * refresh re-filters at once.
	 */
	public void setView(String type, boolean mode) {
	   if (mode) {
	      viewsNoShow.remove(type);
	   } else {
	      viewsNoShow.add(type);
	   }
	   tableViewer.refresh();
	}

	/**
	 * True whenever at least one queue is hidden through the View menu.
	 */
	public boolean isRestrictingView() {
	   if (viewsNoShow.size() == 0) {
	      return false;
	   } else {
	      return true;
	   }
	}

	/**
	 * Returns false only when the name equals an entry of viewsNoShow, so with nothing hidden
	 * every queue is viewed.
	 */
	private boolean viewingQueue(String ictQueue) {
	   boolean queueFound = true;
	   Iterator iterator = viewsNoShow.iterator();
	   while(iterator.hasNext()) {
	      String qName = (String) iterator.next();
	      if (qName.equals(ictQueue)) {
	         queueFound = false;
	         break;
	      }
	   }
	   return queueFound;
	}
	
	/**
	 * Orders entries by the column whose title is held in sortIdentifier, reversing the result for
	 * a descending sort.
	 */
	class RecentBroadcastViewerSorter extends ViewerSorter{
		private  String sortIdentifier = null;
		/**
		 * Holds SWT.UP or SWT.DOWN as set by the column sort listener.
		 */
		private int dir = 0;
		public RecentBroadcastViewerSorter(int dir, String sortIdentifier)
		{
			this.dir = dir;
			this.sortIdentifier = sortIdentifier;
			
		}
		
		public String getSortIdentifier() {
			return sortIdentifier;
		}
		
		/**
		 * The identifier is tested against the Messages column titles; if it matches none, ret
		 * stays 0 and every pair compares equal.
		 */
		public int compare(Viewer viewer, Object entityA, Object entityB) {
			int ret = 0;
			RecentBroadcastListEntry rcListE = (RecentBroadcastListEntry)entityA; 
			RecentBroadcastListEntry rcListE2 = (RecentBroadcastListEntry)entityB;
			
			if(sortIdentifier == Messages.event){
				ret = collator.compare(rcListE.getApplicationName(), rcListE2.getApplicationName());
			}
			else if(sortIdentifier == Messages.time){
				// Equal timestamps return 0.
				long t1 = (rcListE).getCalendar().getTime().getTime();
				// Times are compared as epoch milliseconds from each entry's calendar.
				long t2 = rcListE2.getCalendar().getTime().getTime();
				if(t1 > t2){
					ret = 1;
				}else if(t1 < t2){
					ret = -1;
				}
			}
			else if(sortIdentifier == Messages.broadcast){
				ret = collator.compare(rcListE.getMessage(), rcListE2.getMessage());
			}
			else if(sortIdentifier == Messages.community){
				ret = collator.compare(rcListE.getCommunity(), rcListE2.getCommunity());
			}
			else if(sortIdentifier == Messages.senderColumnTitle){
				ret = collator.compare(rcListE.getSender(), rcListE2.getSender());
			}

			// Descending negates the result; for example t1 earlier than t2 gives -1, and under
			// SWT.DOWN becomes 1, placing newer entries first.
			if(dir == SWT.DOWN)
				ret *= -1;
			
			return ret;
		}
	}
	
	
	

	/**
	 * Asks for confirmation, removes the first selected entry from the shared model, then
	 * reselects the row that took its place.
	 */
	private void deleteSelected() {

		CustomMessageDialog dialog = new CustomMessageDialog(tableViewer.getTable().getShell(), Messages.deleteEntryTitle, Messages.deleteEntryMsg, IDialogConstants.OK_LABEL, true);
		dialog.open();
		
		// A return code of 0 is the first (OK) button; any other close of the dialog leaves the
		// list unchanged.
		if (dialog.getReturnCode() == 0) {
			int si = tableViewer.getTable().getSelectionIndex();
			if (si != -1) {
				RecentBroadcastListable rcl = (RecentBroadcastListable) ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
				BroadcastSuitePlugIn planner = BroadcastSuitePlugIn.getDefault();
				planner.getRecentBroadcasts().remove(rcl);
				// Clamps to the new last row: deleting row 2 of three leaves two rows, so si
				// becomes 1 and the new last row is selected; deleting the only row gives -1 and
				// no selection.
				if (si >= tableViewer.getTable().getItemCount()) {
					si = tableViewer.getTable().getItemCount() - 1;
				}
				
				if(si > -1) {
					tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(si)));
				}
			}
		}
	}

	/**
	 * Builds three stacked panels in a form layout: the title strip, the button row attached below
	 * it, and the table panel filling the rest down to the bottom edge.
	 */
	public void createPartControl(Composite parent) {


		final ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite container = scrolledPage.getBody();
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// White background, possibly replaced by an accessibility color from BCSActionUtil; shared
		// by the button row, toolbar, table panel and table.
		final Color white = BCSActionUtil.getAccessibleBackgroundColor(container, new Color(Display.getCurrent(), 255, 255, 255));
		FormLayout form = new FormLayout();
		container.setLayout(form);
		
		
		title = Messages.recent_broadcast;
		Composite tabTitle = new Composite(container, SWT.NONE);
		FormLayout tabTitleFormLayout = new FormLayout();
		tabTitle.setLayout(tabTitleFormLayout);
		FormData tableViewFormData = new FormData();
		tableViewFormData.top = new FormAttachment(0, 0);
		tableViewFormData.left = new FormAttachment(0, 0);
		tableViewFormData.right = new FormAttachment(100, 0);
		
		//Calculate height
        if( (tabTitle != null) && (title != null) ){
           // Height comes from the same helper that paint uses, so the painted gradient fills the
           // strip exactly.
           tableViewFormData.height = BCSActionUtil.getPanelHeight(tabTitle, title);
        }
		
		tabTitle.setLayoutData(tableViewFormData);
		
		// Paint listener
		tabTitle.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
		
		
		
		
		
		Composite table_top_panel = new Composite(container, SWT.NONE);
		table_top_panel.setBackground(white);
		
		FormLayout table_top_panelForm = new FormLayout();
		table_top_panel.setLayout(table_top_panelForm);
		FormData table_top_panelData = new FormData();
		table_top_panelData.top = new FormAttachment(tabTitle, 0);
		table_top_panelData.right = new FormAttachment(100);
		table_top_panelData.left = new FormAttachment(0);
		table_top_panel.setLayoutData(table_top_panelData);
		
		deleteBtn = new Button(table_top_panel, SWT.NONE); 
		FormData deleteBtnData = new FormData();
		deleteBtnData.top = new FormAttachment(0,8);
		deleteBtnData.left = new FormAttachment(0,5);
		deleteBtn.setLayoutData(deleteBtnData);
		deleteBtn.setText(Messages.deleteButton);

		clearBtn = new Button(table_top_panel, SWT.NONE);
		FormData clearBtnData = new FormData();
		clearBtnData.top = new FormAttachment(0, 8);
		clearBtnData.left = new FormAttachment(deleteBtn, 10);
		clearBtn.setLayoutData(clearBtnData);
		clearBtn.setText(Messages.clearList);

		///////////////////////////////////////
		// VIEW DROPDOWN       ///////////////
		///////////////////////////////////////
		viewMenu = new Menu(table_top_panel.getShell(), SWT.POP_UP);
		Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator();
		while (iterator.hasNext()) {
			BCSApplication bcsApp = (BCSApplication) iterator.next();
			MenuItem menuItem = new MenuItem(viewMenu, SWT.CHECK);
			menuItem.setText(bcsApp.getMenuText());
			menuItem.setData(bcsApp);
			menuItem.setSelection(true);			
			menuItem.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {
					if(e.getSource() instanceof MenuItem) {
						MenuItem item = (MenuItem) e.getSource();
						if (item.getData() instanceof BCSApplication) {
							BCSApplication application = (BCSApplication)item.getData();						
							// The item's check state after the click decides show or hide, and the
							// application's queue name is the key stored in viewsNoShow.
							setView(application.getIctQueue(),item.getSelection());
						}
					}
				}
			});
		}
		final ToolBar bar = new ToolBar(table_top_panel, SWT.FLAT);
		FormData viewBarFormData = new FormData();
		// The View toolbar sits at a fixed 600-pixel offset from the panel's left edge, not
		// attached to the buttons.
		viewBarFormData.left = new FormAttachment(0, 600);
		viewBarFormData.top = new FormAttachment(0, 5);
		bar.setLayoutData(viewBarFormData);
		bar.setBackground(white);
		final ToolItem viewToolItem = new ToolItem(bar, SWT.DROP_DOWN | SWT.BORDER);
		viewToolItem.setText(Messages.viewMenu);
		viewToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ToolItem item = (ToolItem) e.widget;
				Rectangle rect = item.getBounds(); 
				// Item bounds are relative to the toolbar, so they are converted to display
				// coordinates to drop the menu just below the item.
				Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
				viewMenu.setLocation(pt.x, pt.y + rect.height);
				viewMenu.setVisible(true);
			}
		});
		
		
		
		
		
		
		Composite table_main_panel = new Composite(container, SWT.NONE); 
		table_main_panel.setLayout(new FormLayout());
		table_main_panel.setBackground(white);

		FormData table_main_panelData = new FormData();
		table_main_panelData.top = new FormAttachment(table_top_panel, 0);
		table_main_panelData.left = new FormAttachment(0, 0);
		table_main_panelData.right = new FormAttachment(100, 0);
		// Preferred height of 300, while the bottom attachment still stretches the panel to the
		// container's bottom.
		table_main_panelData.height = 300;
		table_main_panelData.bottom = new FormAttachment(100, 0);
		table_main_panel.setLayoutData(table_main_panelData);
		

		deleteBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				deleteSelected();
			}
		});
		// Initially disabled, since the table does not exist yet and isEnabled therefore reports
		// no selection.
		deleteBtn.setEnabled(isEnabled());
		
		
		clearBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomMessageDialog dialog = new CustomMessageDialog(tableViewer.getTable().getShell(), Messages.clearListTitle, Messages.areYouSureClearList, IDialogConstants.OK_LABEL, true); 
				dialog.open();
				
				// On OK the whole model is emptied; the model listener then refreshes the table.
				if (dialog.getReturnCode() == 0) {
					BCSListModel blm = BroadcastSuitePlugIn.getDefault().getRecentBroadcasts();
					blm.clearAllItems();
					clearBtn.setEnabled(isEnabled());
				}
			}
		});

		
		tableViewer = new TableViewer(table_main_panel,SWT.FULL_SELECTION);
		tableViewer.setLabelProvider(new RecentBroadcastLabelProvider());
		tableViewer.setContentProvider(new IStructuredContentProvider() {

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object arg1, Object arg2) {
			}

			// Walks the model and keeps only entries whose application is not hidden; any input
			// other than a BCSListModel yields null.
			public Object[] getElements(Object arg0) {
				if (arg0 instanceof BCSListModel) {
					BCSListModel blm = (BCSListModel) arg0;
					ArrayList shownQueues = new ArrayList();
					Iterator iterator = blm.iterator();
					while (iterator.hasNext()) {
						RecentBroadcastListable element = (RecentBroadcastListable) iterator.next();
						String appName = element.getApplication();
						if (viewingQueue(appName)) {
							shownQueues.add(element);
						}
					}
					return shownQueues.toArray(new RecentBroadcastListable[0]);
				}
				return null;
			}
		});
		
		tableViewer.getControl().addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// The Delete key goes through the same confirmation path as the Delete
						// button.
						if (e.keyCode == SWT.DEL) {
							deleteSelected();
						}
					}
				});
	    
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent arg0) {
			  // Keeps both buttons in step with whether any row is selected.
			  updateToolbarState();
				
				
			}
		});
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Default action: post the default option event of the entry's first menu mapping,
				// but only when the entry has mappings and the user is logged in; otherwise an
				// information dialog is shown.
				RecentBroadcastListable rcl = (RecentBroadcastListable) ((StructuredSelection) event.getSelection()).getFirstElement();
				try {
					Vector menuMapVector = rcl.getMenuMapVector();
					if(menuMapVector.size() != 0 && BroadcastSuitePlugIn.isLoggedIn()) {
						MessageEvent m = ((MessageEventMenuMap)menuMapVector.get(0)).getDefaultOptionMessageEvent();
						MessageProcessor.getInstance().postMessageEvent(m);
					} else {
					   CustomMessageDialog dialog = new CustomMessageDialog(table_main_panel.getShell(),
	    			   Messages.infoCompleteTitle, 
	  	                  Messages.infoCompleteMsg, 
	  	                  IDialogConstants.OK_LABEL, false);
	  	            dialog.open();
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		
		
		// Add the dispose listener to remove the broadcast view listener
	    tableViewer.getTable().addDisposeListener(new DisposeListener() {

	        public void widgetDisposed(DisposeEvent e) {
	        	BroadcastSuitePlugIn.getDefault().getRecentBroadcasts().removeBCSListModelListener(modListener);
	         }
	    });
	    
	    
	    // Each row selection raises a custom accessibility notification on the table.
	    tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				CustomAccessibleEvent.notifyEvent(tableViewer.getTable(), -839909668, -34812433);
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
	    
	    tableViewer.getControl().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				int index = tableViewer.getTable().getSelectionIndex();
				
				if(index >= 0 && index < tableViewer.getTable().getItemCount()) {
					TableItem tableItem = tableViewer.getTable().getItem(index);
					
					if(tableItem != null){
						if(tableViewer.getTable().getColumnCount() == 5){
							e.result = NLS.bind(Messages.recentBCSTableAccString,new Object[]{tableItem.getText(0) // event
									,tableItem.getText(4) // sender
									,tableItem.getText(1) // date
									,tableItem.getText(3) // community
									,tableItem.getText(2)}); // broadcast						
						}
						return;
					}
				}
				e.result = "";//$NON-NLS-1$
			}
		});
	    
	    
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		
		table.setBackground(white);
		
		// Shared by all five columns: clicking the current sort column flips its direction,
		// clicking another makes it the sort column ascending; a new sorter carrying the column
		// title is installed each time.
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				TableColumn sortColumn = tableViewer.getTable().getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = tableViewer.getTable().getSortDirection();
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tableViewer.getTable().setSortColumn(currentColumn);
					dir = SWT.UP;
				}
				// The column title becomes the sorter's identifier, which is why compare and
				// getTableSortedIdentifier match on titles.
				String sortIdentifier = currentColumn.getText();
				tableViewer.getTable().setSortDirection(dir);
				recentBroadcastViewerSorter = new RecentBroadcastViewerSorter(dir, sortIdentifier);
				tableViewer.setSorter(recentBroadcastViewerSorter);
			}
		};
		
		 event = new TableColumn(table, SWT.LEFT);
		event.setText(Messages.event);
		event.setWidth(100);
		event.addListener(SWT.Selection, sortListener);
		 date = new TableColumn(table, SWT.LEFT);
		date.setText(Messages.time);
		date.setWidth(150);
		date.addListener(SWT.Selection, sortListener);
		 message = new TableColumn(table, SWT.LEFT);
		message.setText(Messages.broadcast);
		message.setWidth(200);
		message.addListener(SWT.Selection, sortListener);
		 community = new TableColumn(table, SWT.LEFT);
		community.setText(Messages.community);
		community.setWidth(100);
		community.addListener(SWT.Selection, sortListener);
		 sender = new TableColumn(table, SWT.LEFT);
		sender.setText(Messages.senderColumnTitle);
		sender.setWidth(100);
		sender.addListener(SWT.Selection, sortListener);
		// Starts sorted by time descending, newest broadcasts first.
		tableViewer.getTable().setSortColumn(date);
		tableViewer.getTable().setSortDirection(SWT.DOWN);
		recentBroadcastViewerSorter = new RecentBroadcastViewerSorter(SWT.DOWN, date.getText());
		tableViewer.setSorter(recentBroadcastViewerSorter);
		
        tableViewer.getTable().addControlListener(new ControlAdapter() {

          @Override
          public void controlResized(ControlEvent e) {
             // The broadcast column takes whatever width the other four leave; for example 600
             // wide minus 450 gives 150, while 480 wide would leave 30, below 40, so the column
             // falls back to 200.
             int size = tableViewer.getTable().getClientArea().width
             - (event.getWidth() + date.getWidth() + community.getWidth() + sender.getWidth() );
             if (size < 40) size = 200;
             message.setWidth(size);               
          }
       });
		
		// Input for viewer
		BCSListModel input = BroadcastSuitePlugIn.getDefault().getRecentBroadcasts();
		tableViewer.setInput(input);
		
        // Selects and focuses the first row when the list has entries; updateToolbarState below
        // then enables the buttons for that selection.
        if((input != null) && (input.size() > 0)){
           tableViewer.getTable().setSelection(0);
           tableViewer.getTable().setFocus(); 
        }
        
        
        updateToolbarState();
        if( OSUtils.isMacYosemite() ) {
      	   tableViewer.getTable().pack();
         }
	}

	public void setFocus() {
	}
	
	
	/**
	 * Supplies per-column icons and texts; icons exist only for the event and community columns,
	 * and non-entry elements get null everywhere.
	 */
	private class RecentBroadcastLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			if(element instanceof RecentBroadcastListable) {
				switch(columnIndex) {
				case 0:
					RecentBroadcastListable rcl = (RecentBroadcastListable)element;
					return rcl.getApplicationIcon();
				case 3:
					RecentBroadcastListable rcl2 = (RecentBroadcastListable)element;
					return rcl2.getCommunityIcon();
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof RecentBroadcastListable) {
				RecentBroadcastListable rcl = (RecentBroadcastListable)element;
                	
				switch(columnIndex) {
				case 0:
					return rcl.getApplicationName();
				case 1:
					// Time uses the default locale's date-time format on the entry's calendar.
					return DateFormat.getDateTimeInstance().format(rcl.getCalendar().getTime());
				case 2:
					return rcl.getMessage();
				case 3:
					return rcl.getCommunity();
				case 4:
					return rcl.getSender();
				}
			}
			return null;
		}
	}

	
	
	
	/**
	 * Delete and Clear are both enabled only while a row is selected, even though Clear does not
	 * act on the selection.
	 */
	private void updateToolbarState() {
		boolean enabled = isEnabled();

		deleteBtn.setEnabled(enabled);
		clearBtn.setEnabled(enabled);
		
	}

	
	
	/**
	 * Sort the table by the column matching the identifier
	 * @param sortIdentifier one of the SORT_BY_* constants
	 */
	public void sortTableView(String sortIdentifier){
		// An unrecognised identifier leaves column null and the call does nothing.
		TableColumn column = null;
		if(SORT_BY_EVENT.equals(sortIdentifier))
			column = event;
		else if(SORT_BY_DATE.equals(sortIdentifier))
			column = date;
		else if(SORT_BY_BROADCAST.equals(sortIdentifier))
			column = message;
		else if(SORT_BY_COMMUNITY.equals(sortIdentifier))
			column = community;
		else if(SORT_BY_SENDER.equals(sortIdentifier))
			column = sender;
		
		// A synthetic Selection event runs the shared sort listener, so naming the column already
		// sorted flips its direction instead of keeping it.
		Event e = new Event();
		e.widget = column;
		
		e.data = column;
		if(column != null && !column.isDisposed())
			column.notifyListeners(SWT.Selection, e);
	}
	
	/**
	 * Maps the installed sorter's column title back to its SORT_BY_* constant; null when no sorter
	 * exists or no column title matches.
	 */
	public String getTableSortedIdentifier(){
		String ret = null;
		
		String sortIdentifier = null;
		if(recentBroadcastViewerSorter != null)
			sortIdentifier = recentBroadcastViewerSorter.getSortIdentifier();
		
		if(event.getText().equals(sortIdentifier))
			ret = SORT_BY_EVENT;
		else if(date.getText().equals(sortIdentifier))
			ret = SORT_BY_DATE;
		else if(message.getText().equals(sortIdentifier))
			ret = SORT_BY_BROADCAST;
		else if(community.getText().equals(sortIdentifier))
			ret = SORT_BY_COMMUNITY;
		else if(sender.getText().equals(sortIdentifier))
			ret = SORT_BY_SENDER;
		
		return ret;
	}

	/**
	 * Opens the shared column configuration dialog for the table, parented to the given shell.
	 */
	public void ShowResizeColumnsDialog(final Shell shell) {
		SwtUtils.showConfigureColumnsDialog(tableViewer.getTable(), new IShellProvider() {
			public Shell getShell() {
				return shell;
			}
		});
	}
	
	
	
	
	
	
	   /**
	    * Draw the title header panel
	    * @param evt
	    */
	   public void paint(PaintEvent evt)
	   {
	      // Fills the title strip with a vertical gradient from dark grey to near black, then
	      // draws the title in white bold text 10 pixels in and 6 down.
	      Composite source = (Composite)evt.getSource();
	      Rectangle rect = source.getClientArea();
	      int verMargin = 10;
	      int horMargin = 6;
	      int headerPanelHeight = BCSActionUtil.getPanelHeight(source, title);
	      int textHorMargin = 10;
	      int textVeriMargin = 6;
	      // A new font and three new colours are created on every paint and all are disposed
	      // at the end of the paint; titleFont is overwritten each time.
	      FontData tf = new FontData ("Arial", 13, SWT.BOLD);
	      titleFont = new Font(Display.getDefault(), tf);
	      // The GC's original colors and font are saved and restored so later drawing on this
	      // control is not affected.
	      Color ocr = evt.gc.getForeground();
	      Color ocb = evt.gc.getBackground();
	      Color gradFg = new Color(Display.getCurrent(), 70, 70, 70);
	      Color gradBg = new Color(Display.getCurrent(), 17, 17, 17);
	      evt.gc.setForeground(gradFg);
	      evt.gc.setBackground(gradBg);
	      evt.gc.fillGradientRectangle(0, 0, rect.width, headerPanelHeight, true);
	      evt.gc.setForeground(ocr);
	      evt.gc.setBackground(ocb);     
	      evt.gc.setFont(titleFont);
	      Color textFg = new Color(Display.getCurrent(), 255, 255, 255);
	      evt.gc.setForeground(textFg);
	      evt.gc.drawString(title, textHorMargin, textVeriMargin, true);
	      evt.gc.setForeground(ocr);               
	      evt.gc.setFont(source.getFont());
	      gradFg.dispose();
	      gradBg.dispose();
	      textFg.dispose();
	      titleFont.dispose();
	   }

	/**
	 * True only when the table exists and at least one row is selected; drives both toolbar
	 * buttons.
	 */
	public boolean isEnabled() {
		boolean selectionMade = false;
		if (tableViewer != null) {
			if (tableViewer.getTable().getSelectionCount() != 0) {
				selectionMade = true;
			}
		}
		return selectionMade;
	}
}
