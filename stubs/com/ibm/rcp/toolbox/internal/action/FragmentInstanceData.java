/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.action.FragmentInstanceData (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.action;

public class FragmentInstanceData {
}
