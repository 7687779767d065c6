/* Stand-in for the client platform's com.ibm.rcp.ui.IAttachment (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui;

public interface IAttachment {
}
