/*
 * Runnable contract for call menu actions that take a selection and may supply their own label.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import org.eclipse.jface.viewers.ISelection;

public abstract interface CallMenuActionRunnable extends Runnable
{
	public abstract void setSelection(ISelection selection);

	public abstract String getLabel();
}
