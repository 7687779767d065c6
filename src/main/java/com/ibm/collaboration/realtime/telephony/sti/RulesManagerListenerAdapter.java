/*
 * Gives every listener callback an empty body, so a subclass overrides only the events it needs
 * and ignores the rest.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

public class RulesManagerListenerAdapter implements RulesManagerListener {
	public void onFault(Exception t) {}
	public void onGetRules(Rule[] rules) {}
	public void onSetRule() {}
	/**
	 * onSetRules is declared here only, not in RulesManagerListener.
	 */
	public void onSetRules() {}
	public void onGetRule(Rule rule) {}
	public void onGetRuleNames(String[] rules) {}
	public void onSetRuleSet() {}
	public void onGetRuleSetNames(String[] ruleSets) {}
	public void onGetTimeZone(String timeZone) {}
	public void onClearRules() {}
	public void onGetRulesXml(String rulesXml) {}
	public void onSetRulesXml() {}
	public void onOperationComplete() {}
}
