/*
 * Quick-find result that keeps the matched community and shows its display name as its only result
 * text.
 */
package com.ibm.collaboration.realtime.bcs.quickfind;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

public class BCSQuickFindResult extends QuickFindResult {

    private final BCSCommunity comm;

    public BCSQuickFindResult(BCSCommunity comm) {
	this.comm = comm;
	setResults(new String[] { comm.getDisplayName() });
    }

    public BCSCommunity getComm() {
	return comm;
    }

}
