/* Stand-in for the client platform's com.ibm.rcp.toolbox.ViewWidget (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox;

public class ViewWidget extends Widget {
}
