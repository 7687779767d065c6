/*
 * Turns the user's call-routing conditions into rules for the STI service, stores them there, and
 * chooses which rule names are active for the current location. saveRules schedules a background
 * job that runs storeRulesOnTAS. That method clears the service's rules and waits for
 * handleRulesCleared, then expands each condition into rules through
 * convertEndpointConditionToRules and uploads them. It then records the location rules, calls
 * setRulesForCurrentLocation and, when the provider supports it, uploads the conditions as XML.
 * Service callbacks arrive in handleRules, handleRulesCleared and handleRuleSetChanged, which
 * share the location name, the active rule-name set and the location-rule list with those steps.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.Action;
import com.ibm.collaboration.realtime.telephony.sti.rules.Condition;
import com.ibm.collaboration.realtime.telephony.sti.rules.ConditionList;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchCallingPartyNumber;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchDateTimeCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchPresenceCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.RouteToDeviceListActionImpl;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.ibm.collaboration.realtime.telephony.sti.rules.RuleImpl;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class STIRuleManager {
	private static final Logger	_logger	= Logger.getLogger(STIRuleManager.class.getName());

	private static final String	ELEMENT_CONDITIONS	         	= "callRoutingConditions";	//$NON-NLS-1$
	private static final String	ATTRIB_VERSION    		     	= "version";			//$NON-NLS-1$

	/**
	 * Sentinel location name, used until a real name is known and whenever the location plugin
	 * reports a null or blank name; updateCurrentLocationName restores it after
	 * handleCommunityLogout sets the name to null.
	 */
	private String							  _currentLocationName 		= "$$-UNKNOWN_LOCATION-$$";
	/**
	 * Rule names last sent for the current location, compared by content in
	 * setRulesForCurrentLocation so an unchanged set is not sent again; null means none has been
	 * sent or the set was cleared.
	 */
	private String[]                                                  _currentRuleSet;
	/**
	 * Each rule paired with its condition's location, rebuilt from scratch on every store and read
	 * to pick the names that apply to the current location.
	 */
	private final Vector<LocationRule>        _locationRules          = new Vector<LocationRule>();
	/**
	 * While true, activateCurrentLocationRules does nothing, so a location change does not
	 * override an endpoint chosen by hand.
	 */
	private boolean                           _preferredEndpointChangedManually = false;
	/**
	 * Last rules reported by the service through handleRules; null until then, which getRules
	 * turns into an empty array.
	 */
	private Rule[]                            _rules;
	private static final Rule[]               _emptyRules             = new Rule[0];
	private static final String[]             _emptyStrings           = new String[0];
	private final STIService _stiService;
	/**
	 * Set by the handleRulesCleared callback; storeRulesOnTAS resets it before asking the service
	 * to clear and then polls it.
	 */
	private boolean                           _handleRulesClearedCalled = false;
	/**
	 * Store job that is scheduled or running, null when idle; read and written only under this
	 * object's lock.
	 */
	private Job _storeRulesJob;
	/**
	 * True when saveRules was called while a job existed; the two fields below hold that call's
	 * arguments, so of several overlapping calls only the last one is stored again.
	 */
	private boolean _storeRulesPending = false;
	private boolean _pendingOfflineRulesAllowed;
	private HashMap<String, NamedDeviceList> _pendingNamedDeviceListMap;

STIRuleManager(  STIService stiService ) {
	_stiService = stiService;
}

/**
 * Activates the rule set named after the current location; any service failure, including a
 * missing service, is only logged.
 */
void activateCurrentLocationRules() {
	if ( !_preferredEndpointChangedManually ) {
		try {
			getStiService().activateRules( _currentLocationName );
		}
		catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.warning( NLS.bind(LogMessages.cannotApplyLocationRuleSet, _currentLocationName ) );
			}
		}
	}
}

