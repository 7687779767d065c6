package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

/**
 * Callbacks for RulesManager requests; each request ends in its matching success callback or in
 * onFault.
 */
public interface RulesManagerListener {
	/**
	 * Called when a request fails
	 * @param t the error
	 */
	public void onFault(Exception t);
	
	/**
	 * Called when the rules are returned
	 * 
	 * @param rules the rules
	 */
	public void onGetRules(Rule[] rules);
	
	/**
	 * Called when a rule has been set
	 */
	public void onSetRule();
	
	/**
	 * Called when one rule is returned
	 * 
	 * @param rule the rule
	 */
	public void onGetRule(Rule rule);
	
	/**
	 * Called when ruleset rule names are returned
	 * 
	 * @param rules the ruleset rule names
	 */
	public void onGetRuleNames(String []rules);
	
	/**
	 * Called when a ruleset is set
	 */
	public void onSetRuleSet();
	
	/**
	 * Called when rulesets are returned
	 * 
	 * @param ruleSets the list of rulesets
	 */
	public void onGetRuleSetNames(String []ruleSets);
	
	/**
	 * Called when the timezone is returned
	 * 
	 * @param timeZone the timezone
	 */
	public void onGetTimeZone(String timeZone);
	
	/**
	 * Called when the rules are cleared
	 */
	public void onClearRules();
	
	/**
	 * Called when rules are set in xml
	 */
	public void onSetRulesXml();
	
	/**
	 * Called when rules are returned in xml
	 * 
	 * @param rulesXml the rules in xml
	 */
	public void onGetRulesXml(String rulesXml);
	
	/**
	 * Called when an operation completes
	 */
	public void onOperationComplete();
}
