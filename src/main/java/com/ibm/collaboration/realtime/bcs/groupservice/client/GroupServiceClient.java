/*
 * Fetches lists of communities for a user from a group service and checks a set of communities
 * against that service. Each public lookup first asks a REST endpoint under the advanced server
 * base URL for a community type. If that gives no text, it falls back to an Apache Axis SOAP
 * operation against the constructor's URL, sending the stored credentials and token. Every remote
 * call runs inside an Eclipse Job that the calling thread joins, and the result comes back through
 * a one-element array. The shared static useRest flag is switched off after the first SOAP call
 * that completes, and from then on REST is skipped.
 */
package com.ibm.collaboration.realtime.bcs.groupservice.client;

import com.ibm.rtc.web.utils.HTTPRequestResponse;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is a client for the RTC group service APIs.
 *
 */
@SuppressWarnings("unchecked")
public class GroupServiceClient {

	/**
	 * One logger for the whole package; every level check before logging avoids building messages
	 * that would be dropped.
	 */
	private static Logger logger = Logger.getLogger(GroupServiceClient.class.getPackage().getName());
	
	/**
	 * Endpoint for SOAP calls only; the REST calls take their base from HTTPUtils instead.
	 */
	private URL servicesUri;
	private String userID;
	private String passwd;
	private String token;
	/**
	 * Namespace used for every SOAP operation name unless replaced through setGroupServicesURN.
	 */
	private String groupServicesURN = "http://services.realtime.ibm.com";
	/**
	 * Static, so the choice is shared by all instances; it starts true and only the SOAP job sets
	 * it to false.
	 */
	private static boolean useRest = true; // we try REST first

