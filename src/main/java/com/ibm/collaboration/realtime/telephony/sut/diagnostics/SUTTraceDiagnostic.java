/*
 * Keeps the telephony trace switches the user saved as preferences, shows them as check boxes, and
 * turns each choice into a logger level. The constructor reads six boolean preferences and looks
 * up seven loggers by name, but it changes no levels. The saved levels are applied by
 * notifyCommunityLoginEvent on the first completed login. From then on, each check box listener
 * updates its flag, saves the preference, and sets the matching loggers to FINEST or back to null.
 * The master telephony box forces the four boxes indented under it to be checked and disabled.
 * dump reports whichever flags are currently true.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Provides visible controls for enabling/disabling various log levels.
 */
public class SUTTraceDiagnostic extends BaseCallDiagnostic {

	/**
	 * Used only for the debug message written on first login.
	 */
	private final static Logger _logger = Logger.getLogger(SUTTraceDiagnostic.class.getName());
	
	// Flag used to indicate whether or not community login has occurred
	private AtomicBoolean _loggedIn = new AtomicBoolean();
	
	// Log level enablement flags
	private boolean _traceTelephony;
	private boolean _traceTelephonySTI;
	private boolean _traceTelephonySIP;
	private boolean _traceTelephonyGIPS;
	/**
	 * The TAS flag is saved and dumped, but it is never applied to any logger.
	 */
	private boolean _traceTelephonyTAS;
	private boolean _traceTelephonyMeetings;
	
	// Loggers which need log level updates
	private Logger _telephonyLogger;
	private Logger _gipsLogger;
	private Logger _stiLogger;
	private Logger _sipLogger;
	/**
	 * Driven by the SIP box together with the softphone logger.
	 */
	private Logger _mfwLogger;
	private Logger _meetingsLogger;
	/**
	 * Has no check box of its own; only the master telephony switch sets its level.
	 */
	private Logger _tcspiLogger;
	
	/**
	 * Only reads state here; loggers keep their current levels until a login event or a box is
	 * toggled.
	 */
	public SUTTraceDiagnostic() {
		
		Activator activator = Activator.getDefault();
		
		_traceTelephony = activator.getPrefAsBoolean("traceTelephony");
		_traceTelephonySTI = activator.getPrefAsBoolean("traceTelephonySTI");
		_traceTelephonySIP = activator.getPrefAsBoolean("traceTelephonySIP");
		_traceTelephonyGIPS = activator.getPrefAsBoolean("traceTelephonyGIPS");
		_traceTelephonyTAS = activator.getPrefAsBoolean("traceTelephonyTAS");
		_traceTelephonyMeetings = activator.getPrefAsBoolean("traceTelephonyMeetings");

		// Logger.getLogger returns the shared logger for a name, so levels set on these objects
		// affect all code that logs under those names. This logger is the parent of the sti,
		// softphone, mfw and tcspi loggers, which inherit its level while their own level is null.
		_telephonyLogger = Logger.getLogger("com.ibm.collaboration.realtime.telephony");
		_gipsLogger = Logger.getLogger("com.ibm.collaboration.realtime.multimedia");
		_stiLogger = Logger.getLogger("com.ibm.collaboration.realtime.telephony.sti");
		_sipLogger = Logger.getLogger("com.ibm.collaboration.realtime.telephony.softphone");
		_mfwLogger = Logger.getLogger("com.ibm.collaboration.realtime.telephony.mfw");
		_meetingsLogger = Logger.getLogger("com.ibm.rtc.meetings.telephony.ui");
		_tcspiLogger = Logger.getLogger("com.ibm.collaboration.realtime.telephony.tcspi");
	}
	
