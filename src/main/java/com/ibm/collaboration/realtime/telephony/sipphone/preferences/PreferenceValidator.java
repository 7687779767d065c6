package com.ibm.collaboration.realtime.telephony.sipphone.preferences;

import java.util.regex.Pattern;

/**
 * Checks the first-party SIP settings the user typed: a proxy server is a host name or address
 * with an optional port and transport ("sip.example.com:5060;transport=UDP", the transport the provider
 * reads from it); a domain is a host name, or empty.
 */
public class PreferenceValidator {
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*"); //$NON-NLS-1$

	public boolean isValidProxyServer(String server) {
		if (server == null)
			return false;
		// Only a trailing transport of udp, tcp or tls, in any case, is stripped. Any other
		// parameter stays and fails the host pattern.
		String host = server.trim().replaceFirst("(?i);transport=(udp|tcp|tls)$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			try {
				int port = Integer.parseInt(host.substring(colon + 1));
				// Ports 1 to 65535 pass. "host:" with no digits throws and is refused too.
				if (port < 1 || port > 65535)
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
			host = host.substring(0, colon);
		}
		return HOST.matcher(host).matches();
	}

	public boolean isValidDomain(String domain) {
		// Null or blank means no domain and passes.
		return domain == null || domain.trim().length() == 0 || HOST.matcher(domain.trim()).matches();
	}
}
