/* Stand-in for the client platform's com.ibm.rcp.ui.ICaretSelection (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui;

public interface ICaretSelection {
}