private void addCallerCondition(
	ArrayList<MatchCallingPartyNumber> callerConditions,
	String callerNumberString ) {
	// Only numbers that convert to a tel: URI become conditions; the prefix is stripped, so a URI
	// of the form tel:X gives a condition on X, and a number that does not convert is dropped
	// without notice.
	String tel_callerNumberString = TelephonyCoreUtil.convertPhoneNumberToAddressUri( callerNumberString );
	if ( tel_callerNumberString != null && tel_callerNumberString.startsWith("tel:") ) {
		String sip_callerNumberString = tel_callerNumberString.substring("tel:".length());
		callerConditions.add( new MatchCallingPartyNumber( sip_callerNumberString ) );
	}
}

// Maps the condition's status to the presence codes it matches
private void addStatusConditions(
	int          status,
  List<MatchPresenceCondition> statusConditions) {
	// Statuses outside 0 to 7 add nothing, which sends convertEndpointConditionToRules to its
	// caller-only or unconditional branch. Status 6 adds the same codes as status 0 except code 0,
	// and status 1 adds only code 0.
	switch (status) {
		case 0:
			statusConditions.add(new MatchPresenceCondition(32));
			statusConditions.add(new MatchPresenceCondition(96));
			statusConditions.add(new MatchPresenceCondition(64));
			statusConditions.add(new MatchPresenceCondition(128));
			statusConditions.add(new MatchPresenceCondition(8));
			statusConditions.add(new MatchPresenceCondition(0));
			break;
		case 1:
			statusConditions.add(new MatchPresenceCondition(0));
			break;
		case 2:
			statusConditions.add(new MatchPresenceCondition(32));
			break;
		case 3:
			statusConditions.add(new MatchPresenceCondition(96));
			statusConditions.add(new MatchPresenceCondition(64));
			break;
		case 4:
			statusConditions.add(new MatchPresenceCondition(8));
			break;
		case 5:
			statusConditions.add(new MatchPresenceCondition(128));
			break;
		case 6:
			statusConditions.add(new MatchPresenceCondition(32));
			statusConditions.add(new MatchPresenceCondition(96));
			statusConditions.add(new MatchPresenceCondition(64));
			statusConditions.add(new MatchPresenceCondition(128));
			statusConditions.add(new MatchPresenceCondition(8));
			break;
		case 7:
			statusConditions.add(new MatchPresenceCondition(544));
			statusConditions.add(new MatchPresenceCondition(608));
			statusConditions.add(new MatchPresenceCondition(640));
			statusConditions.add(new MatchPresenceCondition(520));
			break;
	}
}

void clearCurrentRuleSet() {
	// Forgets the last set sent, so the next setRulesForCurrentLocation call sends a non-null name
	// set even if it is unchanged.
	_currentRuleSet = null;
}

private void clearRules() {
	// Drops the active name set and every location rule; storeRulesOnTAS calls this before
	// rebuilding both.
	_currentRuleSet = null;
	_locationRules.clear();
}

/**
 * Splits a condition with a "my Caller" and a "my Status" part
 * into one rule for every caller/status combination.
 */