	/**
	 * Construct the trace settings values. Only enabled traces
	 * are listed.
	 */
	@Override
	public void dump(Logger logger) {

		// Only flags that are true add a line, so with every trace off the section body is empty.
		StringBuilder buffer = new StringBuilder();

		if (_traceTelephony) {
			buffer.append("  Telephony trace enabled").append(lineSeparator);
		}
		
		if (_traceTelephonySTI) {
			buffer.append("  SUT trace enabled").append(lineSeparator);
		}

		if (_traceTelephonySIP) {
			buffer.append("  SIP trace enabled").append(lineSeparator);
		}

		if (_traceTelephonyGIPS) {
			buffer.append("  GIPS trace enabled").append(lineSeparator);
		}

		if (_traceTelephonyMeetings) {
			buffer.append("  Meetings trace enabled").append(lineSeparator);
		}
		
		if (_traceTelephonyTAS) {
			buffer.append("  TAS trace enabled").append(lineSeparator);
		}

		dump(logger, "Trace Settings", buffer.toString());
	}

	@Override
	public void createContents(CallDiagnosticsHandler handler) {
		
		super.createContents(handler);
		
		Composite parent = handler.getParent();
		
		Composite contents = new Composite(parent, SWT.NONE);
		// Two columns: gd spans both, and each indented box sits in the second column after a
		// spacer in the first.
		contents.setLayout(new GridLayout(2,false));
		contents.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		
		Text txtControlDescription = new Text(contents, SWT.WRAP | SWT.READ_ONLY);
		txtControlDescription.setText(Messages.enableTrace);
		txtControlDescription.setLayoutData(gd);
		txtControlDescription.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		Button btnTelephony = new Button(contents, SWT.CHECK);
		btnTelephony.setBackground(contents.getBackground());
		btnTelephony.setText(Messages.enableTelephonyTrace);
		btnTelephony.setLayoutData(gd);
		btnTelephony.setSelection(_traceTelephony);
		
		// Fills the first column, so the next box appears indented under the master box.
		createSpacer(contents);
		
		Button btnTelephonySTI = new Button(contents, SWT.CHECK);
		btnTelephonySTI.setBackground(contents.getBackground());
		btnTelephonySTI.setText(Messages.enableTelephonySTITrace);
		btnTelephonySTI.setLayoutData(new GridData());
		// When the master flag is on, each sub-box shows as checked and disabled whatever its own
		// preference says. For example, traceTelephony true and traceTelephonySIP false gives a
		// checked, greyed SIP box.
		btnTelephonySTI.setSelection(_traceTelephonySTI || _traceTelephony);
		btnTelephonySTI.setEnabled(!_traceTelephony);
		
		createSpacer(contents);
		
		Button btnTelephonySIP = new Button(contents, SWT.CHECK);
		btnTelephonySIP.setBackground(contents.getBackground());
		btnTelephonySIP.setText(Messages.enableTelephonySIPTrace);
		btnTelephonySIP.setLayoutData(new GridData());
		btnTelephonySIP.setSelection(_traceTelephonySIP || _traceTelephony);
		btnTelephonySIP.setEnabled(!_traceTelephony);
		
		createSpacer(contents);
		
		Button btnTelephonyGIPS = new Button(contents, SWT.CHECK);
		btnTelephonyGIPS.setBackground(contents.getBackground());
		btnTelephonyGIPS.setText(Messages.enableTelephonyGIPSTrace);
		btnTelephonyGIPS.setLayoutData(new GridData());
		btnTelephonyGIPS.setSelection(_traceTelephonyGIPS || _traceTelephony);
		btnTelephonyGIPS.setEnabled(!_traceTelephony);
		
		createSpacer(contents);
		
		Button btnTelephonyMeetings = new Button(contents, SWT.CHECK);
		btnTelephonyMeetings.setBackground(contents.getBackground());
		btnTelephonyMeetings.setText(Messages.enableTelephonyMeetingsTrace);
		btnTelephonyMeetings.setLayoutData(new GridData());
		btnTelephonyMeetings.setSelection(_traceTelephonyMeetings || _traceTelephony);
		btnTelephonyMeetings.setEnabled(!_traceTelephony);
		
		// Without configuration properties, no TAS box is created.
		Properties props = getConfiguration();
		if (props != null) {
			String propsTAS = props.getProperty("STIEnableTASTrace");
			// Boolean.valueOf(String) is true only for "true" in any letter case, so a missing
			// property hides the box.
			if (Boolean.valueOf(propsTAS)) {
				
				final Button btnTelephonyTAS = new Button(contents, SWT.CHECK);
				btnTelephonyTAS.setBackground(contents.getBackground());
				btnTelephonyTAS.setText(Messages.enableTelephonyTASTrace);
				btnTelephonyTAS.setLayoutData(gd);
				btnTelephonyTAS.setSelection(_traceTelephonyTAS);
				// Unlike the other listeners, this one saves the preference only and sets no
				// logger level.
				btnTelephonyTAS.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						
						if (btnTelephonyTAS.getSelection()) {
							_traceTelephonyTAS = true;
							savePreference("traceTelephonyTAS", _traceTelephonyTAS); 
						}
						else {
							_traceTelephonyTAS = false;
							savePreference("traceTelephonyTAS", _traceTelephonyTAS); 
						}
					}
				});
			}
		}
		
		/* This listener sets preferences and trace levels.
		 */
		btnTelephony.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				
				if (btnTelephony.getSelection()) {
					
					// In SWT, setSelection does not fire selection events, so the sub-box
					// listeners do not run. That is why this listener sets their flags,
					// preferences and loggers itself.
					btnTelephonySTI.setEnabled(false);
					btnTelephonySIP.setEnabled(false);
					btnTelephonyGIPS.setEnabled(false);
					btnTelephonyMeetings.setEnabled(false);
					
					btnTelephonySTI.setSelection(true);
					btnTelephonySIP.setSelection(true);
					btnTelephonyGIPS.setSelection(true);
					btnTelephonyMeetings.setSelection(true);
					
					_traceTelephony = true;
					_traceTelephonySIP = true;
					_traceTelephonySTI = true;
					_traceTelephonyGIPS = true;
					_traceTelephonyMeetings = true;
					
					savePreference("traceTelephony", true);
					savePreference("traceTelephonySIP", true);
					savePreference("traceTelephonySTI", true);
					savePreference("traceTelephonyGIPS", true);
					savePreference("traceTelephonyMeetings", true);
					
					// The sti logger is not set here; it inherits FINEST from this parent while
					// its own level is null.
					_telephonyLogger.setLevel(Level.FINEST);
					_gipsLogger.setLevel(Level.FINEST);
					_tcspiLogger.setLevel(Level.FINEST);
					_sipLogger.setLevel(Level.FINEST);
					_mfwLogger.setLevel(Level.FINEST);
					_meetingsLogger.setLevel(Level.FINEST);
				}
				else {
					
					// Unchecking the master switch clears every sub-trace as well, including any
					// the user had turned on one at a time before.
					btnTelephonySTI.setEnabled(true);
					btnTelephonySIP.setEnabled(true);
					btnTelephonyGIPS.setEnabled(true);
					btnTelephonyMeetings.setEnabled(true);
					
					btnTelephonySTI.setSelection(false);
					btnTelephonySIP.setSelection(false);
					btnTelephonyGIPS.setSelection(false);
					btnTelephonyMeetings.setSelection(false);
					
					_traceTelephony = false;
					_traceTelephonySIP = false;
					_traceTelephonySTI = false;
					_traceTelephonyGIPS = false;
					_traceTelephonyMeetings = false;
					
					savePreference("traceTelephony", false);
					savePreference("traceTelephonySIP", false);
					savePreference("traceTelephonySTI", false);
					savePreference("traceTelephonyGIPS", false);
					savePreference("traceTelephonyMeetings", false);
					
					// A null level makes each logger inherit its level from its parent again.
					_telephonyLogger.setLevel(null);
					_gipsLogger.setLevel(null);
					_tcspiLogger.setLevel(null);
					_sipLogger.setLevel(null);
					_mfwLogger.setLevel(null);
					_meetingsLogger.setLevel(null);
				}
			}
		});
		
		/* This listener sets the preference and trace level.
		 */
		btnTelephonySTI.addSelectionListener(new SelectionAdapter() {

			// This listener can only be triggered while the box is enabled, that is, while the
			// master switch is off.
			public void widgetSelected(SelectionEvent e) {
				
				if (btnTelephonySTI.getSelection()) {
					
					_traceTelephonySTI = true;
					
					savePreference("traceTelephonySTI", true);
					
					_stiLogger.setLevel(Level.FINEST);
				}
				else {
					
					_traceTelephonySTI = false;
					
					savePreference("traceTelephonySTI", false);
					
					_stiLogger.setLevel(null);
				}
			}
		});
		
		/* This listener sets the preference and trace level.
		 */
		btnTelephonySIP.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				
				if (btnTelephonySIP.getSelection()) {
					
					_traceTelephonySIP = true;
					
					savePreference("traceTelephonySIP", true); 
					
					// SIP tracing covers two loggers, softphone and mfw, which both follow this
					// box.
					_sipLogger.setLevel(Level.FINEST);
					_mfwLogger.setLevel(Level.FINEST);
				}
				else {
					
					_traceTelephonySIP = false;
					
					savePreference("traceTelephonySIP", false); 
					
					_sipLogger.setLevel(null);
					_mfwLogger.setLevel(null);
				}
			}
		});
		
		/* This listener sets the preference and trace level.
		 */
		btnTelephonyGIPS.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				
				if (btnTelephonyGIPS.getSelection()) {
					
					_traceTelephonyGIPS = true;
					
					savePreference("traceTelephonyGIPS", true); 
					
					_gipsLogger.setLevel(Level.FINEST);
				}
				else {
					
					_traceTelephonyGIPS = false;
					
					savePreference("traceTelephonyGIPS", false); 
					
					_gipsLogger.setLevel(null);
				}
			}
		});
		
		btnTelephonyMeetings.addSelectionListener(new SelectionAdapter() {
			/* This listener sets the preference and trace level.
			 */
			public void widgetSelected(SelectionEvent e) {

				if (btnTelephonyMeetings.getSelection()) {

					_traceTelephonyMeetings = true;

					savePreference("traceTelephonyMeetings", true); 

					_meetingsLogger.setLevel(Level.FINEST);
				}
				else {

					_traceTelephonyMeetings = false;

					savePreference("traceTelephonyMeetings", false); 
					
					_meetingsLogger.setLevel(null);
				}
			}
		});
	}
	
	/**
	 * @return always 0.
	 */
	@Override
	public int getDiagnosticState() {
		return 0;
	}
	
	/**
	 * Applies the saved flags to the loggers. It only raises levels to FINEST and never resets
	 * them, and it does nothing for other event types or for later logins.
	 */
	@Override
	public void notifyCommunityLoginEvent(CommunityLoginEvent event) {
		
		// Type 1 is a completed login
		if (event.getType() == 1) {
			
			/* Saved trace levels are applied on the first login only.
			 */
			if (!_loggedIn.getAndSet(true)) {
				
				// The guard skips building the message string when FINE is not loggable.
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Logged into community Id= " + event.getCommunityId());
				}
				
				// The master flag sets the telephony and tcspi loggers directly. The sti logger
				// then inherits FINEST, and the branches below cover the other loggers through
				// their "|| _traceTelephony" tests.
				if (_traceTelephony) {
					_telephonyLogger.setLevel(Level.FINEST);
					_tcspiLogger.setLevel(Level.FINEST);
				}
				
				if (_traceTelephonySTI) {
					_stiLogger.setLevel(Level.FINEST);
				}
				
				if (_traceTelephonySIP || _traceTelephony) {
					_sipLogger.setLevel(Level.FINEST);
					_mfwLogger.setLevel(Level.FINEST);
				}
				
				if (_traceTelephonyGIPS || _traceTelephony) {
					_gipsLogger.setLevel(Level.FINEST);
				}
				
				if (_traceTelephonyMeetings || _traceTelephony) {
					_meetingsLogger.setLevel(Level.FINEST);
				}
			}
		}
	}
	
	/**
	 * Adds a 12x4 label in the info background color, which takes up one grid cell.
	 */
	private void createSpacer(Composite parent) {
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		spacer.setLayoutData(new GridData(12, 4));
	}
}
