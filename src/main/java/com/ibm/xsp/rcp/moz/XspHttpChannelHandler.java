package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOM;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIComponentManager;
import com.ibm.rcp.dombrowser.internal.mozilla.nsID;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIObserver;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIObserverService;
import com.ibm.rcp.dombrowser.support.NativeBrowser;

/**
 * Handler that registers an observer for outgoing http requests at the
 * Mozilla level.
 */
public class XspHttpChannelHandler {

	public static final String X_SID_HEADER = "X_SID";  

	private nsIObserver _requestObserver;

	/**
	 * Registers the observers that are needed at Mozilla level.
	 */
	public XspHttpChannelHandler() {
		// the observer is only registered when its factory could be registered
		if (registerHttpChannelRequestObserverFactory() == 0) {
			registerHttpChannelRequestObserver();
		}
	}

	/**
	 * This method destroys the registered observers to facilitate a safe
	 * shutdown of Mozilla. If needed the observers are also removed from the
	 * list of observer services.
	 */
	public void deregisterHttpChannelRequestObserver() {

		// Does nothing if registration failed; it does not null _requestObserver, so calling it
		// twice releases the observer twice.
		if (_requestObserver != null) {
			nsIObserverService observerService = null;
			observerService = (nsIObserverService) XspXulRunnerBrowser
					.getService(nsIObserverService.NS_IOBSERVERSERVICE_IID);
			observerService.RemoveObserver(_requestObserver.getAddress(),
					XspXulRunnerBrowser.wcsz2mbcsz("http-on-modify-request"));
			observerService.Release();
			_requestObserver.Release();
		}

	}

	/**
	 * Loads the component used to listen to http request events at the Mozilla level.
	 */
	nsIObserver createObserverInstance(String contractId, nsID iid) {
		int[] result = new int[1];
		int rc = XPCOM.NS_GetComponentManager(result);
		// Errors are reported through NativeBrowser.error; the later code assumes it does not
		// return normally.
		if (rc != XPCOM.NS_OK)
			NativeBrowser.error(rc);
		if (result[0] == 0)
			NativeBrowser.error(XPCOM.NS_ERROR_NO_INTERFACE);

		nsIComponentManager componentManager = new nsIComponentManager(result[0]);
		// The result slot is reused for the output of the second call, so it is reset first.
		result[0] = 0;
		rc = componentManager.CreateInstanceByContractID(
				XspXulRunnerBrowser.wcsz2mbcsz(contractId), 0, iid, result);
		// The component manager is released right after use, whether or not creation succeeded.
		componentManager.Release();
		if (rc != XPCOM.NS_OK) {
			NativeBrowser.error(rc);
		}
		if (result[0] == 0)
			NativeBrowser.error(XPCOM.NS_ERROR_NO_INTERFACE);
		return new nsIObserver(result[0]);
	}

	/**
	 * register http channel request observer implementation
	 */
	private void registerHttpChannelRequestObserver() {

		nsIObserverService observerService = null;
		observerService = (nsIObserverService) XspXulRunnerBrowser
				.getService(nsIObserverService.NS_IOBSERVERSERVICE_IID);
		// The contract id must match the one the factory was registered under.
		_requestObserver = createObserverInstance(
				"@ibm.com/xsp/xsp-http-channel-request-observer;1",
				XspHttpChannelRequestObserverFactory.NS_XSPHTTPCHANNELREQUESTOBSERVER_CID);
		observerService.AddObserver(_requestObserver.getAddress(), XspXulRunnerBrowser
				.wcsz2mbcsz("http-on-modify-request"), 0);
		// The observer service reference is released, but _requestObserver is kept for later
		// removal.
		observerService.Release();
	}

	/**
	 * register request observer factory 
	 */
	private int registerHttpChannelRequestObserverFactory() {
		XspHttpChannelRequestObserverFactory requestObserverRegistration = new XspHttpChannelRequestObserverFactory();
		return XspXulRunnerBrowser
				.registerComponentFactory(
						XspHttpChannelRequestObserverFactory.NS_XSPHTTPCHANNELREQUESTOBSERVER_CID,
						requestObserverRegistration.getAddress());
	}
}
