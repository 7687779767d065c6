package com.ibm.collaboration.realtime.people.ui;

import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A business card drawn with SWT, which its host may also paint into its own background.
 */
public interface SwtBusinessCard extends BusinessCard {

	/** @return where, in the card, text beside the name may start */
	Point getMessageLocation();

	/** paints the card into gc within bounds (height -1: the card's own), leaving the background */
	void paintNoBackground(GC gc, Rectangle bounds);
}