private List convertEndpointConditionToRules(
	SUTEndpointCondition              endpointCondition,
	HashMap<String, NamedDeviceList>  namedDeviceListMap ) {
	// Holds the Rule objects built below; it is returned empty when a pid: caller yields no person
	// or no number, so that condition produces no rules at all.
	ArrayList                         rules             					   = new ArrayList();
	ArrayList<MatchPresenceCondition> statusConditions  			 		   = new ArrayList<MatchPresenceCondition>();
	ArrayList<MatchCallingPartyNumber>        callerConditions			   = new ArrayList<MatchCallingPartyNumber>();
	MatchDateTimeCondition            dateTimeCondition				       = null;

	int          status       = endpointCondition.getStatus();
	String       caller       = endpointCondition.getCaller();
	String       timerange    = endpointCondition.getTimerange();
	// Status conditions are built first; a time range, when present, becomes a single condition
	// shared by every rule built below.
	addStatusConditions( status, statusConditions );
	if ( timerange != null ) {
		dateTimeCondition = new MatchDateTimeCondition( timerange );
	}
	if (caller != null) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(new StringBuilder().append("convertEndpointConditionToRules: Processing caller ID condition for caller ")
				.append(caller).toString()); //$NON-NLS-1$
		}
		// A "pid:" caller is resolved to a person, and every number from the directory and from
		// contact storage becomes its own caller condition. When no person or number is found,
		// no rule is built for the condition.
		if ( caller.startsWith("pid:"))  {
			String callerPid = caller.substring("pid:".length());
			Person callerPerson = TelephonyCoreUtil.getPersonById( callerPid );
			if ( callerPerson != null ) {
				boolean gotPhoneNumberForCaller = false;
				DirectoryInfo callerDirectoryInfo = TelephonyCoreUtil.getDirectoryInfo( callerPerson );
				if ( callerDirectoryInfo != null ) {
					String phoneFromDirectoryInfo = (String) callerDirectoryInfo.get( "Telephone" );
					if ( phoneFromDirectoryInfo != null && phoneFromDirectoryInfo.length() > 0 ) {
						addCallerCondition( callerConditions, phoneFromDirectoryInfo );
						gotPhoneNumberForCaller = true;
					}
				}
				else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("convertEndpointConditionToRules: Could not get DirectoryInfo for caller"); //$NON-NLS-1$
					}
				}
				// Contact-storage numbers are added on top of the directory number, skipping
				// entries that are blank after trimming, so one person can yield several caller
				// conditions.
				ContactStorage contactStorage = new ContactStorage();
				PhoneNumber[] phoneNumbersForCaller = contactStorage.getPhoneNumbers( callerPerson );
				if ( phoneNumbersForCaller != null ) {
					for ( int i = 0 ; i < phoneNumbersForCaller.length ; i++ ) {
						String callerPhoneNumberFromContactStorage = phoneNumbersForCaller[i].getValue().trim();
						if ( callerPhoneNumberFromContactStorage.length() > 0 ) {
							addCallerCondition( callerConditions, callerPhoneNumberFromContactStorage );
							gotPhoneNumberForCaller = true;
						}
					}
				}
				if (!gotPhoneNumberForCaller) {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("convertEndpointConditionToRules: Could not find number for caller, skipping condition"); //$NON-NLS-1$
					}
					return rules;
				}
			}
			else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("convertEndpointConditionToRules: Could not create Person for caller, skipping condition"); //$NON-NLS-1$
				}
				return rules;
			}
		}
		else {
			addCallerCondition( callerConditions, caller );
		}
	}

	// Names are the condition key plus a running suffix, with a mobile: prefix for mobile
	// conditions. For example, key K with three status codes and two callers gives K1 to K6,
	// looping status outer and caller inner.
	String                     ruleBaseName    = endpointCondition.getKey();
	if ( STIUtil.isMobileCondition( endpointCondition ) ) {
		ruleBaseName = "mobile:" + ruleBaseName;
	}
	int                        ruleNameSuffix  = 1;
	// The device list is looked up by condition key and is created through the device manager when
	// absent; every rule of this condition shares one route action to that list.
	NamedDeviceList            namedDeviceList = namedDeviceListMap.get( endpointCondition.getKey() );
	if ( namedDeviceList == null ) {
		STICallServiceProvider callService = STICallServiceProvider.getInstance();
		namedDeviceList = callService.getSTIDeviceManager().createNamedDeviceList( endpointCondition, true );
	}
	RouteToDeviceListActionImpl routeToDeviceListAction = new RouteToDeviceListActionImpl( namedDeviceList.getId() );
	// Four cases: status only gives one rule per code, status and caller give the full cross
	// product, caller only gives one rule per number, and neither gives a single rule named by the
	// bare key.
	if ( !statusConditions.isEmpty() ) {
		if ( callerConditions.isEmpty() ) {
			for ( Iterator i = statusConditions.iterator() ; i.hasNext() ; ) {
				MatchPresenceCondition statusCondition = (MatchPresenceCondition) i.next();
				Rule rule = createRule( ruleBaseName+ruleNameSuffix++, routeToDeviceListAction, statusCondition, null, dateTimeCondition );
				rules.add( rule );
			}
		}
		else {
			for ( Iterator iStatus = statusConditions.iterator() ; iStatus.hasNext() ; ) {
				MatchPresenceCondition statusCondition = (MatchPresenceCondition) iStatus.next();
				for ( Iterator iCaller = callerConditions.iterator() ; iCaller.hasNext() ; ) {
					MatchCallingPartyNumber callerCondition = (MatchCallingPartyNumber)iCaller.next();
					Rule rule = createRule( ruleBaseName+ruleNameSuffix++, routeToDeviceListAction, statusCondition, callerCondition, dateTimeCondition );
					rules.add( rule );
				}
			}
		}
	}
	else if ( !callerConditions.isEmpty() ) {
		for ( Iterator iCaller = callerConditions.iterator() ; iCaller.hasNext() ; ) {
			MatchCallingPartyNumber callerCondition = (MatchCallingPartyNumber)iCaller.next();
			Rule rule = createRule( ruleBaseName+ruleNameSuffix++, routeToDeviceListAction, null, callerCondition, dateTimeCondition );
			rules.add( rule );
		}
	}
	else {
		Rule rule = createRule( ruleBaseName, routeToDeviceListAction, null, null, dateTimeCondition );
		rules.add( rule );
	}
	return rules;
}

