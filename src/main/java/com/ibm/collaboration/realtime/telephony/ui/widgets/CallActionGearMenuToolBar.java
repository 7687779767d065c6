/*
 * Builds the call window's gear menu and shows it on demand. The menu lives in the window's own
 * MenuManager and is set as the context menu of the given composite. createMenuItems clears that
 * manager and refills it with tool actions from the telephony plugin's call-action descriptors, a
 * Video Controls submenu, a View submenu, help items and call-closing items; getMenu reruns it on
 * every request. The menu opens near the shell's right edge on mouse down, Return, Space or ALT+S.
 * A Display-wide key filter maps ALT+0, ALT+6 and ALT+P to leave, mute and pause, using CallAction
 * objects that loadCallActionsMenu caches in shortCutActionsMap.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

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
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class CallActionGearMenuToolBar {
	private static final Logger _logger = Logger.getLogger(CallActionGearMenuToolBar.class.getPackage().getName());
	private final ICallWindow _callWindow;
	/**
	 * Obtained from the call window's getMenuManager; createMenuItems empties and refills it each
	 * time the menu is requested.
	 */
	private final MenuManager _bar;
	/**
	 * Set by createToolsMenuItems to the same manager as _bar, so tool actions sit in the gear
	 * menu's top level; createToolsMenu points it at a separate Tools submenu instead.
	 * loadCallActionsMenu does nothing while this is null.
	 */
	private MenuManager _actionsMenuManager = null;
	/**
	 * Video Controls submenu; it stays null until createVideoControlsMenu runs, and
	 * loadVideoControlsActions does nothing while it is null.
	 */
	private MenuManager _videoActionsMenu = null;
	private Composite _compositeToShowContextMenu;
	
	/**
	 * Shortcut selectors for performShortCut; MUTE and PAUSE are also keys of shortCutActionsMap,
	 * while DISCONNECT is never stored there.
	 */
	private final int MUTE = 0;
	private final int PAUSE = 1;
	private final int DISCONNECT = 2;

	/**
	 * Refilled by every loadCallActionsMenu pass with fresh mute and pause action instances bound
	 * to the current call; an entry stays missing while no matching descriptor yields an action.
	 */
	private Map<Integer, CallAction> shortCutActionsMap = new HashMap<Integer, CallAction>();
	/**
	 * Kept in fields so the dispose listener can remove the exact instances that were registered.
	 */
	private KeyFilterHandler _keyFilterHandler = null;
	private KeyDownHandler _keydownHandler = null;

	public CallActionGearMenuToolBar(final ICallWindow wc, final Composite compositeToshowContextMenu) {
		_callWindow = wc;
		_compositeToShowContextMenu = compositeToshowContextMenu;
		_bar = wc.getMenuManager();
		
		// Items are only built here when the manager is empty; a manager that already has items
		// keeps them until getMenu rebuilds.
		if ( _bar.getItems() == null || _bar.getItems().length == 0 )
		    createMenuItems(_bar);

		// The context menu is created once here; getMenu later returns this same SWT Menu after
		// refreshing its items.
		compositeToshowContextMenu.setMenu(_bar.createContextMenu(compositeToshowContextMenu));
		compositeToshowContextMenu.setToolTipText(Messages.gear_menu_tooltip);

		compositeToshowContextMenu.addListener (SWT.Traverse, new TraverseHandler());
		_keydownHandler = new KeyDownHandler(); 
		compositeToshowContextMenu.addListener (SWT.KeyDown, _keydownHandler);
		// focusGained paints the focus rectangle directly with a GC, outside any paint event, so
		// focusLost asks for a redraw to erase it. For a 40x30 composite the rectangle starts at
		// (3,3) and is 35x25.
		compositeToshowContextMenu.addFocusListener( new FocusListener(){
				public void focusLost(FocusEvent e) {
					compositeToshowContextMenu.redraw( );
				}
	
				public void focusGained(FocusEvent e) {
					GC gc = new GC (compositeToshowContextMenu);					
					gc.drawFocus (3, 3, compositeToshowContextMenu.getBounds ().width-5, compositeToshowContextMenu.getBounds ().height-5);
					gc.dispose ();					
				}
			}
		);

		// Assistive tools see the composite as a push button. Its value comes from the tooltip
		// text, but only while the composite has focus; otherwise the event result is left
		// unchanged.
		compositeToshowContextMenu.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter () {

				public void getValue (AccessibleControlEvent e) {
					if(compositeToshowContextMenu!= null && compositeToshowContextMenu.isFocusControl()){
						e.result = Messages.gear_menu_tooltip;
					}
				}
				
				public void getRole (AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			}
		);
			
		compositeToshowContextMenu.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if(compositeToshowContextMenu!= null && compositeToshowContextMenu.isFocusControl()){
						e.result = Messages.gear_menu_tooltip;
					}
				}
				
				public void getKeyboardShortcut(AccessibleEvent e) {
					if(compositeToshowContextMenu!= null && compositeToshowContextMenu.isFocusControl()){
						// Reports the same ALT+S combination that KeyFilterHandler reacts to.
						e.result = "ALT+S";
					}
				} 					
			}
		);
		
		MouseClickMenuListener ml = new MouseClickMenuListener( compositeToshowContextMenu );
		compositeToshowContextMenu.addMouseListener( ml );
		
		_keyFilterHandler = new KeyFilterHandler(); 
		// The filter is registered on the Display, so the ALT shortcuts below fire for any key
		// press while this window's shell is active, not only when this composite has focus.
		_compositeToShowContextMenu.getShell().getDisplay().addFilter(SWT.KeyDown, _keyFilterHandler);
		
		// Unregisters the Display filter and the key-down listener when the composite goes away.
		// KeyFilterHandler also checks isDisposed first, for events that arrive before this runs.
		_compositeToShowContextMenu.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent ev) {
				_compositeToShowContextMenu.getShell().getDisplay().removeFilter(SWT.KeyDown, _keyFilterHandler);				
				_compositeToShowContextMenu.removeListener (SWT.KeyDown, _keydownHandler);
			}
		});
	} 
		
	/**
	 * Reloads the call actions first, so the map holds actions bound to the current call. Mute and
	 * pause run only when the cached action is visible and enabled. DISCONNECT delegates to
	 * performLeaveCall and leaves ca null, so nothing else runs; an unknown type does nothing.
	 */
	private void performShortCut(int type){
		CallAction ca = null;
		loadCallActionsMenu();
		switch(type){
		case MUTE: 
			ca = shortCutActionsMap.get( MUTE );
			break;
		case PAUSE:
			ca = shortCutActionsMap.get( PAUSE );
			break;
		case DISCONNECT:
			performLeaveCall();
			break;
		default: 
			break;
		}
		
		if( ca != null && ca.isVisible() && ca.isEnabled() ){
			ca.run();
		}
	}
	
	/**
	 * Acts only when the call registered for this window's ID exists, is connected and supports
	 * "leaveCall". It ends the call with the same arguments as the leave item in the call-closing
	 * items. A TelephonyServiceException is logged at WARNING and the window is closed anyway.
	 */
	private void performLeaveCall(){
		Call call = CallHandler.getCall( _callWindow.getCallID() );
		if (call != null && call.isConnected() && CallHandler.getCall( _callWindow.getCallID() ).isCapabilitySupported("leaveCall") ) {
			new Action(Messages.menu_close_win_leave, IAction.AS_UNSPECIFIED) {
				public void run()
				{
					try {
						TelephonyCallHandler.endCall(_callWindow.getCallID(), true);
					} catch (TelephonyServiceException e) {
						if (_logger.isLoggable(Level.WARNING)) {
							_logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
					_callWindow.close();				
				}
			}.run();
		}			
	}
	
	/**
	 * Return opens the menu near the shell's right edge. For a shell at (100,200) that is 400
	 * wide, the menu goes to (475,250). Escape, page and tab traversals are allowed to proceed;
	 * any other traversal keeps its default handling.
	 */
	private class TraverseHandler implements Listener {  
		public void handleEvent (Event e) {
		    switch (e.detail) {
		    case SWT.TRAVERSE_ESCAPE:
		    case SWT.TRAVERSE_PAGE_PREVIOUS:
		    case SWT.TRAVERSE_PAGE_NEXT:
		        e.doit = true;
		        break;
		    case SWT.TRAVERSE_RETURN:
		    	Menu menu = getMenu();
		    	Rectangle rect = _compositeToShowContextMenu.getShell().getBounds();
		    	menu.setLocation((rect.x + rect.width - 25), rect.y + 50);
		    	
		    	menu.setVisible(true);
		        e.doit = true;
		        break;
		    case SWT.TRAVERSE_TAB_PREVIOUS:
		    case SWT.TRAVERSE_TAB_NEXT:
		        e.doit = true;
		        break;
		    default:
		        break;
		    }
		}
	}

	/**
	 * A filter is registered on the whole Display, so each call window ignores key presses unless
	 * its own shell is active. stateMask must equal SWT.ALT exactly, so ALT+SHIFT+S does not
	 * match. Letters are compared in lowercase, matching SWT's key codes for letter keys.
	 */
	private class KeyFilterHandler implements Listener{
		public void handleEvent(Event e) {
			if( _compositeToShowContextMenu.isDisposed() ||
				e.display.getActiveShell() != _compositeToShowContextMenu.getShell() ) {
				return;
			}
	    	if( e.stateMask == SWT.ALT && e.keyCode == 's' ) {
	    		showGearMenu();
	    	}else if(e.stateMask == SWT.ALT && e.keyCode == '0'){
	    		performShortCut( DISCONNECT );  
	    	}else if(e.stateMask == SWT.ALT && e.keyCode == '6'){
	    		performShortCut( MUTE );	    		
	    	}else if(e.stateMask == SWT.ALT && e.keyCode == 'p'){
	    		performShortCut( PAUSE );	    		
	    	}
		}
	}
	
	/**
	 * Space opens the menu only while the composite holds keyboard focus.
	 */
	private class KeyDownHandler implements Listener{
		public void handleEvent(Event e) {
	    	if(  _compositeToShowContextMenu != null &&
	    		 _compositeToShowContextMenu.isFocusControl() && 
	    		 !_compositeToShowContextMenu.isDisposed() && 
	    		 e.keyCode == SWT.SPACE ){
	    		showGearMenu();
	    	}			
		}
	}

	/**
	 * Opens the menu at the same right-edge position as TraverseHandler when ALT+s is released.
	 */
	private class KeyUpHandler implements Listener{
		public void handleEvent(Event e) {			
	    	if(e.stateMask == SWT.ALT && e.keyCode == 's'){
	    		Menu menu = getMenu();
	    		Rectangle rect = _compositeToShowContextMenu.getShell().getBounds();
	    		menu.setLocation((rect.x + rect.width - 25), rect.y + 50);
		    	menu.setVisible(true);	    		
	    	}
		}
	}

	/*
	 * shows the gear menu on MouseDown
	 * instead of mouseClick
	 */
	class MouseClickMenuListener implements MouseListener {

		/**
		 * The composite whose shell bounds position the menu.
		 */
		private Composite compositeToShowMenu;
		
		MouseClickMenuListener( Composite compositeToShow ) {
			compositeToShowMenu = compositeToShow;
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {				
		}

		/**
		 * Opening on mouse down shows the menu at a fixed spot by the shell rather than at the
		 * pointer.
		 */
		@Override
		public void mouseDown(MouseEvent e) {
			Menu menu = getMenu();
			Rectangle rect = compositeToShowMenu.getShell().getBounds();
			
			// for hebrew/arabic the menu opens at the left edge of the shell
			if (TelephonyUtil.isArabic() || TelephonyUtil.isHebrew()) {
				 // For a shell at x=100 that is 400 wide, the menu goes to x=115 here, against
				 // x=475 in the default branch.
				 menu.setLocation((rect.x + 15), rect.y + 50);
			} else {
				 menu.setLocation((rect.x + rect.width - 25), rect.y + 50);
			}
			menu.setVisible(true);
		}
			
		@Override
		public void mouseUp(MouseEvent e) {				
		}			
	}

	/**
	 * Every call pays for a full rebuild through createMenuItems, which also reloads call actions
	 * and registers another View listener through createViewMenu.
	 */
	public Menu getMenu() {
	    createMenuItems(_bar);// rebuild the items each time the menu is requested
		return _bar.getMenu();
	}

	/**
	 * Clears the manager first, so items never pile up across rebuilds. The order is fixed: tool
	 * actions, View submenu, help items, then call-closing items. updateAll(true) then pushes the
	 * new items into the SWT menu.
	 */
	protected void createMenuItems(final MenuManager menu_bar) {
		menu_bar.removeAll();
		
			createToolsMenuItems(menu_bar);
			createViewMenu( menu_bar );			
			createHelpMenuItems( menu_bar );
			createFileMenuItems( menu_bar );
			
		menu_bar.updateAll(true);
	}


	/**
	 * The Preferences item added here is temporary, because fileMenuListener clears and rebuilds
	 * this submenu each time it is about to show.
	 */
	protected void createFileMenu(final MenuManager menu_bar) {
		final MenuManager fileMenu = new MenuManager(Messages.menu_file);
		fileMenu.addMenuListener(fileMenuListener);
		menu_bar.add(fileMenu);
		
		// preferences
		fileMenu.add(new PreferencesAction(_callWindow));
	}

	/**
	 * The two toggles are counterparts: running one switches the view, disables itself and enables
	 * the other. Both start disabled. Only with 3 to 6 participants is the toggle for the view not
	 * currently shown enabled. For example, 4 participants in list view enables only "show
	 * images".
	 */
	protected void createViewMenu(final MenuManager menu_bar) {
		final MenuManager viewMenu = new MenuManager(Messages.menu_view);
		viewMenu.addMenuListener(menuListener);
		menu_bar.add(viewMenu);

		// participant list/images views
		final ViewAction showImageAction = new ViewAction(Messages.menu_show_participant_images) {
			@Override
			public void run() {
				_callWindow.showImageView(true);
				setEnabled(false);
				_other.setEnabled(true);
				_callWindow.scheduleResize();
			}

		};
		showImageAction.setEnabled(false);
		final ViewAction showListAction = new ViewAction(Messages.menu_show_participant_list) {
			@Override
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

		// Both bounds are exclusive, so 2 or 7 participants leave both toggles disabled.
		if (participantCount > 2 && participantCount < 7) {
			if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
				showListAction.setEnabled(true);
			} else { // showing the list view, so make the image menu item enabled
				showImageAction.setEnabled(true);
			}
		}

		PropertyChangeListener pcl = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// On a participant join, 3 to 6 participants enables the toggle for the other
				// view, while 7 or more disables both and forces the list view. With 2 or fewer
				// nothing changes.
				if (evt.getPropertyName().equalsIgnoreCase("PARTICIPANT_ADDED")) {
					int partCount = getParticipantCount();

					/*
					 * show the images/lists option on conference calls. The views
					 * options need to be disabled when there are video participants
					 */
					if (partCount < 7 && partCount > 2) {
						if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
							showListAction.setEnabled(true);
						} else { // showing the list view, so make the image menu item enabled
							showImageAction.setEnabled(true);
						}
					} else if (partCount >= 7) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
						_callWindow.showImageView(false);
					}
				}

				if (evt.getPropertyName().equalsIgnoreCase("VIDEO_ADDED")) {
					int partCount = _callWindow.getHelper().getParticipantCount();

					/* show the image/list options menu if the participants count is between 3 and 6 */
					if (((Boolean) evt.getNewValue()).booleanValue() == true) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
					} else if (partCount < 7 && partCount > 2) {
						if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
							showListAction.setEnabled(true);
						} else { // showing the list view, so make the image menu item enabled
							showImageAction.setEnabled(true);
						}
					} else if (partCount >= 7) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
						_callWindow.showImageView(false);
					}
				}

			}

		};

		_callWindow.addPropertyChangeListener(pcl);

		viewMenu.add(showImageAction);
		viewMenu.add(showListAction);
	}

	/**
	 * Wraps a plugin CallAction in a proxy. Each enabled, visible or text query first rebinds the
	 * wrapped action to this window and to the call currently registered under the window's call
	 * ID, so the menu reflects the live call. getId delegates so that find(cad.getId()) locates
	 * the wrapper later. setMenuCreator ignores its argument and installs the wrapped action's
	 * creator. getAccelerator returns 0, so no accelerator is shown.
	 */
	private Action createMenuAction(final CallAction action){
		return new CallAction(action.getToolTipText(), IAction.AS_UNSPECIFIED) {
			
			@Override
			public void setMenuCreator(IMenuCreator creator) {
				super.setMenuCreator(action.getMenuCreator());
			}
			
			@Override
			public void run() {
				action.run();
			}
		
			@Override
			public String getId(){
				return action.getId();
			}
			
			@Override
			public boolean isEnabled() {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.isEnabled();
			}
		
			@Override
			public boolean isVisible() {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.isVisible(true);
			}
		
			@Override
			public String getText() {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				return action.getMenuText();
			}
		
			@Override
			public Call getCall() {
				return super.getCall();
			}
		
			@Override
			public int getAccelerator() {
				return 0;
			}
		
			@Override
			public void dispose() {
				super.dispose();
			}
		};	
	}
	
	/**
	 * A drop-down action that is its own menu creator. A MenuEnabledCallAction builds the menu
	 * itself; any other action uses the creator captured at construction. Callers therefore build
	 * one only when the action is a MenuEnabledCallAction or has a non-null menu creator.
	 */
	protected class DropDownAction extends Action implements IMenuCreator {
		IMenuCreator pulldown = null;
		CallAction action = null;

		public DropDownAction(String title, CallAction action) {
			super(title, Action.AS_DROP_DOWN_MENU);
			setMenuCreator(this);
			this.action = action;
			this.action.setCall(CallHandler.getCall(_callWindow.getCallID()));
			if (!(action instanceof MenuEnabledCallAction)) {
				pulldown = action.getMenuCreator();
			}
		}

		public CallAction getCallAction() {
			return action;
		}

		@Override
		public Menu getMenu(Control parent) {
			Menu result = null;
			if (action instanceof MenuEnabledCallAction) {
				result = ((MenuEnabledCallAction) action).getMenu(parent);
			} else {
				result = pulldown.getMenu(parent);
			}
			return result;
		}

		public Menu getMenu(Menu parent) {
			Menu result = null;
			if (action instanceof MenuEnabledCallAction) {
				result = ((MenuEnabledCallAction) action).getMenu(parent);
			} else {
				result = pulldown.getMenu(parent);
			}
			return result;
		}

		/**
		 * Disposes both the captured pulldown creator and the wrapped action.
		 */
		public void dispose() {
			if (pulldown != null) {
				pulldown.dispose();
			}
			action.dispose();
		}

		/**
		 * Rebinds the wrapped action to the current call and this window before asking whether it
		 * is enabled.
		 */
		@Override
		public boolean isEnabled() {
			action.setCall(CallHandler.getCall(_callWindow.getCallID()));
			action.setControl(_callWindow);
			return action.isEnabled();
		}
	}

	/**
	 * Builds a separate Tools submenu whose named separators mark groups for appendToGroup.
	 * actionsMenuListener rebuilds these groups on every show, with extras placed before video.
	 */
	protected void createToolsMenu(final MenuManager menu_bar) {
		_actionsMenuManager = new MenuManager(Messages.menu_tools);
		_actionsMenuManager.addMenuListener(actionsMenuListener);
		_actionsMenuManager.add(new Separator("toolsStart"));
		_actionsMenuManager.add(new Separator("call"));
		_actionsMenuManager.add(new Separator("video"));

		_actionsMenuManager.add(new Separator("extras"));
		_actionsMenuManager.add(new Separator("collapse"));

			menu_bar.add(_actionsMenuManager);
		
		loadCallActionsMenu();
	}

	/**
	 * Walks the plugin's descriptors in list order, caching mute and pause for shortcuts. It adds,
	 * keeps or removes Tools items for the others. Descriptors for the call, call menu, resume and
	 * separator toolbar items are skipped. So are descriptors whose toolbar path does not name an
	 * existing Separator group here. Items whose action is no longer visible are removed. Finally
	 * the Video Controls submenu is reloaded too.
	 */
	public void loadCallActionsMenu(){

		if ( _callWindow != null && _actionsMenuManager != null ) {

			ArrayList<CallActionDescriptor> callActions = TelephonyUIPlugin.getDefault().getCallActions();
			
			for (int i = 0; i < callActions.size(); i++) {
				CallActionDescriptor cad = callActions.get (i);
				
				if(cad != null){
					// Mute is matched by ToolBarMute.ACTION_ID and pause by its literal ID. Each
					// pass asks the descriptor for a new action and overwrites the map entry.
					if( cad != null && cad.getId().equals(ToolBarMute.ACTION_ID))
					{
						CallAction ca = cad.getAction(TelephonyUIPlugin.getDefault().getId());
						if( ca != null ){
							ca.setCall(_callWindow.getCall());
							ca.setControl(_callWindow);
							shortCutActionsMap.put( MUTE, ca );
						}
					}else if( cad != null && cad.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarPause"))
					{
						CallAction ca = cad.getAction(TelephonyUIPlugin.getDefault().getId());
						if( ca != null ){
							ca.setCall(_callWindow.getCall());
							ca.setControl(_callWindow);
							shortCutActionsMap.put( PAUSE, ca );
						}
					}
					
					// A gear-menu path takes precedence over the toolbar path as the target group.
					String parentGroupId = cad.getGearMenuPath() != null ? cad.getGearMenuPath() :  cad.getToolbarPath();

					if( cad != null && 
						!cad.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCall") &&
						!cad.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCallMenu") &&
						!cad.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarResumeCall") &&
						!cad.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarSeparator") &&						
						(_actionsMenuManager.findUsingPath( cad.getToolbarPath() ) instanceof Separator) ) {

						/*
						 * !1st check if an item with 'id' corresponding to this action exists already !
						 * 
						 * 2nd: if not, create the action and check whether it is visible
						 *
						 * 3rd: if it exists, keep it when still visible, otherwise
						 * remove it
						 *
						 * 4th: create and show menu item on Tools menu
						 */

						/*
						 * 1st:
						 */
						IContributionItem item = _actionsMenuManager.find(cad.getId());

						// The item with this ID is expected to be an ActionContributionItem added
						// by this method, so the cast holds. Its action is either a CallAction
						// wrapper or a DropDownAction.
						if ( item != null ) {

							IAction ia = ((ActionContributionItem) item).getAction();							
							CallAction ca = null;

							if ( ia instanceof CallAction ) {

								ca = (CallAction) ia;

							} else if ( ia instanceof DropDownAction ) {

								ca = ((DropDownAction) ia).getCallAction();
							}

							if ( ca != null ) {

								/*
								 * 3rd if item exists, check if it is still
								 * visible, if so, then put it back at its group,
								 * else remove the item
								 */
								if (ca.isVisible(true)) { // item exists and is visible - set the action for this item to be current
									Call call = _callWindow.getCall();
									// Identity check: the window can hold a newer Call object than
									// the one the action was bound to.
									if (ca.getCall() != call) { // if the CallAction instance belongs to an old Call object, reset it to use the current Call object
										ca.setCall(_callWindow.getCall());
									}
								
									// Removing and re-appending moves the item to the end of its
									// group, so after a full pass each group's items follow the
									// descriptor list's order.
									_actionsMenuManager.appendToGroup(parentGroupId, _actionsMenuManager.remove(item));									
								} else { // item exists but is not visible - remove the item
									_actionsMenuManager.remove(item);
								}

							} else { // item is not backed by a CallAction

								_actionsMenuManager.appendToGroup(parentGroupId, _actionsMenuManager.remove(item));
							}

						} else { // item does not exist, try to create it
							/*
							 * 2nd: if call action doesn't exist on menu, check if
							 * it should exist
							 */
							CallAction ca = cad.getAction(TelephonyUIPlugin.getDefault().getId());

							if ( ca != null ) {

								ca.setCall(_callWindow.getCall());
								ca.setControl(_callWindow);

								 // Only visible actions get an item; an invisible one was never
								 // added, so it is disposed right away.
								 if( ca.isVisible(true) ) {					

										/*
										 * 4th: create call action menu item if it doesn't exist
										 * and should exist
										 */
										if( ca instanceof MenuEnabledCallAction || ca.getMenuCreator() != null ) {

											DropDownAction dda = new DropDownAction(ca.getMenuText(), ca) {
												@Override
												public String getId(){
													return action.getId();
												}
											};

											_actionsMenuManager.appendToGroup(parentGroupId, dda);

										}else{
											// Of the actions on the "video" menubar path, only the
											// video performance status item goes into Tools.
											// loadVideoControlsActions excludes exactly that ID,
											// so each video action appears in one place.
											if( ca.getMenubarPath().equalsIgnoreCase("video") ){
												if(ca.getId().equalsIgnoreCase("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoPerformanceStatus") ){
													_actionsMenuManager.appendToGroup(parentGroupId, createMenuAction(ca));
												}
											}else{
												_actionsMenuManager.appendToGroup(parentGroupId, createMenuAction(ca));																							
											}
										}								
								} else {
									ca.dispose();
								}
							}
						}
					}
				}
			}

			_actionsMenuManager.updateAll(true);

			// Runs on every load, including each ALT shortcut, so the Video Controls submenu is
			// refreshed as well.
			loadVideoControlsActions();
		}
	}
	
	public MenuManager getActionsMenuManager() {
		return _actionsMenuManager;
	}

	public MenuManager getVideoControlsMenuManager() {
		return _videoActionsMenu;
	}

	/**
	 * Builds a separate Help submenu; menuListener refreshes its items before each show.
	 */
	protected void createHelpMenu(final MenuManager menu_bar) {
		final MenuManager helpMenu = new MenuManager(Messages.menu_help);
		helpMenu.addMenuListener(menuListener);
		menu_bar.add(helpMenu);

		Action helpTopicsAction = new Action(Messages.menu_help_topics) {
			public void run() {
				HelpContentsAction.getShell();
			}
		};

		Action aboutAction = new Action(Messages.menu_about_ibm_sametime) {
			public void run() {
				RTCMainPlugin.getDefault().displayAbout();
			}
		};

		helpMenu.add(helpTopicsAction);
		helpMenu.add(aboutAction);
	}

	/**
	 * Prefers the window helper's count and otherwise falls back to the call's participant list. A
	 * TelephonyServiceException yields 0, which keeps both view toggles disabled.
	 */
	private int getParticipantCount() {
		if (_callWindow.getHelper() != null) {
			return _callWindow.getHelper().getParticipantCount();
		}
		try {
			return _callWindow.getCall().getParticipants().size();
		} catch (TelephonyServiceException e) {
		}

		return 0;
	}

	public static class PreferencesAction extends Action {
		public PreferencesAction(ICallWindow callWindow) {
			setText(Messages.menu_preferences);
		}

		@Override
		public void run() {
			CallWindowHandler.showTelephonyPreferences();
		}
	}

	/**
	 * Closes the window only while its shell exists and is not disposed, clearing the do-not-close
	 * flag first.
	 */
	public static class CloseAction extends Action {

		ICallWindow window;

		public CloseAction(final ICallWindow window)
		{
			this.window = window;
			setText(Messages.menu_close);
		}

		public void run()
		{
			if( window != null &&
					window.getShell() != null &&
					!window.getShell().isDisposed() )
			{				
				window.setDoNotClose(false);
				window.close();
			}
		}
	}

	/**
	 * Action paired with a counterpart action; it stays disabled
	 * while the window shows a video call.
	 */

	public class ViewAction extends Action {
		/**
		 * Set through setCounterpart after both toggles exist; run uses it, so it must be set
		 * before the action can run.
		 */
		Action _other;

		public ViewAction(String name) {
			super(name, Action.AS_PUSH_BUTTON);
		}

		public void setCounterpart(Action other) {
			_other = other;
		}

		/**
		 * While both the registered call and the window report a video call, the action is forced
		 * disabled whatever b is.
		 */
		public void setEnabled(boolean b) {
			if (_callWindow != null && _callWindow.getCallID() != null && CallHandler.getCall(_callWindow.getCallID()) != null
					&& CallHandler.getCall(_callWindow.getCallID()).isVideoCall() && _callWindow.isVideoCall()) {
				super.setEnabled(false);
			} else {
				super.setEnabled(b);
			}
		}
	}

	/**
	 * find the contribution item with the given id, searching
	 * sub menus recursively
	 * 
	 * @param manager menu to search
	 * @param id id of the item
	 * @return the item, or null if none matches
	 */
	public static IContributionItem findItem(final IMenuManager manager, final String id) {
		// Depth-first search that checks each item before descending into it, returning the first
		// match. A null id never matches, so it yields null after a full search.
		final IContributionItem[] items = manager.getItems();
		IContributionItem result = null;

		for (int i = 0; i < items.length; i++) {
			if (id != null && id.equals(items[i].getId())) {
				return items[i];
			}
			if (items[i] instanceof IMenuManager) {
				result = CallActionGearMenuToolBar.findItem((IMenuManager) items[i], id);
				if (result != null) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Refreshes items just before a submenu shows, so the proxy actions re-query enabled state and
	 * text against the current call.
	 */
	private final IMenuListener menuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager mgr) {
			mgr.updateAll(true);						
		}
	};

	/**
	 * Rebuilds its submenu on every show. It adds Preferences, then for a connected call: leave
	 * (if "leaveCall" is supported), close-and-stay (if the endpoint is not the computer) and
	 * end-for-everyone (for moderators of conference calls). Without a connected call it adds a
	 * plain Close item.
	 */
	private final IMenuListener fileMenuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager mgr) {
			mgr.removeAll();
			mgr.add(new PreferencesAction(_callWindow));
			mgr.add(new Separator());

			Call call = CallHandler.getCall(_callWindow.getCallID());
			if (call != null && call.isConnected()) {
				if (CallHandler.getCall(_callWindow.getCallID()).isCapabilitySupported("leaveCall")) {
					mgr.add(new Action(Messages.menu_close_win_leave, IAction.AS_UNSPECIFIED) {
						public void run() {
							try {
								TelephonyCallHandler.endCall(_callWindow.getCallID(), true);
							} catch (TelephonyServiceException e) {
								if (_logger.isLoggable(Level.WARNING)) {
									_logger.log(Level.WARNING, e.getMessage(), e);
								}
							}
							_callWindow.close();
						}
					});
				}

				// Hides the call window instead of closing it and tells the chat window for this
				// call ID not to minimize on close.
				if ( ! _callWindow.getCall().getEndpoint().isComputer() ) {				
					mgr.add(new Action(Messages.menu_close_win_stay, IAction.AS_UNSPECIFIED) {
						public void run() {
							_callWindow.getShell().setVisible(false);
							
							ImChatWindowHandler cwh = ImChatPlugin.getChatWindowFromPlaceID(_callWindow.getCallID());
							if (cwh != null) {
								cwh.setMinimizeOnClose(false);
							}

						}
					});
				}
				
				if (_callWindow.isConferenceCall() && TelephonyUtil.isModerator(_callWindow.getCallID())) {					
					mgr.add(new Action(Messages.menu_close_win_end, IAction.AS_UNSPECIFIED) {
						public void run() {
							try {
								EndCallForEveryoneDialog endCallForEveryoneDialog = new EndCallForEveryoneDialog(_callWindow.getShell());
								int open = endCallForEveryoneDialog.open();
								// Only dialog return code 11 ends the call for everyone and closes
								// the window; any other result leaves the call running.
								if(open == 11){
									TelephonyCallHandler.endCall(_callWindow.getCallID(), false);
									_callWindow.close();
								}
							} catch (TelephonyServiceException e) {
								if (_logger.isLoggable(Level.WARNING)) {
									_logger.log(Level.WARNING, e.getMessage(), e);
								}
							}									
						}
					});				
				}
			} else {
				mgr.add(new CloseAction(_callWindow));
			}
			mgr.updateAll(true);
		}		
	};

	/**
	 * removeAll drops every item, so each show recreates all tool actions from scratch. There is
	 * no "layout" group in this rebuild.
	 */
	private final IMenuListener actionsMenuListener = new IMenuListener() {
		public void menuAboutToShow(final IMenuManager mgr) {
			mgr.removeAll();
			mgr.add(new Separator("toolsStart"));
			mgr.add(new Separator("call"));
			mgr.add(new Separator("extras"));
			mgr.add(new Separator("video"));
			mgr.add(new Separator("collapse"));
			loadCallActionsMenu();
		}
	};

	
	/**
	 * adds the preferences and close/leave/end call items
	 * to the given menu
	 */
	public void createFileMenuItems( final IMenuManager file_menu ) {

		// Adds straight into the given manager without clearing it, relying on createMenuItems'
		// removeAll beforehand. The items match fileMenuListener's, but are fixed at build time.
		file_menu.add(new Separator());

		// preferences
		file_menu.add(new PreferencesAction(_callWindow));
		file_menu.add(new Separator());
		
		Call call = CallHandler.getCall(_callWindow.getCallID());
		if (call != null && call.isConnected()) {

			if (CallHandler.getCall(_callWindow.getCallID()).isCapabilitySupported("leaveCall")) {
				file_menu.add(new Action(Messages.menu_close_win_leave, IAction.AS_UNSPECIFIED) {
					public void run() {
						try {
							TelephonyCallHandler.endCall(_callWindow.getCallID(), true);
						} catch (TelephonyServiceException e) {
							if (_logger.isLoggable(Level.WARNING)) {
								_logger.log(Level.WARNING, e.getMessage(), e);
							}
						}
						_callWindow.close();
					}
				});
			}

			if ( ! _callWindow.getCall().getEndpoint().isComputer() ){			
				file_menu.add(new Action(Messages.menu_close_win_stay, IAction.AS_UNSPECIFIED) {
					@Override
					public void run() {
						_callWindow.getShell().setVisible(false);
						
						ImChatWindowHandler cwh = ImChatPlugin.getChatWindowFromPlaceID(_callWindow.getCallID());
						if (cwh != null) {
							cwh.setMinimizeOnClose(false);
						}
					}
				});
			}
			
			if (_callWindow.isConferenceCall() && TelephonyUtil.isModerator(_callWindow.getCallID())) {					
				file_menu.add(new Action(Messages.menu_close_win_end, IAction.AS_UNSPECIFIED) {
					@Override
					public void run() {
						try {								
							EndCallForEveryoneDialog endCallForEveryoneDialog = new EndCallForEveryoneDialog(_callWindow.getShell());
							int open = endCallForEveryoneDialog.open();
							if(open == 11){
								TelephonyCallHandler.endCall(_callWindow.getCallID(), false);
								_callWindow.close();
							}
						} catch (TelephonyServiceException e) {
							if (_logger.isLoggable(Level.WARNING)) {
								_logger.log(Level.WARNING, e.getMessage(), e);
							}
						}									
					}
				});				
			}

		} else {
			file_menu.add(new CloseAction(_callWindow));
		}
		file_menu.updateAll(true);
	}


	/**
	 * Same toggles, rules and property listener as createViewMenu, but added directly into the
	 * given manager rather than into a new View submenu.
	 */
	protected void createViewMenuItems(final MenuManager view_menu ) {

		// participant list/images views
		final ViewAction showImageAction = new ViewAction(Messages.menu_show_participant_images) {
			@Override
			public void run() {
				_callWindow.showImageView(true);
				setEnabled(false);
				_other.setEnabled(true);
				_callWindow.scheduleResize();
			}

		};
		showImageAction.setEnabled(false);
		final ViewAction showListAction = new ViewAction(Messages.menu_show_participant_list) {
			@Override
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

		if (participantCount > 2 && participantCount < 7) {
			if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
				showListAction.setEnabled(true);
			} else { // showing the list view, so make the image menu item enabled
				showImageAction.setEnabled(true);
			}
		}

		PropertyChangeListener pcl = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equalsIgnoreCase("PARTICIPANT_ADDED")) {
					int partCount = getParticipantCount();

					/*
					 * show the images/lists option on conference calls. The views
					 * options need to be disabled when there are video participants
					 */
					if (partCount < 7 && partCount > 2) {
						if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
							showListAction.setEnabled(true);
						} else { // showing the list view, so make the image menu item enabled
							showImageAction.setEnabled(true);
						}
					} else if (partCount >= 7) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
						_callWindow.showImageView(false);
					}
				}

				if (evt.getPropertyName().equalsIgnoreCase("VIDEO_ADDED")) {
					int partCount = _callWindow.getHelper().getParticipantCount();

					/* show the image/list options menu if the participants count is between 3 and 6 */
					if (((Boolean) evt.getNewValue()).booleanValue() == true) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
					} else if (partCount < 7 && partCount > 2) {
						if (_callWindow.isImageView()) { // currently showing image view, make the list menu item enabled
							showListAction.setEnabled(true);
						} else { // showing the list view, so make the image menu item enabled
							showImageAction.setEnabled(true);
						}
					} else if (partCount >= 7) {
						showImageAction.setEnabled(false);
						showListAction.setEnabled(false);
						_callWindow.showImageView(false);
					}
				}

			}

		};

		_callWindow.addPropertyChangeListener(pcl);

		view_menu.add(showImageAction);
		view_menu.add(showListAction);
	}
	
	protected void createHelpMenuItems(final MenuManager help_menu) {

		// Help items go straight into the given manager, separated from the preceding View
		// submenu.
		help_menu.add(new Separator());
		
		Action helpTopicsAction = new Action(Messages.menu_help_topics) {
			@Override
			public void run() {
				HelpContentsAction.getShell();
			}
		};

		Action aboutAction = new Action(Messages.menu_about_ibm_sametime) {
			@Override
			public void run() {
				RTCMainPlugin.getDefault().displayAbout();
			}
		};

		help_menu.add(helpTopicsAction);
		help_menu.add(aboutAction);		
	}
	
	protected void createToolsMenuItems( final MenuManager tools_menu ) {

		// From createMenuItems this is the gear menu's top-level manager, so tool groups and the
		// Video Controls submenu sit at the top level. Groups run toolsStart, call, video, then
		// the submenu, layout, extras and collapse.
		_actionsMenuManager = tools_menu;
		_actionsMenuManager.add(new Separator("toolsStart"));
		_actionsMenuManager.add(new Separator("call"));
		_actionsMenuManager.add(new Separator("video"));

		createVideoControlsMenu( tools_menu );

		_actionsMenuManager.add(new Separator("layout"));
		_actionsMenuManager.add(new Separator("extras"));
		_actionsMenuManager.add(new Separator("collapse"));

		loadCallActionsMenu();
	}

	
	protected void createVideoControlsMenu( final MenuManager tools_menu ) {

		// A new submenu replaces the field on every rebuild; menuListener refreshes it before each
		// show.
		_videoActionsMenu = new MenuManager(Messages.label_video_controls);
		_videoActionsMenu.addMenuListener(menuListener);
		tools_menu.add(_videoActionsMenu);

		loadVideoControlsActions();
	}

	/**
	 * Handles descriptors whose menubar path (or toolbar path if that is null) is "video". It uses
	 * the same find, rebind, remove or create steps as loadCallActionsMenu. Items are appended to
	 * the end of the submenu, since it has no groups. The video performance status action is left
	 * to the Tools items.
	 */
	public void loadVideoControlsActions() {

		if ( _callWindow != null && _videoActionsMenu != null ) {

			ArrayList<CallActionDescriptor> callActions = TelephonyUIPlugin.getDefault().getCallActions();

			for (int i = 0; i < callActions.size(); i++) {

				CallActionDescriptor cad = callActions.get(i);

				if (cad != null) {

					String parentMenubarPath = cad.getMenubarPath() != null ? cad.getMenubarPath() : cad.getToolbarPath();

					if (cad != null && parentMenubarPath != null && parentMenubarPath.equals("video")) {

						/*
						 * !1st check if an item with 'id' corresponding to this action exists already !
						 * 
						 * 2nd: if not, create the action and check whether it is visible
						 *
						 * 3rd: if it exists, keep it when still visible, otherwise
						 * remove it
						 *
						 * 4th: create and show menu item on the video controls menu
						 */

						/*
						 * 1st:
						 */
						IContributionItem item = _videoActionsMenu.find(cad.getId());

						if (item != null) {

							IAction ia = ((ActionContributionItem) item).getAction();

							CallAction ca = null;

							if (ia instanceof CallAction) {

								ca = (CallAction) ia;

							} else if (ia instanceof DropDownAction) {

								ca = ((DropDownAction) ia).getCallAction();
							}

							if (ca != null) {

								/*
								 * 3rd if item exists, check if it is still
								 * visible, if so, then put it back,
								 * else remove the item
								 */
								if (ca.isVisible(true)) { // item exists and is visible - set the action for this item to be current
									Call call = _callWindow.getCall();
									if (ca.getCall() != call) {// if the CallAction instance belongs to an old Call object, reset it to use the current Call object
										ca.setCall(_callWindow.getCall());
									}

									// Removing and re-adding moves the surviving item to the end,
									// so the items end up in descriptor order.
									_videoActionsMenu.add(_videoActionsMenu.remove(item));
								} else { // item exists but is not visible - remove the item
									_videoActionsMenu.remove(item);
								}

							} else { // item is not backed by a CallAction

								_videoActionsMenu.add(_videoActionsMenu.remove(item));
							}

						} else { // item does not exist, try to create it
							/*
							 * 2nd: if call action doesn't exist on menu, check if
							 * it should exist
							 */
							CallAction ca = cad.getAction(TelephonyUIPlugin.getDefault().getId());

							if (ca != null) {

								ca.setCall(_callWindow.getCall());
								ca.setControl(_callWindow);

								if (ca.isVisible(true)) {

										/*
										 * 4th: create call action menu item if it doesn't exist
										 * and should exist
										 */
										if (ca instanceof MenuEnabledCallAction || ca.getMenuCreator() != null ) {

											DropDownAction dda = new DropDownAction(ca.getMenuText(), ca) {
												public String getId(){
													return action.getId();
												}
											};

											_videoActionsMenu.add( dda );

										} else {

											if( ! ca.getId().equalsIgnoreCase("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoPerformanceStatus") ) {

												_videoActionsMenu.add(createMenuAction(ca));
											}
										}
								} else {
									ca.dispose();
								}
							}
						}
					}
				}
			}

			_videoActionsMenu.updateAll(true);
	
		}
	}

	/**
	 * Rebuilds the menu and does nothing if the composite or menu is disposed. Otherwise it opens
	 * at the same right-edge position as the keyboard paths, without the Arabic/Hebrew left-edge
	 * placement used on mouse down.
	 */
	public void showGearMenu(){

		Menu menu = null;		
		Rectangle rect = null;		
		menu = getMenu();
		
		if( !_compositeToShowContextMenu.isDisposed(   ) && !menu.isDisposed(   ) ) {
			rect = _compositeToShowContextMenu.getShell().getBounds();
		}
		else return;

		if(rect != null ) {
			menu.setLocation((rect.x + rect.width - 25), rect.y + 50);
			menu.setVisible(true);
		}
	}
	
}
