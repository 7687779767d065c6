/*
 * Shows the user's active broadcast communities in a striped table, with a toolbar of application
 * buttons, a More drop-down menu, a quick-find box and a message panel that takes the table's
 * place when the user is logged out or has no active communities. Community data flows from the
 * plug-in's subscribed list through replaceExistingDisplayList into _communityList, which is the
 * table's input, and then through refresh and setView to the screen. Login, logout, connection and
 * status callbacks update _errorState, the message text, the subscription check marks and the
 * enabled state of toolbar and menu items. The constructor registers the view with the plug-in and
 * dispose removes those registrations. The list listener waits until _table exists, but the other
 * callbacks use widgets that only createControl creates.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BCSCommunityListener;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.IBroadcastSuitePlugInListener;
import com.ibm.collaboration.realtime.bcs.SametimeStatusListener;
import com.ibm.collaboration.realtime.bcs.ServerConnectionStatusListener;
import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.preferencepages.AdvancedServerPage;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.quickfind.BCSQuickFindFilter;
import com.ibm.collaboration.realtime.bcs.quickfind.BCSQuickFindWidget;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSListModelListener;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * View part that also acts as a plug-in, connection and presence-status listener; the constructor
 * registers it with the plug-in, createControl registers it for status events, and dispose removes
 * all three registrations.
 */
public class BCSMiniApp extends ExtBcsMiniAppFacade implements SametimeStatusListener, IBroadcastSuitePlugInListener, ServerConnectionStatusListener {
	/**
	 * Every log call below is wrapped in an isLoggable check, so message strings are only built
	 * when that level is enabled.
	 */
	private static final Logger logger = Logger.getLogger(BCSMiniApp.class.getClass().getPackage().getName());
	/**
	 * Picks the message text in getViewText: 0 is the login prompt with the host, 1 is no host, 2
	 * is bad host and 3 is not licensed; errorConnecting and setView set it and logout resets it
	 * to 0.
	 */
	private int _errorState = 0;
	/**
	 * The table's input object; replaceExistingDisplayList clears and refills this same list so
	 * the viewer never needs a new input, and row striping uses each element's index in it.
	 */
	private final List _communityList = new ArrayList();
	private TableViewer _table;
	private Composite messageViewer;
	private Link lblFindComms;
	private Link lblError;
	private SToolBar bar;
	/**
	 * Held in a final field so dispose can remove exactly the instance that the constructor added.
	 */
	private final BCSListModelListener communityListener;
	private QuickFindWidget quickFind;

	private SToolItem refreshCounts;
	private MenuItem broadcastAllow;
	private MenuItem broadcastDisable;
	private Action joinAction;
	private Action createAction;
	private Action editFilterAction;
	private Action recentAction;
	private Action searchAction;
	private Action showLegendAction;
	private SToolItem moreButtonAction;
	/**
	 * Static, so the temporary account cleanup in createPartControlFull runs at most once for all
	 * instances of this view.
	 */
	private static boolean executedClearAccounts = false;
	/**
	 * Stripe colour for odd rows; createControl replaces it with a dark gray in high-contrast mode
	 * before any row is painted.
	 */
	private Color cellBckColor = new Color(Display.getDefault(), 235, 235, 235);


	public BCSMiniApp() {
		// Register for plug-in events
		BroadcastSuitePlugIn.addListener(this);

		// Events that arrive before createControl has built the table are ignored; createControl
		// fills the list itself once the table exists.
		communityListener = new BCSListModelListener() {
			public void listChanged(final BCSListModelEvent evt) {
				if (_table != null) {
					replaceExistingDisplayList();
				}
			}
		};
		BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().addBCSListModelListener(communityListener);
	}

	/**
	 * Cuts LoginWithComm at its first colon and keeps the colon, so "Log in to host:\nmore" gives
	 * "Log in to host:"; with no colon it keeps the text before the first line break.
	 */
	private static String getBCSShelfLoginMessage() {
		String message = "";
		// Use the login message up to its colon, or up to its first line break
		String loginMessage;
		if (Messages.LoginWithComm.indexOf(':') > -1) {
			loginMessage = Messages.LoginWithComm.substring(0, Messages.LoginWithComm.indexOf(':')+1);
		} else {
			loginMessage = Messages.LoginWithComm.substring(0,Messages.LoginWithComm.indexOf('\n'));
		}
		return loginMessage;
	}

