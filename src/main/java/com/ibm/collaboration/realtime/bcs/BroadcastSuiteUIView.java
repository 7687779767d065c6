/*
 * Drives the broadcast client's user interface. A lazily created hidden main shell is the parent
 * for a tabbed settings window and for the broadcast, filter and community wizards, and
 * guiHandleMessageEvent sends each incoming message event to the matching handler. Received
 * pub/sub messages are parsed as XML broadcasts, checked against filterStore, and then either
 * shown as an admin message or posted again to a per-application queue with a filter menu
 * attached. Wizard results come back through finish listeners, which post broadcast requests, save
 * filter rules to an XML file, or update community subscriptions and storage. Each wizard and
 * secondary window is held in a field that its dispose or close handling clears, so a repeat
 * request brings back the open window instead of building a second one.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.filters.AdaptiveFilter;
import com.ibm.collaboration.realtime.bcs.filters.BCSFilter;
import com.ibm.collaboration.realtime.bcs.filters.BCSFilterStore;
import com.ibm.collaboration.realtime.bcs.filters.FilterRuleWizard;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.recentbroadcast.RecentBroadcastView;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.ui.ChangeCommunitySubscriptionWizardPage;
import com.ibm.collaboration.realtime.bcs.ui.CommunityIconLegendDialog;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.bcs.util.BCSListable;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.bcs.wizard.BaseWizardFinishListener;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizard;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIView;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Window geometry and the open flag are stored as properties named "window:<key>:<field>", with
 * <key> taken from settingsKey or recentBroadcastKey.
 */
public class BroadcastSuiteUIView extends RtcUIView {
	public static final String MEK_MEMMAP_VECTOR = "MEK_MEMMAP_VECTOR";
	
	public static final MessageEventCode AddRecentBroadcastEntry = 
		new MessageEventCode("/app/com.ibm.bcs/addrecentbroadcast");
	/**
	 * Code of the events raised by the adaptive-filter menu entries that getFilterMenuMap builds;
	 * guiHandleMessageEvent routes these events to handleFilterBroadcast.
	 */
	public static final MessageEventCode BroadcastFilterMEC = 
		new MessageEventCode("/app/com.ibm.bcs/filter");
	/**
	 * guiHandleMessageEvent answers an event with this code by opening the join-communities
	 * wizard.
	 */
	public static final MessageEventCode ShowModifyActiveCommunities = 
		new MessageEventCode("/app/com.ibm.bcs/showmodify"); 	
	/**
	 * guiHandleMessageEvent ignores events with this code and returns without any action.
	 */
	public static final MessageEventCode showFlash = 
		new MessageEventCode("/app/com.ibm.bcs/showflash"); 
	   
	public static final MessageEventCode RefreshCommunitiesRemote =
		new MessageEventCode("/app/com.ibm.bcs/refreshcommunities");

    /**
     * Still holds the shell after its close handler has disposed it, so showSettingsWindow must
     * test isDisposed before it reuses the field.
     */
    private Shell settingsShell = null;

	/**
	 * Key segments used in the "window:<key>:..." preference names by
	 * storeShellPositionInformation and the shell close handlers.
	 */
	String recentBroadcastKey="recentbroadcast" ;
	String settingsKey = "settings";
    
	public Font boldSystemFont;

	private Image openCommunityImage;
	private Image privateCommunityImage;
	private Image moderatedPublishCommunityImage;
	private Image moderatedSubscribeCommunityImage;
	private Image filterImage;
	/**
	 * Holds the filter rules that decide whether an incoming broadcast is delivered. Every change
	 * goes through storeFilterXML, which writes the rules to the file named by getFilterFileName.
	 */
	public BCSFilterStore filterStore;

	/**
	 * Location fields overwritten by ImConnectionStatusLocationChange events. A location still
	 * pending from the server or shown as unknown leaves all of them unchanged.
	 */
	String postalCode;
	String personalLocation;
	String city;
	String state;
	String country;
	/**
	 * The success counter rises once per PubSubSubscribeSuccess event and is compared for equality
	 * with the initial count, so it matches only when the counts line up exactly.
	 */
	protected int badCheckInitialSubscribe = 0;
	private int badCheckSubscribe = 0;

	BCSListComposite appListComposite;
    CommunitySettingsListComposite commListComposite;
	Label statusLabel;
	Label rbStatusLabel;
	Label numUsersLabel;

	/**
	 * When communitiesLoaded is false, the settings window leaves the communities tab without a
	 * list model, and a WizardClosed event does not show deferred communities.
	 */
	boolean communitiesLoaded = false;
	boolean errorLoadingCommunities = false;
	boolean globalWizardIsShowing = true;
	boolean startedFromScratch = false;
	/**
	 * A BCSListModel of newly found communities kept until a wizard closes. A finished
	 * subscription update clears it.
	 */
	Object pendingCommunities = null;

	private final String directoryServerUID = null;
	PubSubUtil pubsubUtil = null;

	/**
	 * The logger name comes from the storage service's package, so this class logs under the same
	 * logger name as that package.
	 */
	static Logger logger = Logger.getLogger(CommunityManagementStorageService.class.getPackage().getName());

	/**
	 * Hidden parent shell created on first use by getMainShell. dispose clears it so a later call
	 * builds a fresh one.
	 */
	private Shell shell = null;
	private Shell recentBroadcastShell = null;
	
	/**
	 * Each wizard field is non-null only while that wizard's shell is alive, because a dispose
	 * listener sets the field back to null. The show methods use this to keep one instance at a
	 * time.
	 */
	private FilterRuleWizard wizFilter = null;
	private ICTWizard wizCommNew = null;
	private ICTWizard wizCommActive = null;
	
	/**
	 * Creates the pub/sub helper and an empty filter store. No widgets are built here; shells are
	 * created later on the UI thread.
	 */
	public BroadcastSuiteUIView() {
		pubsubUtil = new PubSubUtil();
		filterStore =  new BCSFilterStore();
	}

	/**
	 * Builds the hidden parent shell under the IM hub shell on first call. Like any SWT widget
	 * creation, this has to run on the display thread.
	 */
	public Shell getMainShell() {
		if (shell == null)
			shell  = new Shell(ImHubUtil.getShell(), SWT.NONE);
		return shell;

	}

