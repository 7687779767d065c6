package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.ArrayList;
import java.util.List;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Built on the base class's bare constructor, so the toolbar, manager, labels and listeners below
 * are this class's own fields, not the base ones. The text here goes into labels; nothing is
 * painted on the parent.
 */
public class CallActionToolBarCallWindow extends CallActionToolBar {
	private Logger _logger = Logger.getLogger(CallActionToolBarCallWindow.class.getName());

	private Composite _parent = null;

	// Manager that helps for cleaning up the actions and pull-down menues
	private SToolBarManager _manager;
	private SToolBar _toolbar;
	private List<String> _globalKeyHandlerIds = new ArrayList<String>();
	private ICallActionControl _control = null;
	
	private Label _leftLabel;
	private Label _rightLabel;

	public CallActionToolBarCallWindow(Composite parent, ICallActionControl control) {
		// The bare base constructor leaves the base class's fields unset. Every method that uses
		// them is overridden in this class.
		super(parent);
		// The theme stylesheet is loaded before anything is created or styled.
		TelephonyUtil.initializeThemesCSS("themes/callWindowToolbar.css", TelephonyUIPlugin.getDefault().getBundle());
		FontColorUtils.populateAllCaches();
	
		_parent = parent;
		_control = control;

		GridLayout layout = new GridLayout(3,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		
		GridData gd = new GridData();
		// The left label is the grid's first column, ahead of the toolbar, hidden until displayText
		// gives it text.
		_leftLabel = new Label(this, SWT.LEFT);
		_leftLabel.setBackground(this.getBackground());
		_leftLabel.setForeground( ColorCache.getCachedColor("FONT_COLOR") );
		_leftLabel.setVisible(false);
		gd.verticalAlignment = SWT.CENTER;
		_leftLabel.setLayoutData(gd);
		_toolbar = new SToolBar(this, SWT.FLAT | SWT.LEFT);

		// Make the toolbar accessible
		_toolbar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getHelp(AccessibleEvent e) {
				e.result = "";
			}
		});

		_rightLabel = new Label(this, SWT.LEFT);
		// The label takes this composite's background, which the constructor here does not set.
		_rightLabel.setBackground(this.getBackground());
		_rightLabel.setForeground( ColorCache.getCachedColor("FONT_COLOR") );
		_rightLabel.setVisible(false);
		_rightLabel.setText("");
		GridData gdLabel = new GridData();
		gdLabel.verticalAlignment = SWT.CENTER;
		_rightLabel.setLayoutData(gdLabel);

		_manager = new SToolBarManager(_toolbar);
		_manager.add(new GroupMarker("call"));
		_manager.add(new GroupMarker("video"));
		_manager.add(new GroupMarker("layout"));
		_manager.add(new GroupMarker("extras"));
		loadCallActions(); // Add the call action menu items.
		SToolbarStyleService.styleRoomToolbar(_toolbar);
		
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (!CallActionToolBarCallWindow.this.isDisposed()) {
					_toolbar.forceFocus();
				}
			}

			public void focusLost(FocusEvent e) {
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The listener removes itself after cleanup so that onDispose runs once.
				onDispose();
				removeDisposeListener(this);
			}
		});
	}

	/**
	 * The text is put into the label and shown at once. Unlike the base class, there is no
	 * exception guard and nothing is painted.
	 */
	public void displayText(String text, int align) {
		if (_parent.isDisposed()) {
			return;
		}

		Label label = getLabel(align);
		if (label != null && !label.isDisposed()) {
			if (label == _leftLabel) {
				// 5 pixel indent when visible
				((GridData) _leftLabel.getLayoutData()).horizontalIndent = 5;
			}
			((GridData) label.getLayoutData()).verticalIndent = 5;
			label.setText(text);
			label.setVisible(true);
			// A layout pass is needed so the grid makes room for the label that has just been
			// shown, or takes it away.
			_parent.layout(true);
		}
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
		// An align of 1 clears both labels. Other values clear the label that getLabel picks.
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
		// Unlike the base class, nothing is redrawn here. Only the layout is refreshed.
		_parent.layout(true);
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
	 * Same placement rules as the base class. The toolbar paths are tested as a single else-if
	 * chain, so each descriptor matches at most once.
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
				else if(cad.getToolbarPath().equals("layout"))
					processCallActionDescriptor(cad, "layout");		
				else if(cad.getToolbarPath().equals("parent/extras"))
					processCallActionDescriptor(cad, "extras");
				else if(cad.getToolbarPath().equals("before/call"))
					processCallActionDescriptor(cad, "before/call");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updateAllCallActions(null);
		layoutToolBar();
	}
	
	
	/**
	 * Adds the descriptor's action to the given toolbar group, or moves it
	 * there if it is already on the toolbar.
	 * @param cad
	 */
	private void processCallActionDescriptor(CallActionDescriptor cad, String toolBarPath) {
		// Existing items are moved, not duplicated. Descriptors with no action for this plugin id
		// are skipped.
		CallAction action = null;
		boolean placedBeforeCall = "before/call".equals(toolBarPath); //a call action to be placed before standard menu actions
		
		String pluginID = null;
		Call call = null;
		if(_control != null){
			pluginID = _control.getPluginId();
			call = _control.getCall();
		}
		
		IContributionItem item = _manager.find(cad.getId());
		// If the action has been created and is already present on the toolbar then move it
		if(item != null) { 
			// Actions for "before/call" go ahead of the "call" marker, and all others go to the
			// end of their group.
			if (placedBeforeCall)
				_manager.insertBefore("call", _manager.remove(item));
			else
				_manager.appendToGroup(toolBarPath, _manager.remove(item));
			
			action = (CallAction)((ActionContributionItem)item).getAction();
			
			if (action.getCall() != call) {
				action.setCall(call);
			}
		} else {
			// Add the call action to the toolbar
			action = cad.getAction(pluginID);
			if(action != null) {
				// the call action must be aware of the call
				action.setCall(call);
				
				action.setControl(_control);
				action.setSToolBarManager(_manager);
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
	
					if (((CallAction)action).getCall() != call) {
						((CallAction)action).setCall(call);
					}
				}
		
				// Visibility comes from the action on each update, after its call has been brought
				// in line with the control's current call.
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
		for (IContributionItem item : items) {
			if (item instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem)item).getAction();
				if (action instanceof CallAction) {
					((CallAction)action).dispose();
				}
			}
		}
		
		// Handler ids are removed and then cleared, so a second dispose does nothing.
		if (!_globalKeyHandlerIds.isEmpty()) {
			for (int i = 0; i < _globalKeyHandlerIds.size(); ++i) {
				TelephonyUtil.removeGlobalKeyHandler(_globalKeyHandlerIds.get(i));
			}
			_globalKeyHandlerIds.clear();
		}
	}
}
