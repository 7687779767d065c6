/*
 * Passes only results tagged by BCSQuickFindService.
 */
package com.ibm.collaboration.realtime.bcs.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

public class BCSQuickFindFilter implements QuickFindFilter {


    public boolean isAllowable(QuickFindResult result) {
	// The == check passes only when the result holds the very String object SERVICE_NAME, as the
	// service assigns it.
	if(result.getServiceName() == BCSQuickFindService.SERVICE_NAME) {
	    return true;
	}
	return false;
    }

}