	/**
	 * syncExec runs initShell on the UI thread and blocks the caller until it returns, so non-UI
	 * threads can call init.
	 */
	public void init() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				initShell();
			}
		});
	}

	/**
	 * initShell is called directly here, so the caller must already be on the UI thread.
	 */
	public void showWindow() {
		initShell();
		showSettingsWindow();
	}
	
	/**
	 * A missing or disposed shell is rebuilt. A minimized one is restored, and any other is only
	 * activated. forceActive then runs in every case and brings the window to the front.
	 */
	public void showSettingsWindow() {
		if (settingsShell == null)
			buildSettingsShell();
		else if (settingsShell.isDisposed())
			buildSettingsShell();
		else if (settingsShell.getMinimized())
			settingsShell.setMinimized(false);
		else
			settingsShell.setActive();
		
		updateOnlineUsers();
		
		settingsShell.forceActive();	
	}
	
	/**
	 * Builds the settings window: a tab folder with a communities tab and an applications tab, a
	 * two-column status bar, and the menu bar. It opens the window and registers a close handler
	 * that saves its position.
	 */
	private void buildSettingsShell(){
		settingsShell = new Shell(getMainShell(), SWT.SHELL_TRIM);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		settingsShell.setLayout(gl);
		settingsShell.setText(Messages.applicationTitle);
		// Two window icons are given so the platform can choose the size that fits the title bar
		// or task switcher.
		settingsShell.setImages(new Image[]{getPlugin().getImageIcon(),ImageCache.getImage(BroadcastSuitePlugIn.getDefault(), "images/Send_Broadcast_32x32.png")});
		settingsShell.setSize(675, 400);

		TabFolder tabFolder = new TabFolder(settingsShell, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gd);
		
		TabItem communitiesTab = new TabItem(tabFolder, SWT.NONE);
		communitiesTab.setImage(openCommunityImage);
		communitiesTab.setText(Messages.communities);
		commListComposite = new CommunitySettingsListComposite(tabFolder, SWT.NONE);
		
		// Before communities finish loading, the communities tab has no list model. The model is
		// set later by the subscribe-request and subscription-update paths.
		if (communitiesLoaded)
			commListComposite.setListModel(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList());
		communitiesTab.setControl(commListComposite);

		TabItem applicationsTab = new TabItem(tabFolder, SWT.NONE);
		applicationsTab.setText(Messages.applications);
		applicationsTab.setImage(getPlugin().getImageIcon());
		appListComposite = new BCSListComposite(tabFolder, SWT.NONE);
		appListComposite.setListModel(BroadcastSuitePlugIn.getDefault().getApplicationList());
		applicationsTab.setControl(appListComposite);
		
		// The status bar's GridLayout has two columns: a status label that fills the width and a
		// bordered label for the user count.
		Composite statusComposite = new Composite(settingsShell, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		statusComposite.setLayoutData(gd);
		GridLayout gl1 = new GridLayout(2, false);
		gl1.horizontalSpacing = 2;
		gl1.marginHeight = 0;
		gl1.marginWidth = 0;
		gl1.verticalSpacing = 0;
		statusComposite.setLayout(gl1);

		statusLabel = new Label(statusComposite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(gd);

		numUsersLabel = new Label(statusComposite, SWT.BORDER);
		numUsersLabel.setText(" ");
		
		createSettingsMenu();
		
		// pack lays out the children at their preferred sizes, and the saved 675 by 400 size is
		// then put back so the window keeps its fixed starting size.
		Point p = settingsShell.getSize();
		settingsShell.pack();
		settingsShell.setSize(p.x, p.y);
		settingsShell.open();
		
		//check shell close
		settingsShell.addShellListener(new ShellAdapter(){
			@Override
			public void shellClosed(ShellEvent e) {
				// Setting doit to false cancels the default close, so the position and the closed
				// flag are saved while the shell still exists and its bounds can be read.
				e.doit = false;
				storeShellPositionInformation(settingsShell, settingsKey);
				getPlugin().storePref("window:" + settingsKey + ":open", "false");

				// The shell is disposed by hand, but settingsShell keeps the reference;
				// showSettingsWindow detects this through isDisposed.
				settingsShell.dispose();
			}
		});
	}
	
	private void updateOnlineUsers() {
	}
		
	public boolean canDoDirectoryLookup() {
		if (directoryServerUID != null)
			return true;
		return false;
	}

	/**
	 * When a directory server ID is set, posts a person search request to it that matches the
	 * email attribute, asks for the long return form and asks for the results to be shown in the
	 * GUI.
	 */
	public void doUserNameLookup(String searchValue) {
		if (directoryServerUID != null) {
			if (logger.isLoggable(Level.INFO)) logger.info(directoryServerUID + "");
			MessageEvent mev = new MessageEvent(SearchEventConstants.PersonSearchRequest);
			mev.setSourceID(getPlugin().getId());
			mev.setDestinationID(directoryServerUID);
			mev.setProperty("searchAttr", "/searchattr/person/email");
			mev.setProperty("returnType", "long");
			mev.setProperty("searchValue", searchValue);
			mev.setProperty("guiShow", "true");
			postMessageEvent(mev);
		} else {
			logger.info("");
		}
		
	}

	public boolean areCommunitiesLoaded() {
		return communitiesLoaded;
	}
       
	/**
	 * Builds the Options and Communities menus. The FAQ-search and create-community entries come
	 * from static helpers that add them to a given menu.
	 */
	private void createSettingsMenu() {
		Menu menuBar = new Menu(settingsShell, SWT.BAR);
		settingsShell.setMenuBar(menuBar);
		
		MenuItem optionsItem = new MenuItem(menuBar, SWT.CASCADE);
		optionsItem.setText(Messages.options);
		Menu optionsMenu = new Menu(settingsShell, SWT.DROP_DOWN);
		optionsItem.setMenu(optionsMenu);
		
		MenuItem sendBroadcastItem = new MenuItem(optionsMenu,SWT.CASCADE);
		sendBroadcastItem.setText(Messages.sendBroadcast);
		sendBroadcastItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showBroadcastWizard();
			}
		});
		
		MenuItem editFilterItem = new MenuItem(optionsMenu,SWT.CASCADE);
		editFilterItem.setText(Messages.edit_filter_rule);
		editFilterItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			showFilterWizard();
			}
		});
		
		MenuItem recentBroadcastItem = new MenuItem(optionsMenu,SWT.CASCADE);
		recentBroadcastItem.setText(Messages.recent_broadcast_action);
		recentBroadcastItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showRecentBroadcastWindow();
			}
		});
		
		addBroadcastSuiteArchiveLinkMenuItem(optionsMenu);

		MenuItem communitiesItem = new MenuItem(menuBar, SWT.CASCADE);
		communitiesItem.setText(Messages.communities);
		Menu communitiesMenu = new Menu(settingsShell, SWT.DROP_DOWN);
		communitiesItem.setMenu(communitiesMenu);
		
		MenuItem joinItem = new MenuItem(communitiesMenu,SWT.CASCADE);
		joinItem.setText(Messages.join_broadcast_community_action);
		joinItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showActivateCommunitiesWizard();
			}
		});
		
		MenuItem legendItem = new MenuItem(communitiesMenu,SWT.CASCADE);
		legendItem.setText(Messages.show_community_icon_lengend);
		legendItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showCommunityIconLegend();
			}
		});

		addManageCommunityMenuItem(communitiesMenu);
	}

	/**
	 * Adds a separator and a FAQ-search item to the given menu. The item reads the active
	 * workbench window's selection and casts it to StructuredSelection; if there is no window or
	 * the selection is of another kind, the exception is printed and nothing is searched.
	 */
	public static void addBroadcastSuiteArchiveLinkMenuItem(Menu menu){
		@SuppressWarnings("unused")
		MenuItem menuItemSep = new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem linkToFaqsItem  = new MenuItem(menu,SWT.CASCADE);
		linkToFaqsItem .setText(Messages.search_faqs);
		linkToFaqsItem .addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					StructuredSelection selection = (StructuredSelection)BroadcastSuitePlugIn.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
					BCSActionUtil.searchFAQsAction(selection);
				} catch(Exception  e1) {
					e1.printStackTrace();
				}
			}
		});

	}

	/**
	 * Adds a separator and a create-community item to the given menu. The item calls BCSActionUtil
	 * directly and uses no state of this view.
	 */
	public static void addManageCommunityMenuItem(Menu menu){
		@SuppressWarnings("unused")
		MenuItem menuItemSep = new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem createCommunityItem  = new MenuItem(menu,SWT.CASCADE);
		createCommunityItem .setText(Messages.create_community);
		createCommunityItem .addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BCSActionUtil.createNewCommunityAction();
			}
		});
		
	}
	
    /**
     * This method will check to see if the community is subscribed to by this user
     * @param communityName
     * @return
     */
    public boolean isSubscribed(String communityName) {
        // Validate the community is not null
        if(communityName == null)
            return false;
        
        // Check to see if the common is already subscribed to or not
        synchronized(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList())
        {
            // The list is copied into a TreeSet while its monitor is held, so the loop walks a
            // sorted copy. Its elements therefore have to be mutually comparable.
            Iterator iter = new TreeSet(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList()).iterator();
            while(iter.hasNext()) {
                Object element = iter.next();
                // Elements that are not BCSCommunity are skipped. Matching is on display name and
                // is case-sensitive, unlike the queue lookups in getApplication and getCommunity.
                if(element instanceof BCSCommunity) {
                    BCSCommunity com = (BCSCommunity)element;
                    if(communityName.equals(com.getDisplayName()))
                        return true;
                }
            }
        }
        return false;    
    }

	/**
	 * Opens the broadcast wizard with every application and every subscribed community to choose
	 * from, and no preset recipient or initial parameters.
	 */
	public void showBroadcastWizard() {
		BCSListModel subscribedCommunityList = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
		BCSListModel appsList = BroadcastSuitePlugIn.getDefault().getApplicationList();
        BroadcastWizard bwiz = new BroadcastWizard(getMainShell(), appsList, subscribedCommunityList);
        bwiz.setInitParameters(null);
        configWizard(bwiz);
    }

    /**
     * Passes the whole application list and the given recipient to the list-based overload, so the
     * moderated-publish permission check happens there.
     */
    public void showBroadcastWizard(Community recipient) {
        showBroadcastWizard(BroadcastSuitePlugIn.getDefault().getApplicationList(), recipient, null);
    }

	public void showBroadcastWizard(Application application, Community recipient) {
		showBroadcastWizard(application, recipient, null);
	}
	
	/**
	 * With no recipient, the wizard lets the user pick from the subscribed communities. With a
	 * recipient, the wizard is fixed to that one community once the permission check passes.
	 */
	public void showBroadcastWizard(Application app, Community recipient, Object initParams) {
		BroadcastWizard bwiz = null;

		if (recipient == null) {
			BCSListModel subscribedCommunityList = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
			bwiz = new BroadcastWizard(getMainShell(), app, subscribedCommunityList);
		} else {
			// A moderated-publish community accepts broadcasts only from members with publish
			// rights. Anyone else gets an OK message box and no wizard opens.
			if (recipient != null && recipient.getCommunityType().equals("moderatedpublish") && !recipient.canPublish()){
				BCSActionUtil.displayOkMsgBox(Messages.broadcasting, Messages.only_members_recipient_can_publish);		
				return;
			}
			bwiz = new BroadcastWizard(getMainShell(), app, recipient);
		}
		
		// The application's own wizard page is added only when an application is given. With a
		// null app, the wizard gets only the pages it builds itself.
		if (app != null) {
			bwiz.addPage(app.getBroadcastWizardPage());
		}
		bwiz.setInitParameters(initParams);
		configWizard(bwiz);
	}

	/**
	 * recipient may be null here, and then the wizard lets the user choose among the communities.
	 * The same moderated-publish check as the single-application overload applies.
	 */
	public void showBroadcastWizard(BCSListModel apps, Community recipient, Object initParams) {
		//recipient may be null; otherwise it is a specific community
		if (recipient != null && recipient.getCommunityType().equals("moderatedpublish") && !recipient.canPublish()){
			BCSActionUtil.displayOkMsgBox(Messages.broadcasting, Messages.only_members_recipient_can_publish);		
			return;
		}
		BroadcastWizard bwiz = new BroadcastWizard(getMainShell(), apps, recipient);
		bwiz.setInitParameters(initParams);
		configWizard(bwiz);
	}
	
	/**
	 * Every broadcast wizard is finished through postResult, so a completed wizard becomes a
	 * broadcast request event and is never published directly from here.
	 */
	private void configWizard(BroadcastWizard bwiz){
		bwiz.addFinishListener(new BaseWizardFinishListener() {
            public void wizardFinished(Object result) {
                postResult(result);
            }
        }); 
		bwiz.open();
	}
    /**
     * A null result means the wizard was cancelled and nothing is posted. Any other result must be
     * a BCSBroadcast, or the cast fails.
     */
    private void postResult(Object result) {
    	if (result != null) {
    		BCSBroadcast broadcast = (BCSBroadcast) result;
    		// The request goes to the application's own queue. For example, an application queue
    		// of alerts gives the code "/app/com.ibm.bcs/alerts/broadcast/request".
    		MessageEventCode mec = new MessageEventCode( "/app/com.ibm.bcs/" + broadcast.getApplicationQueue() + "/" + "broadcast/request");
    		MessageEvent mev = new MessageEvent(mec);
    		mev.setProperty("broadcast", broadcast);
    		postMessageEvent(mev);
    	}
	}

    /**
     * Compares ICT queue names with both sides lowercased, so "Alerts" finds an application whose
     * queue is "alerts". It returns null when none matches, and a null queue throws.
     */
    public BCSApplication getApplication(String queue){
    	BCSListModel apps = BroadcastSuitePlugIn.getDefault().getApplicationList();
    	Iterator it = apps.iterator();
    	while (it.hasNext()){
    		BCSApplication app = (BCSApplication) it.next();
    		if (app.getIctQueue().toLowerCase().equals(queue.toLowerCase())){
    			return app;
    		}
    	}
    	return null;
    }

	/**
	 * A request that already carries a broadcast is published at once through pubsubUtil. Any
	 * other request opens the broadcast wizard, filled in from the event's properties.
	 */
	void handleBroadcastRequest(MessageEvent mev){
		BCSBroadcast broadcast = (BCSBroadcast) mev.getProperty("broadcast");
		if (broadcast != null){
			pubsubUtil.broadcast(broadcast);
		}else{
			//show gui
			Application app = (Application) mev.getProperty("application");
			Community recipient = (Community) mev.getProperty("community");
			// The string properties are looked up only when neither an application object nor a
			// community object came with the event. If one of them is present, the strings are
			// ignored.
			if (app == null && recipient == null){
				logger.log(Level.INFO, "--------app is null");
				if (mev.getProperty("application_string") != null) {
					app = getApplication((String)mev.getProperty("application_string"));
				}
				if (mev.getProperty("community_string") != null) {
					recipient = getCommunity((String)mev.getProperty("community_string"));
				}
				logger.log(Level.INFO, "------app: "+app);
			}
			showBroadcastWizard(app, recipient, mev.getProperty("initialparameters"));
		}
		
	}

	/**
	 * Searches only the subscribed communities, so a queue the user has not joined gives null. A
	 * null recipient makes the broadcast wizard offer every subscribed community instead.
	 */
	public BCSCommunity getCommunity(String queue){
		//locate community.... case insensitive!
		BCSListModel communities = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
		Iterator it = communities.iterator();
		while(it.hasNext()){
			BCSCommunity rc = (BCSCommunity) it.next();
			if (rc.getIctQueue().toLowerCase().equals(queue.toLowerCase())){
				return rc;
			}
		}
		//no valid community
		return null;		
	}
	
    /**
     * Handles a received pub/sub message. A non-string or non-XML message is dropped silently. A
     * valid broadcast either raises a delayed admin dialog or is sent on to its application's
     * queue.
     */
    private void handleBCSBroadcastEvent(MessageEvent pme) 
    {
		try {
			Object msg = pme.getProperty("message");
			if(!(msg instanceof String))
				return;
			
			// The text must begin with '<' at index zero, so a message that starts with a space
			// before the tag is dropped.
			String messageString = (String)msg;
			//only XML messages are handled
			if(messageString.indexOf("<") != 0)
				return;

			BCSBroadcast broadcast = new BCSBroadcast(messageString);
			// Broadcasts rejected by the filter rules are only logged by topic and never reach an
			// application.
			if (filterStore.checkValid(broadcast)){
				// The application queue "adminmessage" is matched without regard to case. Such
				// broadcasts are shown in a dialog here instead of being sent to an application.
				if (broadcast.getApplicationQueue() != null && broadcast.getApplicationQueue().equalsIgnoreCase("adminmessage")) {
					final String msgContent =  broadcast.getBlast();
					if (msgContent != null && msgContent.length() > 0) {
						Job job = new Job("BcsAdminMessageDisplay") { //$NON-NLS-1$
							protected IStatus run(IProgressMonitor monitor) {
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										BCSActionUtil.displayMsgBox(Messages.broadcastSuite, msgContent, true);
									}
								});
								return Status.OK_STATUS;
							}
						};
						// A system job is hidden from the progress UI. It starts after 3000 ms and
						// then moves onto the UI thread with syncExec to show the dialog. An empty
						// message body skips the job.
						job.setSystem(true);
						job.schedule(3000L);	
					}
				} else {
					//Send a message to the correct app
					String queue =  "/app/com.ibm.bcs/"+broadcast.getApplicationQueue()+"/"+"broadcast";
	
					// Each application listens on "/app/com.ibm.bcs/<applicationQueue>/broadcast",
					// so the broadcast goes only to the application named in it.
					MessageEventCode mec = new MessageEventCode(queue);
					MessageEvent bewe = new MessageEvent(mec);
					bewe.setProperty("broadcast", broadcast);
					// The menu map is null unless an adaptive filter covers this application and
					// community pair. Receivers then get no filter menu.
					bewe.setProperty("filterMenuMap", getFilterMenuMap(broadcast));
					postMessageEvent(bewe);
				}
			} else {
				if (logger.isLoggable(Level.INFO)) logger.info(broadcast.getTopic() + "");
			}
		} catch (Exception e) {
			// Parsing or dispatch errors are logged only at INFO level, so a bad message is
			// dropped without telling the user.
			if (logger.isLoggable(Level.INFO)) logger.info(e.getMessage()+"");	
		}

    }

    /**
     * Builds a menu for an adaptive filter with a main action and two entries for "like this".
     * Each entry carries a BroadcastFilterMEC event whose action property handleFilterBroadcast
     * reads.
     */
    private Object getFilterMenuMap(BCSBroadcast broadcast) {
    	Object retmap = null;
		BCSFilter filter = filterStore.findFilter(broadcast.getApplicationQueue(), broadcast.getCommunityQueue());		
		if (filter != null) {
			if (filter instanceof AdaptiveFilter) {
				//filter
				MessageEvent filterActionMev = new MessageEvent(BroadcastFilterMEC);
				String caption = null;
				String hover = null;
				// The learning flag is saved, switched off for the validity check, and then
				// restored. That check is therefore made with learning disabled, whatever the
				// filter's current setting.
				boolean prevlearn = ((AdaptiveFilter) filter).isLearning();
				((AdaptiveFilter) filter).setLearning(false);
				// A broadcast that still passes gets "show more" as the main action, which
				// includes it. One that fails gets "discard", which excludes it.
				if (filterStore.checkValid(broadcast)) {
					filterActionMev.setProperty("action", "adaptiveFilterInclude");
					caption = Messages.showMore;
					hover = Messages.showMoreToolTip;
				} else {
					filterActionMev.setProperty("action", "adaptiveFilterExclude");
					caption = Messages.discard;
					hover = Messages.discardToolTip;
				}
				((AdaptiveFilter) filter).setLearning(prevlearn);
				filterActionMev.setProperty("broadcast", broadcast);
				MessageEventMenuMap mm = new MessageEventMenuMap(caption, hover, filterActionMev, getFilterImage());
				
				//add show/discard single
				MessageEvent me1 = new MessageEvent(BroadcastFilterMEC);
				me1.setProperty("action", "adaptiveFilterExclude");
				me1.setProperty("broadcast", broadcast);
				mm.putMenuEntry(Messages.discardLikeThis,"", me1);
				
				MessageEvent me2 = new MessageEvent(BroadcastFilterMEC);
				me2.setProperty("action", "adaptiveFilterInclude");
				me2.setProperty("broadcast", broadcast);
				mm.putMenuEntry(Messages.showMoreLikeThis, "", me2);
				
				retmap = mm;
			}
		}
		return retmap;
	}

	/**
	 * Disposing the main shell on the UI thread also disposes the shells built with it as parent,
	 * such as the settings window and the wizards. The recent-broadcast window has the display as
	 * parent and is not affected.
	 */
	public void dispose() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				getMainShell().dispose();
				shell = null;
			}
		});
	}	

    /**
     * Looks the "filter" image up in the plugin registry once and keeps it, so later calls return
     * the same Image.
     */
    public Image getFilterImage(){
    	if(filterImage==null)
    		filterImage = getPlugin().getImageRegistry().get("filter");
    	return filterImage;
    }
    
    /**
     * Opens the filter-rule wizard, or restores and activates the instance already open. The
     * finish listener adds the returned rule to filterStore, saves the rules and confirms to the
     * user.
     */
    public void showFilterWizard() {
    	if (wizFilter == null){
    		wizFilter = new FilterRuleWizard(getMainShell(),this);
    		
    		// Clearing the field when the wizard shell is disposed lets the next call build a new
    		// wizard instead of activating a dead one.
    		wizFilter.getShell().addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					wizFilter = null;
				}
    		});
    		
    		wizFilter.addFinishListener(new BaseWizardFinishListener() {
				public void wizardFinished(Object result) {
					if (result != null) {
						if(logger.isLoggable(Level.INFO))logger.info(result + "");
						// The result is a Hashtable with the keys filter, communityName and
						// applicationName. The filter is stored under the application and
						// community names and only when it is not null.
						Hashtable wizRes =(Hashtable) result;
						BCSFilter filter = (BCSFilter) wizRes.get("filter");
						if (filter != null) {
							String communityName = (String) wizRes.get("communityName");
							String applicationName = (String) wizRes.get("applicationName");
							filterStore.addFilter(applicationName, communityName, filter);
							storeFilterXML();
							
							//inform user of creation of filter
							CustomMessageDialog msgDialog = new CustomMessageDialog(getShell(), Messages.filterCreatedTitle, Messages.filterCreatedMsg,IDialogConstants.OK_LABEL, false);
	        				msgDialog.open();
						}
					}
				}
			});
    		wizFilter.open();
    	} else {
    		if (wizFilter.getShell().getMinimized())
    			wizFilter.getShell().setMinimized(false);
    		wizFilter.getShell().setActive();
    	}
    	
	}

	/**
	 * Writes the whole filter store as XML to the per-user filters file, replacing what the file
	 * held before. Filter changes made here are followed by this call.
	 */
	public void storeFilterXML(){
    	//persist the filters
		String fn = getFilterFileName();
    	String xml = filterStore.toXML();
    	File f = new File(fn);
    	CommunityManagementStorageService.storeSettings(f, xml);
		return;
    }

	/**
	 * The file sits in the plugin's state location and is named after the pub/sub user ID with
	 * ".filters.xml" added.
	 */
	String getFilterFileName(){
    	return BroadcastSuitePlugIn.getDefault().getStateLocation().toOSString()+ File.separator + BCSConstants.PUBSUB_USERID + ".filters.xml";
    }
    /**
     * Dispatches UI-side message events in a fixed order. The first matching branch wins, so
     * lifecycle events listed first are always ignored before any later test is made.
     */
    protected void guiHandleMessageEvent(MessageEvent mev){
		if (mev.getMessageEventCode().equals(MessageEventConstants.InitializeGuiCommand) ||
			mev.getMessageEventCode().equals(showFlash) ||
			mev.getMessageEventCode().equals(StandardMessageEventConstants.InitializeCommand) ||
			mev.getMessageEventCode().equals(StandardMessageEventConstants.PlugInInitializedAll) ||
			mev.matches(StandardMessageEventConstants.PlugInBroadcastInfo) ||
			mev.matches(StandardMessageEventConstants.ShutdownCommand)) {
			// Initialization, flash, broadcast-info and shutdown events need no handling in this
			// view.
			return;
		} else if (mev.matches(BCSConstants.BCSBroadcastRequest)){//Someone wants to publish a message
			handleBroadcastRequest(mev);
	    }else  if (mev.matches(MessageEventConstants.PubSubMessageSendResult)){ //broadcast return code
	    	String returnCode = (String) mev.getProperty("result");
	    	String topic = (String) mev.getProperty("topic");
	    	String xml = (String) mev.getProperty("message");
			try{
		    	// The sent XML is parsed again, and the application and community queues are taken
		    	// from the topic, because the reply does not carry them in the XML.
		    	BCSBroadcast broadcast = new BCSBroadcast(xml);
		    	broadcast.setTopic(topic);//topic doesn't come back in the xml
		    	// For a topic "a/app/comm", indexOf is 1 and lastIndexOf is 5, giving application
		    	// queue "app" and community queue "comm". A topic with a single slash throws, and
		    	// the catch prints the error.
		    	String ictQueue = topic.substring(topic.indexOf("/")+1,topic.lastIndexOf("/"));
		    	broadcast.setApplicationQueue(ictQueue);
		    	String communityQueue = topic.substring(topic.lastIndexOf("/")+1);
		    	broadcast.setCommunityQueue(communityQueue);
		    	handleBroadcastReturnCode(broadcast, returnCode);
			} catch (Exception e){
				e.printStackTrace();
			}
		} else if (mev.matches(MessageEventConstants.ImConnectionStatusLocationChange)) { 
			// A location still pending or shown as unknown ends the handler before the postal
			// fields are read, so the earlier location values stay.
			personalLocation = (String) mev.getProperty("location");
			if (personalLocation != null) {
				if (personalLocation.trim().indexOf("pending from server") > -1) {
					return;
				}
				if (personalLocation != null && personalLocation.trim().indexOf("(unknown)") > -1) {
					return;
				}
			}
			postalCode = (String) mev.getProperty("postalCode");
			String pLoc = (String)mev.getProperty("postalLocation");
			country = (String)mev.getProperty("countryCode");
			city = null;
			state = null;
						
			try{
				// Only the first two comma-separated parts are kept. "Austin,TX,US" gives city
				// Austin and state TX, and later parts are skipped.
				StringTokenizer st = new StringTokenizer(pLoc, ",");
				if(st.countTokens() > 0){
					while (st.hasMoreTokens()) {
						if(city==null)
							city = st.nextToken();
						else if(state==null)
							state = st.nextToken();
						else st.nextToken();
					}
				}
				else{ 
					logger.log(Level.INFO, pLoc+"");
				}
				logger.log(Level.INFO, personalLocation + "postalCode: " + postalCode + "postalLocation: " + pLoc + "city: " + city + "state: " + state + "country: " + country);
			}catch (Exception e) {
				// A null postalLocation makes the tokenizer throw. It ends up here with city and
				// state still null.
				logger.log(Level.INFO, "Location doesn't have a comma");
			}
		}else if (mev.getMessageEventCode().equals(BroadcastFilterMEC)){
			//filter menu item selected... learn more
			handleFilterBroadcast(mev);
		} else if (mev.matches(MessageEventConstants.WizardOpened)) {
			// These two branches keep globalWizardIsShowing in step with the opening and closing
			// of wizards anywhere in the client.
			globalWizardIsShowing = true;
		} else if (mev.matches(MessageEventConstants.WizardClosed)) {
			globalWizardIsShowing = false;

			// Show the new broadcasts message if it was deferred
			if (communitiesLoaded && pendingCommunities != null) {
				// Newly found communities kept back while another wizard was open are offered once
				// that wizard closes, provided communities have loaded.
				showNewCommunitiesWizard((BCSListModel)pendingCommunities);
			}
		}else if(mev.matches(BCSConstants.BCSCommunitySubscribeRequest)){
			// A subscribe request carrying a community model refreshes the communities tab if it
			// exists and then subscribes again to all communities in bulk.
			if(mev.getProperty("communityModel") !=null){
	            if(commListComposite != null)
	            	commListComposite.setListModel(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList());
				logger.info("doing mass update - not forcing unsubscribe");
				PubSubUtil.resubscribeToAll();
			}
		} else if (mev.matches(BCSConstants.ShowFilterWizard)){
    		showFilterWizard();
	    } else if (mev.matches(ShowModifyActiveCommunities)) {
	    	showActivateCommunitiesWizard();
	    }else if (mev.getMessageEventCodeString().startsWith(MessageEventConstants.PubSubMessageReceived.getCode()+"/"+"shotgun")){
        	handleBCSBroadcastEvent(mev);
        } else if (mev.matches(MessageEventConstants.PubSubSubscribeSuccess)) {
			// Counts subscription confirmations. The equality test fires only at the exact moment
			// the count reaches the initial subscription total.
			badCheckSubscribe++;
			logger.fine("");
			if (badCheckSubscribe == badCheckInitialSubscribe) {
				logger.info("");
			}
		}
	}
    
    
	/**
	 * Builds a join wizard listing the known communities with the active ones marked, or brings an
	 * existing instance to the front. Finishing merges the chosen list into the subscriptions.
	 */
	public void showActivateCommunitiesWizard() {
		if (wizCommActive == null){
			wizCommActive = new ICTWizard(getMainShell(), SWT.NONE);
			
			//cleanup
			wizCommActive.getShell().addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					wizCommActive = null;
				}
			});
			
			wizCommActive.finish.setText(Messages.join);
			BCSListModel testList = CommunityManagementStorageService.loadCommunitiesLocal();
			BCSListModel remoteList = CommunityManagementStorageService.loadCommunityListRemote(true);
			// The remote list replaces the local one only when it has more than one entry. A
			// remote result of 0 or 1 community keeps the local list.
			if(remoteList.size()>1)
				testList = remoteList;
			// The chosen list is saved locally, so the next call has a local copy even if the
			// remote load returns too little.
			CommunityManagementStorageService.storeCommunitiesLocal(testList);
			// The clone lets updateActiveCommunities mark the active entries without changing the
			// list that was just stored.
			BCSListModel inactive = (BCSListModel) testList.clone();
			CommunityManagementStorageService.updateActiveCommunities(BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList(), inactive);
			
			ChangeCommunitySubscriptionWizardPage ccswp = new ChangeCommunitySubscriptionWizardPage(inactive, true);
			wizCommActive.setWizardTitle(Messages.join_broadcast_community);
			wizCommActive.setWizardWindowTitle(Messages.productName);
			wizCommActive.setText(Messages.join_broadcast_community);
			wizCommActive.setWizardTitleLeft(BroadcastSuitePlugIn.getBroadcastSuiteIconImage48());
			wizCommActive.addPage(ccswp);
			wizCommActive.addFinishListener(new BaseWizardFinishListener() {
				public void wizardFinished(Object result) {
					if (result != null) {
						// Merge is true here: communities the user unchecked are unsubscribed,
						// unlike the new-communities wizard, which only adds.
						performSubscribeCommunityListUpdate((java.util.List) result, true);
					}
				}
			});
			wizCommActive.open();
		} else {
			if (wizCommActive.getShell().getMinimized())
				wizCommActive.getShell().setMinimized(false);
			wizCommActive.getShell().setActive();
		}
	}
	
    /**
     * Either this is a new community subscribed process and the merge is not necessary, or
     * it is an existing community and the merge is necessary.
     * @param list
     * @param merge
     */
	private void performSubscribeCommunityListUpdate(java.util.List list, boolean merge) {
		if (list != null) {
			//handle removal.... if no new
			if (merge){
				// With merge set, every subscribed community missing from the new list, compared
				// with List.contains and therefore equals, is gathered and unsubscribed in one
				// call.
				BCSListModel oldList = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
				BCSListModel removeList = new BCSListModel();
				Iterator it = oldList.iterator();
				while(it.hasNext()){
					BCSListable old = (BCSListable) it.next();
					if (!list.contains(old)){
						removeList.addItem(old); //no longer in new list
						logger.finest("Processed an old BroadcastCommunity not included in new list, unsubscribing");
					}	
				}
				if (removeList.size()>0){
					logger.finest("Found 1 or more unsubscribed BroadcastCommunities, sending unsub");
					PubSubUtil.unsubscribe(removeList);
				}
			}
			
			//Build current listmodel including new comms
			BroadcastSuitePlugIn.getDefault().addToSubscription(list,merge);//mass update
			BCSListModel currentList = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
			if (commListComposite != null){
				commListComposite.setListModel(currentList);
			}
			CommunityManagementStorageService.storeSubscribedCommunities(currentList);
			// The subscribe call and the delayed count refresh run only when at least one
			// community remains. An empty list is saved but nothing is subscribed.
			if (currentList.size() > 0) {
				logger.info("");
				PubSubUtil.subscribeAll();
				BroadcastSuitePlugIn.getDefault().refreshCountsDelay();
			} else {
				logger.info("");
			}
			// A finished update takes care of any deferred new-communities offer, so it will not
			// be shown again when a wizard closes.
			if (pendingCommunities != null) pendingCommunities = null;
		}
	}
    
	/**
	 * Offers newly found communities to subscribe to. When the wizard is already open it is only
	 * restored, and the communities passed in this call are not added to it.
	 */
	public void showNewCommunitiesWizard(BCSListModel communities) {
		//Does not show if in a blocking status
		String st = CommunityAdapter.getCommunity().getStatus(); 
		// While the user's status is a blocking one, the offer is skipped and pendingCommunities
		// is left unchanged.
		if (BroadcastSuitePlugIn.getDefault().isBlockingStatus(st))
			return;
		
		if (wizCommNew == null){
			wizCommNew = new ICTWizard(getMainShell(), SWT.NONE);
			
			//cleanup
			wizCommNew.getShell().addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					wizCommNew = null;
				}
			});
			
		    wizCommNew.setWizardTitle(Messages.newComms);
		    wizCommNew.setWizardWindowTitle(Messages.newCommsFound);
		    wizCommNew.setWizardTitleLeft(BroadcastSuitePlugIn.getBroadcastSuiteIconImage48());
			ChangeCommunitySubscriptionWizardPage ccswp = new ChangeCommunitySubscriptionWizardPage(communities , false);
			wizCommNew.addPage(ccswp);
			wizCommNew.addFinishListener(new BaseWizardFinishListener() {
				public void wizardFinished(Object result) {
					if (result != null) {
						performSubscribeCommunityListUpdate((java.util.List) result, false);
					}
				}
			});
			wizCommNew.open();
		} else {
			if (wizCommNew.getShell().getMinimized())
				wizCommNew.getShell().setMinimized(false);
			wizCommNew.getShell().setActive();
		}
	}
	

	/**
	 * Each community type's icon is looked up once and cached in its own field. An unknown or null
	 * type returns null.
	 */
	public Image getIconForCommunityType(String type) {
		if("open".equals(type)) {
			if (openCommunityImage == null) openCommunityImage = getPlugin().getImageRegistry().get("openCommunity");
			return openCommunityImage;
		} else if("moderatedpublish".equals(type)) {
			if (moderatedPublishCommunityImage == null) moderatedPublishCommunityImage = getPlugin().getImageRegistry().get("moderatedPublishCommunity");
			return moderatedPublishCommunityImage;
		} else if("private".equals(type)) {
			if (privateCommunityImage == null) privateCommunityImage = getPlugin().getImageRegistry().get("privateCommunity");
			return privateCommunityImage;
		} else if("moderatedsubscribe".equals(type)) {
			if (moderatedSubscribeCommunityImage == null) moderatedSubscribeCommunityImage = getPlugin().getImageRegistry().get("moderatedSubscribeCommunity"); 
			return moderatedSubscribeCommunityImage;
		} 
		return null;
	}

	public boolean isErrorLoadingCommunities() {
		return errorLoadingCommunities;
	}

	/**
	 * The legend dialog's parent is the view's shell from getShell, not the main shell.
	 */
	public void showCommunityIconLegend() {
    	new CommunityIconLegendDialog(getShell()).open();
	}

	public void copyFile (String sourceFile, String targetFile) {
		try {
			FileUtils.copy(sourceFile, targetFile);
		} catch (java.io.IOException e) {
		}
	}


	public class SendLocationTab {
	}
    /**
     * Only the return code "-99" is treated as a failed connection and shows an error dialog.
     * Every other code is ignored here.
     */
    public void handleBroadcastReturnCode(BCSBroadcast broadcast, String returnCode){ 
    	if ("-99".equals(returnCode)) {
    		CustomMessageDialog msgDialog = new CustomMessageDialog(getShell(), Messages.broadcastError, Messages.couldNotConnect,IDialogConstants.OK_LABEL, false);
    		msgDialog.open();
        }
    } 
    
    /**
     * Teaches the adaptive filter from a menu choice. The broadcast text, with noise words
     * removed, goes to the include or exclude bucket, and the rules are then saved.
     */
    private void handleFilterBroadcast(MessageEvent mev){
    	String action = (String) mev.getProperty("action");
    	BCSBroadcast broadcast =  (BCSBroadcast) mev.getProperty("broadcast");
    	try {

    	// A missing filter or one that is not adaptive throws here. The catch logs it and no rules
    	// are saved.
    	AdaptiveFilter f = (AdaptiveFilter) filterStore.findFilter(broadcast);
    	if (action.equals("adaptiveFilterInclude")) 
    		f.addToIncludeBucket(filterStore.removeNoiseWords(broadcast.getBlast()));
    	else if (action.equals("adaptiveFilterExclude")) 
    		f.addToExcludeBucket(filterStore.removeNoiseWords(broadcast.getBlast()));

    	// Saving happens even when the action is neither include nor exclude, in which case the
    	// file is rewritten unchanged.
    	storeFilterXML();
    	} catch (Exception e){
    		if(logger.isLoggable(Level.INFO))logger.info("handleFilter exception: " + e.getMessage()+"");
    	}
    }
    
    /**
     * Any exception while building the window is printed and not passed on, so a menu click cannot
     * break the caller.
     */
    public void showRecentBroadcastWindow(){
    	try{
    		buildRecentBroadcastWindow();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Creates the recent broadcast view menu items.
     */
	private void createRecentBroadcastMenu(final Shell recentBroadcastShell, final RecentBroadcastView rbView) { 
    	 
    	// Create the menu bar.
    	Menu menuBar = new Menu(recentBroadcastShell, SWT.BAR);
    	// The recent-broadcast menus work on the given rbView, so these listeners act on that view
    	// and not on any field of this class.
    	recentBroadcastShell.setMenuBar(menuBar);
    	
    	// Create the options menu.
    	MenuItem optionsItem = new MenuItem(menuBar, SWT.CASCADE);
        optionsItem.setText(Messages.options);
        
        Menu optionsMenu = new Menu(recentBroadcastShell, SWT.DROP_DOWN);
        optionsItem.setMenu(optionsMenu);
        
        // Add clear list item to options menu.
        final MenuItem clearListMenuItem = new MenuItem(optionsMenu, SWT.CASCADE);
        clearListMenuItem.setText(Messages.clearList);
        clearListMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			// The list is cleared only after the user confirms, and it is cleared on the
	  			// plugin's shared recent-broadcast store.
	  			if(MessageDialog.openConfirm(
	  				recentBroadcastShell, Messages.clearListTitle, Messages.areYouSureClearList)) {
	  				BroadcastSuitePlugIn.getDefault().getRecentBroadcasts().clearAllItems();
	  			}
			}
		});
        optionsMenu.addMenuListener(new MenuAdapter() {
        	public void menuShown(MenuEvent e) {
        		// When shown, enable the clear list menu item if
        		// items are being displayed. If a view restriction
        		// is in place, disable the menu item.
        		if (rbView.isRestrictingView()) {
        			// Disable the "clear list" menu item if we're
        			// restricting the view in any way.
        			clearListMenuItem.setEnabled(false);
        		} else {
        			clearListMenuItem.setEnabled(rbView.hasItems());
        		}
        	}
        });
        
        // Create view menu. 
        MenuItem viewItem = new MenuItem(menuBar, SWT.CASCADE);
        viewItem.setText(Messages.viewMenu);
        Menu viewMenu = new Menu(recentBroadcastShell, SWT.DROP_DOWN);
        viewItem.setMenu(viewMenu);
       
        // Get the list of applications and add check box menu items.   
        Iterator it = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator();
        // One check item per application, each carrying its BCSApplication as data. Toggling one
        // shows or hides that application's queue in rbView.
        while (it.hasNext()){
    		BCSApplication app = (BCSApplication) it.next();
    		final MenuItem menuItem = new MenuItem(viewMenu, SWT.CHECK);
    		menuItem.setText(app.getMenuText());
    		menuItem.setData(app);
    		// Every application starts checked, matching a view that is not yet restricted.
    		menuItem.setSelection(true);
    		menuItem.addSelectionListener(new SelectionAdapter() {
    			@Override
    			public void widgetSelected(SelectionEvent e) {
    	  			if(e.getSource() instanceof MenuItem) {
    	  				MenuItem mi = (MenuItem)e.getSource();
    	  				Object data = mi.getData();
    	  				if(data instanceof BCSApplication) {
    	  					BCSApplication app = (BCSApplication)data;
    	  					rbView.setView(app.getIctQueue(), mi.getSelection());
    	  				}
    	  			}
    			}
    		});
    	}
    	
    	// Add sort sub-menu item.
    	MenuItem sortItem = new MenuItem(viewMenu, SWT.CASCADE);
    	sortItem.setText(Messages.sortMenu);
    	// The five radio items pass fixed sort identifiers to rbView, and the same identifiers are
    	// read back when the submenu opens.
    	final Menu sortSubmenu = new Menu(sortItem);
    	sortItem.setMenu(sortSubmenu);
    	
    	final MenuItem byEvent = new MenuItem(sortSubmenu, SWT.RADIO);
    	byEvent.setText(Messages.sortByEventMenuItem);
    	byEvent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			if(e.widget instanceof MenuItem) {
					rbView.sortTableView("sort_by_event");
	  			}
			}
		});
    	
    	final MenuItem byTime = new MenuItem(sortSubmenu, SWT.RADIO);
    	byTime.setText(Messages.sortByTimeMenuItem);
    	byTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			if(e.widget instanceof MenuItem) {
					rbView.sortTableView("sort_by_time");
	  			}
			}
		});
    	
    	final MenuItem byBroadcast = new MenuItem(sortSubmenu, SWT.RADIO);
    	byBroadcast.setText(Messages.sortByBroadcastMenuItem);
    	byBroadcast.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			if(e.widget instanceof MenuItem) {
					rbView.sortTableView("sort_by_broadcast");
	  			}
			}
		});
    	
    	final MenuItem byCommunity = new MenuItem(sortSubmenu, SWT.RADIO);
    	byCommunity.setText(Messages.sortByCommunityMenuItem);
    	byCommunity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			if(e.widget instanceof MenuItem) {
					rbView.sortTableView("sort_by_community");
	  			}
			}
		});
    	
    	final MenuItem bySender = new MenuItem(sortSubmenu, SWT.RADIO);
    	bySender.setText(Messages.sortBySenderMenuItem);
    	bySender.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	  			if(e.widget instanceof MenuItem) {
					rbView.sortTableView("sort_by_sender");
	  			}
			}
		});
    	
    	// All radio items are cleared and the one matching rbView's current sort identifier is
    	// checked, so the menu shows the real order even after sorting done elsewhere. An unknown
    	// identifier leaves none checked.
    	sortSubmenu.addMenuListener(new MenuAdapter() {
    		public void menuShown(MenuEvent e) {
    			byEvent.setSelection(false);
    			byTime.setSelection(false);
    			byBroadcast.setSelection(false);
    			byCommunity.setSelection(false);
    			bySender.setSelection(false);
    			
    			String sortByString = rbView.getTableSortedIdentifier();
    			if("sort_by_event".equals(sortByString)) {
    				byEvent.setSelection(true);
    			}
    			else if("sort_by_time".equals(sortByString)) {
    				byTime.setSelection(true);
    			}
    			else if("sort_by_broadcast".equals(sortByString)) {
    				byBroadcast.setSelection(true);
    			}
    			else if("sort_by_community".equals(sortByString)) {
    				byCommunity.setSelection(true);
    			}
    			else if("sort_by_sender".equals(sortByString)) {
    				bySender.setSelection(true);
    			}
    		}
    	});
    	
    	// Add resize columns item to view menu.
    	final MenuItem resizeItem = new MenuItem(viewMenu, SWT.CASCADE);
    	resizeItem.setText(Messages.resizeColumnsMenuString);
    	resizeItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
  				rbView.ShowResizeColumnsDialog(recentBroadcastShell);
			}
		});
	}

	/**
	 * Builds the recent-broadcast window on first call. After that, a minimized window is restored
	 * and any other is activated; closing clears the field so the window is rebuilt the next time.
	 */
	private void buildRecentBroadcastWindow() {
		// The default window orientation is added to the style bits, so the shell follows the
		// application's left-to-right or right-to-left setting.
		int res = Window.getDefaultOrientation();
		if(recentBroadcastShell == null){
			// The parent is the display, so this is a top-level shell that does not close along
			// with the main shell.
			recentBroadcastShell = new Shell(Display.getDefault(), 
				SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.SHELL_TRIM | res);

			recentBroadcastShell.setText(Messages.productName);
			recentBroadcastShell.setImages(
				new Image[] {
					ImageCache.getImage(BroadcastSuitePlugIn.getDefault(), 
							"icon/icon.png"),
					ImageCache.getImage(BroadcastSuitePlugIn.getDefault(), 
							"icon/icon32.png") });
			recentBroadcastShell.setLayout(new FillLayout());
			RecentBroadcastView rbView = new RecentBroadcastView();
			rbView.createPartControl(recentBroadcastShell);
			// The menu needs the view's controls, so it is built after createPartControl.
			createRecentBroadcastMenu(recentBroadcastShell, rbView);

			recentBroadcastShell.pack();
			
			recentBroadcastShell.open();

			recentBroadcastShell.addShellListener(new ShellAdapter(){
				@Override
				public void shellClosed(ShellEvent e) {
					// The default close is cancelled so position and state are saved while the
					// shell is still alive, before it is disposed by hand.
					e.doit = false;
					storeShellPositionInformation(recentBroadcastShell, recentBroadcastKey);
					getPlugin().storePref("window:" + recentBroadcastKey + ":open", "false");
					recentBroadcastShell.dispose();
					// Clearing the field lets the next showRecentBroadcastWindow build a new
					// window instead of activating a disposed one.
					recentBroadcastShell = null;
				}
			});
			
		recentBroadcastShell.forceActive();	
		} else if (recentBroadcastShell.getMinimized()){
			recentBroadcastShell.setMinimized(false);
			recentBroadcastShell.setActive();
		} else {
			recentBroadcastShell.setActive();
		}
	}

	
    /**
     * Saves the open flag, the bounds and the minimized state under "window:<key>:..." names, such
     * as "window:settings:x". A null or disposed shell saves nothing.
     */
    protected void storeShellPositionInformation(Shell shell, String key) {
		if (shell != null) {		
			if (shell.isDisposed()) return;
			
			setProperty("window:" + key + ":open", "true");
			setProperty("window:" + key + ":x", "" + shell.getBounds().x);
			setProperty("window:" + key + ":y", "" + shell.getBounds().y);
			setProperty("window:" + key + ":w", "" + shell.getBounds().width);
			setProperty("window:" + key + ":h", "" + shell.getBounds().height);
			setProperty("window:" + key + ":min", "" + shell.getMinimized());
		}
	}
	
    /**
     * Bounds are applied only when x, y, w and h are all present and parse as integers. Otherwise
     * the shell keeps its size and only the minimized flag may be applied.
     */
    protected void loadShellPositionInformation(Shell shell, String key) {
		String x = getProperty("window:" + key + ":x");
		String y = getProperty("window:" + key + ":y");
		String w = getProperty("window:" + key + ":w");
		String h = getProperty("window:" + key + ":h");
		String iconified = getProperty("window:" + key + ":min");
		
		if (x != null && y != null && w != null && h != null) {
			try {
				shell.setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h));
			}
			catch (NumberFormatException nfe) {}
		}
		
		if (iconified != null) {
			// Boolean.valueOf treats any text other than "true" (ignoring case) as false, so an
			// unreadable value leaves the shell not minimized.
			shell.setMinimized(Boolean.valueOf(iconified).booleanValue());
		}				
	}

	/**
	 * Ties the base view's plugin-dependent calls, such as images, IDs and preferences, to the
	 * broadcast suite plugin's shared instance.
	 */
	@Override
	protected RtcUIPlugin getPlugin() {
		return BroadcastSuitePlugIn.getDefault();
	}

}