/**
 * Copies the rule under the name offline: plus its own name. The copy matches presence code 0 in
 * place of the rule's presence conditions and keeps its action and every other condition, such as
 * caller and time range.
 */
private Rule createOfflineRule( Rule rule ) {
	Rule offlineRule = new RuleImpl();
	offlineRule.setName("offline:"+rule.getName());

	ConditionList offlineRuleConditionList = offlineRule.getConditionList();
	offlineRuleConditionList.addCondition( new MatchPresenceCondition(0) );
	offlineRule.setAction( rule.getAction() );
	Condition[] conditions = rule.getConditionList().getConditions();
	for ( int i = 0 ; i < conditions.length ; i++ ) {
		if ( !(conditions[i] instanceof MatchPresenceCondition) ) {
			offlineRuleConditionList.addCondition( conditions[i] );
		}
	}
	return offlineRule;
}

private Rule createRule(
	String                         ruleName,
	Action                         action,
	MatchPresenceCondition              statusCondition,
	MatchCallingPartyNumber        callerCondition,
	MatchDateTimeCondition         dateTimeCondition ) {
	// Conditions are added in the order status, caller, time, skipping nulls; with all three null
	// the rule has an empty condition list.
	Rule rule = new RuleImpl();
	rule.setName( ruleName );
	rule.setAction( action );
	ConditionList ruleConditionList = rule.getConditionList();
	if ( statusCondition != null ) {
		ruleConditionList.addCondition( statusCondition );
	}
	if ( callerCondition != null )	{
		ruleConditionList.addCondition( callerCondition );
	}
	if ( dateTimeCondition != null ) {
		ruleConditionList.addCondition( dateTimeCondition );
	}
	return rule;
}

/**
 * Removes every status-1 condition and moves non-default status-0 conditions to status 6, which
 * keeps their codes except 0. It then sends the service an empty rule-name list; a failure to send
 * is only logged.
 */
void deleteOfflineRules() {
	List callRoutingConditions = EndpointManager.getConditions();
	for ( Iterator i = callRoutingConditions.iterator() ; i.hasNext() ; ) {
		EndpointCondition condition = (EndpointCondition) i.next();
		if ( condition instanceof SUTEndpointCondition ) {
			SUTEndpointCondition sutEndpointCondition = (SUTEndpointCondition) condition;
			int status = sutEndpointCondition.getStatus();
			if ( status == 1 ) {
				EndpointManager.removeCondition( condition.getKey() );
			}
			else if ( status == 0 && !sutEndpointCondition.isDefault() ){
				sutEndpointCondition.setStatus( 6 );
			}
		}
	}
	try {
		getStiService().setRules( _emptyStrings );
	}
	catch (TelephonyServiceException e) {
		if ( _logger.isLoggable( Level.WARNING ) ) {
			_logger.warning( NLS.bind(LogMessages.cannotApplyRuleSet, null ) );
		}
	}
}

