package com.ibm.workplace.notes.cahandler;

import com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterService;
import com.ibm.rcp.portal.app.internal.adapter.FeatureAction;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.wps.app.cai.CompositeApplicationService;
import com.ibm.wps.app.catalog.CompositeApplicationEntry;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collection;
import java.util.regex.Pattern;

@SuppressWarnings("restriction")
public class NSFCacheDeleteHandler implements IpcListener {

	DeleteNSFResourcesRequest _request;
	String nameOfDeletedNSF;
	public NSFCacheDeleteHandler() { }
	public NSFCacheDeleteHandler(DeleteNSFResourcesRequest request) {
		this._request = request;
	}
	/**
	 * A shared lock for all handlers; nothing in this class synchronizes on it.
	 */
	static final Object jobLock = new Object(); 

	@SuppressWarnings("restriction")
	public void handleEvent(IpcEvent event) {
		Object data = event.data;
		switch (event.type) {
		// Only IPC event type 30 with a byte array payload is handled; other events are ignored.
		case 30:
		{
			if (data instanceof byte[]) {
				byte[] xmlMsg = (byte[]) data;
				try {
					// A parse failure ends handling of the event, so no name is read from an
					// unparsed or earlier request.
					_request = new DeleteNSFResourcesRequest(new ByteArrayInputStream(xmlMsg));
					_request.Parse();
				} catch (Exception e) {
					return;
				}
				nameOfDeletedNSF = _request.getNSFName();

				// Find the installed application whose URL contains this NSF and delete it.
				CompositeApplicationService caiService = NoteswcPlugin.getCompositeApplicationService();
				if (caiService != null) {

					try {
						Collection installedApps = caiService.getApplications();
						Object[] apps = installedApps.toArray();
						for (int i = 0; i < apps.length; i++) {
							CompositeApplicationEntry app = (CompositeApplicationEntry) apps[i]; 
							final String appURL =  app.getURL().toString();
							appURL.indexOf(nameOfDeletedNSF);
							// The NSF name must be a whole part of the URL's path (so "sales.nsf"
							// does not match ".../oldsales.nsf"); the first installed app whose URL
							// names it is deleted, and only that one.
							if(Pattern.compile("[/\\\\]" + Pattern.quote(nameOfDeletedNSF) + "([/\\\\?]|$)").matcher(appURL).find()){
								deleteApplication(app.getURL());
								// Only the first match is deleted before returning.
								return;
							}

						}
					} catch (Exception e) {

					}
				}

			}
		}
		}
	}
	public static void deleteApplication(final URL appURL){


		CompositeApplicationAdapterService cas = NoteswcPlugin.getCaiAdapterService();
		try {
			// IGNORE is passed as the feature action for deletion; a CompositeApplicationException
			// is dropped, and other errors are printed.
			cas.deleteApplication(appURL,FeatureAction.IGNORE);
		} catch (CompositeApplicationException e) {
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
