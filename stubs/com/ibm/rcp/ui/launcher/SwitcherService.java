/* Stand-in for the client platform's com.ibm.rcp.ui.launcher.SwitcherService (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import com.ibm.rcp.ui.launcher.SwitcherResult;
import org.eclipse.ui.IActionBars;
import java.net.URI;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
/** The window switcher: opens views and perspectives as tabs and labels them. */
public interface SwitcherService {

	IActionBars getActionBars(IWorkbenchWindow p0, String p1);

	SwitcherResult show(SwitcherParam p0) throws PartInitException;


	void setText(IWorkbenchWindow p0, IPerspectiveDescriptor p1, String p2);

	void setIcon(IWorkbenchWindow p0, IPerspectiveDescriptor p1, Image p2);

	Object getInput(IViewPart p0);

	void setIcon(IWorkbenchWindow p0, String p1, Image p2);

	void setText(IWorkbenchWindow p0, String p1, String p2);

	void setURI(IWorkbenchWindow p0, String p1, URI p2);

}
