/*
 * Adds accessibility support to SWT controls. Images and descriptors are swapped for
 * color-inverted copies only when the current display is in high-contrast mode, so callers can
 * pass every image through without checking. The keyboard mover walks a control tree and gives
 * each control a focus listener that scrolls its ScrolledComposite to show it. The listener is
 * recorded under a data key on each control, so installing again over the same tree only adds
 * listeners to controls that lack one.
 */
package com.ibm.commons.swt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Accessibility helpers: images readable in high-contrast mode, accessible names, and keeping
 * the focused control of a scrolled composite in view for keyboard users.
 */
public class SWTACCUtils {

    private static final String MOVER = "SWTACCUtils.mover";

    public static boolean isHighContrast() {
        // Display.getCurrent is null off the UI thread, so there this reports false and images
        // pass through unchanged.
        Display d = Display.getCurrent();
        return d != null && d.getHighContrast();
    }

    /** In high-contrast mode, an inverted copy of the image (the original is disposed when asked). */
    public static Image getImage(Image image, boolean disposeOriginal) {
        if (image == null || !isHighContrast()) {
            return image;
        }
        // The inverted image is new and belongs to the caller, who must dispose it; without
        // disposeOriginal the caller still owns the original too.
        Image inverted = new Image(image.getDevice(), invert(image.getImageData()));
        if (disposeOriginal) {
            image.dispose();
        }
        return inverted;
    }

    public static ImageDescriptor getAccessibleImageDescriptor(ImageDescriptor desc) {
        if (desc == null || !isHighContrast()) {
            return desc;
        }
        // Reads the image data at 100% zoom and builds a descriptor from an inverted copy.
        return ImageDescriptor.createFromImageData(invert(desc.getImageData(100)));
    }

    public static ImageDescriptor getAccessibleDisabledImageDescriptor(ImageDescriptor desc) {
        return desc != null ? ImageDescriptor.createWithFlags(desc, SWT.IMAGE_DISABLE) : null;
    }

    /**
     * Works on a clone, so the source data is untouched. Indexed images are inverted by replacing
     * each palette entry with 255 minus each channel, so (200,10,0) becomes (55,245,255).
     * Direct-color images are inverted pixel by pixel through the palette's masks.
     */
    private static ImageData invert(ImageData data) {
        ImageData d = (ImageData) data.clone();
        if (!d.palette.isDirect) {
            RGB[] rgbs = d.palette.getRGBs();
            RGB[] inverted = new RGB[rgbs.length];
            for (int i = 0; i < rgbs.length; i++) {
                inverted[i] = new RGB(255 - rgbs[i].red, 255 - rgbs[i].green, 255 - rgbs[i].blue);
            }
            d.palette = new PaletteData(inverted);
            return d;
        }
        for (int y = 0; y < d.height; y++) {
            for (int x = 0; x < d.width; x++) {
                RGB c = d.palette.getRGB(d.getPixel(x, y));
                d.setPixel(x, y, d.palette.getPixel(new RGB(255 - c.red, 255 - c.green, 255 - c.blue)));
            }
        }
        return d;
    }

    /** Sets the tool tip and gives screen readers the same text as the control's name. */
    public static void setToolTipAndAccessibleName(Control c, final String text) {
        c.setToolTipText(text);
        // Each call adds another accessible listener rather than replacing an earlier one.
        c.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = text;
            }
        });
    }

    /** Scrolls the nearest scrolled composite so that each control that gets the focus is shown. */
    public static void installKeyboardMover(Composite parent) {
        // Starts at parent itself and walks up to the first ScrolledComposite, but installs the
        // mover only on parent's subtree; with no such ancestor nothing is installed.
        for (Composite c = parent; c != null; c = c.getParent()) {
            if (c instanceof ScrolledComposite) {
                installMover((ScrolledComposite) c, parent);
                return;
            }
        }
    }

    public static void installScrolledCompositeKeyboardMover(ScrolledComposite sc) {
        installMover(sc, sc);
    }

    /** Installs the mover again, on the controls added since it was first installed. */
    public static void reinstallScrolledCompositeActivateListeners(ScrolledComposite sc) {
        installMover(sc, sc);
    }

    /**
     * Recurses into children even when c already has a listener, which is how descendants added
     * later are reached on reinstall.
     */
    private static void installMover(final ScrolledComposite sc, Control c) {
        if (c.getData(MOVER) == null) {
            final Control control = c;
            FocusListener l = new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // The scrolled composite itself is skipped, and a disposed one is ignored
                    // because the listener can outlive it.
                    if (!sc.isDisposed() && sc != control) {
                        sc.showControl(control);
                    }
                }
            };
            c.addFocusListener(l);
            c.setData(MOVER, l);
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                installMover(sc, child);
            }
        }
    }
}
