package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarBase;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarPrototype;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Toolbar shown for an incoming or missed call: an optional status label above the centered action
 * buttons and an optional status label below them.
 */
public class IncomingCallActions extends AbstractCallActionToolbar {
    private Logger _logger = Logger.getLogger(IncomingCallActions.class.getPackage().getName());
    
	/**
	 * Composite holding the call action buttons toolbar.
	 */
	private Composite _buttonsComposite;
	
	// parent callwindow or conversationview
	private ICallActionControl _control;
	
	/**
	 * The call buttons SToolBar is the toolbar. These are the call action buttons the
	 * users clicks to perform actions. This associated with something like this css
	 *
	 * tool-item[class="incomingCallActionsButtons"]	
	 */
	private SToolBar _buttonsSToolBar;
	
	/**
	 * The SToolBarManager for managing call buttons SToolBar.
	 */
	private SToolBarManager _buttonsSToolBarManager;
	
	/**
	 * Hidden and excluded from the grid layout until displayText is called with location 128, so
	 * it takes no space while empty.
	 */
	private Label _statusLabelAboveToolbar;
	
	/**
	 * Hidden and excluded from the grid layout until displayText is called with location 1024.
	 */
	private Label _statusLabelBelowToolbar;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param control
	 */
	public IncomingCallActions(Composite parent, ICallActionControl control) {
		super(parent, SWT.NONE);
		
		/**
		 * set the background
		 */
		setBackground(parent.getBackground());
		
		// The stylesheet is set up before the toolbar is created, so the "class" data set below
		// has rules to match.
		TelephonyUtil.initializeThemesCSS("themes/callWindowToolbar.css", TelephonyUIPlugin.getDefault().getBundle());
		
		// The caches are filled before the labels ask ColorCache and FontCache for entries.
		FontColorUtils.populateAllCaches();
		
		// set the control
		_control = control;
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		setLayout(gl);

		_statusLabelAboveToolbar = new Label(this, SWT.LEFT);
		_statusLabelAboveToolbar.setBackground(getBackground());
		_statusLabelAboveToolbar.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
		_statusLabelAboveToolbar.setFont(FontCache.getCachedFont("PARTICIPANT_CONTROLS_FONT_12_NORMAL"));
		_statusLabelAboveToolbar.setVisible(false);
		_statusLabelAboveToolbar.setText("");
		GridData gd = new GridData();
		// Excluded labels take no room in the layout, so the buttons sit at the top until a status
		// text is shown.
		gd.exclude = true;
		_statusLabelAboveToolbar.setLayoutData(gd);
		
        /** 
         * composite to hold the button toolbar, centered.
         */
		_buttonsComposite = new Composite(this, SWT.NONE); 
		_buttonsComposite.setBackground(parent.getBackground());
		// The composite grabs the spare horizontal space and centers inside it, which keeps the
		// buttons centered however wide the toolbar is.
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		_buttonsComposite.setLayoutData(gridData);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		// Without wrapping, every button stays on one row.
		layout.wrap = false;
		layout.marginBottom = 0;
		_buttonsComposite.setLayout(layout);

		// Create actions toolbar for this window.
		_buttonsSToolBar = new SToolBar(_buttonsComposite, SWT.FLAT);
		_buttonsSToolBar.setBackground(parent.getBackground());
		
		// Instantiate SToolBarManager here for creating the toolbar items
		_buttonsSToolBarManager = new SToolBarManager(_buttonsSToolBar);			
        
		// Set class for setting the styles
		_buttonsSToolBar.setData("class", "incomingCallActionsButtons");		
		
		_statusLabelBelowToolbar = new Label(this, SWT.LEFT);
		_statusLabelBelowToolbar.setBackground(getBackground());
		_statusLabelBelowToolbar.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
		_statusLabelBelowToolbar.setFont(FontCache.getCachedFont("PARTICIPANT_CONTROLS_FONT_12_NORMAL"));
		_statusLabelBelowToolbar.setVisible(false);
		_statusLabelBelowToolbar.setText("");
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.exclude = true;
		_statusLabelBelowToolbar.setLayoutData(gd);
		
		// Runs last because it may call displayText, which needs both labels and the toolbar
		// manager to exist.
		loadCallActions();
		
	    // Focus given to this composite is passed on to the button toolbar, so keyboard users land
	    // on the actions.
	    addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				if (!isDisposed()) {
					_buttonsSToolBar.forceFocus();
				}
			}

