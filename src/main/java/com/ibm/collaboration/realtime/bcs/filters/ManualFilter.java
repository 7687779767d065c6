package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import java.util.StringTokenizer;

/**
 * ManualFilter Model Class. Filters content against a user-supplied list of
 * terms, using an include, exclude or exact match spec.
 */

public class ManualFilter extends BCSFilter {
	public static final String INCLUDE_FILTER = "INCLUDE_FILTER";
	public static final String EXCLUDE_FILTER = "EXCLUDE_FILTER";
	public static final String MATCH_FILTER = "MATCH_FILTER";

	String filterTemplate;
	String filterSpec;

	/**
	 * @param filterKey
	 * @param filterTemplate
	 * @param enabled
	 */
	public ManualFilter(String filterKey, String filterTemplate, boolean enabled) {
		super(filterKey, enabled);
		this.filterTemplate = filterTemplate;
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.filters.BCSFilter#checkValid(java.lang.String)
	 */
	public boolean checkValid(String content) {

		// A disabled filter lets all content through, and so does a failed check, for example null
		// content or a null template.
		if (this.isEnabled()) {
			try {
				return validate(content.trim());
			} catch (Exception e) {
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.filters.BCSFilter#toXML()
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t<filter type=\"manual\" enabled=\"" + this.isEnabled()
				+ "\" key=\"" + this.getFilterKey() + "\">\n");
		// A null spec is written as the text "null", because string concatenation turns null into
		// "null".
		sb.append("\t\t<template spec=\"" + this.getFilterSpec() + "\">");
		sb.append(BCSActionUtil.convertPlainTextToXML(this
				.getFilterTemplate()));
		sb.append("</template>\n");
		sb.append("\t</filter>\n");
		return sb.toString();
	}

	/**
	 * @return the filterTemplate
	 */
	public String getFilterTemplate() {
		return filterTemplate;
	}

	/**
	 * @param filterTemplate
	 *            the filterTemplate to set
	 */
	public void setFilterTemplate(String filterTemplate) {
		this.filterTemplate = filterTemplate;
	}

	/**
	 * Checks the string against the terms of the manual filter template.
	 * 
	 * @param s
	 *            string to be validated
	 * @return for include and match specs, true if a term is found in (or, for
	 *         match, equals) the string; for the exclude spec, true if no term
	 *         is found.
	 */
	private boolean validate(String s) {

		boolean matchMade = false;
		String itemLowerCase = s.toLowerCase();

		// Treat Windows (CR LF), Unix (LF) and old Mac (CR) newlines as
		// separators. Replace the Windows one first so it isn't covered twice.
		String filterTemplate = this.getFilterTemplate().toLowerCase()
				.replaceAll("\r\n", ",")
				.replaceAll("\n", ",")
				.replaceAll("\r",
						",");

		// Commas and newlines both separate terms. Empty entries such as ",," are skipped by
		// StringTokenizer, and a whitespace-only term trims to "" and is ignored under include or
		// exclude.
		StringTokenizer st = new StringTokenizer(filterTemplate,
				",");

		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();

			if (this.isMatch()) {
				if (itemLowerCase.equals(token)) {
					matchMade = true;
					break;
				}
			} else {
				// Include and exclude test substrings, so the term "cat" matches "concatenate".
				if (token.length() != 0 && itemLowerCase.indexOf(token) != -1) {
					matchMade = true;
					break;
				}
			}
		}

		// A null or unknown spec acts like include.
		if (this.isExclude()) {// if this is an exclude then the logic reverses
			matchMade = !matchMade;
		}

		return matchMade;
	}

	public String getFilterSpec() {
		return this.filterSpec;
	}

	public void setFilterSpec(String spec) {
		this.filterSpec = spec;
	}

	public boolean isInclude() {
		return ManualFilter.INCLUDE_FILTER.equals(this.getFilterSpec());
	}

	public boolean isExclude() {
		return ManualFilter.EXCLUDE_FILTER.equals(this.getFilterSpec());
	}

	public boolean isMatch() {
		return ManualFilter.MATCH_FILTER.equals(this.getFilterSpec());
	}
}
