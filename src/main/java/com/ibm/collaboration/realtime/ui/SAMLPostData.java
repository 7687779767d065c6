package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.util.Tested;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.NameValuePair;

public class SAMLPostData {
	
	private static final Pattern hostPattern = Pattern
			.compile("(http://|https://){1}[^/]*");
	
	private final String postActionUrl;
	private final List<NameValuePair> params;

	/**
	 * @param postActionUrl
	 *            , the action url specified in form tag - <form action=""
	 *            method="post"> If form method is get rather than post, the
	 *            POST Form data will be present in the action url.
	 * @param params
	 *            , the hidden form input params
	 */
	public SAMLPostData(String postActionUrl, List<NameValuePair> params) {
		this.postActionUrl = postActionUrl;
		this.params = params;
	}

	public String getPostActionUrl() {
		return postActionUrl;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	@Tested
	public String getHost() {
		String host = null;
		if (postActionUrl != null) {
			Matcher matcher = hostPattern.matcher(postActionUrl);
			if (matcher.find()) {
				host = matcher.group();
			}
		}
		return host;
	}

	@Tested
	public String getActionUri() {
		String acUri = null;
		String host = getHost();
		if (host != null) {
			int idx = postActionUrl.indexOf(host);
			acUri = postActionUrl.substring(idx + host.length());
		}
		return acUri;
	}

}
