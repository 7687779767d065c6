/*
 * Attaches one shared focus listener to the focusable descendants of a composite, and remembers
 * the last control that gained focus so getLastFocus can report it. Subclasses override the two
 * empty notification methods to react to focus changes anywhere in the subtree. Children styled
 * SWT.NO_FOCUS are skipped along with their whole subtree.
 */
package com.ibm.designer.domino.xsp.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Focus listener delegate to implement focus-related behavior on recursively
 * explored children.
 */
public class ChildFocusListener
{
	public ChildFocusListener(Composite comp)
	{
		super();
		// With a null composite no listener is created and nothing is hooked, so getLastFocus
		// stays null.
		if (comp == null)
			return;
		_focusListener = new FocusListener();
		hookFocus(comp);
	}

	protected void focusGainedNotification(FocusEvent event)
	{
	}

	protected void focusLostNotification(FocusEvent event)
	{
	}

	private void hookFocus(Composite comp)
	{
		if (comp.isDisposed())
			return;
		Control children[] = comp.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			// A NO_FOCUS child gets no listener, and its descendants are never visited either.
			if((children[i].getStyle() & SWT.NO_FOCUS) == 0 ){
				children[i].addFocusListener(_focusListener);
		
				if (children[i] instanceof Composite)
				{
					Composite c = (Composite) children[i];
					// Recursion only enters composites that have children, so empty containers are
					// not walked.
					if (c.getChildren().length > 0)
						hookFocus(c);
				}
			}
		}
	}

	/**
	 * Only the direct children of comp are visited here, and disposed children are skipped.
	 */
	public void removeFocusListeners(Composite comp)
	{
		if (comp.isDisposed())
			return;
		Control children[] = comp.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (!children[i].isDisposed() && (children[i].getStyle() & SWT.NO_FOCUS) == 0 )
			{
				children[i].removeFocusListener(_focusListener);
			}
		}
	}

	class FocusListener extends FocusAdapter
	{
		/**
		 * _lastFocus is set before the subclass hook runs, so focusGainedNotification can already
		 * read the new value through getLastFocus.
		 */
		public void focusGained(org.eclipse.swt.events.FocusEvent e)
		{
			// if the widget is not a control, set lastFocus to null
			if (e.widget instanceof Control)
				_lastFocus = (Control) e.widget;
			else
				_lastFocus = null;
			focusGainedNotification(e);
		}

		public void focusLost(org.eclipse.swt.events.FocusEvent e)
		{
			focusLostNotification(e);
		}
	}

	private Control _lastFocus = null;

	public Control getLastFocus()
	{
		return _lastFocus;
	}

	private FocusListener _focusListener = null;
}
