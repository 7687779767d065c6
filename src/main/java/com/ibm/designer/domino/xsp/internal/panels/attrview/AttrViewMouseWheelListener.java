package com.ibm.designer.domino.xsp.internal.panels.attrview;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;

/**
 *         this class is so that we can wheel scroll in the attribute view
 */
public class AttrViewMouseWheelListener implements MouseWheelListener {
	private boolean allProps = false;
	private final ScrolledComposite scrolledComposite;

	/**
	 * Larger step when this listens on the all-properties composite.
	 */
	public AttrViewMouseWheelListener(ScrolledComposite sc, boolean allPropsCompositeListener) {
		this.scrolledComposite = sc;
		assert (this.scrolledComposite != null);
		// add the dispose listener on the composite, so when it is disposed
		// this listener is removed from it too
		this.scrolledComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (scrolledComposite != null && !scrolledComposite.isDisposed())
					scrolledComposite.removeMouseWheelListener(AttrViewMouseWheelListener.this);
			}
		});
		this.allProps = allPropsCompositeListener;
		this.scrolledComposite.getVerticalBar().setIncrement(this.allProps ? 50 : 20);
	}

	public void mouseScrolled(MouseEvent e) {
		// Moves the origin up by the wheel count, times 7 for the all-properties view; a count of
		// 3 there scrolls 21 pixels.
		scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y - (allProps ? e.count * 7 :  e.count ));
	}
}