private String[] getRuleNamesForCurrentLocation() {
	// Collects the names of rules applicable to the current location in list order; it returns
	// null rather than an empty array when none apply, and setRulesForCurrentLocation treats null
	// as the signal to deactivate.
	String[] ruleNames = null;
	if (_locationRules != null) {
		ArrayList ruleNameList          = new ArrayList(_locationRules.size());
		Iterator  iLocationRule         = _locationRules.iterator();
		while ( iLocationRule.hasNext() ) {
			LocationRule locationRule = (LocationRule) iLocationRule.next();
			boolean ruleIsApplicable = locationRule.isApplicable( _currentLocationName );
			if ( ruleIsApplicable ) {
				String ruleName = locationRule.getRule().getName();
				ruleNameList.add( ruleName );
			}
		}
		if ( !ruleNameList.isEmpty() ) {
			ruleNames = (String[])ruleNameList.toArray( new String[ruleNameList.size()] );
		}
	}
	return ruleNames;
}

Rule[] getRules() {
	return _rules != null ? _rules : _emptyRules;
}

private String getRulesAsXml() {
	// Writes every endpoint condition, not only SUT ones, inside one callRoutingConditions element
	// tagged with the condition XML version; any Throwable while writing makes the method return
	// null.
	StringBuffer stringBuf = new StringBuffer();
	try {
		XmlGenerator xmlGenerator = new XmlGenerator( stringBuf, 0, true );

		XmlAttribs attrs = new XmlAttribs();
		attrs.put( ATTRIB_VERSION, SUTEndpointCondition.getXmlVersionNumber() );
		xmlGenerator.addElement( ELEMENT_CONDITIONS, attrs, false );

		List callRoutingConditions = EndpointManager.getConditions();
		for ( Iterator i = callRoutingConditions.iterator() ; i.hasNext() ; ) {
			EndpointCondition callRoutingCondition = (EndpointCondition)i.next();
			callRoutingCondition.toXml( xmlGenerator, true );
		}

		xmlGenerator.endElement( ELEMENT_CONDITIONS );

		xmlGenerator.close();
	} catch (Throwable e) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "getRulesAsXml: Exception while writing XML", e); //$NON-NLS-1$
		}
		return null;
	}

	return stringBuf.toString();
}

private STIService getStiService() throws TelephonyServiceException {
	// A missing service is reported as ServiceUnavailableException, so callers handle it in their
	// usual TelephonyServiceException catch.
	if ( _stiService == null ) {
		throw new ServiceUnavailableException( Errors.stiServiceUnavailable );
	}
	return _stiService;
}

void handleCommunityLogout() {
	// Until updateCurrentLocationName next runs, handleRuleSetChanged never matches, and that
	// method then replaces the null with the sentinel.
	_currentLocationName = null;
}

void handleRules(Rule[] rules) {
	// Keeps the array as given; getRules hands out this same array.
	_rules = rules;
}

void handleRulesCleared() {
	// Ends the polling wait in storeRulesOnTAS.
	_handleRulesClearedCalled = true;
}

void handleRuleSetChanged( Integer ruleIndex, String ruleSetName ) {
	// Reactivates only when the changed set is the current location's; the index is not used.
	if ( ruleSetName != null && ruleSetName.equals( _currentLocationName ) ) {
		activateCurrentLocationRules();
	}
}

void saveRules( final boolean offlineRulesAllowed, final HashMap<String, NamedDeviceList> namedDeviceListMap ) {
	synchronized( this ) {
		// Only one store job exists at a time. The job captures this call's final arguments and
		// runs storeRulesOnTAS on its own thread.
		if ( _storeRulesJob == null ) {
			// Only one store job is pending at a time; a call made while a job is scheduled or
			// running is remembered with its arguments and stored again once that job ends.
			_storeRulesJob = new Job("SUTStoreRulesJob") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						storeRulesOnTAS(offlineRulesAllowed,namedDeviceListMap );
					}
					catch ( Exception e ) {
						// Any exception is logged so the cleanup below still runs and a pending
						// call is not lost.
						_logger.log(Level.WARNING,"Error storing rules on TAS",e);
					}
					// The job is cleared and any pending call started under the same lock
					// saveRules takes. A call that arrives meanwhile is therefore either queued as
					// pending here or starts its own job.
					synchronized( STIRuleManager.this ) {
						_storeRulesJob = null;
						if ( _storeRulesPending ) {
							_storeRulesPending = false;
							saveRules( _pendingOfflineRulesAllowed, _pendingNamedDeviceListMap );
						}
					}
					return Status.OK_STATUS;
				}
			};
			_storeRulesJob.schedule();
		}
		else {
			_storeRulesPending = true;
			_pendingOfflineRulesAllowed = offlineRulesAllowed;
			_pendingNamedDeviceListMap = namedDeviceListMap;
		}
	}
}

