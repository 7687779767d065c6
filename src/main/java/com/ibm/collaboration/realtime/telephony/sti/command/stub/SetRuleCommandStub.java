/*
 * Wraps one rule. After the superclass's data the rule writes itself, and readFrom fills a fresh
 * RuleImpl from the stream and stores it. getRule supplies an empty RuleImpl when none is held, so
 * writeTo always has a rule to write.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.ibm.collaboration.realtime.telephony.sti.rules.RuleImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetRuleCommandStub extends CommCommandStub implements SetRuleCommandInternal {
	
	private Rule _rule;

	public SetRuleCommandStub() {
		super("setRule");
	}

	public void setRule(Rule rule) {
		_rule = rule;
	}

	public Rule getRule() {
		if (_rule == null)
			_rule = new RuleImpl();
		return _rule;
	}

	// ----- Serialization --------------------------------------------

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		Rule rule = new RuleImpl();
		rule.readFrom(in);
		setRule(rule);
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		getRule().writeTo(out);
	}
}
