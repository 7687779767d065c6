/* Stand-in for the client platform's com.ibm.rcp.search.ui.actions.IPersistableSearchAction (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui.actions;

public interface IPersistableSearchAction {
}
