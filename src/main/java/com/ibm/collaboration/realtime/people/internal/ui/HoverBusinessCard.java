package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * A person's business card shown in a small window while the mouse hovers over the person's name;
 * it opens after a delay and closes when the mouse leaves it or the owner disposes it.
 */
public class HoverBusinessCard {

	private final Shell shell;
	private final SwtBusinessCardImpl card;
	private int delay = 500;
	private Point location;
	private final Runnable opener = new Runnable() {
		public void run() {
			// The timer can fire after dispose or before any location is set; both cases skip
			// opening.
			if (!shell.isDisposed() && location != null) {
				shell.setLocation(location);
				shell.setVisible(true);
			}
		}
	};

	/**
	 * @param parent the owner's shell
	 * @param person the person shown
	 * @param partId the part whose name menu the card offers (may be null)
	 */
	public HoverBusinessCard(Shell parent, Person person, String partId) {
		shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		shell.setLayout(new FillLayout());
		card = new SwtBusinessCardImpl(shell, SWT.NONE);
		card.setBoldName(true);
		if (partId != null) {
			card.setLiveNameMenuPartContext(partId);
		}
		// Leaving the card only hides it, so a later show can open it again.
		card.addListener(SWT.MouseExit, e -> shell.setVisible(false));
		setPerson(person);
	}

	public void setPerson(Person person) {
		card.setLiveName(person);
	}

	public SwtBusinessCardImpl getBusinessCard() {
		return card;
	}

	/** Milliseconds between {@link #show(Point)} and the card opening. */
	public void setTimeBeforeDisplayed(int millis) {
		delay = millis;
	}

	/** Opens the card at the display location, after the delay. */
	public void show(Point displayLocation) {
		location = displayLocation;
		// The width is fixed at 260 pixels; the height follows the card's content.
		shell.setSize(shell.computeSize(260, SWT.DEFAULT));
		if (delay <= 0) {
			opener.run();
		} else {
			// Calling show again before the timer fires resets the timer for the same runnable, so
			// the card opens once, at the latest location.
			shell.getDisplay().timerExec(delay, opener);
		}
	}

	public boolean isVisible() {
		return !shell.isDisposed() && shell.isVisible();
	}

	public boolean isDisposed() {
		return shell.isDisposed();
	}

	public void dispose() {
		if (!shell.isDisposed()) {
			// A negative delay cancels a pending opening, so the runnable does not run against a
			// disposed shell.
			shell.getDisplay().timerExec(-1, opener);
			shell.dispose();
		}
	}
}
