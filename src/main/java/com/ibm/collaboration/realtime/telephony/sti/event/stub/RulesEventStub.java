/*
 * Carries an array of rules. writeTo sends a four-byte count and then each rule's own encoding,
 * and readFrom rebuilds RuleImpl objects in the same order. A null array is treated as empty, so
 * the count written for it is 0.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RulesEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.ibm.collaboration.realtime.telephony.sti.rules.RuleImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RulesEventStub extends STIEventImpl implements RulesEventInternal {

	private Rule[] _rules;

	/**
	 * Default constructor
	 */
	public RulesEventStub() {
		super("rulesEvent");
	}

	public Rule[] getRules() {
		if (_rules == null) {
			_rules = new Rule[0];
		}
		return _rules;
	}

	public void readFrom(InputStream in) throws IOException {
		super.readFrom(in);
		DataInputStream dataIn = new DataInputStream(in);	
		
		int ruleSize = dataIn.readInt();
		// writeTo never emits a negative count, so one is rejected as bad input before any rule is
		// read; a count of 0 gives an empty array.
		if (ruleSize < 0) {
			throw new IOException("Invalid rule count: " + ruleSize);
		}
		
		List ruleList = new ArrayList();
		
		for (int i=0; i<ruleSize; i++) {
			RuleImpl rule = new RuleImpl();
			// Each rule reads straight from in; DataInputStream does no buffering of its own, so
			// dataIn and in stay at the same position.
			rule.readFrom(in);
			ruleList.add(rule);
		}
		
		RuleImpl[] rules = (RuleImpl[]) ruleList.toArray(new RuleImpl[ruleList.size()]);
		
		setRules(rules);
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		
		dataOut.writeInt(getRules().length);
		
		for (int i=0; i<getRules().length; i++) {
			getRules()[i].writeTo(out);
		}
		
	}

	public void setRules(Rule[] rules) {
		_rules = rules;
	}
	
}
