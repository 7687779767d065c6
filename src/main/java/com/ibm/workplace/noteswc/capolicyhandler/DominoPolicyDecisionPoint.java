/*
 * Policy enforcement adapter that answers authorization queries for composite applications by
 * asking Notes. It takes the application URL from the CA service, looking it up by the
 * environment's "guid" entry, or else from the "url" entry. Only for nrpc URLs does it ask
 * PolicyHandler over IPC whether the action on the resource is permitted. The result code is 0
 * when permitted, 1 when denied, 2 when the URL cannot be parsed, and 3 when no nrpc URL is found.
 */
package com.ibm.workplace.noteswc.capolicyhandler;

import com.ibm.rcp.ca.utils.policy.PolicyEnforcementAdapter;
import com.ibm.rcp.ca.utils.policy.PolicyResult;
import com.ibm.wps.app.cai.CompositeApplication;
import com.ibm.wps.app.cai.CompositeApplicationService;
import com.ibm.wps.app.cai.CompositeApplicationServiceFactory;
import com.ibm.wps.app.cai.guid.GUID;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class DominoPolicyDecisionPoint implements PolicyEnforcementAdapter {
	private static final String CLASS_NAME = DominoPolicyDecisionPoint.class
			.getName();

	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Wraps the single subject in a list and delegates to the list overload.
	 */
	@Override
	public PolicyResult getAuthorization(String subject, String resource,
			String action, Map<String, String> environment) {
		List<String> subjs = new ArrayList<String>();
		subjs.add(subject);
		return getAuthorization(subjs, resource, action, environment);
	}

	@Override
	public PolicyResult getAuthorization(List<String> subjects, String resource,
			String action, Map<String, String> environment) {
		final String METHOD_NAME = "getAuthorization"; //$NON-NLS-1$

		logger.entering(CLASS_NAME, METHOD_NAME);
		// Starts as code 0 with no details, and stays that way when permission is granted.
		PolicyResult result = new PolicyResult(0,
				null);
		CompositeApplication ca = null;

		// A null environment is treated as empty, so both lookups below yield null and the result
		// becomes code 3.
		if (environment == null)
			environment = new HashMap<String, String>();

		String guid = environment.get("guid"); //$NON-NLS-1$

		// A failed lookup is only logged, and the "url" entry is used instead.
		if (guid != null) {
			try {
				CompositeApplicationService cas = CompositeApplicationServiceFactory
						.getServiceInstance();
				ca = cas.getApplication(new GUID(guid));
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}

		String url = (ca != null) ? ca.getUrlAsString() : environment
				.get("url"); //$NON-NLS-1$
		if (url != null && (url.contains("nrpc:/") || url.contains("nrpc://"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			// Check if it has access
			PolicyHandler ipc = PolicyHandler.INSTANCE;
			try {
				// The resource string is sent as the element id with no title, and check=true so
				// the reply is actually evaluated.
				boolean permission = ipc.sendAccessRequest(url, null,
						resource, action, true);
				if (!permission) {
					result.setResult(1);
					// Fills the message with the canonical user name, which needs a second IPC
					// round trip, plus the action and the resource.
					String details = NLS.bind(
							Messages.subjectNotAuthorized,
							new String[] { getCurrentUser(), action, resource });
					result.setDetails(details);
				}
			} catch (MalformedURLException e) {
				logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				result.setResult(2);
				result.setDetails(e.getLocalizedMessage());
			}

			logger.exiting(CLASS_NAME, METHOD_NAME);
			return result;
		}
		// Reached when no URL was found or it is not an nrpc URL.
		result.setResult(3);
		result.setDetails(Messages.unableToAccessCompositeApplication);

		return result;
	}

	/**
	 * 
	 * @return the userid of the context user
	 */
	private String getCurrentUser() {
		return PolicyHandler.INSTANCE.getCurrentUser();
	}
}