	/**
	 * Rebuilds the displayed list from the plug-in's list with counts, keeping only Community
	 * objects that are active and dropping duplicates by equals. For example, a source of [A
	 * active, B inactive, A active, a non-Community object] yields [A]. It then sorts by
	 * Community's natural order and refreshes the table and view on the UI thread.
	 */
	private void replaceExistingDisplayList() {
		final Iterator iter = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesListWithCounts().iterator();
		_communityList.clear();
		while (iter.hasNext()) {
			final Object obj = iter.next();
			if (obj instanceof Community) {
				final Community tempCommunity = (Community) obj;
				if (tempCommunity.isActive()) {
					// contains relies on Community.equals, so two distinct objects that compare
					// equal appear only once.
					if (!_communityList.contains(tempCommunity)) {
						_communityList.add(tempCommunity);
					}
				}
			}
		}

		// Sorting happens before the UI refresh so the table shows rows in the natural order that
		// Community defines.
		Collections.sort(_communityList);

		// syncExec blocks the caller until the UI thread has refreshed the table, so the list is
		// not rebuilt again while the refresh is still pending.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				_table.refresh();
				setView(_communityList.size() == 0);
			}
		});
	}

	/*
	 * if bMessage is true then it will show the message viewer on top of the community list
	 *
	 */
	private void setView(final boolean bMessage) {
		// Runs on the UI thread; syncExec runs the block at once when the caller is already on the
		// UI thread. When bMessage is false the labels keep their old text and only the panel is
		// hidden.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// setup the messages
				if (bMessage) {
					// Logged-in users with no active communities get a join link, whose listener
					// opens the join wizard.
					if (BroadcastSuitePlugIn.isLoggedIn()) {
						lblFindComms.setText(Messages.notParticipatingMsg + "\n\n<a>" + Messages.joinBroadcastComms + "</a>");
						lblFindComms.setVisible(true);
						lblError.setVisible(false);
					} else {
						// Takes the error state from the plug-in, so the text shown reflects its
						// last known connection problem rather than this view's own copy.
						_errorState = BroadcastSuitePlugIn.getErrorState();
						lblError.setText(getViewText());
						lblError.setVisible(true);
						lblFindComms.setVisible(false);
					}
				}
				// switch the view
				messageViewer.setVisible(bMessage);
				// The panel and the table fill the same area below the quick-find box, so exactly
				// one of them is visible at a time.
				_table.getTable().setVisible(!bMessage);

				// Filtering is pointless while the message panel covers the table, so the find box
				// is disabled with it.
				quickFind.getTextBox().setEnabled(!bMessage);
				updateToolbarMenuState();
			}
		});
	}


	/**
	 * Checks the plain subscribed list, not the list with counts used for display, and returns on
	 * the first active community it finds.
	 */
	private boolean hasActiveCommunities() {
		final Iterator iter = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().iterator();
		while (iter.hasNext()) {
			final Object obj = iter.next();
			if (obj instanceof Community) {
				if (((Community) obj).isActive()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * True when any of three conditions fails: not logged in, server status other than 100, or no
	 * active community.
	 */
	private boolean isNoLogNoBrokerNoComms() {
		final boolean isLoggedIn = BroadcastSuitePlugIn.isLoggedIn();
		final boolean isMQConnected = BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus() == 100;
		final boolean hasCommunities = hasActiveCommunities();
		if (isLoggedIn && isMQConnected && hasCommunities) {
			return false;
		}
		return true;
	}

	/**
	 * Same test as isNoLogNoBrokerNoComms without the community check; it drives the application
	 * entries in the context menu.
	 */
	private boolean isNoLogNoBroker() {
		final boolean isLoggedIn = BroadcastSuitePlugIn.isLoggedIn();
		final boolean isMQConnected = BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus() == 100;
		if (isLoggedIn && isMQConnected) {
			return false;
		}
		return true;
	}

	/**
	 * True when logged out or when no active community exists; it drives the FAQ search action.
	 */
	private boolean isNoLogNoComms() {
		final boolean isLoggedIn = BroadcastSuitePlugIn.isLoggedIn();
		final boolean hasCommunities = hasActiveCommunities();
		if (isLoggedIn && hasCommunities) {
			return false;
		}
		return true;
	}
	/**
	 * Application buttons are found by the Application stored in their data and need login, server
	 * status 100 and an active community. Refresh, More and the menu actions need login only, and
	 * search needs login plus a community. For example, logged in with status 50 and one active
	 * community, the application buttons are disabled while refresh and search are enabled.
	 */
	private void updateToolbarMenuState() {
		final boolean noLogNoBrokerNoComms = isNoLogNoBrokerNoComms();
		final boolean noLogNoComms = isNoLogNoComms();
		for (int i=0; i < bar.getItems().length; i++) {
			if (bar.getItem(i).getData() instanceof Application) {
				bar.getItem(i).setEnabled(!noLogNoBrokerNoComms);
			}
		}
		refreshCounts.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
		moreButtonAction.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
		joinAction.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
		createAction.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
		editFilterAction.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
		showLegendAction.setEnabled(BroadcastSuitePlugIn.isLoggedIn());


		searchAction.setEnabled( !noLogNoComms);
	}

	/**
	 * Builds the whole view in layout order: toolbar, quick-find, message panel, then table. Each
	 * later control attaches below an earlier one, so that order has to hold. It then fills the
	 * list, picks the view, registers selection, menus, key, mouse and accessibility handlers, and
	 * finally applies the current presence status.
	 */
	public void createControl(Composite parent) {
		// The stripe colour is swapped before any row is painted, so every stripe uses the
		// high-contrast gray.
		if (Display.getDefault().getHighContrast()) {
			cellBckColor = new Color(Display.getDefault(), 35, 35, 35);
		}
		final IMenuManager mgr = getViewSite().getActionBars().getMenuManager();

		// These actions feed fillShelfMenu; each isEnabled override checks login again whenever it
		// is queried, on top of the values set in updateToolbarMenuState.
		joinAction = new Action(Messages.join_broadcast_community_action) {
			public void run() {
				BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
			}

			public boolean isEnabled() {
				return BroadcastSuitePlugIn.isLoggedIn();
			}
		};


		createAction = new Action(Messages.create_community) {
			public void run() {
				BCSActionUtil.createNewCommunityAction();
			}

			public boolean isEnabled() {
				return BroadcastSuitePlugIn.isLoggedIn();
			}
		};


		editFilterAction = new Action(Messages.edit_filter_rule) {
			@Override
			public void run() {
				BroadcastSuitePlugIn.getDefault().getView().showFilterWizard();
			}
			@Override
			public boolean isEnabled() {
				return BroadcastSuitePlugIn.isLoggedIn();
			}
		};

		recentAction = new Action(Messages.recent_broadcast_action) {
			public void run() {
				BroadcastSuitePlugIn.getDefault().getView().showRecentBroadcastWindow();
			}
		};

		// Searching needs both login and an active community; failures in the search call are
		// printed and otherwise ignored.
		searchAction = new Action(Messages.search_faqs) {
			public void run() {
				try {
					BCSActionUtil.searchFAQsAction((StructuredSelection) _table.getSelection());
				} catch (final Exception e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public boolean isEnabled() {
				return !isNoLogNoComms();
			}

		};

		showLegendAction = new Action(Messages.show_community_icon_lengend) {
			public void run() {
				BroadcastSuitePlugIn.getDefault().getView().showCommunityIconLegend();
			}
			@Override
			public boolean isEnabled() {
				return BroadcastSuitePlugIn.isLoggedIn();
			}
		};

		// The listener removes itself the first time the view menu is about to show, so it has no
		// effect on later showings.
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				manager.removeMenuListener(this);
			}
		});
		// Root composite with a FormLayout; every child below is placed with FormData attachments
		// to the edges or to a sibling.
		final Composite baseViewer = new Composite(parent, SWT.NONE);
		baseViewer.setLayout(new FormLayout());
		bar = new SToolBar(baseViewer, SWT.FLAT);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 3);
		fd.right = new FormAttachment(100,0);
		bar.setLayoutData(fd);

		baseViewer.setBackground(new Color(Display.getCurrent(), 220, 220, 220));

		// Refresh asks the plug-in to reload community counts at once; the label provider shows
		// the new counts after the next table refresh.
		refreshCounts = new SToolItem(bar, SWT.NONE);
		refreshCounts.setImage(BroadcastSuitePlugIn.getImage("images/ST9_MTG_refresh.png", null)); //$NON-NLS-1$
		refreshCounts.setDisabledImage(BroadcastSuitePlugIn.getImage("images/ST9_MTG_refresh_d.png", null)); //$NON-NLS-1$
		refreshCounts.setToolTipText(Messages.tipRefreshList);

		refreshCounts.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				BroadcastSuitePlugIn.getDefault().refreshCountsImmediate();
			}
		});

		new SToolItem(bar,SWT.SEPARATOR);

		// One toolbar button is created for each Application in the plug-in's list, and other
		// entries are skipped. The Application is stored as the button's data, which the click
		// handler reads back and updateToolbarMenuState uses to recognise these buttons.
		final Iterator iter = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator();
		if (!iter.hasNext() && logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "No applications added to broadcast plugin");
		}
		while (iter.hasNext()) {
			final Object obj = iter.next();
			if (!(obj instanceof Application)) {
				continue;
			}
			final Application tempApp = (Application) obj;

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Loading application: " + tempApp.getDisplayName());
			}
			final SToolItem item = new SToolItem(bar, SWT.NONE);
			item.setImage(tempApp.getIcon());
			item.setDisabledImage(tempApp.getIconDis());
			item.setToolTipText(NLS.bind(Messages.MenuItemWithEllipses, tempApp.getDisplayName()));

			item.setData(tempApp);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					final SToolItem item = (SToolItem) event.getSource();
					final Application app = (Application) item.getData();
					// The first selected community, or null when nothing is selected, is passed
					// unchanged to the broadcast wizard.
					final Community community = (Community) ((StructuredSelection) _table.getSelection()).getFirstElement();

					BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(app, community);
				}
			});
		}

		new SToolItem(bar,SWT.SEPARATOR);
		// A drop-down item whose selection handler opens moreActionMenu below the button.
		moreButtonAction = new SToolItem(bar, SWT.DROP_DOWN);
		moreButtonAction.setText(Messages.moreButton);
		moreButtonAction.setToolTipText(Messages.moreButtonToolTip);

		final Menu moreActionMenu = new Menu(parent);
		broadcastAllow = new MenuItem(moreActionMenu, SWT.CHECK);
		broadcastAllow.setText(Messages.all_incoming_broadcast);
		// Allow starts checked; subscribeAll and unsubscribeAll always set Allow and Disable to
		// opposite states.
		broadcastAllow.setSelection(true);
		broadcastDisable = new MenuItem(moreActionMenu, SWT.CHECK);
		broadcastDisable.setText(Messages.disable_incoming_broadcast);
		// Toggles the subscription state when Allow All is clicked
		broadcastAllow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Both check items flip the stored preference no matter which one is clicked, so
				// clicking the checked item also toggles. subscribeAll and unsubscribeAll then
				// perform the subscription change and reset both check marks, and the refresh
				// shows or hides the counts in the labels.
				if (!PubSubUtil.isUserAllowsSubscribed()) {
					PubSubUtil.setUserAllowsSubscribed(true);
					subscribeAll(false);
					refreshCommunityList();
				} else {
					PubSubUtil.setUserAllowsSubscribed(false);
					unsubscribeAll(false);
					refreshCommunityList();
				}
			}
		});

		// Toggles the subscription state when Disable is clicked
		broadcastDisable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Mirror of the Allow handler: allowed becomes blocked and blocked becomes
				// allowed, and the check marks and labels follow through the same calls.
				if (PubSubUtil.isUserAllowsSubscribed()) {
					PubSubUtil.setUserAllowsSubscribed(false);
					unsubscribeAll(false);
					refreshCommunityList();
				} else {

					PubSubUtil.setUserAllowsSubscribed(true);
					subscribeAll(false);
					refreshCommunityList();
				}
			}
		});

		final MenuItem editFiltermenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		editFiltermenuItem.setText(Messages.edit_filter_rule);

		editFiltermenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showFilterWizard();
			}
		});

		moreButtonAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Button bounds are in toolbar coordinates, so the point is converted to display
				// coordinates; bounds (40,2,60,22) put the menu's corner at (40,24) before
				// conversion, just under the button.
				final Rectangle b = moreButtonAction.getBounds();
				Point pt = new Point(b.x, b.y+b.height);
				pt = bar.toDisplay(pt);
				moreActionMenu.setLocation(pt);
				moreActionMenu.setVisible(true);
			}
		});

		new MenuItem(moreActionMenu, SWT.SEPARATOR);

		MenuItem viewMessagesmenuItem = null;
		viewMessagesmenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		viewMessagesmenuItem.setText(Messages.recent_broadcast_action);
		viewMessagesmenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showRecentBroadcastWindow();
			}
		});

		final MenuItem searchFAQMenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		searchFAQMenuItem.setText(Messages.search_faqs);

		searchFAQMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					BCSActionUtil.searchFAQsAction((StructuredSelection) _table.getSelection());
				} catch (final Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// Enabled states are recomputed each time the menu opens: FAQ search needs at least one
		// table row, and the legend, in the next listener, needs login.
		moreActionMenu.addMenuListener(new MenuAdapter()  {
			public void menuShown(final MenuEvent e) {
				searchFAQMenuItem.setEnabled(!(_table.getTable().getItemCount() == 0));
			}
		});

		final MenuItem viewLegendsMenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		viewLegendsMenuItem.setText(Messages.show_community_icon_lengend);

		viewLegendsMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					BroadcastSuitePlugIn.getDefault().getView().showCommunityIconLegend();
				} catch (final Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		moreActionMenu.addMenuListener(new MenuAdapter()  {
			public void menuShown(final MenuEvent e) {
				viewLegendsMenuItem.setEnabled(BroadcastSuitePlugIn.isLoggedIn());
			}
		});

		new MenuItem(moreActionMenu, SWT.SEPARATOR);
		MenuItem openNotificationRulesMenuItem = null;
		openNotificationRulesMenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		openNotificationRulesMenuItem.setText(Messages.join_broadcast_community_action);
		openNotificationRulesMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
			}
		});
		final MenuItem createCommunityMenuItem = new MenuItem(moreActionMenu, SWT.PUSH);
		createCommunityMenuItem.setText(Messages.create_community);
		createCommunityMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BCSActionUtil.createNewCommunityAction();
			}
		});



		bar.setData("class","bcsToolBar"); //$NON-NLS-1$ //$NON-NLS-2$
		quickFind = new BCSQuickFindWidget(baseViewer, SWT.NONE);
		
		// The gradient setter is looked up by reflection and called with true when the widget
		// class has it; any failure, such as a missing method, is printed and the widget keeps its
		// default background.
		try {
			Method m = quickFind.getClass().getMethod("setDrawBackgroundGradient", new Class<?>[] { boolean.class }); //$NON-NLS-1$
			m.invoke(quickFind, new Object[]{ Boolean.TRUE });
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		FormData fd1 = new FormData();
		// The quick-find box hangs below the toolbar, and the message panel and table both attach
		// to its bottom edge.
		fd1.top = new FormAttachment(bar,0);
		fd1.left = new FormAttachment(0,0);
		fd1.right = new FormAttachment(100, 0);
		quickFind.setLayoutData(fd1);

		// Searching and typing start disabled; setView enables the text box once the table is the
		// visible control.
		final BCSQuickFindFilter f = new BCSQuickFindFilter();
		quickFind.setFilter(f);
		quickFind.setSearchEnabled(false);
		quickFind.setQuickTextMsg(Messages.type_to_find_community);
		quickFind.getTextBox().setEnabled(false);

		// Hidden until setView decides that the message should be shown instead of the table.
		messageViewer = new Composite(baseViewer, SWT.NONE);
		messageViewer.setVisible(false);
		messageViewer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblFindComms = new Link(messageViewer, SWT.WRAP);
		lblFindComms.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblFindComms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The wizard is opened through asyncExec, so it runs after the link's selection
				// event has returned.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
					}
				});
			}
		});
		lblError = new Link(messageViewer, SWT.WRAP);
		lblError.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblError.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The error text's link opens preferences at the advanced server page, where the
				// host settings shown in messages 1 and 2 are edited.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						WorkbenchAdapter.showPreferences(AdvancedServerPage.class.getName());
					}});
			}
		});

		// The same attachments as the table's layout data, so the panel exactly covers the table's
		// area.
		FormData fd2 = new FormData();
		fd2.top = new FormAttachment(quickFind,0);
		fd2.left = new FormAttachment(0,0);
		fd2.right = new FormAttachment(100, 0);
		fd2.bottom = new FormAttachment(100, 0);
		messageViewer.setLayoutData(fd2);
		FormLayout textformlayout = new FormLayout();
		// Eight-pixel margins inset both labels, which are stacked on top of each other and filled
		// to the panel's edges.
		textformlayout.marginWidth = 8;
		textformlayout.marginHeight = 8;
		messageViewer.setLayout(textformlayout);
		FormData fd3 = new FormData();
		fd3.top = new FormAttachment(0,0);
		fd3.left = new FormAttachment(0,0);
		fd3.right = new FormAttachment(100, 0);
		fd3.bottom = new FormAttachment(100, 0);
		lblFindComms.setLayoutData(fd3);
		FormData fd4 = new FormData();
		fd4.top = new FormAttachment(0,0);
		fd4.left = new FormAttachment(0,0);
		fd4.right = new FormAttachment(100, 0);
		fd4.bottom = new FormAttachment(100, 0);
		lblError.setLayoutData(fd4);


		// The viewer's input is _communityList itself, so a refill followed by refresh updates the
		// rows; hash lookup depends on Community's equals and hashCode being consistent.
		_table = new TableViewer(baseViewer, SWT.FULL_SELECTION);
		_table.setUseHashlookup(true);
		_table.setContentProvider(new CommunityContentProvider());
		_table.setInput(_communityList);
		_table.setLabelProvider(new LabelProvider());

		// A single column that the resize listener keeps as wide as the table's client area, so
		// rows span the full width.
		final TableColumn colText = new TableColumn(_table.getTable(), SWT.LEFT);

		if (colText != null){
			_table.getTable().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(final ControlEvent e){
					final Rectangle rect = _table.getTable().getClientArea();
					colText.setWidth(rect.width);
				}
			});
		}

		// Native foreground, background and hot drawing are turned off. Unselected rows at odd
		// list indexes get the stripe fill, so indexes 0, 1, 2 give plain, striped, plain.
		// Selected rows are filled with a darker blue when the table has focus and a pale blue
		// otherwise, the gc colours are restored, and the SELECTED bit is cleared so the native
		// highlight is not drawn.
		_table.getTable().addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(final Event event) {
				// no foreground, background or hot drawing
				event.detail &= ~SWT.FOREGROUND;
				event.detail &= ~SWT.BACKGROUND;
				event.detail &= ~SWT.HOT;
				if ((event.detail & SWT.SELECTED) == 0) {

					final ArrayList input = (ArrayList) _table.getInput();
					final TableItem item = (TableItem) event.item;

					final int width = _table.getTable().getClientArea().width;
					// Uses the same odd-index rule as getBackground in the label provider, so both
					// paths stripe the same rows.
					if (input.indexOf(item.getData())%2 != 0) {
						event.gc.setBackground(cellBckColor);
						event.gc.fillRectangle(0,event.y,width,event.height);
					}
				} else {
					final Color oldBackground = event.gc.getBackground();
					final Color oldForeground = event.gc.getForeground();
					if (_table.getTable().isFocusControl()) {
						event.gc.setBackground(new Color(Display.getDefault(), 4, 124, 189));
					} else {
						event.gc.setBackground(new Color(Display.getDefault(), 224,241, 248));
					}
					final int width = _table.getTable().getClientArea().width;
					event.gc.fillRectangle(0,event.y,width,event.height);
					event.gc.setForeground(oldForeground);
					event.gc.setBackground(oldBackground);
					event.detail &= ~SWT.SELECTED;
				}
			}
		});
		_table.getTable().addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(final Event event) {
				// Every row is a fixed 30 pixels high; PaintItem centres the icon and text within
				// that height.
				event.height = 30;
			}
		});
		// Draws the icon 10 pixels from the cell's left and the text 18 pixels further right, each
		// centred vertically. For example, with a 30-pixel row, a 16-pixel icon and a 15-pixel
		// font, both indents are 7; Math.max keeps the indent at 0 when the content is taller than
		// the row.
		_table.getTable().addListener(SWT.PaintItem, new Listener() {
			public void handleEvent(final Event event) {
				final int leftMargin = 10;
				final int spacing = 18;
				final TableItem item = (TableItem) event.item;
				final Rectangle imageBound = item.getImage(event.index).getBounds();

				final int imageIndent = Math.max(0, (event.height - imageBound.height) / 2);

				final int textHeight = event.gc.getFontMetrics().getHeight();
				final int textIndent = Math.max(0, (event.height - textHeight) / 2);


				// Selected text uses the selection text colour only while the table has focus, to
				// match the darker fill that EraseItem draws in that case.
				if ((event.detail & SWT.SELECTED) == SWT.SELECTED) {
					if (_table.getTable().isFocusControl()) {
						event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					} else {
						event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
					}
				}

				int imageIdx = event.x + leftMargin;
				event.gc.drawImage(item.getImage(event.index), imageIdx, event.y+imageIndent);
				int textIdx = imageIdx + spacing;
				// The final true draws the text with a transparent background, so the stripe or
				// selection fill shows through.
				event.gc.drawText(item.getText(event.index), textIdx, event.y+textIndent,true);
			}
		});

		fd = new FormData();
		fd.top = new FormAttachment(quickFind,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		_table.getTable().setLayoutData(fd);

		// Fills the list first, then shows the message when logged out or when there is nothing to
		// list.
		replaceExistingDisplayList();
		setView(!BroadcastSuitePlugIn.isLoggedIn() || _communityList.size() == 0);

		// The table becomes the site's selection provider, so workbench selection listeners see
		// which community is selected.
		getSite().setSelectionProvider(_table);
		_table.getTable().getAccessible().addAccessibleControlListener (new AccessibleControlAdapter() {
			@Override
			public void getValue(final AccessibleControlEvent e) {
				// The screen reader name for a row is the community's super display name, or an
				// empty string when the child id maps to no element.
				final BCSCommunity comm = (BCSCommunity)_table.getElementAt(e.childID);
				if (comm != null) {
					e.result = comm.getSuperDisplayName();
				} else {
					e.result = ""; //$NON-NLS-1$
				}
			}
		});

		// Create a menu
		final Menu communityActionMenu = new Menu(parent.getShell(), SWT.POP_UP);
		addMenuActions(getSite().getWorkbenchWindow(), communityActionMenu, SWT.POP_UP);
		// Shows the context menu below the first selected row instead of at the mouse position;
		// when nothing is selected it returns without opening the menu.
		_table.getTable().addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(final Event event) {
				final Table widget = (Table) event.widget;
				TableItem item = null;
				final TableItem[] items = widget.getSelection();
				for (int i=0; i<items.length; i++) {
					final TableItem tableItem = items[i];
					item = tableItem;
					break;
				}
				// nothing selected, so there is no row to anchor the menu to
				if (item == null) {
					return;
				}
				final Rectangle b = item.getBounds();
				final Point pt = new Point(b.x, b.y+b.height);
				final Point displayPoint = widget.toDisplay(pt);
				communityActionMenu.setLocation(displayPoint);
				communityActionMenu.setVisible(true);
			}
		});

		_table.getTable().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Delete leaves every community in the current selection through the same call as
				// the Leave menu item.
				switch (e.keyCode) {
					case SWT.DEL: {
						BCSActionUtil.leaveCommunity((StructuredSelection) _table.getSelection());
						break;
					}
				}
			}

			public void keyReleased(KeyEvent e) {
			}});
		_table.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(final DoubleClickEvent event) {
				// A double click opens the broadcast wizard for the first selected community; with
				// no selection it shows a message box asking the user to pick one.
				final BCSCommunity community = (BCSCommunity)((StructuredSelection) _table.getSelection()).getFirstElement();
				if (community != null) {
					BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(community);
				} else {
					BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
				}
			}
		});

		BCSCommunityListener.addSametimeStatusListener(this);

		// One balloon tooltip is shared by all rows: hover fills it for the row under the pointer,
		// and any mouse move hides it.
		final ToolTip toolTip = new ToolTip(baseViewer.getShell(), SWT.BALLOON);

		_table.getTable().addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(final MouseEvent event) {
				// Clearing the table's own tooltip text leaves the balloon as the only tip shown.
				_table.getTable().setToolTipText(""); //$NON-NLS-1$
				final TableItem item = _table.getTable().getItem(new Point(event.x, event.y));
				if (item != null) {

					final BCSCommunity comm = (BCSCommunity) item.getData();

					// Ampersands in the title are doubled so they show as literal characters
					// rather than mnemonic markers.
					toolTip.setText(comm.getDisplayName().replaceAll("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
					final String type = comm.getCommunityType();
					String tipText = null;
					// The message is the description for the community's type, one of four matched
					// names, followed by a line break and the community's extended description.
					if (type.equals("open")) { //$NON-NLS-1$
						tipText = Messages.openDesc.concat("\n").concat(comm.getExtendedDescription()); //$NON-NLS-1$
					} else if (type.equals("private")) { //$NON-NLS-1$
						tipText = Messages.privateDesc.concat("\n").concat(comm.getExtendedDescription()); //$NON-NLS-1$
					} else if (type.equals("moderatedpublish")) { //$NON-NLS-1$
						tipText = Messages.moderatedpublishDesc.concat("\n").concat(comm.getExtendedDescription()); //$NON-NLS-1$
					} else if (type.equals("moderatedsubscribe")) { //$NON-NLS-1$
						tipText = Messages.moderatedsubscribeDesc.concat("\n").concat(comm.getExtendedDescription()); //$NON-NLS-1$
					}

					tipText = tipText.replaceAll("&", "&&&"); //$NON-NLS-1$ //$NON-NLS-2$
					toolTip.setMessage(tipText);
					toolTip.setVisible(true);
				}
			}
		});

		_table.getTable().addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(final MouseEvent e) {
				toolTip.setVisible(false);

			}
		});

		// Applies the current presence status once at startup, so blocking preferences take effect
		// before the first status change arrives.
		setStateOnStatus(CommunityAdapter.getCommunity().getStatus());
		if(OSUtils.isMacYosemite()){
			_table.getTable().pack();
		}
		parent.layout();
	}

	/**
	 * Refreshes the view after login and, unless pub/sub is to be skipped, subscribes to
	 * everything later on the UI thread, but only while Allow is checked.
	 */
	public void communityLoginEvent(final boolean skipPubSub) {
		setView(_communityList.size() == 0);
		if (!skipPubSub) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if(broadcastAllow.getSelection()){
						PubSubUtil.subscribeAll();
					}
				}
			});
		}
	}

	/**
	 * Logout resets the error state to 0 so the panel shows the login prompt, and unsubscribes
	 * everything when Allow is checked.
	 */
	public void communityLogoutEvent() {
		_errorState = 0;
		setView(true);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(broadcastAllow.getSelection()){
					PubSubUtil.unsubscribeAll(true);
				}
			}
		});
	}

	/**
	 * Maps the connection error code to a message state: 1 gives 2, 0 gives 1 and 2 gives 3; any
	 * other code keeps the previous state. Only the labels change, not which of panel and table is
	 * visible.
	 */
	public void errorConnecting(final int errorCode) {
		if (errorCode == 1) {
			_errorState = 2;
		} else if (errorCode == 0) {
			_errorState = 1;
		} else if (errorCode == 2) {
			_errorState = 3;
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				lblError.setText(getViewText());
				lblError.setVisible(true);
				lblFindComms.setVisible(false);
			}
		});
	}

	/**
	 * Puts the connecting text into the error label on the UI thread; panel visibility is left to
	 * setView.
	 */
	public void connecting() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace entering method: connecting()");
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				lblError.setText(Messages.ConnectingToServer);
				lblError.setVisible(true);
				lblFindComms.setVisible(false);

			}
		});
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Trace exiting method: connecting()");
		}
	}

	/**
	 * States 1 and 2 add link markup, which the Link widget turns into a clickable link that opens
	 * server preferences; any state outside 0 to 3 gives an empty string.
	 */
	private String getViewText() {
		String text = "";
		if (_errorState == 0) {
			text = NLS.bind(Messages.LoginWithComm, CommunityAdapter.getCommunity().getHost());
		} else if (_errorState == 1) {
			text = Messages.NoHost + "\n\n<a>" + Messages.NoHostLink + "</a>";
		} else if(_errorState == 2) {
			text = Messages.BadHost + "\n\n<a>" + Messages.BadHostLink + "</a>";
		} else if (_errorState == 3) {
			text = Messages.notLicensed;
		}
		return text;
	}

	@Override
	public void setFocus() {
	}

	/**
	 * With updatePreferenceOnly true the subscription call is skipped but the check marks are
	 * still set to Disable; the code and message passed to handleStatusChange are ignored there,
	 * and it only recomputes enabled states.
	 */
	protected void unsubscribeAll(final boolean updatePreferenceOnly) {
		if (!updatePreferenceOnly) {
			PubSubUtil.unsubscribeAll(false);
		}
		handleStatusChange(103, Messages.block_incoming);
		broadcastAllow.setSelection(false);
		broadcastDisable.setSelection(true);
	}

	/**
	 * Counterpart of unsubscribeAll: subscribes unless only the preference state is being updated,
	 * then sets Allow and clears Disable.
	 */
	protected void subscribeAll(final boolean updatePreferenceOnly) {
		if (!updatePreferenceOnly) {
			PubSubUtil.subscribeAll();
		}
		handleStatusChange(BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus(),
					BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatusMessage());
		broadcastAllow.setSelection(true);
		broadcastDisable.setSelection(false);

	}

	/**
	 * Builds the table's context menu: one entry per Application first, then fixed entries for
	 * filter, recent broadcasts, FAQ search, members, notification rules, join, create and leave.
	 * The application entries are kept in miApplications so the menuShown listener can enable them
	 * only when logged in with server status 100.
	 */
	private void addMenuActions(final IWorkbenchWindow workbenchWindow, final Menu contextSensitiveMenu, final int type) {
		// Iterator through each application and add them to the menu
		MenuItem menuItem2 = null;
		final ArrayList miApplications = new ArrayList();
		final java.util.Collection broadcastApplications = BroadcastSuitePlugIn.getDefault().getApplicationList();
		final Iterator ibroadcastApplications = broadcastApplications.iterator();
		while (ibroadcastApplications.hasNext()) {
			final Object obj = ibroadcastApplications.next();
			if (!(obj instanceof Application)) {
				continue;
			}
			final Application tempApp = (Application) obj;
			final String appName = tempApp.getMenuText();

			// The menu text is shown with a trailing ellipsis
			final MenuItem tempMenuItem = new MenuItem(contextSensitiveMenu, type);
			miApplications.add(tempMenuItem);
			tempMenuItem.setData(tempApp);
			tempMenuItem.setText(NLS.bind(Messages.MenuItemWithEllipses, appName));
			tempMenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					final MenuItem item = (MenuItem) event.getSource();
					final Application app = (Application) item.getData();
					// Uses the first selected community, or null when nothing is selected, as the
					// wizard's target, the same as the toolbar buttons.
					final BCSCommunity community = (BCSCommunity) ((StructuredSelection) _table.getSelection()).getFirstElement();
					BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(app, community);
				}
			});
		}

		MenuItem searchFAQMenuItem = null;

		new MenuItem(contextSensitiveMenu, SWT.SEPARATOR);
		// Edit Filter
		menuItem2 = new MenuItem(contextSensitiveMenu, type);
		menuItem2.setText(Messages.edit_filter_rule);
		menuItem2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showFilterWizard();
			}
		});

		new MenuItem(contextSensitiveMenu, SWT.SEPARATOR);
		// view messages
		menuItem2 = new MenuItem(contextSensitiveMenu, type);
		menuItem2.setText(Messages.recent_broadcast_action);
		menuItem2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showRecentBroadcastWindow();
			}
		});

		// search FAQ
		searchFAQMenuItem = new MenuItem(contextSensitiveMenu, type);
		searchFAQMenuItem.setText(Messages.search_faqs);
		searchFAQMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					workbenchWindow.getSelectionService();
					BCSActionUtil.searchFAQsAction((StructuredSelection) _table.getSelection());
				} catch (final Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// "Show Members" starts disabled; the selection listener updates it
		final MenuItem showMembersItem = new MenuItem(contextSensitiveMenu, type);
		showMembersItem.setText(Messages.show_members);
		showMembersItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Reads the selection from the workbench selection service, which sees this table
				// because it was registered as the site's selection provider.
				BCSActionUtil.showCommunityMembers((StructuredSelection) workbenchWindow.getSelectionService().getSelection());
			}
		});
		showMembersItem.setEnabled(false);

		workbenchWindow.getSelectionService().addSelectionListener(new SelectionListener(showMembersItem));

		new MenuItem(contextSensitiveMenu, SWT.SEPARATOR);
		// edit notification rules...
		menuItem2 = new MenuItem(contextSensitiveMenu, type);
		menuItem2.setText(Messages.edit_notification_rules);
		menuItem2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BCSActionUtil.showEditNotificationRules();
			}
		});

		new MenuItem(contextSensitiveMenu, SWT.SEPARATOR);
		// join a broadcast community...
		menuItem2 = new MenuItem(contextSensitiveMenu, type);
		menuItem2.setText(Messages.join_broadcast_community_action);
		menuItem2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
			}
		});
		// create a community...
		menuItem2 = new MenuItem(contextSensitiveMenu, type);

		menuItem2.setText(Messages.create_community);
		menuItem2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				BCSActionUtil.createNewCommunityAction();
			}
		});

		// Leave a community menu item
		MenuItem leaveCommMenuItem = null;
		leaveCommMenuItem = new MenuItem(contextSensitiveMenu, type);
		leaveCommMenuItem.setText(Messages.leave_community);
		leaveCommMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					// Leaving works on the whole current selection; any exception is printed so
					// the menu stays usable.
					BCSActionUtil.leaveCommunity((StructuredSelection) _table.getSelection());
				} catch (final Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// Add the listener after all menu items have been added
		contextSensitiveMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(final MenuEvent e) {
				final boolean noBroker = isNoLogNoBroker();
				for (int i = 0; i < miApplications.size(); i++) {
					((MenuItem) miApplications.get(i)).setEnabled(!noBroker);
				}
			}
		});
	}

	/**
	 * Forces a refresh to the community list.
	 */
	public void refresh() {
		// Re-reads labels, fonts and colours for the current list without rebuilding it from the
		// plug-in.
		_table.refresh();
	}

	/**
	 * Supplies the icon, text, font and colours for column 0; the italic font and gray colour are
	 * created on first use and disposed in dispose, and cellBckColor here is separate from the
	 * outer field.
	 */
	private class LabelProvider extends TableLabelProvider implements ITableFontProvider, ITableColorProvider {
		Font italic;
		Color gray;
		private Color cellBckColor;


		@Override
		public void dispose() {
			if (italic != null) {
				italic.dispose();
				italic = null;
			}
			if (gray != null) {
				gray.dispose();
				gray = null;
			}
		}

		@Override
		public Image getColumnImage(final Object element, final int columnIndex) {
			Image image = null;

			// Only column 0 of a Community has an icon; anything else gets null, and PaintItem
			// draws whatever image the item carries.
			if (columnIndex== 0 && (element instanceof Community)) {
				final Community theCommunity = (Community) element;
				image = theCommunity.getIcon();
			}

			return image;
		}

		@Override
		public String getColumnText(final Object element, final int columnIndex) {
			String userText = null;

			// The display name gets the subscriber count in parentheses only while subscriptions
			// are allowed and the count is above zero, so "Team" with 5 becomes "Team (5)". In a
			// bidirectional UI, a right-to-left mark before the parenthesis and a left-to-right
			// mark after it keep the number reading left to right.
			if (columnIndex == 0 && element instanceof Community) {
				final Community entry = (Community)element;
				userText = entry.getDisplayName();
				if(PubSubUtil.isUserAllowsSubscribed() && entry.getSubscribeCount() > 0){
					if (SwtUtils.isRunningBidiUI()) {
						userText = userText + " \u200F(\u200E" + entry.getSubscribeCount() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						userText = userText + " (" + entry.getSubscribeCount() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}

			return userText;
		}

		@Override
		public String getColumnToolTipText(final Object element, final int columnIndex) {
			return null;
		}

		/**
		 * Communities the user is not subscribed to are shown in italics, derived from the first
		 * FontData of the system font; subscribed ones use the table's default font.
		 */
		public Font getFont(final Object element, final int columnIndex) {
			 if (columnIndex == 0 && element instanceof Community) {
				final Community entry = (Community)element;
				if (!entry.isSubscribed()) {
					if (italic == null) {
						final Display display = Display.getDefault();
						final Font sysFont = display.getSystemFont();
						final FontData fontData = sysFont.getFontData()[0];
						fontData.setStyle(SWT.ITALIC);
						italic = new Font(display, fontData);
					}
					return italic;
				}
			}

			return null;
		}
		@Override
		public Color getBackground(final Object element, final int columnIndex) {
			// Odd list indexes get a fixed light gray, the same rule as the EraseItem stripe; this
			// provider does not switch colours for high contrast.
			if (((ArrayList) _table.getInput()).indexOf(element)%2 != 0) {
				if (cellBckColor == null) {
					cellBckColor =  new Color(Display.getDefault(), 235, 235, 235);
				}
				return cellBckColor;
			}
			return null;
		}
		public Color getForeground(final Object element, final int columnIndex) {
			 if (columnIndex == 0 && element instanceof Community) {
				final Community entry = (Community)element;
				// Unsubscribed communities are also drawn in light gray, paired with the italic
				// font.
				if (!entry.isSubscribed()) {
					if (gray == null) {
						gray = new Color(Display.getDefault(), 200,200,200);
					}
					return gray;
				}
			}
			return null;
		}
	}

	@Override
	public void dispose() {
		// Removes the list listener, plug-in listener and status listener added by the constructor
		// and createControl before the superclass disposes the part.
		BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().removeBCSListModelListener(communityListener);
		BroadcastSuitePlugIn.removeListener(this);
		BCSCommunityListener.removeSametimeStatusListener(this);
		super.dispose();
	}

	public boolean canBeConsumed() {
		return false;
	}


	/**
	 * busy with the do-not-disturb preference, or inMeeting with the in-meeting preference, marks
	 * everything blocked without calling pub/sub. active, when either preference is set and the
	 * user allows subscriptions, marks everything allowed. For example, inMeeting with only the
	 * do-not-disturb preference set changes nothing.
	 */
	private void setStateOnStatus(final String status) {
		final IPreferenceStore prefstore = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
		final boolean blockBroadcastOnDoNotDisturb = prefstore.getBoolean("blockBroadcastOnDoNotDisturb");
		final boolean blockBroadcastOnInMeeting = prefstore.getBoolean("blockBroadcastOnInMeeting");
		if (status.equals("busy") && blockBroadcastOnDoNotDisturb) {
			unsubscribeAll(true);
		} else if (status.equals("inMeeting") && blockBroadcastOnInMeeting) {
			unsubscribeAll(true);
		} else if (status.equals("active") && (blockBroadcastOnDoNotDisturb || blockBroadcastOnInMeeting)) {
			// Subscribe only if user allows subscribe. Update broadcastAllow and broadcastDisable options.
			if(PubSubUtil.isUserAllowsSubscribed()) {
				subscribeAll(true);
			}
		}
	}

	public void handleStatusChange(final String status) {
		// Status events are handed to the UI thread through the display loop, because
		// setStateOnStatus changes menu items.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				setStateOnStatus(status);
			}
		});
	}

	public void handleStatusChange(final int status, final String statusMessage) {
		// The status code and message are ignored; a server status change only recomputes which
		// toolbar buttons and actions are enabled.
		updateToolbarMenuState();
	}

	@Override
	protected void createPartControlFull(final Composite parent) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(BCSMiniApp.class.getName(), "createPartControlFull");
		}
		// The static flag is tested and set before the cleanup runs, so later views skip it even
		// when the cleanup fails.
		synchronized (this) {
			if (!executedClearAccounts) {
				executedClearAccounts = true;
				clearTemporaryHttpAccounts();
			}
		}
		createControl(parent);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(BCSMiniApp.class.getName(), "createPartControlFull");
		}
	}

	/**
	 * Removes every account whose name contains the temporary HTTP marker. Matches are collected
	 * first and removed in a second pass, so the account list is not changed while it is being
	 * iterated. Any exception stops the cleanup and is printed.
	 */
	private void clearTemporaryHttpAccounts() {
		try {
			final AccountsManager manager = AccountsManagerFactory.getAccountsManager();
			final List accounts = manager.getAllAccounts();
			final Iterator iterator = accounts.iterator();
			final List toBeRemoved = new ArrayList();
			while (iterator.hasNext()) {
				final Account currAccount = (Account) iterator.next();
				if (currAccount.getName().contains("HttpClientTempAcct")) { //$NON-NLS-1$
					toBeRemoved.add(currAccount);
				}
			}
			final Iterator removeIterator = toBeRemoved.iterator();
			while (removeIterator.hasNext()) {
				final Account currAccount = (Account) removeIterator.next();
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Removed temporary account " + currAccount.getName()); //$NON-NLS-1$
				}
				manager.removeAccount(currAccount.getUID());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshCommunityList() {
		// A plain refresh on the UI thread after a subscription toggle, so labels re-read the
		// allowed flag that decides whether counts are shown.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				_table.refresh();
			}
		});
	}
	/**
	 * Inserts the shelf actions before the first menu contribution that has an id, or appends them
	 * when none has one. In both cases the order is edit filter, separator, recent, search,
	 * legend, separator, join, create, separator.
	 */
	private void fillShelfMenu(IMenuManager menuMgr) {
		int groupIdx = -1;
		IContributionItem[] items = menuMgr.getItems();
		if (items != null) {
			for (int i=0; i<items.length;i++) {
				if (items[i].getId() != null){
					groupIdx = i;
					break;
				}
			}
		}

		if (groupIdx!=-1) {
			String groupID = items[groupIdx].getId();
			menuMgr.insertBefore(groupID, editFilterAction);
			menuMgr.insertBefore(groupID, new Separator());

			menuMgr.insertBefore(groupID, recentAction);
			menuMgr.insertBefore(groupID, searchAction);
			menuMgr.insertBefore(groupID, showLegendAction);
			menuMgr.insertBefore(groupID, new Separator());

			menuMgr.insertBefore(groupID, joinAction);
			menuMgr.insertBefore(groupID, createAction);
			menuMgr.insertBefore(groupID, new Separator());
		} else {
			menuMgr.add(editFilterAction);
			menuMgr.add(new Separator());

			menuMgr.add(recentAction);
			menuMgr.add(searchAction);
			menuMgr.add(showLegendAction);
			menuMgr.add(new Separator());

			menuMgr.add(joinAction);
			menuMgr.add(createAction);
			menuMgr.add(new Separator());
		}
	}

}
