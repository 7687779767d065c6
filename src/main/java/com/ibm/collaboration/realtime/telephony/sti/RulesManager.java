package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

/**
 * Asynchronous rule store: results come back through RulesManagerListener callbacks instead of
 * return values.
 */
public interface RulesManager extends Initializable {
	/**
	 * The name of the offline ruleset
	 */
	public static final String OFFLINE_RULESET_NAME = "_$_OfflineRuleSet";
	
	/**
	 * The name of the pin ruleset
	 */
	public static final String PIN_RULESET_NAME = "_$_PinRuleSet";
	
	/**
	 * The name of the pin rule
	 */
	public static final String PIN_RULE_NAME = "_$_PinRule";
	
	/**
	 * Fetches the complete list of rules
	 * 
	 * @param session the current session
	 * @param listener the listener for the event
	 */
	public void getRules(UserSession session, RulesManagerListener listener);
	
	/**
	 * Sets a rule
	 * 
	 * @param session the current session
	 * @param rule the rule to be saved
	 * @param listener the listener for the event
	 */
	public void setRule(UserSession session, Rule rule, RulesManagerListener listener);
	
	/**
	 * Sets a ruleset
	 * 
	 * @param session the current session
	 * @param ruleSetName the ruleset name
	 * @param listener the listener for the event
	 */
	public void setRuleSet(UserSession session, String ruleSetName, RulesManagerListener listener);

	/**
	 * Adds a rule to the ruleset
	 * 
	 * @param session the current session
	 * @param ruleSetName the name of the ruleset
	 * @param rule the rule to be added
	 */
	public void setRuleToRuleSet(UserSession session, String ruleSetName, String rule, RulesManagerListener listener);

	/**
	 * Removes a rule from the ruleset
	 * 
	 * @param session the current session
	 * @param ruleSetName the name of the ruleset
	 * @param rule the name of the rule to be removed
	 */
	public void removeRuleFromRuleSet(UserSession session, String ruleSetName, String rule, RulesManagerListener listener);
	
	/**
	 * Gets the rule names in a ruleset
	 * 
	 * @param session the current session
	 * @param ruleSetName the name of the ruleset
	 */
	public void getRuleSetRuleNames(UserSession session, String ruleSetName, RulesManagerListener listener);
	
	/**
	 * Activates the named ruleset
	 * 
	 * @param session the current session
	 * @param ruleSetName the name of the ruleset
	 */
	public void activateRuleSet(UserSession session, String ruleSetName);
	
	/**
	 * Deactivates all rulesets
	 * 
	 * @param session the current session
	 */
	public void deactivateRuleSet(UserSession session);
	
	/**
	 * Deletes a rule
	 * 
	 * @param session the current session
	 * @param ruleId the name of the rule to delete
	 */
	public void deleteRule(UserSession session, String ruleId, RulesManagerListener listener);
	
	/**
	 * Gets the list of ruleset names
	 * 
	 * @param session the current session
	 * @param listener the given listener for the callback
	 */
	public void getRuleSetNames(UserSession session, RulesManagerListener listener);
	
	/**
	 * Gets the timezone
	 * 
	 * @param session the current session
	 * @param listener the given listener for the callback
	 */
	public void getTimeZone(UserSession session, RulesManagerListener listener);
	
	/**
	 * Clears all rules
	 * 
	 * @param session the current session
	 * @param listener the given listener for the callback
	 */
	public void clearRules(UserSession session, RulesManagerListener listener);
	
	/**
	 * Gets the rules as a string of XML
	 * 
	 * @param session the current session
	 * @param listener
	 */
	public void getRulesXml(UserSession session, RulesManagerListener listener);
	
	/**
	 * Sets the rules as a string of XML
	 * 
	 * @param session the current session
	 * @param rulesXml the rules represented as a String of XML
	 * @param listener the listener for the callbacks
	 */
	public void setRulesXml(UserSession session, String rulesXml, RulesManagerListener listener);
}
