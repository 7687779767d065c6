/*
 * Builds the body of an alert popup: a read-only, wrapping StyledText holding the subject label
 * and message, optionally preceded by the sender's business card or a message image and followed
 * by a checkbox, all placed with a FormLayout. The composite paints its own background (a gradient
 * unless high contrast is on) through an offscreen image. It copies a one-pixel strip of that
 * image behind the text so the text area blends in, then paints the sender's card or, without a
 * card, the framed message image. When an alert window is given, its sender drives the card, the
 * accessible name and value, and a property listener that keeps the cached accessible name
 * current. resize() repacks the owning shell around this content and clips it to a rounded region.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.people.ui.SwtBusinessCard;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.DrawingUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Default implementation of the UI for alerts.
 * 
 */
public class DefaultAlertContentComposite extends Composite implements ResizeCallback {

	/**
	 * Preference qualifier under which buildTextBox reads the optional font-face overrides.
	 */
	private static final String rcpUiBundle = "com.ibm.rcp.ui";

	private static final String UI_FONT_FACE = "UI_FONT_FACE";

	private static final String UI_FONT_FACE_FOR_MAC = "UI_FONT_FACE_FOR_MAC";

	private static final Logger logger = Logger.getLogger(DefaultAlertContentComposite.class.getName());

	/**
	 * Message to be displayed in the alert window.
	 */
	private StyledText messageText;

	/**
	 * Toolbar of the alert.
	 */
	private SToolBar toolBar = null;

	/**
	 * Alert options.
	 */
	private AlertOptions alertData;

	/**
	 * Alert window.
	 */
	private DefaultAlertWindow alertWindow;

	/**
	 * Toolbar manager.
	 */
	private SToolBarManager manager;

	/**
	 * BusinessCard used for the alert.
	 */
	private BusinessCard card = null;

	/**
	 * BusinessCardService service.
	 */
	private BusinessCardService bizcardService;

	/**
	 * Person who sent the alert.
	 */
	private Person sender;

	/**
	 * Bold system font.
	 */
	private Font boldSystemFont;

	/**
	 * Cursor representing the hand or pointer.
	 */
	private Cursor handCursor;

	/**
	 * Checkbox shown when the alert has checkbox text.
	 */
	Button checkbox;

	/**
	 * Parent composite.
	 */
	Composite parent;

	/**
	 * Construct this composite without an alert window.
	 * 
	 * @param alertData The data to create the composite.
	 * @param parent The parent control of this composite.
	 * @param style The SWT style to draw object.
	 */
	public DefaultAlertContentComposite(AlertOptions alertData, Composite parent, int style) {
		// Without a window there is no sender, so no business card, accessible value or property
		// listener is set up.
		this(alertData, null, parent, style);
	}