void setPreferredEndointChangedManually( boolean value ) {
	_preferredEndpointChangedManually = value;
}

/**
 * Synchronized so that the name lookup, the comparison and the update of _currentRuleSet happen as
 * one step.
 */
synchronized void setRulesForCurrentLocation() {
	updateCurrentLocationName();

	String[] newRuleNames = getRuleNamesForCurrentLocation();

	try {
		// A changed set is sent, or rules are deactivated when no names apply. _currentRuleSet is
		// updated only after the service call returns, because an exception skips the assignment.
		if ( !Arrays.equals( newRuleNames, _currentRuleSet ) ) {
			if ( newRuleNames != null ) {
				getStiService().setRules( _currentLocationName, newRuleNames );
			}
			else {
				getStiService().deactivateRules();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine(LogMessages.noLocationRules);
				}
			}
			_currentRuleSet = newRuleNames;
		}
		else {
			// When the set is unchanged and empty, an empty list is sent and rules are deactivated
			// again on every call.
			if ( newRuleNames == null ) {
				getStiService().setRules( _currentLocationName, _emptyStrings );
				getStiService().deactivateRules();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine( LogMessages.noLocationRules );
				}
			}
		}
	}
	catch (TelephonyServiceException e) {
		if (_logger.isLoggable(Level.WARNING)) {
			_logger.warning( MessageFormat.format(LogMessages.cannotApplyLocationRuleSet, _currentLocationName) );
		}
	}
}

/**
 * Runs on the store job's thread and holds this object's lock the whole time, including the wait
 * below.
 */
