/* Stand-in for the client platform's com.ibm.rcp.security.auth.service.ILoginContextService (outside code that cannot be had): called members only. */
package com.ibm.rcp.security.auth.service;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
public interface ILoginContextService {

	void addListener(ILoginContextEventListener p0);

	void removeListener(ILoginContextEventListener p0);
}
