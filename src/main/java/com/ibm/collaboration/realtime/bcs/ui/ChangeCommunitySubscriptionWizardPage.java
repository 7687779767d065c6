package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The ChangeCommunitySubscriptionWizardPage is a page that lets users choose which
 * communities to subscribe to.
 */
public class ChangeCommunitySubscriptionWizardPage extends ICTWizardPage {
	private static final Logger logger = Logger.getLogger(ChangeCommunitySubscriptionWizardPage.class.getName());
	private final boolean enableRefreshButton; 

	private BCSListModel originalCommunityListModel;
	private Text searchText;
	private Table table;

	private ArrayList<BCSCommunity> communitiesToSubscribe;
	private boolean showPrivate = true;
	private boolean showOpen = true;
	private boolean showModeratedPublish = true;
	private boolean showModeratedSubscribe = true;
	private TypingTimer tt = null;

	/**
	 * Constructor
	 * @param originalCommunityListModel - The list of communities to display in this page.
	 * @param enableRefreshButton - If true, a button to refresh the communities from the server
	 * is shown in this page.
	 */
	public ChangeCommunitySubscriptionWizardPage(BCSListModel originalCommunityListModel,
	    boolean enableRefreshButton) {
		super(Messages.chooseComms);
		this.originalCommunityListModel = originalCommunityListModel;
		this.enableRefreshButton = enableRefreshButton;
	}

	public boolean isFinalPage() {
		return true;
	}

	/*
	 * Use a form layout
	 */
	public Layout getPageLayout() {
		return new FormLayout();
	}