private synchronized void storeRulesOnTAS(
	final boolean offlineRulesAllowed, final HashMap<String, NamedDeviceList> namedDeviceListMap ) {
	ArrayList allRuleNames = new ArrayList();
	clearRules();

	try {
		// The flag is reset just before the clear request, then polled in one-second sleeps for at
		// most 30 rounds, about 30 seconds. The wait stops early once handleRulesCleared runs; on
		// timeout it logs and carries on, and an interrupt ends it without logging.
		_handleRulesClearedCalled = false;
		getStiService().clearRules();
		for (int i = 0; i < 30000 && !_handleRulesClearedCalled; i += 1000) {
			Thread.sleep(1000);
		}
		if ( !_handleRulesClearedCalled && _logger.isLoggable( Level.WARNING ) ) {
			_logger.warning( LogMessages.cannotClearRules );
		}
	}
	catch ( TelephonyServiceException ex ) {
		if ( _logger.isLoggable( Level.WARNING ) ) {
			_logger.warning( LogMessages.cannotClearRules );
		}
	}
	catch ( InterruptedException e ) {
	}

	List callRoutingConditions = EndpointManager.getConditions();
	for ( Iterator iEndpointCondition = callRoutingConditions.iterator() ; iEndpointCondition.hasNext() ; ) {
		EndpointCondition endpointCondition = (EndpointCondition) iEndpointCondition.next();
		// Only non-default SUT conditions become rules. When offline rules are not allowed,
		// status-1 conditions are removed from the endpoint manager instead.
		if ( !STIUtil.isSutCondition( endpointCondition ) ) {
			continue;
		}
		SUTEndpointCondition sutEndpointCondition = (SUTEndpointCondition) endpointCondition;
		if ( sutEndpointCondition.isDefault() ) {
			continue;
		}
		boolean deviceListIsOffline = offlineRulesAllowed && STIUtil.isOfflineCondition( sutEndpointCondition );
		boolean endpointConditionStatusIsOffline = sutEndpointCondition.getStatus() == 1;
		if ( endpointConditionStatusIsOffline && !offlineRulesAllowed ) {
			EndpointManager.removeCondition( endpointCondition.getKey() );
			continue;
		}
		// Each rule is uploaded, and rules of non-status-1 conditions become location rules. For
		// an offline condition with offline rules allowed, a status-1 rule's own name joins the
		// global set; otherwise an offline copy is uploaded and its name joins. A service failure
		// skips only the rest of this condition's rules.
		try {
			List rules = convertEndpointConditionToRules( sutEndpointCondition, namedDeviceListMap );
			for ( Iterator iRules = rules.iterator() ; iRules.hasNext() ; ) {
				Rule rule = (Rule) iRules.next();
				getStiService().setRule( rule );
				if ( !endpointConditionStatusIsOffline ) {
					LocationRule locationRule = new LocationRule( sutEndpointCondition.getLocationName(), rule );
					_locationRules.add( locationRule );
				}
				if ( deviceListIsOffline ) {
					if ( endpointConditionStatusIsOffline ) {
						allRuleNames.add( rule.getName() );
					}
					else {
						Rule offlineRule = createOfflineRule( rule );
						getStiService().setRule( offlineRule );
						allRuleNames.add( offlineRule.getName() );
					}
				}
				// mobile-applicable rules are also added to the rule set
				if ( STIUtil.isApplicableMobile( rule ) ) {
					allRuleNames.add( rule.getName() );
				}
			}
		}
		catch ( TelephonyServiceException e ) {
			if ( _logger.isLoggable( Level.WARNING ) ) {
				_logger.warning( NLS.bind(LogMessages.cannotApplyRule, endpointCondition.getKey() ) );
			}
		}
	}

	// Global names go to the service as one set. Location-specific names follow through
	// setRulesForCurrentLocation, after the preferred endpoint is updated; the lock is reentrant,
	// so that call does not block.
	String[] ruleNames = (String[]) allRuleNames.toArray( new String[allRuleNames.size()] );
	try {
		getStiService().setRules( ruleNames );
	}
	catch (TelephonyServiceException e) {
		if ( _logger.isLoggable( Level.WARNING ) ) {
			_logger.warning( NLS.bind(LogMessages.cannotApplyRuleSet, Arrays.toString(ruleNames) ) );
		}
	}
	EndpointManager.updatePreferredEndpoint( true );
	setRulesForCurrentLocation();

	STICallServiceProvider stiProvider = STICallServiceProvider.getInstance();

	// The XML upload happens only when the provider reports the rulesXmlSupported capability, and
	// a failure is logged with its exception.
	if ( stiProvider.isCapabilitySupported("rulesXmlSupported") ) {
		if ( _logger.isLoggable( Level.FINE ) ) {
			_logger.fine( "Saving rules on server in XML format" ); //$NON-NLS-1$
		}
		try {
			String xml = getRulesAsXml();
			getStiService().setRulesXml( xml );
			if ( _logger.isLoggable( Level.FINE ) ) {
				_logger.fine( "XML Rules: "+xml ); //$NON-NLS-1$
			}
		}
		catch (TelephonyServiceException e) {
			if ( _logger.isLoggable( Level.WARNING ) ) {
				_logger.log(Level.WARNING, e.getMessage(), e );
			}
		}
	}
}

private void updateCurrentLocationName() {
	// A null display name keeps the previous name, and a name that ends up null or blank falls
	// back to the sentinel.
	String locationName = LocationPlugin.getDefault().getCurrentLocationDisplayName();
	if ( locationName != null ) {
	   _currentLocationName = locationName;
	}
	if ( _currentLocationName == null || _currentLocationName.trim().length() == 0 ) {
	   _currentLocationName = "$$-UNKNOWN_LOCATION-$$";
	}
	if ( _logger.isLoggable(Level.FINE) )
	{
	   _logger.fine(NLS.bind(LogMessages.currentLocationName, _currentLocationName));
	}
}

}