	/**
	 * Construct an alert.
	 * 
	 * @param alertData The data to create the composite.
	 * @param alertWindow The alert window where we will draw.
	 * @param parent The parent control of this composite.
	 * @param style The SWT style to draw object.
	 */
	public DefaultAlertContentComposite(AlertOptions alertData, DefaultAlertWindow alertWindow,
			Composite parent, int style) {
		// NO_BACKGROUND because drawTextRectangle fills the whole client area itself on each
		// paint.
		super(parent, style | SWT.NO_BACKGROUND);

		this.alertWindow = alertWindow;
		this.alertData = alertData;
		// The sender must be read before buildTextBox runs, because that method only creates a
		// business card when sender is non-null.
		if (alertWindow != null) {
			this.sender = alertWindow.getSender();
		}

		// Bold copy of the first system font data. This composite owns it and releases it in the
		// dispose listener below, together with the hand cursor.
		FontData fontData = this.getDisplay().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		this.boldSystemFont = new Font(this.getDisplay(), fontData);
		this.handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		buildTextBox();

		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (DefaultAlertContentComposite.this.boldSystemFont != null) {
					DefaultAlertContentComposite.this.boldSystemFont.dispose();
				}

				if (DefaultAlertContentComposite.this.handCursor != null) {
					DefaultAlertContentComposite.this.handCursor.dispose();
				}
				// Mirrors the registration below, so the listener is removed from the Person when
				// this composite is disposed.
				if (sender != null) {
					sender.removePropertyChangeListener(propertyChangeListener);
				}
			}
		});
		// propertyChangeListener is a field initializer, so it is already set at this point; it
		// keeps displayName4Acc up to date.
		if (sender != null) {
			sender.addPropertyChangeListener(propertyChangeListener);
		}

		setupAccessible();
	}

	private void setupAccessible() {
		this.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				if (sender == null) {
					return;
				}
				// The name is computed once, on the first request: the display name, replaced by
				// the directory "Name" entry when one is present. Later changes arrive through
				// propertyChangeListener.
				if (displayName4Acc == null) {
					displayName4Acc = sender.getDisplayName();
					DirectoryInfo directoryInfo = sender.getDirectoryInfo();
					if (directoryInfo != null) {
						String name = (String) directoryInfo.get("Name");
						if (name != null) {
							displayName4Acc = name;
						}
					}
				}

				// The value reads "name, status", plus ": message" when a status message exists;
				// for example name A, status text S and message M give "A, S: M".
				StringBuffer buffer = new StringBuffer();
				buffer.append(displayName4Acc).append(", ").append(
						PeopleUtil.getStatusText(sender.getStatus()));
				if (sender.getStatusMessage() != null) {
					buffer.append(": ").append(sender.getStatusMessage());
				}
				e.result = buffer.toString();
			}
		});
		this.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// The name reports only the display name, while getValue above may use the
				// directory name.
				if (sender != null) {
					e.result = sender.getDisplayName();
				}
			}
		});
		this.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				notifyAccessibleEvent();
			}

			public void focusLost(FocusEvent e) {
			}
		});
	}

	/**
	 * Raises a custom accessibility notification for this composite; it is called from the focus
	 * listener above when focus is gained.
	 */
	private void notifyAccessibleEvent() {
		CustomAccessibleEvent.notifyEvent(this, -839909668, -34812433);
	}

	protected void setAlertWindow(DefaultAlertWindow alertWindow) {
		this.alertWindow = alertWindow;
	}

	protected DefaultAlertWindow getAlertWindow() {
		return this.alertWindow;
	}

	/**
	 * Build the text box.
	 */
	protected void buildTextBox() {
		FormData formData = new FormData();
		// Under the OneUI theme the card gets a black selected foreground and a bold name, and the
		// checkbox strip gets an edge line.
		boolean oneUITheme = ColorCache.isOneUITheme();
		if (sender != null) {
			try {
				// A failure in the card lookup is logged at WARNING and leaves card null, so
				// layout and painting fall back to the message image or the plain margin.
				bizcardService = (BusinessCardService) ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
				card = bizcardService.getBusinessCard(this, 4864);

				card.setLiveNameMenuPartContext("AlertWindow"); //$NLS-1$

				card.setLiveName(this.sender);
				// An SwtBusinessCard control stays hidden; drawTextRectangle paints it directly
				// onto the background through paintNoBackground.
				if (card instanceof SwtBusinessCard) {
					((Control) card).setVisible(false);
				}
				if (card instanceof SwtBusinessCardImpl) {
					if (oneUITheme) {
						((SwtBusinessCardImpl) card).setSelectedForeground(Display.getDefault()
								.getSystemColor(SWT.COLOR_BLACK));
						((SwtBusinessCardImpl) card).setBoldName(true);
					}

				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		// read-only StyledText to hold text
		this.messageText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL
				| SWT.WRAP | SWT.FULL_SELECTION);
		// Screen readers get the full text as both name and value, and the label role, so the
		// read-only text is announced as static text.
		this.messageText.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				e.result = messageText.getText();
			}

			@Override
			public void getRole(AccessibleControlEvent e) {
				e.detail = org.eclipse.swt.accessibility.ACC.ROLE_LABEL;
			}
		});

		this.messageText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = messageText.getText();
			}
		});

		// if there is a subject bar label display it
		if ((alertData instanceof AlertInfo) && (((AlertInfo) alertData).getSubjectBarLabel() != null)) {
			String subjectBarLabel = ((AlertInfo) alertData).getSubjectBarLabel();

			// The label fills offsets 0 to length-1 and is styled bold in the heading color; a
			// space separates it from whatever follows.
			this.messageText.append(subjectBarLabel);
			this.messageText.append(" "); //$NON-NLS-1$

			StyleRange range = new StyleRange(0, // start offset
					subjectBarLabel.length(), // length of the label
					ColorCache.getColor("HEADING_FOREGROUND"), // foreground color
					null, // no background color
					SWT.BOLD // font style of the style range
			);
			this.messageText.setStyleRange(range); // apply style range to StyledText
		}
		String fontFace = null;

		// The font-face override comes from a different preference key on Mac; a missing or empty
		// value keeps the default StyledText font.
		if (OSUtils.isMac()) {
			fontFace = Platform.getPreferencesService().getString(rcpUiBundle, UI_FONT_FACE_FOR_MAC,
					null, null);
		} else {
			fontFace = Platform.getPreferencesService().getString(rcpUiBundle, UI_FONT_FACE, null,
					null);
		}
		if (fontFace != null && fontFace.length() > 0) {
			FontData fontData = messageText.getFont().getFontData()[0];
			fontData.setName(fontFace);
			// The derived font belongs to messageText and is disposed together with it by the
			// listener below.
			Font font = new Font(messageText.getDisplay(), fontData);
			messageText.setFont(font);
			messageText.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					((StyledText) e.getSource()).getFont().dispose();
				}
			});
		}
		try {
			// The returned manager is not kept. A NoClassDefFoundError is swallowed so the alert
			// still builds when the annotation classes cannot be loaded.
			AnnotationManager.getAnnotationManager(this.messageText);
		} catch (NoClassDefFoundError err) {
            // ignore
        }

		// main body of text
		if (this.alertData instanceof AlertInfo) {
			// if there is "extra message" then display it after the subject bar label
			if (((AlertInfo) this.alertData).getExtraMessage() != null) {
				// The extra message takes precedence over the plain message. It starts on its own
				// line after the label, while a plain message follows the label on the same line.
				this.messageText.append("\n"); //$NON-NLS-1$
				this.messageText.append(((AlertInfo) this.alertData).getExtraMessage());
			}

			else if (alertData.getMessage() != null) {
				this.messageText.append(alertData.getMessage());
			}
		} else {

			if (alertData.getMessage() != null) {
				this.messageText.append(alertData.getMessage());
			}
		}

		// ld positions the message text. Its left edge depends on whether a card, a message image,
		// or neither is shown.
		FormData ld = new FormData();
		if (card != null) {
			int left = 0;
			try {
				if (card instanceof SwtBusinessCard) {
					// The text starts at the message column the card reports; any exception leaves
					// the offset at the composite's left edge.
					left = ((SwtBusinessCard) card).getMessageLocation().x;
				}
			} catch (Exception e) {
                // keep the left offset at 0 if the location is unavailable
			}

			ld.left = new FormAttachment(0, left);

		} else if (this.alertData instanceof AlertOptions
				&& this.alertData.getMessageImage() != null) {
			int imageWidth = this.alertData.getMessageImage().getBounds().width;
			int margin = 10;
			int border = 3;
			// Leaves room for the framed image; for example, a 32-pixel-wide image gives 32 + 2*10
			// + 2*3 = 58.
			ld.left = new FormAttachment(0, imageWidth + 2 * margin + 2 * border);
		} else {
			ld.left = new FormAttachment(0, 10);
		}
		ld.right = new FormAttachment(100, -10);
		if (card != null) {
			int height = getFont().getFontData()[0].getHeight();
			// Below a card the text starts one font height plus 22 pixels down, leaving room for
			// the painted card line; for example, height 9 gives 31.
			ld.top = new FormAttachment(0, height + 22);

		} else {
			ld.top = new FormAttachment(0, 10);
		}
		if ((this.alertData instanceof AlertOptions)
				&& (this.alertData.getCheckboxText() != null)) {
			// if non-null, create checkbox
			this.parent = new Composite(this, SwtUtils.usingHighContrast() ? SWT.BORDER : 0);
			FillLayout parentLayout = new FillLayout();
			parentLayout.marginHeight = 5;
			parentLayout.marginWidth = 8;
			parent.setLayout(parentLayout);
			if (!SwtUtils.usingHighContrast()) {
				parent.setBackground(ColorCache.getColor("ALERT_TEXTBOX_BACKGROUND"));
				if (oneUITheme) {
					parent.addPaintListener(new PaintListener() {
						public void paintControl(PaintEvent e) {
							GC gc = e.gc;
							// getClientArea here belongs to the enclosing composite, so the edge
							// line spans the alert's full width along the top of the checkbox
							// strip.
							Rectangle rect = getClientArea();
							gc.setForeground(ColorCache
									.getColor("ALERT_EDGE_COLOR"));
							gc.drawLine(0, 0, rect.width - 1, 0);

						}
					});
				}
			}
			this.checkbox = new Button(parent, SWT.CHECK);
			this.checkbox.setText(this.alertData.getCheckboxText());
			// Copying the strip's background keeps the checkbox from showing its default
			// background on the colored strip.
			this.checkbox.setBackground(this.checkbox.getParent().getBackground());
			this.checkbox.setSelection(this.alertData.getCheckboxSelection());

			FormData cd = new FormData();
			if (toolBar != null) {
				ld.bottom = new FormAttachment(toolBar, -1);
			} else {
				// The strip spans the full width at the form's bottom. The text's bottom is
				// attached to the strip's top further down, so the strip keeps its preferred
				// height and the text gets the rest.
				cd.bottom = new FormAttachment(100, 0);
			}
			cd.left = new FormAttachment(0, 0);
			cd.right = new FormAttachment(100, 0);
			// if there is one, layout checkbox to the top of live name
			if ((card instanceof Control) && !(card instanceof SwtBusinessCard)) {
				cd.top = new FormAttachment((Control) card, -1);
			}
			parent.setLayoutData(cd);
			ld.bottom = new FormAttachment(parent, 0);
		} else {
			if (toolBar != null) {
				ld.bottom = new FormAttachment(toolBar, -10);
			} else {
				ld.bottom = new FormAttachment(100, -10);
			}
		}
		this.messageText.setLayoutData(ld);
		// The scrollbar shows when the text overflows: the last offset lies below the client
		// height minus one line height, or the first offset is above 0 because the text is already
		// scrolled. Errors from the geometry queries are ignored and leave the scrollbar as it
		// was.
		this.messageText.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				try {
					Point bottom = messageText.getLocationAtOffset(messageText.getText().length());
					Point top = messageText.getLocationAtOffset(0);
					if (bottom.y > messageText.getClientArea().height - messageText.getLineHeight()
							|| top.y < 0) {
						messageText.getVerticalBar().setVisible(true);
					} else {
						messageText.getVerticalBar().setVisible(false);
					}
				} catch (Throwable t) {
					// ignore
				}
			}
		});

		// Every repaint goes through drawTextRectangle, which owns the offscreen buffer and GC
		// released by the listener below.
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				drawTextRectangle(e, alertData.getMessage());
			}
		});

		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if ((offscreenGc != null) && !offscreenGc.isDisposed()) {
					offscreenGc.dispose();
					offscreenGc = null;
				}
				if ((offimage != null) && !offimage.isDisposed()) {
					offimage.dispose();
					offimage = null;
				}
			}
		});

		// The tab order runs card, message text, checkbox strip, toolbar control, leaving out
		// whichever is absent; for example, with a manager but no card and no checkbox it is text
		// then toolbar.
		if (this.manager != null) {
			if (card != null) {
				if (checkbox != null) {
					setTabList(new Control[] { (Control) card, messageText, parent,
							this.manager.getControl2() });
				} else {
					setTabList(new Control[] { (Control) card, messageText,
							this.manager.getControl2() });
				}

			} else {
				if (checkbox != null) {
					setTabList(new Control[] { messageText, parent, this.manager.getControl2() });
				} else {
					setTabList(new Control[] { messageText, this.manager.getControl2() });
				}
			}
		} else {
			if (card != null) {
				if (checkbox != null) {
					setTabList(new Control[] { (Control) card, messageText, parent });
				} else {
					setTabList(new Control[] { (Control) card, messageText });
				}

			} else {
				if (checkbox != null) {
					setTabList(new Control[] { messageText, parent });
				} else {
					setTabList(new Control[] { messageText });
				}
			}
		}
	}

	/**
	 * Dispose the toolbar and its manager.
	 */
	public void disableToolbar() {
		// A toolbar that is already disposed is skipped; the manager is disposed whenever it is
		// non-null.
		if ((this.toolBar != null) && (!this.toolBar.isDisposed())) {
			this.toolBar.dispose();
		}

		if (this.manager != null) {
			this.manager.dispose();
		}
	}

	/**
	 * Highlight any key words found in the text in bold using the system color SWT.COLOR_RED.
	 * 
	 * @param keyWords The pattern of words.
	 */
	public void highlightKeyWords(String keyWords) {
		if (keyWords == null) {
			return;
		}

		// keyWords is a regular expression, not a literal, so a malformed pattern throws
		// PatternSyntaxException out of this method. Matching ignores case, and ^ and $ match at
		// line boundaries.
		Pattern p = Pattern.compile(keyWords, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher m = p.matcher(this.messageText.getText());
        int min = 0;
		while (m.find(min)) {
			// if the string is in the message then highlight it

			StyleRange range = new StyleRange(m.start(), // start offset of matched text
					m.end() - m.start(), // length of matched text
					this.getDisplay().getSystemColor(SWT.COLOR_RED), // foreground color
					null, // no background color
					SWT.BOLD);

			// setStyleRange replaces any earlier style in the span, so a keyword inside the
			// subject label turns red instead of keeping the heading color.
			this.messageText.setStyleRange(range);

			// Restarting one past the match start, not at its end, also finds overlapping matches:
			// pattern "aa" in "aaa" matches at 0 and at 1. The length check ends the loop before
			// find(int) gets a start beyond the text, where it would throw.
			min = m.start() + 1;
			if (min > this.messageText.getText().length()) {
                break;
            }
		}
	}

	// Margin around the drawn content
	private final int MARGIN = 10;

	/**
	 * offscreenImageSize is the size the current buffer was created for; size holds the latest
	 * client area, and needRefreshOffScreen compares the two.
	 */
	private Point offscreenImageSize = new Point(0, 0);
	private Point size = new Point(0, 0);
	private GC offscreenGc;
	private Image offimage;
	/**
	 * Height of the strip last set as messageText's background image; the initial 0 forces the
	 * first strip to be built.
	 */
	private int bgImageHeight = 0;

	/**
	 * Paint the background, the message image and the sender card through an offscreen image.
	 */
	private void drawTextRectangle(PaintEvent e, String name) {
		GC gc = e.gc;

		Rectangle rect = getClientArea();

		size = new Point(rect.width, rect.height);
		try {
			// On a size change, or on every paint on Mac, the old buffer and GC are disposed and a
			// new 32-bit image matching the client area is created.
			if (needRefreshOffScreen()) {
				if (offimage != null) {
					offimage.dispose();
					offimage = null;
				}
				if (offscreenGc != null) {
					offscreenGc.dispose();
					offscreenGc = null;
				}
				PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
				ImageData imageData = new ImageData(size.x, size.y, 32, palette);
				imageData.type = SWT.IMAGE_BMP;
				offimage = new Image(null, imageData);
				offscreenGc = new GC(offimage, Window.getDefaultOrientation());
				offscreenImageSize.x = size.x;
				offscreenImageSize.y = size.y;
			}
		} finally {
			// The finally block clears the buffer with the event GC's background and sends all
			// later drawing to it; without a buffer, drawing goes straight to the event GC.
			if (offscreenGc != null) {
				offscreenGc.setForeground(gc.getForeground());
				offscreenGc.setBackground(gc.getBackground());
				offscreenGc.fillRectangle(0, 0, size.x, size.y);

				gc = offscreenGc;
			}
		}

		// Fills the interior of the rectangle with a gradient sequence
		if (!SwtUtils.usingHighContrast()) {

			gc.setForeground(ColorCache.getColor("ALERT_CONTENTAREA_GRADIENT_FROM"));

			gc.setBackground(ColorCache.getColor("ALERT_CONTENTAREA_GRADIENT_TO"));

			gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
		} else {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);
		}

		if (messageText != null) {
			Rectangle bounds = messageText.getBounds();
			// The text widget cannot paint the gradient itself, so a 1-pixel-wide column of the
			// buffer, taken at the text's position and height, is set as its background image,
			// which SWT tiles across the widget. The strip is rebuilt only when the text height
			// changes, and a height of 0 is raised to 1 so the image stays valid.
			if (bgImageHeight != bounds.height) {
				try {
					Image image = new Image(getDisplay(), 1, Math.max(1, bounds.height));
					GC imageGc = new GC(image);
					imageGc.drawImage(offimage, bounds.x, bounds.y, 1, Math.max(1, bounds.height), 0, 0, 1, Math.max(1, bounds.height));
					imageGc.dispose();
					if (bgImage != null) {
						bgImage.dispose();
					}
					messageText.setBackgroundImage(image);
					bgImage = image;
					bgImageHeight = bounds.height;
					if (e.widget != null) {
						e.widget.addDisposeListener(new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								if (bgImage != null) {
									bgImage.dispose();
								}
							}
						});
					}
				} catch (IllegalArgumentException ex) {
					// ignore
				}
			}
		}

		// The framed message image is drawn only when there is no card; with a card, the card uses
		// that area.
		if (card == null) {
			// Paint the images
			drawImage(gc, rect);
		}

		// Title Color
		if (!SwtUtils.usingHighContrast()) {
			gc.setForeground(ColorCache.getColor("HEADING_FOREGROUND"));
		}

		int leftOffset = MARGIN;
		int topOffset = 0;

		String titleFontString = null;

		// Paint the title
		if ((this.sender != null) && (card != null)) {
			// The card paints its line into the buffer at y=4, 8 pixels short of the right edge.
			// Exceptions from it are ignored so the rest of the paint still runs.
			try {
				if (card instanceof SwtBusinessCard) {
					((SwtBusinessCard) card).paintNoBackground(gc, new Rectangle(0, 4, rect.width - 8, -1));
				}
			} catch (Exception e1) {
			}

		} else if (messageText == null) {

			// set the message
			if ((alertData instanceof AlertInfo)
					&& (((AlertInfo) alertData).getSubjectBarText() != null)) {
				// The subject-bar title is drawn only when the message text widget is absent,
				// shifted right past the message image by getImageMargin.
				titleFontString = ((AlertInfo) alertData).getSubjectBarText();
			}

			if (titleFontString != null) {

				gc.drawText(titleFontString, // String to print
						leftOffset + getImageMargin(), // start offset X
						MARGIN + topOffset, // start offset Y
						true // transparent background
				);

				int textHeight = gc.textExtent(titleFontString).y;
			}
		}

		// Copies the finished buffer to the screen in one step; this is skipped when drawing went
		// directly to the event GC.
		if (gc == offscreenGc) {
			e.gc.drawImage(offimage, 0, 0);
         }
	}

	/**
	 * Indicates whether currently cached images require refreshing
	 * 
	 * @return Whether cached images require refreshing
	 */
	@Tested
	private boolean needRefreshOffScreen() {
		// The Mac case always returns true, so the buffer is rebuilt on every paint there.
		if (offscreenImageSize.x != size.x || offscreenImageSize.y != size.y
				|| OSUtils.isMac()) {
			return true;
		}
		return false;
	}

	private Image bgImage = null;
	/**
	 * Width of the white frame on each side of the message image, used by drawImage and
	 * getImageMargin.
	 */
	private final int BORDER = 3;

	/**
	 * Paint the message image (if defined) inside a rounded frame.
	 */
	private void drawImage(GC gc, Rectangle rect) {

		// if there is a message image to be displayed then paint it
		if (this.alertData instanceof AlertOptions && this.alertData.getMessageImage() != null) {

			Image tempImage = this.alertData.getMessageImage();

			Rectangle bounds = tempImage.getBounds();
			// Only the width decides the drawn square. A width over 0x25 (37) pixels is drawn as
			// 37 by 37, and a smaller image is drawn as width by width, so its height is stretched
			// to match; for example, 64x48 is drawn as 37x37.
			int maxSide = bounds.width;

			// resize very big images
			if (maxSide > 0x25) {
				maxSide = 0x25;
			}

			gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			// A white rounded frame (corner arcs of 6) with BORDER on each side, then a
			// theme-colored square underneath the image itself.
			gc.fillRoundRectangle(rect.x + MARGIN, rect.y + MARGIN, maxSide + (2 * BORDER), maxSide
					+ (2 * BORDER), 6, 6);

			gc.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
			gc.fillRectangle(rect.x + MARGIN + BORDER, rect.y + MARGIN + BORDER, maxSide, maxSide);

			// paint a scaled version of the image
			gc.drawImage(tempImage, 0, 0, bounds.width, bounds.height, rect.x + MARGIN + BORDER,
					rect.y + MARGIN + BORDER, maxSide, maxSide);
		}
	}

	private int getImageMargin() {

		// Horizontal space taken by the image: MARGIN + 2*BORDER + the capped width, for example
		// 10 + 6 + 37 = 53 for a 48-pixel-wide image, or 0 without an image.
		if (this.alertData.getMessageImage() != null) {

			int maxSide = this.alertData.getMessageImage().getBounds().width;
			// resize very big images
			if (maxSide > 0x25) {
				maxSide = 0x25;
			}
			return (MARGIN + (BORDER * 2) + maxSide);
		}

		return 0;
	}

	/**
	 * Keeps displayName4Acc in step with the sender: a directoryInfo change uses the directory
	 * "Name" entry, and a displayName change uses the new value. Null or unchanged names are
	 * ignored, so the earlier name stays.
	 */
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (propertyName == null) {
				return;
			}
			if ("directoryInfo".equals(propertyName)) {
				DirectoryInfo dirInfo = sender.getDirectoryInfo();
				String name = null;
				if (dirInfo != null) {
					name = (String) dirInfo.get("Name");
				}
				
				if (name != null && !name.equals(displayName4Acc)) {
					displayName4Acc = name;
				}
			} else if ("displayName".equals(propertyName)) {
				String name = (String) evt.getNewValue();
				if (name != null && !name.equals(displayName4Acc)) {
					displayName4Acc = name;
				}
			}
		}
	};

	/**
	 * Filled lazily by the getValue handler in setupAccessible; null means it has not been
	 * computed yet.
	 */
	private String displayName4Acc = null;

	/**
	 * {@inheritDoc}
	 */
	public void resize() {
		Shell shell = getShell();
		if (shell != null) {
			// Shrinking to 0x0 before pack makes the shell take its preferred size even when that
			// is smaller than its current size; layout(true) first flushes cached child sizes.
			shell.setSize(0, 0);
			shell.layout(true);
			shell.pack();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, new StringBuilder("Resize alert window ").append(shell).append(", ").append(shell.getSize()).toString());
			}
			// The region is rebuilt from the packed bounds, so the rounded-rectangle clip matches
			// the new size.
			shell.setRegion(DrawingUtils.getRoundRectangleRegion(0, 0, shell.getBounds().width,
					shell.getBounds().height, 6));
		}

	}

}
