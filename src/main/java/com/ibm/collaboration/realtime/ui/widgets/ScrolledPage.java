package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A page whose body scrolls when it is larger than the space given to it. Callers fill getBody()
 * and call reflow() after changing its content.
 */
public class ScrolledPage extends ScrolledComposite {

	private final Composite body;

	public ScrolledPage(Composite parent) {
		this(parent, SWT.NONE);
	}

	public ScrolledPage(Composite parent, int style) {
		// Both scroll bars are always requested, whatever style is passed.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
		body = new Composite(this, SWT.NONE);
		setContent(body);
		// Expanding lets the body fill the area when it is smaller than the space given.
		setExpandHorizontal(true);
		setExpandVertical(true);
		// The body's height can depend on its width, so each resize recomputes the minimum size.
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				reflow();
			}
		});
	}

	public Composite getBody() {
		return body;
	}

	/** sizes the scrolled area to the body's content, scrolling back to the top when asked to */
	public void reflow(boolean toTop) {
		reflow();
		if (toTop) {
			setOrigin(0, 0);
		}
	}

	/** sizes the scrolled area to the body's content */
	public void reflow() {
		int width = getClientArea().width;
		// Before the first layout the client width is 0, so the body picks its own width.
		setMinSize(body.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT));
		// Relays out every descendant, not just the body's direct children.
		body.layout(true, true);
	}
}
