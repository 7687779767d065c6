package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.internal.EndCallButton;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CallActionToolBar extends Composite {
	private Logger _logger = Logger.getLogger(CallActionToolBar.class.getName());

	private Composite _parent = null;

	// Manager that helps for cleaning up the actions and pull-down menues
	private SToolBarManager _manager;
	private SToolBar _toolbar;
	private List<String> _globalKeyHandlerIds = new ArrayList<String>();
	private ICallActionControl _control = null;
	
	private Label _leftLabel;
	private Label _rightLabel;
	
	private Map<Call, Map<String, EndCallButton>> callToCallActionsCreated = new HashMap<Call, Map<String,EndCallButton>>();
	
	private Color backGroundColor = ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR");
	private String textToDraw = null;
	private Composite startCallButton = null;

	public CallActionToolBar(Composite parent, ICallActionControl control) {
		super(parent, SWT.NONE);
		FontColorUtils.populateAllCaches();
		this.setBackground( backGroundColor );
		parent.setBackground( backGroundColor );
		_parent = parent;
		_control = control;

		GridLayout layout = new GridLayout(3,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		this.setBackground(parent.getBackground());
		
		GridData gd = new GridData();
		_toolbar = new SToolBar(this, SWT.FLAT | SWT.LEFT);
		_toolbar.setBackground( parent.getBackground() );

		// Make the toolbar accessible
		_toolbar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getHelp(AccessibleEvent e) {
				// An empty help string is given for the toolbar.
				e.result = "";
			}
		});

		_rightLabel = new Label(this, SWT.LEFT);
		_rightLabel.setBackground( parent.getBackground() );
		_rightLabel.setForeground( ColorCache.getCachedColor("FONT_COLOR") );
		_rightLabel.setVisible(false);
		_rightLabel.setText("");
		GridData gdLabel = new GridData();
		gdLabel.verticalAlignment = SWT.CENTER;
		gdLabel.horizontalAlignment = SWT.LEFT;
		_rightLabel.setLayoutData(gdLabel);

		_manager = new SToolBarManager(_toolbar);
		// These group markers are the targets of appendToGroup and insertBefore in
		// processCallActionDescriptor. Their order sets the order of the groups on the toolbar.
		_manager.add(new GroupMarker("call"));
		_manager.add(new GroupMarker("video"));
		_manager.add(new GroupMarker("layout"));
		_manager.add(new GroupMarker("extras"));

		// Loading has to happen after the manager and its group markers exist, because descriptors
		// are placed by group name.
		loadCallActions(); // Add the call action menu items.
		SToolbarStyleService.styleRoomToolbar(_toolbar);
		
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (!CallActionToolBar.this.isDisposed()) {
					// Focus given to the composite is passed on to the toolbar so its items can be
					// reached by keyboard.
					_toolbar.forceFocus();
				}
			}

			public void focusLost(FocusEvent e) {
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
				// The listener removes itself after cleanup so that onDispose runs once.
				removeDisposeListener(this);
			}
		});
		// The text is painted on the parent rather than in a label, so the paint listener goes on
		// the parent. It runs on every repaint of the parent, which displayText and clearText
		// request through redraw.
		_parent.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				CallActionToolBar.this.paintTruncatedString(e);
			}
		});
	}

	/**
	 * Paints the stored text straight onto the parent, truncated to the width computed by
	 * setDynamicWidthOfRightLabel. It draws nothing while textToDraw is null. Any exception, such
	 * as one from a disposed widget, is swallowed so painting never fails.
	 */
	private void paintTruncatedString(PaintEvent e) {
		try{
		GC gc = e.gc;
		gc.setForeground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR"));
		gc.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
		
		if (textToDraw != null) {
			int newWidth = setDynamicWidthOfRightLabel();
			// The width passed on is the available width less 3 pixels of margin on each side, so
			// 6 in all; for example, an available width of 400 truncates the text to fit 394
			// pixels.
			String modTextToDraw = TelephonyUtil.truncateString(gc, textToDraw, newWidth - (3*2));// 3 here represents margin to be left on left side reduced 2 times for both sides
			Point pt = gc.stringExtent(modTextToDraw);
			gc.setForeground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR"));
			if(OSUtils.isMac()){
				gc.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT_MAC"));
			}else{
				gc.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
			}

			if(startCallButton!=null && startCallButton.isVisible()){
				// When the start call button is showing, the text begins 25 pixels past that
				// button's width. It is centred vertically in the parent, so a parent 30 high with
				// text 14 high draws at y = 8.
				gc.drawString(modTextToDraw, startCallButton.getBounds().width + 25 , (_parent.getBounds().height-pt.y)/2,true);
			}
			else{
				// With no visible start call button, the text starts at a fixed x of 17.
				gc.drawString(modTextToDraw, 17 , (_parent.getBounds().height-pt.y)/2,true);
			}
		}
		}catch(Exception ex){
			//Exception may be thrown if widget is disposed.
		}
	}

	// Only creates the composite; subclasses build their own toolbar.
	public CallActionToolBar(Composite sectionHeader) {
		super(sectionHeader, SWT.NONE);
	}

	/**
	 * The label is styled, but the text is not put into it. The text is kept in textToDraw and
	 * shows only when the parent repaints. The align value picks the label to style: SWT.LEFT
	 * picks the left one, anything else the right one.
	 */
	public void displayText(String text, int align) {
		try {
			if (_parent.isDisposed()) {
				return;
			}

			Label label = getLabel(align);
			// The returned width is discarded here. It is computed again at paint time, when the
			// parent's size is current.
			setDynamicWidthOfRightLabel();
			if (label != null) {
				label.setForeground( ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR") );
				if(OSUtils.isMac()){
					label.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT_MAC"));
				}else{
					label.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
				}
			}
			textToDraw = text;
			_parent.redraw();
		} catch(Exception e) {
			//Exception may be thrown if widget is disposed.
		}
	}
	
	/**
	 * Computes the width available for the toolbar text. Parent.bounds.width
	 * is used as this toolBar has to occupy total width of its parent.
	 * 
	 * @return newWidth
	 */
	private int setDynamicWidthOfRightLabel() {
		// A null or disposed parent yields 0, and that then makes the truncation width negative.
		if (_parent != null && !_parent.isDisposed()) {
			int newWidth = 0;
			if (startCallButton != null && startCallButton.isVisible())// Width adjustment from both sides = 24
			{
				// When the start call button is visible, its width is subtracted along with 24
				// pixels for both sides. For example, a parent 500 wide and a button 120 wide give
				// 356.
				newWidth = _parent.getBounds().width - startCallButton.getBounds().width - 24;
			} else {
				// Without the button only 12 pixels are subtracted, so a parent 500 wide gives
				// 488.
				newWidth = _parent.getBounds().width - 12;// Width Adjustment from both side = 12
			}
			return newWidth;
		}
		return 0;
	}
	
	/**
	 * The stored composite moves the painted text to its right and narrows the room for it, but
	 * only while that composite is visible.
	 */
	public void storeStartCallButton(Composite _startCallButton){
		startCallButton = _startCallButton;
	}
	/**
	 * Clears the text from this toolbar's labels.
	 * 
	 * @param align 1 clears both labels; any other value clears the label
	 *            matching align.
	 */
	public void clearText(int align) {
		if (_parent.isDisposed()) {
			return;
		}

		Label[] deleteLabels;
		// An align of 1 clears both labels. SWT.LEFT and SWT.RIGHT are other values, so they clear
		// a single label.
		if (align == 1) {
			deleteLabels = new Label[] { _leftLabel, _rightLabel };
		} else {
			deleteLabels = new Label[] { getLabel(align) };
		}

		for (int i = 0; i < deleteLabels.length; ++i) {
			if (deleteLabels[i] != null && !deleteLabels[i].isDisposed()) {
				if (deleteLabels[i] == _leftLabel) {
					// 0 indent when no text
					((GridData) _leftLabel.getLayoutData()).horizontalIndent = 0;
				}
				deleteLabels[i].setText("");
				deleteLabels[i].setVisible(false);
			}
		}
		// Resetting textToDraw stops the paint listener from drawing anything. The redraw calls
		// that follow repaint the parent and this toolbar without it.
		textToDraw = null;
		_parent.layout(true);
		_parent.redraw();
		redraw();
	}

	/**
	 * Gets the Label corresponding to align.
	 * 
	 * @param align SWT.LEFT or SWT.RIGHT; other values give the right label.
	 * @return The corresponding Label object.
	 */
	private Label getLabel(int align) {
		if (align == SWT.LEFT) {
			return _leftLabel;
		} else if (align == SWT.RIGHT) {
			return _rightLabel;
		}
		return _rightLabel;
	}
	
	/**
	 * Updates all enablements and layouts of the Call Actions 
	 * 
	 */
	public void layoutToolBar() {
		_manager.update(true);
		_parent.layout(true);
	}

	
	/**
	 * Only descriptors whose toolbar path is one of the known values are placed. Others are
	 * skipped. The "parent/" paths map to the bare group names. An exception from any descriptor
	 * is printed, and the loop stops there; the actions placed so far stay on the toolbar.
	 */
	public void loadCallActions() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("loading call actions for : " + (_control == null ? "null" : _control.getClass().getName()));
		}

		try {
			ArrayList callActions = TelephonyUIPlugin.getDefault().getCallActions();
			for(int i = 0; i < callActions.size(); i++) {
				CallActionDescriptor cad = (CallActionDescriptor)callActions.get(i);
				if(cad.getToolbarPath().equals("call"))
					processCallActionDescriptor(cad, "call");				
				else if(cad.getToolbarPath().equals("parent/video"))
					processCallActionDescriptor(cad, "video");
				if(cad.getToolbarPath().equals("layout"))
					processCallActionDescriptor(cad, "layout");		
				else if(cad.getToolbarPath().equals("parent/extras"))
					processCallActionDescriptor(cad, "extras");
				else if(cad.getToolbarPath().equals("before/call"))
					processCallActionDescriptor(cad, "before/call");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Called with a null event name after loading, so that each action's visibility and call
		// follow the current control.
		updateAllCallActions(null);
		layoutToolBar();
	}
	
	
	/**
	 * Adds the descriptor's action to the given toolbar group, or moves it
	 * there if it is already on the toolbar.
	 * @param cad
	 */
	private void processCallActionDescriptor(CallActionDescriptor cad, String toolBarPath) {
		CallAction action = null;
		// Actions for "before/call" are inserted ahead of the "call" marker, so they come before
		// every group.
		boolean placedBeforeCall = "before/call".equals(toolBarPath); //a call action to be placed before standard menu actions
		
		String pluginID = null;
		Call call = null;
		// Without a control, actions are made with a null plugin id and a null call.
		if(_control != null){
			pluginID = _control.getPluginId();
			call = _control.getCall();
		}
		
		// A descriptor whose id is already on the toolbar is moved, not added again, so reloading
		// never duplicates an item.
		IContributionItem item = _manager.find(cad.getId());
		// If the action has been created and is already present on the toolbar then move it
		if(item != null) { 
			if (placedBeforeCall)
				_manager.insertBefore("call", _manager.remove(item));
			else
				_manager.appendToGroup(toolBarPath, _manager.remove(item));
			
			// Only items built from a CallAction reach this cast. Any other item with the same id
			// would throw ClassCastException here.
			action = (CallAction)((ActionContributionItem)item).getAction();
			
			if (action.getCall() != call) {
				action.setCall(call);
			}
		} else {
			// Add the call action to the toolbar
			action = cad.getAction(pluginID);
			// A descriptor that yields no action for this plugin id is skipped without any notice.
			if(action != null) {
				// the call action must be aware of the call
				action.setCall(call);
				
				action.setControl(_control);
				action.setSToolBarManager(_manager);
				// Call, control and manager are set before the enablement check so that the check
				// sees them.
				action.doEnablement();

				if (placedBeforeCall)
					_manager.insertBefore("call", action);
				else
					_manager.appendToGroup(toolBarPath, action);
			}
		}
	}
	
	/**
	 * Will be used to update all call actions when a call action is triggered/updated
	 */
	public void updateAllCallActions(String eventName) {
		IContributionItem [] items = _manager.getItems();
		for(int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (item != null) {
				updateCallAction(item.getId(), eventName);
			}
		}		
	}
	
	/**
	 * Will update a call action identified by the action Id
	 * @param callActionId Id of action that you want to update
	 * @param eventName name of event that triggered update
	 */
	public void updateCallAction(String callActionId, String eventName) {
		IContributionItem item = getCallActionItem(callActionId);
		if(item != null)
			updateContributionItem(item, eventName);
	}
	
	public void updateContributionItem(IContributionItem item, String eventName) {
		// update enablement or visibility
		if(item instanceof ActionContributionItem){
			IAction action = ((ActionContributionItem)item).getAction();
			if(action instanceof CallAction) {

				if (_control != null) {
					Call call = _control.getCall();
	
					// The call is compared by identity, so setCall runs only when a different Call
					// object is present.
					if (((CallAction)action).getCall() != call) {
						((CallAction)action).setCall(call);
					}
				}
		
				// Visibility is taken from the action every time, and the item is updated with the
				// event name so the toolbar reflects it.
				item.setVisible(((CallAction)action).isVisible(true));
				item.update(eventName);
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.finest("Action isVisible() returned " + ((CallAction)action).isVisible(true) + " : " + action.getClass().getName());
				}
			}
		}
	}
	
	public IContributionItem getCallActionItem(String id) {
		IContributionItem item = _manager.find(id);
		if (item != null) {
			return item;
		}
		return null;
	}
	
	public SToolBarManager getToolBarManager() {
		return _manager;
	}
	
	public SToolBar getToolBar() {
		return _toolbar;
	}
	
	public void addGlobalKeyHandler(CallAction action, int keyTypedCode) {
		if (_globalKeyHandlerIds == null) {
			_globalKeyHandlerIds = new ArrayList<String>();
		}
		
		_globalKeyHandlerIds.add(TelephonyUtil.addGlobalKeyHandler(action, SWT.CTRL, keyTypedCode));
	}
	
	/**
	 * Clean-up the actions and menues.
	 */
	private void onDispose() {
		IContributionItem[] items = _manager.getItems();
		// Every CallAction on the toolbar is disposed together with this widget.
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem)item).getAction();
				if (action instanceof CallAction) {
					((CallAction)action).dispose();
				}
			}
		}
		
		// Key handlers are removed by the ids returned when they were added, and the list is then
		// cleared so a second dispose removes nothing.
		if (!_globalKeyHandlerIds.isEmpty()) {
			for (int i = 0; i < _globalKeyHandlerIds.size(); ++i) {
				TelephonyUtil.removeGlobalKeyHandler(_globalKeyHandlerIds.get(i));
			}
			_globalKeyHandlerIds.clear();
		}
	}
	
}
