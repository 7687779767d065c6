/*
 * Accepts text that parses as a java.net.URI after trimming, so relative references pass too;
 * isBeingValid accepts every partial value.
 */
package com.ibm.commons.iloader.node.validators;

import com.ibm.commons.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Accepts absolute or relative URLs.
 */
public class UrlValidator extends AbstractValidator {

	public static final UrlValidator instance = new UrlValidator();

	@Override
	protected String check(String value) {
		try {
			// Only the syntax is checked and nothing is resolved; an inner space, as in "a b",
			// fails to parse.
			new URI(value.trim());
			return null;
		} catch (URISyntaxException e) {
			return StringUtil.format("{0} is not a URL", value);
		}
	}

	@Override
	public boolean isBeingValid(String value) {
		return true;
	}
}