	public void createControls(Composite comp) {
		
		Composite cmp = createScrolledPage(comp);
		
		ScrolledPage scrolledPage = getScrolledPage();
		// The fallback color is white. The same color is applied to every child below so labels
		// match the page.
		Color c = BCSActionUtil.getAccessibleBackgroundColor(cmp, new Color(Display.getCurrent(), 255, 255, 255));
		getWizard().setNotUsingTheme(true);
		scrolledPage.setBackground(c);
		cmp.setBackground(c);

		// Specify the text to display in the page.
		Text bText = new Text(cmp, SWT.READ_ONLY | SWT.WRAP);
		bText.setBackground(cmp.getBackground());
		bText.setText(Messages.chooseComms);

		Label searchLabel = new Label(cmp, SWT.NONE);
		searchLabel.setBackground(cmp.getBackground());
		searchLabel.setText(Messages.searchComms);
		searchLabel.setToolTipText(Messages.searchCommsTip);
		searchText = new Text(cmp, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter(){
			// Each key press cancels the pending timer, so only the last release in a burst of
			// typing triggers a refilter.
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if (tt!=null){
					tt.interrupt();
					tt=null;
				}
			}

			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// This is 350 ms after the last key release. It overrides TypingTimer's default of
				// 750.
				int waitTime = 350;
				
				tt = new TypingTimer(waitTime);
				tt.startTiming();
			}
		});
		
		Label searchTypeLabel = new Label(cmp, SWT.NONE);
		searchTypeLabel.setBackground(cmp.getBackground());
		searchTypeLabel.setText(Messages.community_type1);
		
		final Button bShowOpen = new Button(cmp, SWT.CHECK);
		bShowOpen.setBackground(cmp.getBackground());
		bShowOpen.setText(Messages.community_type_open);
		bShowOpen.setToolTipText(Messages.community_type_open_desc);
		bShowOpen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				showOpen = bShowOpen.getSelection();
				populateTable();
			}
		});
		bShowOpen.setSelection(showOpen);
		
		final Button bShowModeratedPublish = new Button(cmp, SWT.CHECK);
		bShowModeratedPublish.setBackground(cmp.getBackground());
		bShowModeratedPublish.setText(Messages.community_type_modpub);
		bShowModeratedPublish.setToolTipText(Messages.community_type_modpub_desc);
		bShowModeratedPublish.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				showModeratedPublish = bShowModeratedPublish.getSelection();
				populateTable();
			}
		});	
		bShowModeratedPublish.setSelection(showModeratedPublish);
		
		final Button bShowPrivate = new Button(cmp, SWT.CHECK);
		bShowPrivate.setBackground(cmp.getBackground());
		bShowPrivate.setText(Messages.community_type_private);
		bShowPrivate.setToolTipText(Messages.community_type_private_desc);
		bShowPrivate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				showPrivate = bShowPrivate.getSelection();
				populateTable();
			}
		});	
		bShowPrivate.setSelection(showPrivate);
		
		final Button bShowModeratedSub = new Button(cmp, SWT.CHECK);
		bShowModeratedSub.setBackground(cmp.getBackground());
		bShowModeratedSub.setText(Messages.community_type_modsub);
		bShowModeratedSub.setToolTipText(Messages.community_type_modsub_desc);
		bShowModeratedSub.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				showModeratedSubscribe = bShowModeratedSub.getSelection();
				populateTable();
			}
		});	
		bShowModeratedSub.setSelection(showModeratedSubscribe);
		
		Button refreshbutton=null;
		if (enableRefreshButton){
			refreshbutton = new Button(cmp, SWT.NONE);
			refreshbutton.setText(Messages.refreshFromServer);
			refreshbutton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Job job = new Job("loadComm") {//$NON-NLS-1$
						protected IStatus run(IProgressMonitor monitor) {
							// load community list from the server
							BCSListModel allCommunitiesList = CommunityManagementStorageService.loadCommunityListRemote(true);
							// store the new model
							CommunityManagementStorageService.storeCommunitiesLocal(allCommunitiesList);

							// update the active / deleted communities
							CommunityManagementStorageService.updateActiveCommunities(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList(), allCommunitiesList, false);
														
							// update originalCommunityListModel
							originalCommunityListModel = allCommunitiesList;
							
							// Table updates must happen on the display thread, so the refresh is
							// posted asynchronously after the new model is stored.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// Passing null resets the cursor to the default.
									getWizard().getShell().setCursor(null);
									refreshCommunities(allCommunitiesList);
								}
							});

							return Status.OK_STATUS;
						}
					};

					job.setSystem(true);
					job.schedule();
				}
			});
	
		}


		// Add button

		Button addCommunityButton = new Button(cmp, SWT.NONE);
		addCommunityButton.setText(Messages.new_community);
		addCommunityButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				BCSActionUtil.createNewCommunityAction();
			}
		});
		
		Button showIconLegendButton = new Button(cmp, SWT.NONE);
		showIconLegendButton.setText(Messages.show_icon_legend);
		showIconLegendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showCommunityIconLegend();
			}
		});

		table = new Table(cmp, SWT.BORDER | SWT.CHECK);
		table.setHeaderVisible(true);

		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				handleItemChecked(event);
			}
		});

		// Give the table an accessible name
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() { 
			public void getName(AccessibleEvent event) {
				  event.result = Messages.community;
				 }
		});


		// Add the Community, Description and Leader columns
		TableColumn secondaryCol = new TableColumn(table, SWT.NONE);
		secondaryCol.setText(Messages.community);
		TableColumn descriptionCol = new TableColumn(table, SWT.NONE);
		descriptionCol.setText(Messages.description);
		TableColumn groupCol = new TableColumn(table, SWT.NONE);
		groupCol.setText(Messages.leader);

		// Each column is given half of the table width whenever the table is resized.
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				secondaryCol.setWidth(table.getBounds().width / 2);
				descriptionCol.setWidth(table.getBounds().width / 2);
				groupCol.setWidth(table.getBounds().width / 2);
			}
		});


		// Use a form layout to display these objects at the appropriate positions on the surface.
		// Each object contains form data which identifies the position of the object relative to
		// other objects on a page. A form attachment can be relative to either another widget 
		// within the layout, or the parent composite itself.

		// Specify alignment, width, and vertical position relative to the title
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0, 2);
		labelData.left = new FormAttachment(0, 0);
		labelData.right = new FormAttachment(100, -5);
		labelData.width = 150;
		bText.setLayoutData(labelData);

		// The search label is placed below the page text.
		FormData searchLabelData = new FormData();
		searchLabelData.top = new FormAttachment(bText, 10);
		searchLabel.setLayoutData(searchLabelData);
		
		// The type label is placed below the search text area.
		FormData searchTypeLabelData = new FormData();
		searchTypeLabelData.top = new FormAttachment(searchText, 10);
		searchTypeLabel.setLayoutData(searchTypeLabelData);
		
		// These two are likely to have the same left side. To make this effect nice in multiple
		// languages, use the bigger of the two as the justification for the left point they both
		// attach to.
		GC gc = new GC(searchLabel);
		gc.setFont(searchLabel.getFont());
		Label largerLabel = searchLabel;
		if( gc.textExtent(searchLabel.getText()).x > gc.textExtent(searchTypeLabel.getText()).x ) {
			largerLabel = searchLabel;
		} else {
			largerLabel = searchTypeLabel;
		}
		gc.dispose();

		FormData searchTextData = new FormData();
		searchTextData.top = new FormAttachment(searchLabel, 10);
		searchTextData.left = new FormAttachment(0, 5);
		searchTextData.right = new FormAttachment(100, -5);
		searchTextData.width = 400;
		searchText.setLayoutData(searchTextData);


		// The [x] open button is placed below the search filter, right of the larger label.
		FormData showOpenData = new FormData();
		showOpenData.top = new FormAttachment(searchText, 10);
		showOpenData.left = new FormAttachment(largerLabel, 10);	
		bShowOpen.setLayoutData(showOpenData);
		
		// The [x] private button is placed below the [x] open button
		FormData showPrivateData = new FormData();
		showPrivateData.top = new FormAttachment(bShowOpen, 10);
		showPrivateData.left = new FormAttachment(largerLabel, 10);	
		bShowPrivate.setLayoutData(showPrivateData);
		
		// The third column is anchored at the right edge of the larger of the checkboxes on
		// the left. Because these are checkboxes, we need to start the column a bit further
		// from the edge to prevent cut off checkbox images.
		GC gc2 = new GC(bShowOpen);
		gc2.setFont(bShowOpen.getFont());
		Button larger2 = bShowOpen;
		if( gc2.textExtent(bShowOpen.getText()).x > gc2.textExtent(bShowPrivate.getText()).x ) {
			larger2 = bShowOpen;
		} else {
			larger2 = bShowPrivate;
		}
		gc2.dispose();
		
		
		FormData modPubData = new FormData();
		modPubData.top = new FormAttachment(searchText, 10);
		// An offset of 20 instead of 10 leaves room for the checkbox image of the second column.
		modPubData.left = new FormAttachment(larger2, 20);	
		bShowModeratedPublish.setLayoutData(modPubData);
		
		FormData modSubData = new FormData();
		modSubData.top = new FormAttachment(bShowOpen, 10);
		modSubData.left = new FormAttachment(larger2, 20);	
		bShowModeratedSub.setLayoutData(modSubData);
		
		// Layout the refresh button under the auxillary filter options.
		if (enableRefreshButton){
		// refreshbutton is non-null only when enableRefreshButton is true, so this must stay under
		// the same condition.
		FormData lcTopBtnData = new FormData();
		lcTopBtnData.top = new FormAttachment(bShowModeratedSub, 10);
		lcTopBtnData.left = new FormAttachment(0, 0);
		refreshbutton.setLayoutData(lcTopBtnData);
		}

		// Layout the add button under the filter options.
		FormData addButtonData = new FormData();
		addButtonData.top = new FormAttachment(bShowModeratedSub, 10);
		if (enableRefreshButton)
			addButtonData.left = new FormAttachment(refreshbutton, 5);
		else 
			addButtonData.left = new FormAttachment(0, 0);
		addCommunityButton.setLayoutData(addButtonData);
		
		// Layout the Icon Legend button beside the add button.
		FormData showIconLegendButtonData = new FormData();
		showIconLegendButtonData.top = new FormAttachment(bShowModeratedSub, 10);
		showIconLegendButtonData.left = new FormAttachment(addCommunityButton, 5);
		showIconLegendButton.setLayoutData(showIconLegendButtonData);

		// Layout the table under the add button.
		FormData tableData = new FormData();
		tableData.top = new FormAttachment(addCommunityButton, 10);
		tableData.left = new FormAttachment(0, 0);
		tableData.right = new FormAttachment(100, 0);
		tableData.bottom = new FormAttachment(100,0);
		tableData.width = 200;
		tableData.height = 150;
		table.setLayoutData(tableData);
		
		// Work around an SWT issue on Mac OS Yosemite.
		if(OSUtils.isMacYosemite())
			table.pack();

		// Focus goes to the read-only text, not the search field.
		bText.setFocus();
	}

	/**
	 * Keeps track of the state of the checkbox associated with this communtiy.
	 * The communities that remain checked will be returned as the results of the page.
	 */
	protected void handleItemChecked(final Event event) {
		TableItem item = (TableItem) event.item; 
		BCSCommunity comm = (BCSCommunity) item.getData();
		// Selecting a row without toggling its checkbox also fires this, and it rewrites the
		// active flag with the current checked state.
		comm.setActive(item.getChecked());
	}

	public void preparePage(Object data) {
		// The result list is recreated on each preparation, so entries gathered earlier by
		// getPageResults are discarded.
		communitiesToSubscribe = new ArrayList<BCSCommunity>();
		populateTable();
	}
	
	Pattern search = null;
	
	/**
	 * Builds a case-insensitive pattern matching any of the comma separated search terms.
	 */
	public static Pattern getPattern(String splusbutnot){
		Pattern p = null;
		try{
			if (splusbutnot.indexOf("^") >= 0)
				splusbutnot = splusbutnot.replaceAll(Pattern.quote("^"), Matcher.quoteReplacement("\\^"));
			if (splusbutnot.indexOf(".") >= 0)
				splusbutnot = splusbutnot.replaceAll(Pattern.quote("."), Matcher.quoteReplacement("\\."));
			if (splusbutnot.indexOf("$") >= 0)
				splusbutnot = splusbutnot.replaceAll(Pattern.quote("$"), Matcher.quoteReplacement("\\$"));
			if (splusbutnot.indexOf("{") >= 0)
				splusbutnot = splusbutnot.replaceAll(Pattern.quote("{"), Matcher.quoteReplacement("\\{"));
			if (splusbutnot.indexOf("[") >= 0)
				splusbutnot = splusbutnot.replaceAll(Pattern.quote("["), Matcher.quoteReplacement("\\["));
			
			String concat = "(";
			StringTokenizer st = new StringTokenizer(splusbutnot, ",");
			// A string made only of commas, or an empty string, has no tokens, so the trimmed
			// whole string is used. ",," yields "(,,)".
			if (st.countTokens() > 0){
				while (st.hasMoreTokens()){
					concat += st.nextToken().trim();
					if (st.hasMoreTokens()){
						concat += "|";
					}
				}
			}else{
				concat += splusbutnot.trim();
			}
			
			concat += ")";
			p = Pattern.compile(concat, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}catch(Exception e){
			if (logger.isLoggable(Level.INFO)) {logger.log(Level.INFO, "BCS Caught pattern exception: " + splusbutnot); }//$NON-NLS-1$
			p = Pattern.compile("()", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}
		return p;
	}

	private void populateTable() {
		String s = searchText.getText().toLowerCase();	
		table.removeAll();
		// A TreeSet copy orders the rows by BCSCommunity's natural ordering and drops entries that
		// compare as equal; the model itself is left unchanged.
		Iterator<BCSCommunity> iter = new TreeSet<BCSCommunity>(originalCommunityListModel).iterator();
		while(iter.hasNext()) {
			boolean okToAddTsi = false;
			BCSCommunity tsi = iter.next();
			if (tsi.getCommunityType().equals("open") && showOpen){
				okToAddTsi = true;
			}else if (tsi.getCommunityType().equals("moderatedpublish") && showModeratedPublish){
				okToAddTsi = true;
			}else if (tsi.getCommunityType().equals("moderatedsubscribe") && showModeratedSubscribe){
				okToAddTsi = true;
			}else if (tsi.getCommunityType().equals("private") && showPrivate){
				okToAddTsi = true;
			}
			// The pattern depends only on the search text, yet it is rebuilt for every community.
			// An empty search gives "()", which matches every name.
			Pattern p = getPattern(s);
			
			// A row is shown only if its type filter is checked and the pattern is found in either
			// the display name or the description. Types other than the four listed are never
			// shown.
			if ((okToAddTsi) && ((p.matcher(tsi.getDisplayName()).find()) || p.matcher(tsi.getDescription()).find())) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] { tsi.getDisplayName(), tsi.getDescription(), tsi.getCommunityLeader() });
				if (tsi.isActive()){
					item.setChecked(true);
				}
				item.setImage(tsi.getIcon());
				item.setData(tsi);
			}
		}
		table.update();
	}

	/*
	 * Returns the communities that are marked active.
	 * @see com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage#getPageResults()
	 */
	public Object getPageResults() {	
		Iterator<BCSCommunity> iter = originalCommunityListModel.iterator();
		while(iter.hasNext()){
			BCSCommunity comm = iter.next();
			if (comm.isActive()){
				communitiesToSubscribe.add(comm);
			}
		}
		return communitiesToSubscribe;
	}

	/**
	 * Results are not processed here because the calls to handleItemChecked
	 * update the selected communities.
	 */
	public void setPageResults() {
		// Intentionally blank
	}

	public boolean canFinish() {
		if (!getWizard().pagesAfter()) {
			return true;
		}
		return false;
	}

	public boolean canGoBack() {
		if (getWizard().pagesBefore()) {
			return true;
		}
		return false;
	}

	public boolean canGoNext() {
		if (getWizard().pagesAfter()) {
			return true;
		}
		return false;
	}

	/*
	 * Delays refiltering the table until typing in the search field pauses.
	 */
	private class TypingTimer extends Thread {
		/** The time of the timer */
		int waitTime = 750;

		/** timer that waits the given number of milliseconds before refiltering
		 * @param time - time to wait in milliseconds */
		public TypingTimer(int time){
			super("typing timer (" + time+"ms)");
			waitTime = time;
		}

		/** Start waiting */
		public void run(){
			// This runs on a background thread. populateTable touches SWT widgets, so it must be
			// posted to the UI thread instead of being called directly.
			try{
				Thread.sleep(waitTime);

				// run the task on the UI Thread
				getWizard().getDisplay().asyncExec(new Runnable(){
					public void run(){
						doTimedTask();
					}
				});
			}catch(InterruptedException e){
				// awakened prematurely
			}
		}

		/** Begin timing by starting this timer */
		public void startTiming(){
			start();
		}

		/** Code to be carried out when we're done waiting */
		private void doTimedTask(){
			String keywords = searchText.getText();
			if (keywords == null){
				keywords = ""; //$NON-NLS-1$
			}
			populateTable();
		}
	}
	
	protected void refreshCommunities(BCSListModel allCommunitiesList) {
        // Update page model with eligible communities and active subscriptions
        preparePage(null);
    }


}
