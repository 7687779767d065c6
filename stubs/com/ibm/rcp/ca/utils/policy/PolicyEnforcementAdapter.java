/* Stand-in for the client platform's composite-application policy API (outside code that cannot be had): called members only. */
package com.ibm.rcp.ca.utils.policy;

import java.util.List;
import java.util.Map;

/** Decides whether subjects may take an action on a resource. */
public interface PolicyEnforcementAdapter {
	PolicyResult getAuthorization(String subject, String resource, String action, Map<String, String> environment);

	PolicyResult getAuthorization(List<String> subjects, String resource, String action, Map<String, String> environment);
}
