package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Status area that draws using a SWT graphics Canvas.
 */

public class StatusComposite extends Composite {

    /**
     * StatusImage holds is not only a SWT image, but also
     * the rectangle, index and tooltip of the drawn image.
     */
    private class StatusImage {
        // The actual SWT image
        Image image;

        // The tooltip of this image (displayed on mouseover).
        String tooltip;

        // The rectangle containing the last drawn image
        Rectangle bounds;

        // The optional index id of the StatusImage
        int index = -1;
    }

    private static int MIN_HEIGHT = 18;

    private static int MARGIN = 4;

    private static int VERTICAL_MARGIN = 3;

    private Image image = null;

    private String text = null;

    @SuppressWarnings({ "unused", "PMD.UnusedPrivateField", "RedundantFieldInitialization" })
    private static final boolean inFocus = false;

    private final Canvas drawable;

    // field needed only within class so accessor methods are not used.
    // list of additional images and their properties
    private ArrayList<StatusImage> endStatusImages;

    // field needed only within class so accessor methods are not used.
    // The internal index used for adding multiple images
    private int internalIndex = 0;

    // True if a border should be drawn at the top of the composite
    private boolean drawTopBorder = true;

    /**
     * @param parent
     *            the parent Composite
     * @param style
     *            SWT style bits
     */
    @SuppressWarnings({ "boxing", "PMD.InvalidLogMessageFormat" })
    public StatusComposite(@SuppressWarnings("PMD.ConstructorCallsOverridableMethod") final Composite parent, final int style) {
        super(parent, style);
        setLayout(new FillLayout());
        
        this.drawable = new Canvas(this, SWT.NONE) {

            @Override
            public Point computeSize(final int wHint, final int hHint) {
                return getTotalSize();
            }

            @Override
            public Point computeSize(final int wHint, final int hHint, final boolean changed) {
                return getTotalSize();
            }

            // Height is the system font line height plus both vertical margins, raised to the
            // tallest main or end image and never below MIN_HEIGHT; width -1 leaves the width to
            // the layout.
            private Point getTotalSize() {
                Point totalSize = new Point(-1, 0);
                final GC gc = new GC(this);
                gc.setFont(Display.getCurrent().getSystemFont());
                final Point textSize = gc.textExtent("hi"); //$NON-NLS-1$
                gc.dispose();
                totalSize.y = textSize.y + (2 * VERTICAL_MARGIN);
                if (image != null) {
                    final int height = image.getBounds().height;
                    if (height > totalSize.y) {
                        totalSize.y = height;
                    }
                }
                if (endStatusImages != null) {
                    for (final StatusImage statusImage : endStatusImages) {
                        if (statusImage.image != null) {
                            final int height = statusImage.image.getBounds().height;
                            if (height > totalSize.y) {
                                totalSize.y = height;
                            }
                        }
                    }

                }
                if (totalSize.y < MIN_HEIGHT) {
                    totalSize.y = MIN_HEIGHT;
                }
                return totalSize;
            }
        };
        this.drawable.addPaintListener(new PaintListener() {
            public void paintControl(final PaintEvent e) {
                onPaint(e.gc);
            }
        });
        this.drawable.addMouseTrackListener(new MouseTrackAdapter() {

            @Override
            public void mouseHover(final MouseEvent e) {
                // Over an end image its tooltip is shown, otherwise the status text; with no end
                // images the status text is always used.
                if (endStatusImages == null) {
                    drawable.setToolTipText(text);
                } else {
                    for (final StatusImage statusImage : endStatusImages) {
                        if (statusImage.bounds != null && statusImage.bounds.contains(e.x, e.y)) {
                            drawable.setToolTipText(statusImage.tooltip);
                            return;
                        } else {
                            drawable.setToolTipText(text);
                        }
                    }
                }
            }

            @Override
            public void mouseExit(final MouseEvent e) {
                drawable.setToolTipText(null);
            }
        });

        this.drawable.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            @Override
            public void getValue(final AccessibleControlEvent e) {
                e.result = getText();
            }
        });
    }

    /**
     * Paint using the GC
     * 
     * @param gc
     *            SWT GC object to be used for painting.
     */
    @SuppressWarnings("boxing")
    private void onPaint(final GC gc) {
        final boolean highContrast = Display.getCurrent().getHighContrast();
        final boolean oneUITheme = ColorCache.isOneUITheme();

        final Rectangle clientArea = getClientArea();
        // In high contrast mode no gradient is filled and the GC keeps the system colours for
        // borders and text.
        if (!highContrast) {
            Color newColor = ColorCache.getColor("TAB_STATUS_GRADIENT_TO"); //$NON-NLS-1$

            // Default to COLOR_INFO_BACKGROUND if we dont have our
            // own configured color.
            if (newColor == null) {
                newColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
            }
            gc.setForeground(newColor);

            newColor = ColorCache.getColor("TAB_STATUS_GRADIENT_FROM"); //$NON-NLS-1$
            // Default to COLOR_INFO_BACKGROUND if we dont have our
            // own configured color.
            if (newColor == null) {
                newColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
            }

            gc.setBackground(newColor);

            gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
        }
        if (!highContrast) {
            // Set the color for the border
            Color newColor = ColorCache.getColor("DARK_SEPARATOR_BACKGROUND"); //$NON-NLS-1$
            // Default to COLOR_INFO_BACKGROUND if we dont have our
            // own configured color.
            if (newColor == null) {
                newColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
            }
            gc.setForeground(newColor);

        }

        // There are two borders to be drawn if requested. The "Top" border and
        // the bottom border.
        if (isDrawTopBorder()) {
        	gc.drawLine(clientArea.x, clientArea.y, clientArea.x + clientArea.width, clientArea.y);
        	
        }
        // The bottom border is drawn one pixel inside the client area and is left out in the OneUI
        // theme.
        if (!oneUITheme)
        	gc.drawLine(clientArea.x, clientArea.y + (clientArea.height - 1), clientArea.x
        			+ clientArea.width, clientArea.y + (clientArea.height - 1));

        int startX = MARGIN;

        // draw image on the left
        if (this.image != null) {
            final Rectangle bounds = this.image.getBounds();
            gc.drawImage(this.image, startX, (clientArea.height - bounds.height) / 2);
            startX += bounds.width + MARGIN;
        }

        int endX = clientArea.x + clientArea.width;

        // draw image at the right end
        if (endStatusImages != null) {
            // On Mac a square the height of the bar is kept free at the right edge before end
            // images are placed.
            if (OSUtils.isMac()) {
                // reserve extra space at the right end on Mac
                endX -= clientArea.height;
            }
            // End images are laid out right to left in list order, so the first image sits
            // rightmost; the bounds recorded here drive hover tooltips and bubble tooltips, which
            // stay null until the first paint.
            for (final StatusImage statusImage : endStatusImages) {
                if (statusImage.image != null) {
                    final Rectangle bounds = statusImage.image.getBounds();
                    endX -= (bounds.width + MARGIN);
                    statusImage.bounds = new Rectangle(endX, (clientArea.height - bounds.height) / 2,
                            bounds.width, bounds.height);
                    gc.drawImage(statusImage.image, endX, (clientArea.height - bounds.height) / 2);
                }
            }
        }

        if (this.text != null) {
            if (!highContrast) {
                gc.setForeground(ColorCache.getColor("TAB_STATUS_FOREGROUND")); //$NON-NLS-1$
            }

            final Point extent = gc.textExtent(this.text);
            final Rectangle clipping = gc.getClipping();
            // The text is clipped to stop a margin before the leftmost end image so it never
            // overlaps them; the old clipping is restored afterwards.
            gc.setClipping(clipping.x, clipping.y, endX - MARGIN, clipping.height);

            if (oneUITheme) {
            	Font currentFont = gc.getFont();
            	FontData currentFontData = gc.getFont().getFontData()[0];            	           
            	// A temporary font is created per paint for the OneUI theme and disposed straight
            	// after drawing to avoid leaking it.
            	Font boldFont = new Font(getDisplay(), currentFontData);
            	gc.setFont(boldFont);
            	gc.drawText(this.text, startX, (clientArea.height - extent.y) / 2, true);
            	boldFont.dispose();
            	gc.setFont(currentFont);
            } else {
            	gc.drawText(this.text, startX, (clientArea.height - extent.y) / 2, true);	
            }
            
            gc.setClipping(clipping);
        }
    }

    /**
     * Set main status image
     * 
     * @param image
     *            main status image
     */
    public void setImage(final Image image) {
        this.image = image;
        redraw();
    }

    /**
     * Set right end status image
     * 
     * @param image
     *            right end status image
     * @param tooltip
     *            tool tip
     */
    public void setEndImage(final Image image, final String tooltip) {
        if (endStatusImages == null) {
            endStatusImages = new ArrayList<StatusImage>(3);
        }

        final StatusImage statusImage = new StatusImage();
        statusImage.image = image;
        statusImage.tooltip = tooltip;
        // Index 0 is reserved for this single replaceable image and always occupies list position
        // 0, so it is painted rightmost; addEndImage indices start at 1 and never collide with it.
        statusImage.index = 0;

        // replace or insert the new StatusImage in the list.
        if (endStatusImages.size() == 0 || endStatusImages.get(0).index != 0) {
            endStatusImages.add(0, statusImage);
        } else {
            endStatusImages.set(0, statusImage);
        }

        redraw();
    }

    /**
     * Set main status message
     * 
     * @param text
     *            status message
     */
    public void setText(final String text) {
        this.text = text;
        redraw();
        // Accessibility listeners are told of the new text only when it is non-empty.
        if (this.text != null && this.text.length() > 0) {
            this.drawable.getAccessible().textChanged(ACC.TEXT_INSERT, 0, this.text.length());
        }
    }

    /**
     * Set main status message and image in one drawing event.
     * 
     * @param text
     *            status message
     * @param image
     *            status image
     */
    public void setTextAndImage(final String text, final Image image) {
        this.text = text;
        this.image = image;
        redraw();
        if (this.text != null && this.text.length() > 0) {
            this.drawable.getAccessible().textChanged(ACC.TEXT_INSERT, 0, this.text.length());
        }
    }

    /**
     * Add right end status image
     * 
     * @param image
     *            right end image
     * @param tooltip
     *            tool tip
     * @return the added image's index. Each index is unique to that Composite. The first index assigned is '1'.
     */
    public int addEndImage(final Image image, final String tooltip) {
        if (endStatusImages == null) {
            endStatusImages = new ArrayList<StatusImage>(3);
        }
        final StatusImage statusImage = new StatusImage();
        statusImage.image = image;
        statusImage.tooltip = tooltip;
        // Indices keep increasing and are never reused, even after removal.
        statusImage.index = ++internalIndex;

        endStatusImages.add(statusImage);

        redraw();
        return statusImage.index;
    }

    /**
     * Remove specified status image
     * 
     * @param index
     *            image index
     * @return true if successfully removed image with specified index
     */
    public boolean removeEndImage(final int index) {
        if (endStatusImages == null) {
            return false;
        }
        boolean removed = false;
        final StatusImage statusImage = findStatusImage(index);
        if (statusImage != null) {
            removed = endStatusImages.remove(statusImage);
        }
        // Redraw runs even if nothing matched, so the return value is the only sign of whether an
        // image was removed.
        redraw();
        return removed;
    }

    /**
     * Display the bubble tool tip for the given image
     * 
     * @param bubbleToolTip
     *            The bubble tool tip Control used to show tool tip this
     * @param index
     *            the image index
     */
    public void showBubbleToolTip(final ToolTip bubbleToolTip, final int index) {
        if (endStatusImages == null) {
            return;
        }
        final StatusImage statusImage = findStatusImage(index);

        // The bubble appears at the centre of the image only after it has been painted at least
        // once.
        if (statusImage != null && statusImage.bounds != null) {
            bubbleToolTip.setLocation(toDisplay(statusImage.bounds.x + (statusImage.bounds.width / 2),
                    statusImage.bounds.y + (statusImage.bounds.height / 2)));
            bubbleToolTip.setVisible(true);
        }
    }

    /**
     * Find the StatusImage for which StatusImage.index equals imageIndex.
     * 
     * @param imageIndex
     *            index of statusImage to find in endStatusImages.
     * @return found StatusImage or null
     */
    private StatusImage findStatusImage(final int imageIndex) {
        for (int i = 0; i < endStatusImages.size(); i++) {
            final StatusImage statusImage = endStatusImages.get(i);

            if (statusImage.index == imageIndex) {
                return statusImage;
            }
        }
        return null;
    }

    /**
     * @return status message text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @return main status image
     */
    public Image getImage() {
        return this.image;
    }

    @Override
    @SuppressWarnings("RedundantOverride")
    public void redraw() {
        super.redraw();
        if (this.drawable != null) {
            this.drawable.redraw();
        }
    }

    @Deprecated
    public void setFocusEventsForAccessible(@SuppressWarnings("unused") final boolean fireFocusEvents) {
        // Ignore - left for backward compatibility (API)
    }

    /**
     * @return true if a border should be drawn at the top of the composite.
     */
    public boolean isDrawTopBorder() {
        return drawTopBorder;
    }

    /**
     * @param drawTopBorder
     *            True is a border should be drawn at the top of the composite.
     */
    public void setDrawTopBorder(final boolean drawTopBorder) {
        this.drawTopBorder = drawTopBorder;
    }
}
