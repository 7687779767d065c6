/*
 * Checks one string against URL and style removal rules that are loaded once, during class
 * initialization, from a bundled configuration resource. The static initializer reads that
 * configuration, takes the first target of its first filter rule, and keeps only remove-value
 * entries. It sorts them into a URL list and a style list by attribute. filterString canonicalizes
 * the input and tests it in lower case against the URL rules in order. Only when none matches does
 * it canonicalize again and test the style rules.
 */
package com.ibm.trl.acf.impl.html;

import com.ibm.trl.acf.api.html.Filter;
import com.ibm.trl.acf.api.html.FilterRule;
import com.ibm.trl.acf.api.html.Target;
import com.ibm.trl.acf.impl.util.ACFUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * String filter
 * 
 */
public class StringFilter extends Filter {

	/**
	 * Class name
	 */
	private static final String CLS = StringFilter.class.getName();

	/**
	 * Logger
	 */
	private static final Logger logger;
	static {
		logger = Logger.getLogger(CLS, "com.ibm.trl.acf.impl.resources.acf");
		HTMLActiveContentProcessor.Configuration con = null;
		try {
			InputStream is = HTMLActiveContentProcessor.class.getResourceAsStream("acf-stringconfig.xml");
			con = HTMLActiveContentProcessor.readConfig(is);
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLS, "static", "A configuration file \"acf-stringconfig.xml\" is not loaded correctly.", e);
			}
		}
		urlRules = new ArrayList();
		styleRules = new ArrayList();

		// Pick out the rules in the configuration file
		FilterRule rule = (FilterRule) con._filterConfig.get(0);
		Target target = (Target) rule.getTarget().get(0);
		// Only the rules the target returns as in scope are read; each is a map keyed by entry
		// names such as attribute, action and value.
		List rules = target.getRulesIfInScope();
		int il = rules.size();
		for (int i = 0; i < il; i++) {
			Map ruleMap = (Map) rules.get(i);
			String attribute = (String) ruleMap.get("attribute");
			String action = (String) ruleMap.get("action");
			// Action matching ignores case, and entries with any other action are skipped.
			if ("remove-value".equalsIgnoreCase(action)) {
				String value = (String) ruleMap.get("value");
				String valueCriterion = (String) ruleMap.get("value-criterion");
				// The first and third constructor arguments are null; only attribute, value and
				// criterion come from the entry.
				Rule r = new Rule(null, attribute, null, value, valueCriterion);
				// A remove-value entry whose attribute is neither url nor style, ignoring case, is
				// dropped.
				if ("url".equalsIgnoreCase(attribute)) {
					StringFilter.urlRules.add(r);
				} else if ("style".equalsIgnoreCase(attribute)) {
					StringFilter.styleRules.add(r);
				}
			}
		}
	}

	/**
	 * URL
	 */
	private static final String URL = "url";

	/**
	 * Style
	 */
	private static final String STYLE = "style";

	/**
	 * Value
	 */
	private static final String VALUE = "value";

	/**
	 * Value criterion
	 */
	private static final String VALUE_CRITERION = "value-criterion";

	/**
	 * Attribute
	 */
	private static final String ATTRIBUTE = "attribute";

	/**
	 * Action
	 */
	private static final String ACTION = "action";

	/**
	 * removeValue action
	 */
	private static final String ACTION_REMOVE_VALUE = "remove-value";

	/**
	 * List of rules for url attribute
	 */
	private static final List urlRules;

	/**
	 * List of rules for style attribute
	 */
	private static final List styleRules;

	/**
	 * Construct StringFilter
	 */
	public StringFilter() {
		// empty constructor
	}

	/**
	 * Filter string
	 * 
	 * @param value
	 *            string
	 * @param encoding
	 *            encoding
	 * @return filtered string if the string hits rules otherwise null
	 * @throws IOException
	 *             for IO errors
	 */
	public final String filterString(String value, String encoding) throws IOException {
		String METHOD = "filterString";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, METHOD, new Object[] { value });
		}

		// URL rules
		String r = null;
		// This form, with the last flag false, feeds the URL pass and is also the input to the
		// style pass.
		String normalized = ACFUtil.canonicalization(value, encoding, true, true, true, true, false);
		int il = urlRules.size();
		for (int i = 0; i < il; i++) {
			Rule rule = (Rule) urlRules.get(i);
			// Each rule is tried in configuration order against the lower-cased string, and the
			// first match ends the loop.
			boolean compared = Rule.compare(rule.getValueCriterion(), rule.getComparator(), rule.getValue(), normalized.toLowerCase());
			if (compared) {
				// The result is the matching rule's own value, not a rewritten copy of the input.
				r = rule.getValue();
				break;
			}
		}

		// Style rules
		if (r == null) {
			// Style rules see a second canonicalization of the already normalized string, this
			// time with the last flag true.
			String normalizedStyle = ACFUtil.canonicalization(normalized, encoding, true, true, true, true, true);
			int il2 = styleRules.size();
			for (int i = 0; i < il2; i++) {
				Rule rule = (Rule) styleRules.get(i);
				boolean compared = Rule.compare(rule.getValueCriterion(), rule.getComparator(), rule.getValue(), normalizedStyle.toLowerCase());
				if (compared) {
					r = rule.getValue();
					break;
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLS, METHOD, r);
		}
		// Null here means no rule in either list matched.
		return r;
	}

}