			public void focusLost(FocusEvent e) {
			}
	    	
	    });
	}
	
	/**
	 * Shows the given text in the status label at the given location.
	 * 
	 * @param text
	 * @param location 128 above the toolbar, 1024 below it
	 */
	public void displayText(String text, int location) {
		// Nothing is done once the parent is gone, because the layout call below needs a live
		// parent.
		if(getParent() == null || getParent().isDisposed()) {
			return;
		}
		
		Label label = getLabel(location);
		if(label != null && !label.isDisposed()) {
			((GridData)label.getLayoutData()).exclude = false;
			label.setText(text);
			label.setVisible(true);
			
			// we need to lay out the parent in case its visibility has changed
			// we need to layout the hierarchy otherwise the top most label does not show up.
			getParent().layout(true);
		}
	}
	
	/**
	 * Clears and hides the status label at the given location.
	 * 
	 * @param location 1 means that the text is cleared for all locations.
	 */
	public void clearText(int location) {
		if(getParent() == null || getParent().isDisposed()) {
			return;
		}
		
		Label[] labels;
		
		// Location 1 clears both labels. Any other value goes through getLabel, so unknown values
		// fall back to the label above.
		if(location == 1) {
			labels = new Label[] {_statusLabelAboveToolbar, _statusLabelBelowToolbar};
		} else {
			labels = new Label[] {getLabel(location)};
		}
		
		for (int i = 0; i < labels.length; i++) {
			if(labels[i] != null && !labels[i].isDisposed()) {
				((GridData)labels[i].getLayoutData()).exclude = true;
				labels[i].setText("");
				labels[i].setVisible(false);
			}
		}
		
		// we need to lay out the parent in case its visibility has changed
		// we need to layout the hierarchy otherwise the labels hold on to their size
		getParent().layout(true);
	}
	
	/**
	 * 
	 * @param location
	 * @return the label below the toolbar for 1024, otherwise the label above it
	 */
	private Label getLabel(int location) {
		if(location == 128){
			return _statusLabelAboveToolbar;
		}
		
		if(location == 1024){
			return _statusLabelBelowToolbar;
		}
		
		return _statusLabelAboveToolbar;
	}
	
	/**
	 * Adds the incoming call actions to the buttons toolbar.
	 */
	public void loadCallActions() {
		if(_logger.isLoggable(Level.FINE)){
			_logger.fine("loading call actions for : " + (_control == null ? null : _control.getClass().getName()));
		}
		
		// For a missed call the status shows above the buttons, and the call action bar's own
		// incoming status text is blanked so the two do not show together.
		if(_control instanceof ICallWindow && ((ICallWindow)_control).isMissedCall()){
			displayText(Messages.missed_call, 128);
			CallActionBarBase ab = ((ICallWindow)_control).getCallActionBar();
			if(ab != null && ab instanceof CallActionBarPrototype){
				((CallActionBarPrototype)ab).setIncomingCallStatusText("");
			}
		}
		
		// get all call actions from the plugin and process accordingly
		for (CallActionDescriptor descriptor : TelephonyUIPlugin.getDefault().getCallActions()) {
			// Only descriptors whose toolbar path is exactly "incoming/button" go into this
			// toolbar. Other paths are skipped.
			if(descriptor.getToolbarPath().equals("incoming/button")) {
				processCallActionDescriptor(_buttonsSToolBarManager, descriptor, "incoming/button", _control);
			}
		}
		
		// call the update method
		updateAllCallActions(_buttonsSToolBarManager, null, _control);
		
		// re-draw toolbar
		layoutToolBar(_buttonsSToolBarManager);
	}
}