	/**
	 * Constructor for the GroupServiceClient
	 * @param servicesUrl	the URL of the service
	 * @param userID	the user ID to use to authenticate with the server
	 * @param passwd	the password for authentication with the server
	 * @param token		the token for authentication with the server	
	 */
	public GroupServiceClient(String servicesUrl, String userID, String passwd, String token) {
		// The token is logged only as a mask, or as null when absent.
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "GroupServiceClient init: " + servicesUrl + "," + userID + ", "
					+ (token != null ? "****" : null));
		// The credentials are assigned after the URL is parsed, so a malformed URL is logged and
		// leaves userID, passwd and token null as well as servicesUri.
		try {
			servicesUri = new URL(servicesUrl);
			this.userID = userID;
			this.passwd = passwd;
			this.token = token;
		} catch (MalformedURLException e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, "Exception in GroupServiceClient constructor" ,e);
		}
	
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "GroupServiceClient init exit");
	}
	
	public void setGroupServicesURN(String urn) {
		groupServicesURN = urn;
	}

	/**
	 * Applied to each new Axis Call before the operation name is set: basic credentials, endpoint,
	 * a string return type, RPC style with an empty SOAPAction, session upkeep, and the token as a
	 * Cookie property.
	 */
	private void setDefaultCallProperties(Call call) {
		call.setUsername(userID);
		call.setPassword(passwd);
		call.setTargetEndpointAddress(servicesUri);
		call.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class);
		call.setUseSOAPAction(true);
		call.setSOAPActionURI("");
		call.setOperationStyle("rpc");
		call.setMaintainSession(true);
		call.setProperty("Cookie", token);
	}
	
	/**
	 * Get all the communities in which the user can publish content via moderation.
	 * @return	a string containing all the communities that are to be used for moderated
	 * 			content publishing.  Returns <code>null</code> if an exception occurs.
	 */
	public String getModeratedPublishCommunities() {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getModeratedPublishCommunities()");
		}
		
		// A null result, whether from a REST failure, a non-200 status or an empty body, is what
		// triggers the SOAP fallback below.
		String comm = null;
		if (useRest) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using REST");
			comm = getCommunitiesUsingREST("rpub");
		}
		if (comm == null) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getModeratedPublishCommunities: using SOAP");
			// No parameter name or value, so the SOAP operation is invoked with no arguments.
			comm = getCommunitiesUsingSOAP("getSubscriptionServices", null, null);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getModeratedPublishCommunities()");
		}	
		return comm;
	}

	/**
	 * Get all the communities in which the user can publish content via moderation.
	 * @param	the User ID; only logged, the client's own user ID is sent to the server.
	 * @return	a string containing all the communities that are to be used for moderated
	 * 			content publishing.  Returns <code>null</code> if an exception occurs.
	 * 			
	 */
	public String getModeratedPublishCommunities(String userId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getModeratedPublishCommunities({0})",userId);
		}
		
		String comm = null;
		if (useRest) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using REST");
			comm = getCommunitiesUsingREST("rpub");
		}
			
		if (comm == null) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getModeratedPublishCommunities: using SOAP");
			// Sends the client's own userID field under the part name "userID".
			comm = getCommunitiesUsingSOAP("getModeratedPublishCommunities", "userID", userID);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getModeratedPublishCommunities()");
		}
		return comm;
	}

	/**
	 * Get all of the open communities.
	 * @return	a string containing all the open communities. Returns <code>null</code> if
	 * 			an exception occurs.
	 */
	public String getOpenCommunities() {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getOpenCommunities()");
		}
		
		String comm = null;
		if (useRest) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using REST");
			comm = getCommunitiesUsingREST("open");
		}
		if (comm == null) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using SOAP");
			// Both field and value are null, so this is a zero-argument SOAP call.
			comm = getCommunitiesUsingSOAP("getCommunityTopics", null, null);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getOpenCommunities()");
		}							
		return comm;
		
	}

	/**
	 * Get a list of all the private communities in which the user is a member.
	 * @param	the member for whom the communities are being retrieved.	Unused for REST version
	 * @return	a string containing all the private communities for the member. Returns
	 * 			<code>null</code> if an exception occurs. 
	 */
	public String getPrivateCommunities(String member) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getPrivateCommunities({0})",member);
		}
		
		String comm = null;
		if (useRest) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using REST");
			comm = getCommunitiesUsingREST("private");
		}
		if (comm == null) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getPrivateCommunities: using SOAP");
			// The member argument is used only on this SOAP path; the REST request carries the
			// client's userID.
			comm = getCommunitiesUsingSOAP("getOrganizationalTeams", "member", member);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getPrivateCommunities()");
		}	
		
		return comm;
		
	}

	/**
	 * Get all the communities in which the user can subscribe to content via moderation.
	 * @param	the user Id for whom the list is being retrieved.  Unused for REST version
	 * @return	a string containing all the communities that are to be used for moderated
	 * 			content subscription.
	 */
	public String getModeratedSubscribeCommunities(String userId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getModeratedSubscribeCommunities({0})",userId);
		}
		
		String comm = null;
		if (useRest) {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getOpenCommunities: using REST");
			comm = getCommunitiesUsingREST("rsub");
		}
		if (comm == null) {			
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getModeratedSubscribeCommunities: using SOAP");
			// Passes the caller's userId argument as the "userID" part.
			comm = getCommunitiesUsingSOAP("getModeratedSubscribeCommunities", "userID", userId);
		}
			
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getModeratedSubscribeCommunities()");
		}	
		return comm;
		
	}
	
	/**
	 * Sends the type and the client's userID as name/value pairs and returns the response body. It
	 * returns null on an exception, on any status other than 200, or on an empty body. The work
	 * runs in a Job while this thread waits on join.
	 */
	private String getCommunitiesUsingREST(final String type) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getCommunitiesUsingREST({0})",new String[]{type});
		}
		// The anonymous Job can only capture final locals, so the result is passed out through
		// this single-slot array.
		final String[] commList = new String[1];
		
		Job job = new Job("GroupServiceClient.getCommunitiesUsingREST") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				HTTPRequestResponse resp = null;
				
				try {
					
					// Base URL comes from HTTPUtils, not from servicesUri, so the REST and SOAP
					// paths may reach different hosts.
					String url = HTTPUtils.getAdvancedServerBaseUrl() + "/cas/oc/list";
								
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"getCommunitiesUsingREST$Job: using url: {0}", url);
		
					NameValuePair t = new NameValuePair("type", type);
					NameValuePair u = new NameValuePair("userid", userID);
					resp = HTTPUtils.getInputStreamViaApache(url, new NameValuePair[] { t, u }, false);
					if ((resp != null) && (logger.isLoggable(Level.FINEST))) {
						logger.log(Level.FINEST,"getCommunitiesUsingREST$Job: response code: {0}", resp.mStatusCodeVal);
					}				
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,"getCommunitiesUsingREST$Job: Exception" , e);
				}

				// Only an exact 200 status reads the body as UTF-8; any other status, or a null
				// response after an exception, leaves the slot null.
				if ((resp != null) && (resp.mStatusCodeVal == HttpStatus.SC_OK)) {
					commList[0] = resp.readStreamToString("UTF-8");
				} else {
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"getCommunitiesUsingREST$Job: failed to get a 200 response from the server");
				}
					
				// An empty body counts as no data, so callers fall back to SOAP rather than return
				// an empty string.
				if ((commList[0] != null) && (commList[0].length() == 0))	 {
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"getCommunitiesUsingREST$Job: server returned no content");
					commList[0] = null;
				}
				
				// Always reports OK; failures show up only as a null result, never in the Job
				// status.
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
		try {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getCommunitiesUsingREST: waiting for Job to finish");
			// Blocks until run finishes. If interrupted, the method returns whatever the slot
			// holds at that moment, possibly null.
			job.join();
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"getCommunitiesUsingREST: InterruptedException trying to wait for Job to complete",e);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getCommunitiesUsingREST()");
		}			
		return commList[0];
	}
	 
	/**
	 * Builds and invokes a fresh Axis Call in a joined Job. The operation name is urn in
	 * groupServicesURN, and field and user are the optional single string parameter. On any
	 * exception the result is null.
	 */
	private String getCommunitiesUsingSOAP(final String urn, final String field, final String user) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: getCommunitiesUsingSOAP({0}, {1}, {2})",
					new String[]{urn, field, user});
		}
		final String[] commList = new String[1];
		
		Job job = new Job("GroupServiceClient.getCommunitiesUsingSOAP") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Object retval;
				
				try {
					// The thread's context class loader is cleared for the Axis call and put back
					// once invoke returns.
					ClassLoader saveCL = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(null);
					
					Call call = (Call) new Service().createCall();
					setDefaultCallProperties(call);
					
					// The parameter is declared only when a part name is given. For example,
					// getOpenCommunities passes null for both field and user, so nothing is
					// declared and params stays empty.
					if (field != null) {
						call.addParameter(new QName("", field), 
								new QName("http://www.w3.org/2001/XMLSchema", "string"), 
								String.class, ParameterMode.IN);
					}
					call.setOperationName(new QName(groupServicesURN, urn));
					
					Object[] params = new Object[0];
					if (user != null) {
						Object[] tmp = { user };
						params = tmp;
					}
					retval = call.invoke(params);
					Thread.currentThread().setContextClassLoader(saveCL);

					// A RemoteException that comes back as the return value is thrown, so the
					// outer catch logs it and leaves the result null.
					if (retval instanceof RemoteException) {
						if (logger.isLoggable(Level.INFO))
							logger.log(Level.INFO,"getCommunitiesUsingSOAP$Job: Exception" , retval);
						throw (RemoteException) retval;
					}

					// A direct cast handles the usual string reply; if the cast fails,
					// JavaUtils.convert turns the value into a String.
					try {
						commList[0] = (String) retval;
					} catch (Exception e) {
						commList[0] = (String) JavaUtils.convert(retval, String.class);
					}
					// Reached after any invoke that returns without an exception. From then on,
					// every instance skips REST and goes straight to SOAP.
					useRest = false;		
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,"getCommunitiesUsingSOAP$Job: Exception" , e);
				}
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
		try {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"getCommunitiesUsingSOAP: waiting for Job to finish");
			job.join();
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"getCommunitiesUsingSOAP: InterruptedException trying to wait for Job to complete",e);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: getCommunitiesUsingSOAP()");
		}			
		return commList[0];
	}
	
	/**
	 * Sends the userID argument, which shadows the field, with the communities to the validate
	 * endpoint and returns the server's text. It returns null on an exception, a non-200 status or
	 * an empty body. There is no SOAP fallback here, and the useRest flag is not consulted.
	 */
	public String validateCommunities(final String userID, final String [] communities) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace entering method: validateCommunities()");
		}
		final String[] validcomm = new String[1];
		
		Job job = new Job("GroupServiceClient.validateCommunities") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				HTTPRequestResponse resp = null;
				
				try {
					
					String url = HTTPUtils.getAdvancedServerBaseUrl() + "/cas/oc/validate";
								
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"validateCommunities$Job: using url: {0}", url);
						
					// The userid pair comes first, then one "communities" pair per array entry in
					// order. For example, {"a","b"} gives userid, communities=a, communities=b. A
					// null array sends only userid.
					List<NameValuePair> tmpl = new ArrayList<NameValuePair>();
					NameValuePair t = new NameValuePair("userid", userID);
					tmpl.add(t);
					if (communities != null) {
						for (int i = 0; i<communities.length; i++) {
							tmpl.add(new NameValuePair("communities",communities[i]));
						}
					}
					// The third argument is true here, whereas the list request passes false.
					resp = HTTPUtils.getInputStreamViaApache(url, tmpl.toArray(new NameValuePair[0]), true);
					if ((resp != null) && (logger.isLoggable(Level.FINEST))) {
						logger.log(Level.FINEST,"validateCommunities$Job: response code: {0}", resp.mStatusCodeVal);
					}				
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,"validateCommunities$Job: Exception" , e);
				}

				// As with the list request, only a 200 status reads the body as UTF-8.
				if ((resp != null) && (resp.mStatusCodeVal == HttpStatus.SC_OK)) {
					validcomm[0] = resp.readStreamToString("UTF-8");
				} else {
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"validateCommunities$Job: failed to get a response from the server");
				}
				
				// Empty text is turned into null, so callers see one value for "nothing returned".
				if ((validcomm[0] != null) && (validcomm[0].length() == 0)) {
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST,"validateCommunities$Job:  server returned no content");
					validcomm[0] = null;
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
		try {
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST,"validateCommunities: waiting for Job to finish");
			// Waits for the Job. An interrupt is logged, and the slot is returned as it stands.
			job.join();
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,"validateCommunities: InterruptedException trying to wait for Job to complete",e);
		} 
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"Trace exiting method: validateCommunities({0})",validcomm[0]);
		}
		return validcomm[0];
		
	}
}
