/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.util.FragmentUtils (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.util;

import com.ibm.rcp.toolbox.internal.action.FragmentInstanceData;
import com.ibm.rcp.toolbox.ViewWidget;
public class FragmentUtils {

	public static FragmentInstanceData createInstanceData(ViewWidget p0) {
		return null;
	}
}
