/*
 * Lays out labelled fields for a conference-call service (client id, client password, passcode and
 * a service-location combo), plus an optional help blurb and link, and moves values between them
 * and a ConferenceSettings object. The constructor creates only empty widgets. setConfSettings
 * must then attach a settings object, and its initValues pass fills labels and text, chooses which
 * rows show and sets _hasSettings. A field's value comes from the settings object first, then from
 * Preferences for the same service provider, and otherwise is an empty string. applySettings
 * writes the edited widgets back into the settings object, and isDirty compares them with those
 * same resolved values.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class ConfCallSettings
{
	/**
	 * Placed in front of a field's label when the settings mark that field as required.
	 */
	private final static String REQ_MARK="* ";
	/**
	 * Stays false until initValues finds at least one row to show; applySettings and isDirty do
	 * nothing while it is false.
	 */
	private boolean _hasSettings;
	private Text _clientId_txt;
	private Text _clientPasswd_txt;
	private Text _passcode_txt;
	private Combo _serviceLocation_combo;
	/**
	 * Set by initValues and read only when the link is clicked.
	 */
	private String _settingsHelpURL;
	private ConferenceSettings _confSettings;
	
	private Label _serviceLocation_label;
	private Label _passcode_label;
	private Label _clientPasswd_label;
	private Label _clientId_label;
	private Link _settingsBlurbLink;
	private Label _settingsBlurbLabel;
	/**
	 * The host composite passed to the constructor. setConfSettings hides it when no row shows,
	 * and setVisibility then casts its layout data to GridData.
	 */
	private Composite _comp;
	

	public ConfCallSettings(Composite settingsHost) throws TelephonyServiceException
	{
		_hasSettings = false;
		_comp = settingsHost;
		Composite base = new Composite(settingsHost, SWT.NONE);
		GridLayout baseLayout = new GridLayout(1, false);
		base.setLayout( baseLayout );
		base.setLayoutData( new GridData(GridData.FILL_BOTH) );
		
		
		_settingsBlurbLabel = new Label(base, SWT.WRAP);
		_settingsBlurbLabel.setText(Messages.connection_settings_help);
		_settingsBlurbLabel.setLayoutData( new GridData() );
		
		_settingsBlurbLink = new Link(base, SWT.NONE);
		_settingsBlurbLink.setLayoutData( new GridData() );
		// The browser launch is queued with asyncExec to run later on the display thread. It reads
		// _settingsHelpURL at that moment, so it uses the URL from the most recent initValues.
		_settingsBlurbLink.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				DisplayLoop.getDisplay().asyncExec( new Runnable(){
					public void run() {
						ExplorerWindow.launchBrowser(_settingsHelpURL, _settingsHelpURL);		
					}
				});
			}
					
		});			
		
		
		Composite group = new Composite(base, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns, so each label created below sits to the left of its field.
		group.setLayout(new GridLayout(2, false));
		//controls to place clid  align with other labels and fields on window
		
		_clientId_label = new Label(group, SWT.NONE);
		_clientId_label.setLayoutData(new GridData());
		_clientId_txt = new Text(group, SWT.BORDER);
		_clientId_txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_clientPasswd_label = new Label(group, SWT.NONE);
		_clientPasswd_label.setLayoutData(new GridData());
		// The PASSWORD style masks the typed characters.
		_clientPasswd_txt = new Text(group, SWT.PASSWORD | SWT.BORDER);
		_clientPasswd_txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_passcode_label = new Label(group, SWT.NONE);
		_passcode_label.setLayoutData(new GridData());
		_passcode_txt = new Text(group, SWT.BORDER);
		_passcode_txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_serviceLocation_label = new Label(group, SWT.NONE);
		_serviceLocation_label.setLayoutData(new GridData());
		_serviceLocation_combo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN  | SWT.BORDER);
		
	}
	
	
	public boolean hasSettings()
	{
		return _hasSettings;
	}
	
	/**
	 * Does nothing; widget edits reach the settings object only through applySettings.
	 */
	public void cancel() throws TelephonyServiceException
	{
	}	
	
	public void applySettings()
	{
		if( hasSettings() )
		{
			// Only fields the settings enable are copied, whether or not the text box is currently
			// enabled.
			if( _confSettings.isClientIdEnabled() )
				_confSettings.setClientId( _clientId_txt.getText() );
			
			if( _confSettings.isClientPasswordEnabled())
				_confSettings.setClientPassword( _clientPasswd_txt.getText() );
						
			if( _confSettings.isPasscodeEnabled())
				_confSettings.setPasscode( _passcode_txt.getText() );
		
			// The location is copied only when the combo has items and one of them is selected.
			if ( (_serviceLocation_combo.getItemCount() > 0) && (_serviceLocation_combo.getSelectionIndex() != -1) ) {
				_confSettings.setServiceLocation( _serviceLocation_combo.getItem( _serviceLocation_combo.getSelectionIndex() ) );
			}
				
		}	
	}
	
	void initValues()
	{
		// Everything is re-enabled first so a later call does not inherit an earlier disabling;
		// the check near the end of this method may disable the fields again.
		_clientId_txt.setEnabled(true);
		_clientPasswd_txt.setEnabled(true);
		_passcode_txt.setEnabled(true);
		_serviceLocation_combo.setEnabled(true);
		
		// Help url and label. check for default label, use default if not set
		_settingsHelpURL = _confSettings.getHelpUrl();
		// Three cases: no URL hides both the blurb and the link; a URL with an empty label shows
		// the generic blurb plus the link text cut from the message; a URL with its own label
		// shows just the link with that label.
		if( _settingsHelpURL != null ) 
		{
			String settingsHelpString = _confSettings.getHelpUrlLabel();
			if ((settingsHelpString == null) || (settingsHelpString.length() <= 0))
			{
				_settingsBlurbLabel.setText( Messages.connection_settings_help );
				setVisibility( _settingsBlurbLabel, true );
				_settingsBlurbLink.setText( getLinkLabel() );
				setVisibility( _settingsBlurbLink, true );
			}
			else
			{
				setVisibility( _settingsBlurbLabel, false );
				_settingsBlurbLink.setText( settingsHelpString );
				setVisibility( _settingsBlurbLink, true );
			}

		}
		else
		{
			setVisibility( _settingsBlurbLabel, false );
			setVisibility( _settingsBlurbLink, false );
		}
		
		//clientId
		boolean clientId = _confSettings.isClientIdEnabled();
		// For example, a required client id with a null label shows "* " followed by
		// Messages.client_id.
		String req = _confSettings.isClientIdRequired() ? REQ_MARK : ""; 
		String lab = _confSettings.getClientIdLabel();
		if( (lab == null) || (lab.length() == 0) )
			lab = Messages.client_id;
		_clientId_label.setText( req + lab);
		// The text is filled even when the row is hidden.
		_clientId_txt.setText(getClientId());
		setVisibility( _clientId_label, clientId );
		setVisibility( _clientId_txt, clientId );
		
		//ClientPassword
		boolean clientPassword = _confSettings.isClientPasswordEnabled();
		req = _confSettings.isClientPasswordRequired() ? REQ_MARK : "";
		lab = _confSettings.getClientPasswordLabel();
		if( (lab == null) || (lab.length() == 0) )
			lab = Messages.client_password;
		_clientPasswd_label.setText( req + lab);
		_clientPasswd_txt.setText(getClientPassword());
		setVisibility( _clientPasswd_txt, clientPassword );
		setVisibility( _clientPasswd_label, clientPassword );	
		
		//Passcode
		boolean passcode = _confSettings.isPasscodeEnabled();
		req = _confSettings.isPasscodeRequired() ? REQ_MARK : "";
		lab = _confSettings.getPasscodeLabel();
		if( (lab == null) || (lab.length() == 0) )
			lab = Messages.passcode;
		_passcode_label.setText( req + lab);
		_passcode_txt.setText(getPasscode());		
		setVisibility( _passcode_txt, passcode );
		setVisibility( _passcode_label, passcode );
		
		//Service Locations
		String[] locations = _confSettings.getServiceLocations();
		// The location row is shown only for a non-null, non-empty array.
		boolean serviceLocation = false;
		if( locations != null )
			serviceLocation = locations.length > 0;
		lab = _confSettings.getServiceLocationsLabel(); 
		if( (lab == null) || (lab.length() == 0) )
				lab = Messages.service_locations;
		_serviceLocation_label.setText(lab);
		_serviceLocation_combo.removeAll();
		if( serviceLocation )
		{
			_serviceLocation_combo.setItems(locations);
			// With locations {"A","B"}, a stored "B" selects index 1, while a stored "" or "C"
			// selects index 0.
			if(getServiceLocation().trim().equals("")||
					_serviceLocation_combo.indexOf(getServiceLocation())==-1)
				_serviceLocation_combo.select(0);
			else
				_serviceLocation_combo.select(_serviceLocation_combo.indexOf(getServiceLocation()));
			// Whether the location can be edited comes from Preferences for this provider, but the
			// service check that follows can still disable it.
			_serviceLocation_combo.setEnabled( Preferences.isServiceLocationEditable( _confSettings.getServiceProviderId()));
		}		
		setVisibility( _serviceLocation_label, serviceLocation );
		setVisibility( _serviceLocation_combo, serviceLocation );
		
		// This runs after all the earlier enabling, so when the IM service is unavailable every
		// field ends up disabled.
		if(!CommunityAdapter.isImServiceAvailable()) {
			_clientId_txt.setEnabled(false);
			_clientPasswd_txt.setEnabled(false);
			_passcode_txt.setEnabled(false);
			_serviceLocation_combo.setEnabled(false);
			
		}
		
		// True if any row is shown; setConfSettings hides the whole host when it is false.
		_hasSettings = clientId || clientPassword || passcode || serviceLocation;	
	
	}
	
	private String getServiceLocation()
	{
		// The settings object's value wins when it is non-empty; otherwise the provider's stored
		// preference is used; a null result becomes "".
		String  value  = _confSettings.getServiceLocation();
		if( (value == null) || (value.length() == 0) )
			value  = Preferences.getServiceLocation(_confSettings.getServiceProviderId());
		return getNonNullValue(value);
	}

	private String getPasscode()
	{
		String  value  = _confSettings.getPasscode();
		if( (value == null) || (value.length() == 0) )
			value  = Preferences.getPasscode(_confSettings.getServiceProviderId());
		return getNonNullValue(value);
	}

	private String getClientPassword()
	{
		String  value  = _confSettings.getClientPassword();
		if( (value == null) || (value.length() == 0) )
			value  = Preferences.getClientPassword(_confSettings.getServiceProviderId());
		return getNonNullValue(value);
	}

	private String getClientId()
	{
		String  value  = _confSettings.getClientId();
		if( (value == null) || (value.length() == 0) )
			value = Preferences.getClientID(_confSettings.getServiceProviderId());
		return getNonNullValue(value);
	}
	
	private String getNonNullValue( String value )
	{
		String returnValue = "";
		if( value != null )
			returnValue = value;
		return returnValue;
	}
	
	/**
	 * Text is compared with the same resolved values used to fill it, so text that came from the
	 * Preferences fallback does not count as dirty until the user edits it. The service location
	 * is compared only when the settings hold a location and a non-empty list.
	 */
	boolean isDirty()
	{
		boolean dirty = false;
		if( hasSettings() )
		{
			if ( _confSettings.isClientIdEnabled() && !_clientId_txt.getText().equals(getClientId()))
				return true;
			if ( _confSettings.isClientPasswordEnabled() && !_clientPasswd_txt.getText().equals(getClientPassword()))
				return true;
			if (  _confSettings.isPasscodeEnabled() && !_passcode_txt.getText().equals(getPasscode()))
				return true;
			if( (_confSettings.getServiceLocation() != null) && 
					(_confSettings.getServiceLocations() != null) &&
					(_confSettings.getServiceLocations().length > 0) && 
					(_serviceLocation_combo.getSelectionIndex() != -1) &&
					!_confSettings.getServiceLocation().equals( _serviceLocation_combo.getItem( _serviceLocation_combo.getSelectionIndex() ) ) )
				return true;
		} 
		return dirty;
	}
	

	public ConferenceSettings getConfSettings() {
		return _confSettings;
	}


	public void setConfSettings(ConferenceSettings confSettings) {
		_confSettings = confSettings;
		initValues();
		// The host is hidden when no row shows, and layout runs again so the exclude flags take
		// effect.
		setVisibility(_comp, hasSettings() );
		_comp.layout();
	}
	
	private void setVisibility(Control control, boolean isVisible )
	{
		control.setVisible( isVisible );
		// Setting exclude makes GridLayout leave no space for a hidden control. A control without
		// layout data is only hidden, and layout data of another type fails the cast.
		final GridData gdata = (GridData)control.getLayoutData();
		if( gdata != null ) 
			gdata.exclude = !isVisible;
	}
	
	private String getLinkLabel(){
		String str = Messages.connection_settings_help_link;
		// Expects the message to contain "<a>". For example, "See <a>help</a>" yields
		// "<a>help</a>", which the Link widget renders as a hyperlink.
		int idx = str.indexOf("<a>");
		str = str.substring(idx);
		return str;
	}
}
