package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallForEveryoneDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class CallMenuBar {

	private static final Logger _logger = Logger.getLogger(CallMenuBar.class.getPackage().getName());

	/**
	 * This menu manages the cascading menu associated with the window menu
	 */

	
	private final ICallWindow 	_callWindow;
	private final MenuManager 	_bar;
	
	private MenuManager _actionsMenuManager = null;

	public CallMenuBar(ICallWindow window, Shell shell) {
		super();
		
		this._callWindow = window;
		_bar = window.getMenuManager();
		// Items are created only for an empty manager. A window whose menu manager is already
		// populated keeps its existing items, and only a new menu bar is built for the shell.
		if (_bar.getItems()==null || _bar.getItems().length==0) {
			createMenuItems(_bar);
		}
		shell.setMenuBar(_bar.createMenuBar(shell));		
	}

    public Menu getMenu() {
        return _bar.getMenu();
    }
	
	/**
	 * Creates the main menu items for this contribution.
	 * 
	 * @param manager
	 *            IMenuManager to add menu contributions to
	 */
	protected void createMenuItems(MenuManager manager) {
		// Add the File Menu
		createFileMenu(manager);

		// Add the View Menu
		createViewMenu(manager);
		
		// Add the Tools Menu
		createToolsMenu(manager);
		
		// Add the Help Menu
		createHelpMenu(manager);
		// Forces all contributions, including the Tools actions loaded during creation, to refresh
		// before the menu bar is created.
		manager.updateAll(true);
	}

	/**
	 * Creates the File menu.
	 * 
	 * @param bar
	 *            MenuManager to add the menu to
	 */
	protected void createFileMenu(MenuManager bar) {
		MenuManager menu = new MenuManager(Messages.menu_file); 
		menu.addMenuListener(fileMenuListener);
		bar.add(menu);

		menu.add(new PreferencesAction(_callWindow));	
	}

	/**
	 * Creates the View menu.
	 * 
	 * @param bar
	 *            MenuManager to add the menu to
	 */
	protected void createViewMenu(MenuManager bar) {
		MenuManager menu = new MenuManager(Messages.menu_view); 
		menu.addMenuListener(menuListener);
		bar.add(menu);			

		final ViewAction showImageAction = new ViewAction(Messages.menu_show_participant_images) {
			// Each toggle disables itself and enables its counterpart, so exactly one of the pair
			// is clickable while toggling is allowed.
			public void run() {
				_callWindow.showImageView(true);
				
				setEnabled(false);
				_other.setEnabled(true);
				
				_callWindow.scheduleResize();
			}
		};
		showImageAction.setEnabled(false);
		
		final ViewAction showListAction = new ViewAction(Messages.menu_show_participant_list) {
			public void run() {
				_callWindow.showImageView(false);

				setEnabled(false);
				_other.setEnabled(true);

				_callWindow.scheduleResize();
			}
		};

		showListAction.setEnabled(false);

		showImageAction.setCounterpart(showListAction);		
		showListAction.setCounterpart(showImageAction);		
	
		int participantCount = getParticipantCount();
		// Toggling between image and list views is offered only for 3 to 6 participants. The one
		// that matches the current view stays disabled, so only a switch to the other view is
		// possible. For example, with 4 participants in image view only "show list" is enabled.
		if (participantCount>2 && participantCount<7) {
			if (_callWindow.isImageView())
				showListAction.setEnabled(true);
			else
				showImageAction.setEnabled(true);
		}
		
		final PropertyChangeListener propertyListener = new PropertyChangeListener() {
		   
		    public void propertyChange(PropertyChangeEvent evt) {

		    	// participant count changed
		    	if (evt.getPropertyName().equalsIgnoreCase("PARTICIPANT_ADDED")) {
			    	int participantCount = getParticipantCount();
			    	if (participantCount<7 && participantCount>2) {
						if (_callWindow.isImageView())
							showListAction.setEnabled(true);
						else
							showImageAction.setEnabled(true);
					} 
			    	else if (participantCount>=7) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
			    		_callWindow.showImageView(false);
			    	}
		    	}
		    	
		    	// video was added or removed
		    	if (evt.getPropertyName().equalsIgnoreCase("VIDEO_ADDED")) {
		    		// Unlike getParticipantCount, this uses the helper directly, with no fallback
		    		// when the helper is null.
		    		int participantCount = _callWindow.getHelper().getParticipantCount();
			    	
			    	// While video is shown, both view toggles stay disabled. When video is
			    	// removed, the same participant-count rules as above apply again.
			    	if ((Boolean)evt.getNewValue()) {
			    		// user tries to display a video
			    		// in any case image list view should be disabled
			    		showImageAction.setEnabled(false);
			    		showListAction.setEnabled(false);

			    		
			    	} else {

						if (participantCount<7 && participantCount>2) {
							if (_callWindow.isImageView())
								showListAction.setEnabled(true);
							else
								showImageAction.setEnabled(true);
						}
				    	else if (participantCount>=7) {
							showImageAction.setEnabled(false);
							showListAction.setEnabled(false);
				    		_callWindow.showImageView(false);
				    	}			    		
			    	}
		    	}
		    	

		    }
		};
		
		// The listener is added to the window and never removed in this class.
		_callWindow.addPropertyChangeListener(propertyListener);

		menu.add(showImageAction);
		menu.add(showListAction);
		
	}
	
	private Action createMenuAction (final CallAction action){
		Action newAction = new CallAction(action.getToolTipText(),IAction.AS_UNSPECIFIED)
		{
			// Any creator passed in is ignored; the wrapped action's own menu creator is always
			// used.
			public void setMenuCreator(IMenuCreator creator){
				super.setMenuCreator(action.getMenuCreator());
			}
			
			public void run() {
				action.run();
			}
			public String getId() {
				return action.getId();
			}

			// Each query first rebinds the wrapped action to this window and its current call.
			// This keeps enablement, visibility and text correct even if the call changed after
			// the menu was built.
			public boolean isEnabled(){
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.isEnabled();
			}


			public boolean isVisible() {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.isVisible(true);
			}

			public String getText() {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.getMenuText();
			}


			public Call getCall() {
				return super.getCall();
			}

			public int getAccelerator() {
				return action.getAccelerator();
			}
			public void dispose()
			{
				super.dispose();
			}
		};
		return newAction;
	}
	
	

	/**
	 * 
	 * An IAction that also implements IMenuCreator, providing a pull down menu
	 * taken from the wrapped call action.
	 */
	protected class DropDownAction extends Action implements IMenuCreator {
		IMenuCreator pulldown = null;
		CallAction action = null;

		/**
		 * @param text
		 *            The text for this IAction
		 */
		public DropDownAction(String text,CallAction action) {
			super(text, IAction.AS_DROP_DOWN_MENU);
			setMenuCreator(this);
			this.action = action;
			// The call is bound at construction and rebound in isEnabled. pulldown is set only for
			// actions that are not MenuEnabledCallAction, so getMenu relies on the action's menu
			// creator having been non-null in that case.
			this.action.setCall(CallHandler.getCall(_callWindow.getCallID()));
			if( !(action instanceof MenuEnabledCallAction))
			{
				pulldown = action.getMenuCreator();
			}
		}
		
		public CallAction getCallAction()
		{
			return action;
		}

		/**
		 * Implements ImenuCreator's getMenu(Control) method by delegating to
		 * the wrapped call action or its menu creator.
		 * 
		 * @param parent
		 *            The Control requesting the menu
		 * 
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(Control)
		 * 
		 * @return The new Menu
		 */
		public Menu getMenu(Control parent) {
			Menu menu = null;
			if( action instanceof MenuEnabledCallAction)
			{		
				menu = ((MenuEnabledCallAction)action).getMenu(parent);
			}
			else
			{
				menu = pulldown.getMenu(parent);
			}
			return menu;
		}

		/**
		 * Implements ImenuCreator's getMenu(Menu) method by delegating to
		 * the wrapped call action or its menu creator.
		 * 
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(Menu)
		 * 
		 * @param parent
		 *            The Menu requesting the new Menu
		 * 
		 * @return The new Menu
		 */
		public Menu getMenu(Menu parent) {
			Menu menu = null;
			if( action instanceof MenuEnabledCallAction)
			{		
				menu = ((MenuEnabledCallAction)action).getMenu(parent);
			}
			else
			{
				menu = pulldown.getMenu(parent);
			}
			return menu;
		}

		/**
		 * Disposes the pulldown menu creator, if any, and the wrapped call action.
		 */
		public void dispose() {
			if (pulldown != null) {
				pulldown.dispose();
			}
			action.dispose();
		}
		
		public boolean isEnabled(){
			action.setCall(CallHandler.getCall(_callWindow.getCallID()));
			action.setControl(_callWindow);
			return action.isEnabled();
		}
		
	}
	
	/**
	 * Creates the Tools menu.
	 * 
	 * @param bar
	 *            MenuManager to add the menu to
	 */
	protected void createToolsMenu(MenuManager bar) {
		_actionsMenuManager = new MenuManager(Messages.menu_tools); 
		_actionsMenuManager.addMenuListener(actionsMenuListener);
		_actionsMenuManager.add(new Separator("toolsStart"));
		
		_actionsMenuManager.add(new Separator("call"));
		_actionsMenuManager.add(new Separator("video"));
		_actionsMenuManager.add(new Separator("extras"));
		
		_actionsMenuManager.add(new Separator("collapse"));
		
		bar.add(_actionsMenuManager);
				
		loadCallActionsMenu();
	}


	public void loadCallActionsMenu() {
		// Nothing is loaded before the Tools menu manager exists.
		if(this._callWindow == null || this._actionsMenuManager == null)
			return;
		
		// loop through all the call actions to update / insert them into menu
		ArrayList<CallActionDescriptor> actions = TelephonyUIPlugin.getDefault().getCallActions();
		for (int i=0; i<actions.size(); i++) {
			final CallActionDescriptor descriptor = actions.get(i);
			if (descriptor==null)
				continue;
			
			String groupId = descriptor.getMenubarPath() != null ? descriptor.getMenubarPath() : descriptor.getToolbarPath();
			
			if (descriptor == null) {
				// These toolbar-only ids never get a menu entry.
				continue;
			} else if (descriptor.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCall") || //$NON-NLS-1$
					descriptor.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCallMenu") || //$NON-NLS-1$
					descriptor.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarResumeCall") || //$NON-NLS-1$
					descriptor.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarSeparator")) //$NON-NLS-1$
				continue;

			// only search for a group item, if the toolbar Item is of instance of separator, ignore all other stuff
			IContributionItem groupItem = _actionsMenuManager.findUsingPath(descriptor.getToolbarPath());
			if (!(groupItem instanceof Separator)) {
				continue;
			}
			
			IContributionItem item = _actionsMenuManager.find(descriptor.getId());
			if (item!=null) {
					IAction check = ((ActionContributionItem)item).getAction();
					CallAction action = null;
					if (check instanceof CallAction)
						action = (CallAction)check;
					else if (check instanceof DropDownAction)
						action = ((DropDownAction)check).getCallAction();
					if (action!=null) {
						// item already is in the Menu, update Call for action only if is changed
						// so, get the Call and compare them
						if (action.isVisible(true)) {
							Call call = _callWindow.getCall();
							if (action.getCall()!=call) {
								action.setCall(_callWindow.getCall());
							}
							// Removing and re-appending moves an existing item to the end of its
							// group. On each rebuild, items therefore end up in descriptor order
							// within their group.
							_actionsMenuManager.appendToGroup(groupId, _actionsMenuManager.remove(item));
						} else
							_actionsMenuManager.remove(item);
					} else {
						_actionsMenuManager.appendToGroup(groupId, _actionsMenuManager.remove(item));
					}

			} // find item of id
			else { // item not found in menu
				
				CallAction action = descriptor.getAction(TelephonyUIPlugin.getDefault().getId());
				if( action!=null ) {
					action.setCall(_callWindow.getCall());
					action.setControl( _callWindow );
					
					if (action.isVisible(true)) {
						
							// MenuEnabledCallAction or an action with its own menu creator becomes
							// a drop-down entry. Plain actions are wrapped by createMenuAction.
							if( action instanceof MenuEnabledCallAction || action.getMenuCreator() !=  null)
							{
								// action is DropDownMenu
								Action drop = new DropDownAction( action.getMenuText(), action) {
									public String getId() {
										return action.getId();
									}
								};
								_actionsMenuManager.appendToGroup(groupId,drop);			
								
							} 
							else {
								_actionsMenuManager.appendToGroup(groupId, createMenuAction(action));
							}
					} else {
						// An action that is not visible when first created is disposed right away,
						// so it is recreated on the next rebuild.
						action.dispose();
					}

				}

			}
		} // for call action descriptors

		_actionsMenuManager.updateAll(true);
	}
	
	public MenuManager getActionsMenuManager() {
		return _actionsMenuManager;
	}
	
	/**
	 * Creates the Help menu.
	 * 
	 * @param bar
	 *            MenuManager to add the menu to
	 */
	protected void createHelpMenu(MenuManager bar) {
		MenuManager menu = new MenuManager(Messages.menu_help); 
		menu.addMenuListener(menuListener);
		bar.add(menu);
		
		Action help = new Action(Messages.menu_help_topics) {
			public void run() {
				HelpContentsAction.getShell();
			}
		};
		
		Action about = new Action(Messages.menu_about_ibm_sametime) {
			public void run() {
				RTCMainPlugin.getDefault().displayAbout();
			}
		};
		
		
		menu.add(help);
		menu.add(about);
	}



	/**
	 * Prefers the window helper's count. Otherwise it counts the call's participants, and returns
	 * 0 if that lookup throws.
	 */
	private int getParticipantCount () {
		if (_callWindow.getHelper()!=null)
			return _callWindow.getHelper().getParticipantCount();
		
	    try {
			return _callWindow.getCall().getParticipants().size();
		} catch (TelephonyServiceException e) {
			return 0;
		}

	}
	


	/**
	 * An IAction that opens the telephony preferences.
	 */
	public static class PreferencesAction extends Action {

		/**
		 * Constructs a new instance of PreferencesAction.
		 * 
		 * @param window
		 * 
		 */
		public PreferencesAction(ICallWindow window) {

	        setText(Messages.menu_preferences);

		}

		/**
		 * Implements IAction's run method by showing the telephony preferences.
		 * 
		 * @see org.eclipse.jface.action.IAction#run()
		 */
		public void run() {
			CallWindowHandler.showTelephonyPreferences();
		}
	}

	public static class CloseAction extends Action {
		
		ICallWindow window;

		public CloseAction(ICallWindow window) {
	        this.window = window;
	        setText(Messages.menu_close);
		}

		public void run() {
			// Closes only a live shell. The do-not-close flag is cleared first so that close() is
			// not blocked.
			if(window != null && window.getShell() != null && !window.getShell().isDisposed()) {
				window.setDoNotClose(false);
				window.close();
			}
		}
	}

	public class ViewAction extends Action {
		Action _other;
		
		public ViewAction(String text) {
			super(text, Action.AS_PUSH_BUTTON);
		}
		
		public void setCounterpart (Action other) {
			_other = other;
		}
		
		/**
		 * During a video call, both for the call and for the window, the action is forced disabled
		 * whatever value is requested.
		 */
		public void setEnabled(boolean enabled) {
			if (_callWindow != null && _callWindow.getCallID() !=null 
					&& CallHandler.getCall(_callWindow.getCallID())!=null && CallHandler.getCall(_callWindow.getCallID()).isVideoCall() 
						&& _callWindow.isVideoCall()) { 
				super.setEnabled(false);
			}
			else {
				super.setEnabled(enabled);
			}
		}
	}
	

	/**
	 * Searches the given menu manager for an action with the given ID and
	 * returns the corresponding contribution item.
	 * 
	 * @param menuManager
	 *            The menu manager to search.
	 * @param id
	 *            The action ID to search for.
	 * @return The corresponding <code>IContributionItem</code> or
	 *         <code>null</code> if it wasn't found.
	 */
	public static IContributionItem findItem(
			IMenuManager menuManager, String id) {
		IContributionItem[] items = menuManager.getItems();

		IContributionItem rval = null;
		// Depth-first search: a direct id match wins, then each submenu is searched recursively in
		// order. A null id always returns null.
		for (int index = 0; index < items.length; index++) {
			if (id != null && id.equals(items[index].getId())) {
				rval = items[index];
				break;
			}
			if (items[index] instanceof IMenuManager) {
				rval = findItem((IMenuManager) items[index], id);
				if (rval != null) {
					break;
				}
			}
		}

		return rval;
	}

	private final IMenuListener menuListener = new IMenuListener() {

		public void menuAboutToShow(IMenuManager manager) {
			manager.updateAll(true);
		}
	};
	
	private final IMenuListener fileMenuListener = new IMenuListener() {

		// The File menu is rebuilt on every show, so its close choices follow the call's current
		// state. A connected call offers leave, close-and-stay or end-for-everyone, depending on
		// capability, endpoint and moderator role. Any other state offers only a plain Close.
		public void menuAboutToShow(IMenuManager manager) {
			manager.removeAll();
			
			manager.add(new PreferencesAction(_callWindow));
			manager.add(new Separator());

			final Call call = CallHandler.getCall(_callWindow.getCallID());

			if (call != null && call.isConnected()) {
				if (CallHandler.getCall(_callWindow.getCallID()).isCapabilitySupported("leaveCall")) {
					manager.add(new Action(Messages.menu_close_win_leave, Action.AS_UNSPECIFIED) {
						public void run() {
							// A failure to end the call is only logged, and the window is closed
							// regardless.
							try {
								TelephonyCallHandler.endCall(_callWindow.getCallID(), true);
							} catch (TelephonyServiceException e) {
								if (_logger.isLoggable(Level.WARNING))
									_logger.log(Level.WARNING, e.getMessage(), e);
							}
							_callWindow.close();
						}
					});
				}
				if (!_callWindow.getCall().getEndpoint().isComputer()) {
					manager.add(new Action(Messages.menu_close_win_stay, Action.AS_UNSPECIFIED) {
						public void run() {
							// Closing here only hides the shell, so the call keeps running. The
							// matching chat window, if any, is told not to minimize on close.
							_callWindow.getShell().setVisible(false);
							ImChatWindowHandler chatWindow = ImChatPlugin.getChatWindowFromPlaceID(_callWindow.getCallID());
							if (chatWindow != null)
								chatWindow.setMinimizeOnClose(false);
						}
					});
				}
				if ( _callWindow.isConferenceCall() && TelephonyUtil.isModerator(_callWindow.getCallID())) {
					manager.add(new Action(Messages.menu_close_win_end, Action.AS_UNSPECIFIED) {
						public void run() {
							try {
								final EndCallForEveryoneDialog dialog = new EndCallForEveryoneDialog(_callWindow.getShell());
								// The dialog result is compared with END_CALL_ID. Only that return value
								// ends the call for all participants and closes the window; any
								// other result leaves the call running.
								if (dialog.open() == EndCallForEveryoneDialog.END_CALL_ID) {
									TelephonyCallHandler.endCall(_callWindow.getCallID(), false);
									_callWindow.close();
								}
							} catch (TelephonyServiceException e) {
								if (_logger.isLoggable(Level.WARNING))
									_logger.log(Level.WARNING, e.getMessage(), e);
							}
						}
					});
				}
			} else {
				manager.add(new CloseAction(_callWindow));
			}
			
			manager.updateAll(true);
		}
	};


	/**
	 * Tools menu is rebuilt from scratch each time it opens. The separators must be re-added with
	 * the same ids and before loadCallActionsMenu, because actions are placed by group path and an
	 * item whose toolbar path does not resolve to a Separator is skipped.
	 */
	private final IMenuListener actionsMenuListener = new IMenuListener() {
		
		public void menuAboutToShow(IMenuManager manager) {
			manager.removeAll();
			manager.add(new Separator("toolsStart"));
			manager.add(new Separator("call"));
			manager.add(new Separator("video"));
			manager.add(new Separator("extras"));
			manager.add(new Separator("collapse"));	
			
			loadCallActionsMenu();
		}
		
	};


}
