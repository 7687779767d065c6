/* Stand-in for the portal composite-application API (outside code that cannot be had): called members only. */
package com.ibm.wps.app.cai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.wps.app.cai.guid.GUID;
import com.ibm.wps.app.catalog.CompositeApplicationEntry;

/** The catalog of the composite applications installed in this client. */
public class CompositeApplicationService {
	private final Map<GUID, CompositeApplicationEntry> apps = new LinkedHashMap<GUID, CompositeApplicationEntry>();

	public synchronized void addApplication(CompositeApplicationEntry entry) {
		apps.put(entry.getGUID(), entry);
	}

	public synchronized void removeApplication(GUID guid) {
		apps.remove(guid);
	}

	public synchronized Collection getApplications() {
		return new ArrayList<CompositeApplicationEntry>(apps.values());
	}

	public synchronized CompositeApplicationEntry getApplication(GUID guid) {
		return apps.get(guid);
	}
}
