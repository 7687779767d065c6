/*
 * Shows a borderless dial pad window that floats over a parent shell and works in one of two
 * modes. Without a call id it collects a number and starts an audio call. With a call id it sends
 * each digit typed, pasted or clicked into the existing call as DTMF, and records those characters
 * so close() can offer to save them as a passcode. Callers construct the pad, call layout() once
 * to build the hidden window, then call toggle() to place and show it. From then on, parent Move
 * events keep the pad at the offset toggle stored. Digit buttons are kept in arrays indexed 0 to
 * 9, with 10 for '*' and 11 for '#'.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.internal.EndCallButton;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Also acts as the SWT Move listener of the parent shell: layout registers this instance, and
 * handleEvent re-anchors the pad whenever the parent moves.
 */
public class DialPad implements Listener {

	/**
	 * Null until layout runs; isDisposed, getShell and toggle all depend on it being created.
	 */
	Shell shell;
	/**
	 * Call id; null selects dial mode, non-null selects DTMF mode in the verify listener,
	 * handleDial and the call button state.
	 */
	String placeId;
	/**
	 * Set only by main; while true, getImage reads button images from a fixed directory on disk
	 * instead of going through ImageUtils.
	 */
	private static boolean local = false;
	/**
	 * Normal, pressed and hover images per button, indexed by button number, so index 10 is '*'
	 * and index 11 is '#'. loadImages fills them with the same file for normal and hover.
	 */
	Image[] image = new Image[12];
	Image[] imageDown = new Image[12];
	Image[] imageHover = new Image[12];
	/**
	 * Filled by setupButton during layout; traversal and arrow-key handlers index into it
	 * directly, so each of the 12 slots must be created before any key handling runs.
	 */
	Canvas[] buttons = new Canvas[12];

	private Image backgroundImage;
	private final Shell parent;

	/**
	 * Every DTMF character sent while this pad is alive; a non-empty value at close time triggers
	 * the save-passcode dialog.
	 */
	private StringBuilder dtmfChars = new StringBuilder();;
	private static final int PAD = 6;

	/**
	 * Offset of the pad from the parent's location. toggle writes it and handleEvent reads it, so
	 * the pad keeps the same relative place when the parent moves.
	 */
	private volatile int xLoc;
	private volatile int yLoc;

	/**
	 * Base shell size outside high-contrast mode; layout adds platform, language and font
	 * adjustments to it.
	 */
	static final int DEFAULT_HEIGHT = 290;
	static final int DEFAULT_WIDTH = 185;

	/**
	 * Base shell size in high-contrast mode, where the button images are scaled by 1.8.
	 */
	static final int HEIGHT_HCMODE = 610;
	static final int WIDTH_HCMODE = 381;
	
	/**
	 * offset evaluates to 290 - 148 = 142.
	 */
	int height = 148;
	int offset = DEFAULT_HEIGHT - height;
	Color borderColor = new Color(null, 144, 160, 184);
	Color bgTop = new Color(null, 255, 255, 255);
	Color bgBottom = new Color(null, 34, 34, 34);
	Color blue = new Color(null, 13, 154, 213);
	Color blue2 = new Color(null, 8, 139, 183);
	Color blue3 = new Color(null, 14, 84, 111);
	Color textBoxColor = new Color(null, 238, 238, 238);
	Color callButtonBoderColor = new Color(null, 11, 142, 197);
	Color phoneNumberFGColor = new Color(null, 119, 119, 119);
	Font callButtonFont = new Font(null, "Helvetica", 10, SWT.BOLD);
	Font callButtonFontMac = new Font(null, "Helvetica", 12, SWT.BOLD);
	Font phoneNumberFont = new Font(null, "Helvetica", 9, SWT.BOLD);
	Font phoneNumberFontMac = new Font(null, "Helvetica", 12, SWT.BOLD);

	Rectangle sliderRect = new Rectangle(0, 0, 0, 0);
	int style = 512;
	Text phone;
	Label header;
	Label closeimg;
	Label img;
	Font phoneFont;

	/**
	 * Captured at construction; layout asks it whether "dtmfDigits" is supported to choose which
	 * key handling to install.
	 */
	CallManager manager = TelephonyCallHandler.getCallManager();
	private static final Logger logger = Logger.getLogger(DialPad.class
			.getName());
	/**
	 * Read once at construction, so a later change to the preference does not affect a pad that
	 * already exists.
	 */
	private boolean promptSavePasscode = TelephonyUIPlugin.getDefault()
				.getPreferenceStore().getBoolean("promptSavePasscode");

	private EndCallButton callButton;

	/**
	 * Set in layout when the prompt text measures taller than 15 px. It selects the lower button
	 * rows and bottom-anchors the call button.
	 */
	private boolean isLargeFont = false;

	/**
	 * Reports true before layout as well as after disposal, because shell stays null until layout
	 * creates it.
	 */
	public boolean isDisposed() {
		if (shell == null)
			return true;
		else
			return shell.isDisposed();
	}

	/*
	 * Listener implementation for the parent Shell move event (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		// Parent moves that arrive before layout or after disposal are ignored; otherwise the pad
		// moves to parent location plus the stored offset.
		if (shell == null || shell.isDisposed())
			return;
		else
			shell.setLocation(parent.getLocation().x + xLoc,
					parent.getLocation().y + yLoc);
	}

	/**
	 * Images are loaded here, before any shell exists; layout must still be called to build the
	 * window.
	 */
	public DialPad(Shell parent, String placeId) {
		loadImages();
		this.placeId = placeId;
		this.parent = parent;
	}

	/**
	 * No call id, so the pad runs in dial mode.
	 */
	public DialPad(Shell parent) {
		loadImages();
		this.parent = parent;
	}

	public String getCallId() {
		return placeId;
	}

	/**
	 * Paints the shell background from the client area: a filled rectangle followed by two nested
	 * one-pixel borders. High-contrast mode only sets system colors on the GC and draws nothing.
	 */
	void onPaint(GC gc) {
		Rectangle clientArea = shell.getClientArea();
		if( !SwtUtils.usingHighContrast() ) {
			
			
			// fillRectangle uses the GC background, so the area is filled with bgBottom; the
			// foreground set here only matters for later line drawing.
			gc.setForeground(bgTop);
			gc.setBackground(bgBottom);
			gc.fillRectangle(clientArea.x, 
							 clientArea.y, 
							 clientArea.width, 
							 clientArea.height);
			// Outer border on the last pixel row and column (width - 1, height - 1); the next
			// rectangle sits one pixel inside it (x + 1, width - 3).
			gc.setForeground(new Color(null, 204, 204, 204));
			gc.drawRectangle(clientArea.x, 
							 clientArea.y, 
							 clientArea.width - 1, 
							 clientArea.height - 1);
			gc.setForeground(new Color(null, 153, 153, 153) );
			gc.drawRectangle(clientArea.x + 1, 
							 clientArea.y + 1, 
							 clientArea.width - 3, 
							 clientArea.height - 3);
		} else {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW));
		}
		// Top section of dialpad
		gc.setForeground(borderColor);
		gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(bgTop);


	}

	/**
	 * The passcode dialog is parented on the pad's parent shell, because the pad's own shell is
	 * disposed by its close. The passcode dialog opens only when the preference is set and at least one DTMF
	 * character was sent during this pad's life.
	 */
	public void close() {
		// The parent reference is copied to a local before the pad's own shell goes away.
		Shell parentShell = parent;
		shell.close();
		if (promptSavePasscode  && dtmfChars.toString().length() != 0) {
			// The call is looked up by id at close time, so it reflects the call's current state
			// rather than its state when the pad opened.
			Call call = CallHandler.getCall(placeId);
			new SavePasscodeDialog(parentShell, call, dtmfChars.toString())
					.open();
		}

	}


	/**
	 * Builds every widget of the pad in a fixed order. The colored strips come first, then shell
	 * sizing, the phonebook label, the text box, the close label, mode-specific key handling, the
	 * digit buttons, the call button, the tab list and finally the drag listener. The shell is
	 * left hidden for toggle to show.
	 */
	public void layout() {
		
		// Without a parent nothing is built and shell stays null.
		if (parent == null) {
			return;
		}

		// NO_FOCUS keeps the pad from taking focus when it is shown; toggle calls setActive and
		// sets focus explicitly.
		this.shell = new Shell(parent, SWT.NO_TRIM | SWT.NO_FOCUS);
		// The listener removes itself after running so it fires at most once.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {

				onDispose();
				shell.removeDisposeListener(this);
			}
		});

		/*************************************************************************/

		// Top section of DialPad
		Composite topSection = new Composite(shell, SWT.NONE);
		// Three stacked strips 3, 1 and 1 px high, each inset 2 px from the left and right edges,
		// form the colored band along the top of the pad.
		FormData topSectionForm = new FormData(100, 3);
		topSectionForm.top = new FormAttachment(0, 2);
		topSectionForm.left = new FormAttachment(0, 2);
		topSectionForm.right = new FormAttachment(100, -2);
		topSection.setLayoutData(topSectionForm);
		topSection.setBackground(blue);

		Composite secondSection = new Composite(shell, SWT.NONE);
		FormData secondSectionForm = new FormData(100, 1);
		secondSectionForm.top = new FormAttachment(topSection, 0);
		secondSectionForm.left = new FormAttachment(0, 2);
		secondSectionForm.right = new FormAttachment(100, -2);
		secondSection.setLayoutData(secondSectionForm);
		secondSection.setBackground(blue2);

		Composite thirdSection = new Composite(shell, SWT.NONE);
		FormData thirdSectionForm = new FormData(100, 1);
		thirdSectionForm.top = new FormAttachment(secondSection, 0);
		thirdSectionForm.left = new FormAttachment(0, 2);
		thirdSectionForm.right = new FormAttachment(100, -2);
		thirdSection.setLayoutData(thirdSectionForm);
		thirdSection.setBackground(blue3);

		/**********************
		 * Dialpad shell resize logic
		 *********************/
		setShellSizeAdjustmentForLargeFonts();

		// Chooses the shell size by contrast mode, language, platform and font. The large-font
		// adjustments come from setShellSizeAdjustmentForLargeFonts, which has just run and filled
		// those fields.
		if (!SwtUtils.usingHighContrast() && TelephonyUtil.isEnglish() ) {
			if (OSUtils.isWin32()) {
				int fontHeight = Display.getCurrent().getSystemFont()
						.getFontData()[0].getHeight();
				
				int adjustment = 0;
				
				// Adjustment by system font height: 9 or smaller gives 0, 10 gives 11, and 11 or
				// 12 gives 35 because the second test overrides the first. For example, a 12 pt
				// font gives 185 + 35 - 1 = 219 by 290 + 35 - 1 = 324, with zero large-font
				// adjustments because 12 is not above 12.
				if (fontHeight > 9 && fontHeight >= 10) {
					adjustment = 11;
				}
				if(fontHeight > 10 && fontHeight <= 12)
				{
					adjustment = 35;
				}
								
				this.shell.setSize((DEFAULT_WIDTH + adjustment - 1)+widthAdjustmentForLargeFont, (DEFAULT_HEIGHT + adjustment - 1)+heightAdjustmentForLargeFont );
				
			} else {
				this.shell.setSize(DEFAULT_WIDTH - 1, DEFAULT_HEIGHT - 1);
			}
		} else if (!SwtUtils.usingHighContrast() && !TelephonyUtil.isEnglish() ) {
				// Polish on Mac gets 25 extra pixels each way, for example 209 by 314 when the
				// large-font adjustments are zero.
				if ( OSUtils.isMac() && TelephonyUtil.isPolish() ) {
					int adjustment = 25;
					this.shell.setSize((DEFAULT_WIDTH + adjustment - 1)+widthAdjustmentForLargeFont, (DEFAULT_HEIGHT + adjustment - 1)+heightAdjustmentForLargeFont );
				} else {
					// Other non-English languages are widened by 15 px and keep the default
					// height, giving 200 by 289.
					this.shell.setSize((DEFAULT_WIDTH + 15)+widthAdjustmentForLargeFont, (DEFAULT_HEIGHT - 1)+heightAdjustmentForLargeFont );
				} 
		} else {// high contrast mode
			// High-contrast size is 380 by 609 plus any large-font adjustments.
			this.shell
					.setSize((WIDTH_HCMODE - 1)+widthAdjustmentForLargeFont,
							(HEIGHT_HCMODE - 1)+heightAdjustmentForLargeFont);
		}

		// set the shell and set it layout
		shell.setLayout(new FormLayout());

		
		/**********************
		 * Phonebook image
		 *********************/
		img = new Label(shell, SWT.NONE);
		// Phonebook label: clicking it shows the hover image, runs the phonebook action, then
		// restores the normal image on mouse up.
		img.setBackground(bgBottom);
		// Availability is checked once here, so a phonebook action registered after layout does
		// not enable the label.
		img.setEnabled(isPhoneBookAvailable());
		img.addMouseListener(new MouseListener() {

			public void mouseDown(MouseEvent e) {

				
				img.setImage(ImageUtils.getImage("images/oneUI/dialPad/ST9_dialpad_phonebook_contacts_hover.png"));
				openPhoneBook();
			}

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
				img.setImage(ImageUtils.getImage("images/oneUI/dialPad/ST9_dialpad_phonebook_contacts.png"));
			}

		});
		
		// The displayed image is scaled in high contrast so that the form size computed below
		// matches it.
		img.setImage(SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()) : getCallImage() );

		FormData form = new FormData();

		// The label's layout data is platform specific. Mac Tiger and Linux use fixed percentages
		// and padding, other Mac versions attach below the third strip, and the rest pad the image
		// by 6 px (12 px in high contrast).
		if (TelephonyCoreUtil.isMac()) {
			if (TelephonyCoreUtil.isMacTiger()) {
				form.left = new FormAttachment(13, 0);
				form.top = new FormAttachment(8, 0);
				form.height = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().height + 26 : getCallImage().getBounds().height + 26;
				form.width = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().width + 34 : getCallImage().getBounds().width + 34;
			}
			else {
				form.left = new FormAttachment(13, 0);
				form.top = new FormAttachment(thirdSection, 22);
			}
			
		} else if (TelephonyCoreUtil.isLinux()) {
			form.left = new FormAttachment(phone, 9);
			form.top = new FormAttachment(25, 0);
			form.height = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().height + 12 :getCallImage().getBounds().height + 12; 
			form.width = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().width + 12 :getCallImage().getBounds().width + 12;
		} else {
			// For example, a 20 x 20 image outside high contrast gets a 26 x 26 form.
			form.left = new FormAttachment(13, 0);		
			form.top = new FormAttachment(thirdSection, 21);
			form.height = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().height + 12 : getCallImage().getBounds().height + 6; 
			form.width = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getCallImage()).getBounds().width + 12 : getCallImage().getBounds().width + 6;
			
		}

		img.setLayoutData(form);

		/**********************
		 * Text Box
		 *********************/

		phone = new Text(shell, SWT.NONE);
		// The box starts with the prompt text, which doubles as its tooltip. The key listener and
		// button presses clear it once the user starts entering digits.
		phone.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		if(OSUtils.isMac()){
			phone.setFont(phoneNumberFontMac);
		}else{
			phone.setFont(phoneNumberFont);
		}
		phone.setText(Messages.click_enter_num_tooltip);
		phone.setToolTipText(Messages.click_enter_num_tooltip);
		// Places the caret at the start so the prompt is not selected.
		phone.setSelection(0);
		phone.setSize(150, 16);
		phone.setBackground(textBoxColor);
		if (TelephonyCoreUtil.isMac()) {
			phone.setFont(phoneNumberFontMac);

		}
		phone.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.click_enter_num;
			}
		});

		// Tab moves to button 1. Shift+Tab jumps to the call button and sets detail to
		// TRAVERSE_NONE so SWT's own traversal does not move focus again.
		phone.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					buttons[1].setFocus();
					e.doit = true;
				}
				if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					callButton.setFocus();
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = true;
				}
			}
		});
		
		// Clears the prompt on the first key press so typed characters replace it instead of being
		// appended.
		phone.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// As soon as a key is pressed, remove the prompt text.
				if(Messages.click_enter_num_tooltip.equalsIgnoreCase(phone.getText())) {
					phone.setText(""); //$NON-NLS-1$
				}
			}
			
			public void keyReleased(KeyEvent e) {
				// nothing
			}
		});
		

		// Central DTMF path. In DTMF mode each text change is checked here before it lands in the
		// box, and accepted dial characters are sent to the call. In dial mode the listener
		// returns at once, so any text is allowed.
		phone.addVerifyListener(new VerifyListener() {
		
			
			public void verifyText(VerifyEvent e) {
				// The call is looked up on every change, so it follows the call's current state.
				Call call = CallHandler.getCall(placeId);

				// only digits typed or pasted for an existing call id are handled here
				if(placeId == null || (call != null && e.keyCode == SWT.CR))
					return;
				
				// A single character comes from typing or button appends. getDigit returns -1 for
				// non-dial characters; those are rejected with doit = false, so only dial
				// characters appear in the box. Deletions carry empty text and fall through both
				// branches unchanged.
				if(e.text.length() == 1) {
					int value = getDigit(e.text.charAt(0));
					if (value != -1) {
						call = CallHandler.getCall(placeId);
						sendDTMFDigit(call, value);
					}
					else {
						e.doit = false;
					}
				}
				else if(e.text.length() > 1) {
					
					// Pasted text: the trimmed form goes into the error dialog and the
					// whitespace-free form into the log.
					String nonTrimmedVersion = e.text.trim();
					
					String trimmedString = nonTrimmedVersion.replaceAll("\\s+", "");
					
					// Every raw character must map to a DTMF digit. The first one that does not
					// rejects the whole paste, shows an error and sends nothing; otherwise the
					// digits are rebuilt through getChar and sent as one string, for example "12#"
					// from a pasted "12#".
					char[] chars = e.text.toCharArray();
					StringBuilder sb = new StringBuilder();
					for(char c : chars) {
						int value = getDigit(c);
						if(getDigit(c) == -1) {
							logger.fine("Invalid chars in string pasted into dialpad : " + trimmedString);
							e.doit = false;
							MessageDialog.openError(getShell(), 
									Messages.incorrect_information, 
									NLS.bind(Messages.invalid_dialpad_paste, nonTrimmedVersion));
							return;
						}
						sb.append(getChar(value));
					}
					// Goes through sendDTMFString, which records the string in dtmfChars before
					// checking the call.
					sendDTMFString(CallHandler.getCall(placeId), sb.toString());
				}
			}
		}
		);

		// Text box placement by platform. Mac and the default case attach it to the right of the
		// phonebook label; Linux uses fixed percentages of the shell.
		FormData phoneForm = new FormData();
		if (TelephonyCoreUtil.isMac()) {
			if (TelephonyCoreUtil.isMacTiger()) {
				phoneForm.top = new FormAttachment(thirdSection, 25);
				phoneForm.right = new FormAttachment(64, 0);
			} else {
				phoneForm.top = new FormAttachment(thirdSection, 22);
				phoneForm.left = new FormAttachment(img, 4);
				phoneForm.right = new FormAttachment(100, -22);
			}
			phoneForm.left = new FormAttachment(img, 4);
		} else if (TelephonyCoreUtil.isLinux()) {
			phoneForm.top = new FormAttachment(thirdSection, 25);
			phoneForm.right = new FormAttachment(63, 0);
			phoneForm.left = new FormAttachment(15, 0);
		} else {
			phoneForm.top = new FormAttachment(thirdSection, 22);
			phoneForm.right = new FormAttachment(100, -22);
			phoneForm.left = new FormAttachment(img, 4);
		}

		// measure the prompt text to detect large system fonts
		GC textGC = new GC(phone);
		// The prompt text is measured with a temporary GC, which is disposed straight after
		// measuring.
		Point extent = textGC.stringExtent(phone.getText());
		textGC.dispose();
		// A text height above 15 px marks a large font. For example, a height of 18 makes the box
		// 18 px high, sets isLargeFont, and outside high contrast resizes the shell to 185 by 325,
		// overriding the size chosen earlier.
		if (extent.y > 15) {
			phoneForm.height = extent.y;
			isLargeFont = true;
			if (!SwtUtils.usingHighContrast()) {
				shell.setSize(DEFAULT_WIDTH, 325);
			}
		} else {
			phoneForm.height = 16;
		}
		// The width is fixed at 147 px; the height is 16 px for normal fonts or the measured text
		// height.
		phoneForm.width = 147;
		phone.setLayoutData(phoneForm);
		// Raises the text box to the top of its siblings' z-order so overlapping labels do not
		// cover it.
		phone.moveAbove(null);

		/**********************
		 * Close Image
		 *********************/
		closeimg = new Label(shell, SWT.NONE);
		// Close label in the top-right corner, 7 px from the right edge and 8 px from the top,
		// sized exactly to its image.
		closeimg.setBackground(bgBottom);
		closeimg.setImage(SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getImage("ST9_dialpad_close.png")) : getImage("ST9_dialpad_close.png") );
		form = new FormData();
		form.right = new FormAttachment(100, -7);
		form.top = new FormAttachment(0, 8);
		form.height = SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getImage("ST9_dialpad_close.png")).getBounds().height : getImage("ST9_dialpad_close.png").getBounds().height;
		form.width =SwtUtils.usingHighContrast() ? SwtUtils.getScaledImage(getImage("ST9_dialpad_close.png")).getBounds().width :  getImage("ST9_dialpad_close.png").getBounds().width;
		closeimg.setLayoutData(form);
		closeimg.setToolTipText(Messages.close);
		closeimg.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.close;
			}
		});
		closeimg.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
				
				// Mouse coordinates are relative to the label, so releasing after dragging off it
				// cancels the close.
				if( !isInside(e.x, e.y, closeimg) ) return;
				
				close();
			}

		});
		// Exposes the label to assistive technology as a push button whose value is the close
		// message.
		closeimg.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					@Override
					public void getValue(AccessibleControlEvent e) {
						e.result = Messages.close;
					}

					@Override
					public void getRole(AccessibleControlEvent e) {
						e.detail = ACC.ROLE_PUSHBUTTON;
					}

					@Override
					public void getState(AccessibleControlEvent e) {
						e.result = "64";
					}
				});
		closeimg.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.close;
			}
		});

		closeimg.addFocusListener(new FocusListener() {

			// The focus ring is drawn on a display-wide GC at the label's screen position. In a
			// bidi UI the x origin is shifted by the width before mapping. focusLost triggers a
			// redraw that paints over the ring.
			public void focusGained(FocusEvent e) {
				GC g = new GC(Display.getCurrent());
				int width = closeimg.getBounds().width;
				int height = closeimg.getBounds().height;
				Point point = null;
				
				if(SwtUtils.isRunningBidiUI()){
					point = shell.toDisplay(
							closeimg.getLocation().x + width, closeimg
							.getLocation().y);
				}else{
					point = shell.toDisplay(
							closeimg.getLocation().x, closeimg
							.getLocation().y);
				}

				g.drawFocus(point.x, point.y, width, height);
				g.dispose();
			}

			// Redrawing the label paints over the ring drawn in focusGained.
			public void focusLost(FocusEvent e) {
				((Label) e.getSource()).redraw();

			}
		});

		// Tab goes to the phonebook label and Shift+Tab to the call button, both set directly
		// before SWT traversal continues.
		closeimg.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					img.setFocus();
				}
				if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					callButton.setFocus();
				}
				e.doit = true;
			}
		});

		closeimg.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			// Enter, keypad Enter or Space closes the pad through close(), so the passcode prompt
			// can still appear. Other keys go through the common Escape/Alt+F4 check.
			public void keyReleased(KeyEvent e) {
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)
						|| (e.character == ' '))
					close();
				else
					checkForCloseKeyEvent(e);

			}

		});

		/**********************
		 * Buttons
		 *********************/
		if (!manager.isCapabilitySupported( "dtmfDigits" ) && placeId != null) {
			// Used when the manager reports no "dtmfDigits" support and a call id is set. It is
			// attached to every child that exists at this point in layout.
			KeyListener listener = new KeyListener() {
				public void keyPressed(KeyEvent e) {
					
					if(e.keyCode == SWT.ESC){
						toggle(shell.getLocation().x, shell.getLocation().y);
						return;
					}

					// Escape calls toggle with the pad's current location, re-applying that
					// position and keeping the pad shown.
					int num = getDigit(e.character);
					if (num == -1)
						return;
					buttons[num].setBackgroundImage(imageDown[num]);

					if (!phone.isFocusControl())
						buttons[num].setFocus();

				}

				// Releasing any key restores the normal image on all 12 buttons, since the press
				// may have highlighted a different button than the one that had focus.
				public void keyReleased(KeyEvent e) {
					for (int i = 0; i < buttons.length; i++) {
						buttons[i].setBackgroundImage(image[i]);
					}
				}
			};

			Control[] children = shell.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control control = children[i];
				control.addKeyListener(listener);
			}
		}
		else {
			// Dial mode, or DTMF mode when the manager supports "dtmfDigits": the box takes focus
			// so typing goes straight into it.
			phone.setEnabled( true );
			phone.setFocus();
			
			// Enter, keypad Enter or Space dials while the text box or phonebook label has focus.
			// The key is checked on press, so Space in the box dials instead of typing. Other keys
			// go through the common close check.
			KeyListener listener = new KeyListener() {
				public void keyPressed(KeyEvent e) {
			
					if(img.isFocusControl() || phone.isFocusControl() ) {
						if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)
								|| (e.character == ' '))
							handleDial();
						else
							checkForCloseKeyEvent(e);
					}
				}

				public void keyReleased(KeyEvent e) {
				}
			};

			
			phone.addKeyListener(listener);
			

			img.setToolTipText(Messages.label_open_phonebook);
			img.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = img.getToolTipText();
				}
			});
			// Any key pressed while the label has focus opens the phonebook.
			img.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					openPhoneBook();
				}

				public void keyReleased(KeyEvent e) {
				}
			});
			// Hovering shows the highlighted image and leaving restores the normal one. mouseEnter
			// is left empty, so the swap waits for SWT's hover delay.
			img.addMouseTrackListener(new MouseTrackListener() {
				public void mouseEnter(MouseEvent e) {
				}

				public void mouseExit(MouseEvent e) {
					img.setImage(ImageUtils.getImage("images/oneUI/dialPad/ST9_dialpad_phonebook_contacts.png"));

				}

				public void mouseHover(MouseEvent e) {
						img.setImage(ImageUtils.getImage("images/oneUI/dialPad/ST9_dialpad_phonebook_contacts_hover.png"));
				}
			});
			

			// Same focus-ring approach as the close label: drawn on a display GC at screen
			// coordinates and erased by redraw on focus loss.
			img.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					GC g = new GC(Display.getCurrent());
					int width = img.getBounds().width;
					int height = img.getBounds().height;
					Point point = null;
					
					if(SwtUtils.isRunningBidiUI()){
						point = shell.toDisplay(
								img.getLocation().x + width, img
								.getLocation().y);
					}else {
						point = shell.toDisplay(
								img.getLocation().x, img
								.getLocation().y);
					}
					
					g.drawFocus(point.x, point.y, width, height);
					g.dispose();
				}

				public void focusLost(FocusEvent e) {
					((Label) e.getSource()).redraw();
				}

			});

			// Tab goes to the text box when it is enabled (cancelling default traversal) or to
			// button 1 otherwise; Shift+Tab goes to the close label.
			img.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
						if(phone.isEnabled()){
							phone.setFocus();
							e.detail = SWT.TRAVERSE_NONE;
						}else{
							buttons[1].setFocus();
						}
					}
					if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						closeimg.setFocus();
					}
					e.doit = true;
				}
			});
		}

		// From here on, every parent move calls handleEvent and re-anchors the pad.
		parent.addListener(SWT.Move, this);

		/**
		 * listener to escape dialpad
		 */
		shell.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Dispose on Enter or Space, close on the close keys
				if (!shell.isFocusControl()){
					return;
				}
				// This path calls dispose() rather than close(), so the save-passcode dialog is
				// not offered when the shell itself handles Enter or Space.
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)
						|| (e.character == ' '))
					dispose();
				else
					checkForCloseKeyEvent(e);

			}
		});

		/*************************************************************************/
		shell.addPaintListener(new PaintListener() {
			// Delegates to onPaint for the gradient-free background and border.
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});
		
		// Button positions are FormAttachment numerators, meaning percentages of the shell size.
		// Columns start at 12, 39 and 65 percent, and rows at 15, 32, 49 and 66 percent plus a top
		// adjustment. The bottom row holds '*' (10), 0 and '#' (11).
		if( !SwtUtils.isRunningBidiUI() ) {
			
			// for high contrast
			int hct = 0;
			
			// High contrast widens the column spacing: with hct = 5 the columns become 12, 44 and
			// 75 percent.
			if( SwtUtils.usingHighContrast() ) hct = 5;

			// Large fonts push every row down by 7 percent instead of 3. For example, button 5
			// lands at left 39 percent and top 32 + 7 = 39 percent.
			if( isLargeFont && !SwtUtils.usingHighContrast() ) {
				int topAdjust = 7;
				setupButton(1, 12, 15 + topAdjust);
				setupButton(2, 39+hct, 15 + topAdjust);
				setupButton(3, 65+(hct*2), 15 + topAdjust);
				int secondRowTop = 32;
				if(SwtUtils.usingHighContrast())
					secondRowTop = 32 + 1;
				setupButton(4, 12, secondRowTop + topAdjust);
				setupButton(5, 39+hct, secondRowTop + topAdjust);
				setupButton(6, 65+(hct*2), secondRowTop + topAdjust);
				int thirdRowTop = 49;
				if(SwtUtils.usingHighContrast())
					thirdRowTop = 49 + 2;
				setupButton(7, 12, thirdRowTop + topAdjust);
				setupButton(8, 39+hct, thirdRowTop + topAdjust);
				setupButton(9, 65+(hct*2), thirdRowTop + topAdjust);
				int fourthRowTop = 66;
				if(SwtUtils.usingHighContrast()) 
					fourthRowTop = 66 + 3;
				setupButton(10, 12, fourthRowTop + topAdjust);
				setupButton(0, 39+hct, fourthRowTop + topAdjust);
				setupButton(11, 65+(hct*2), fourthRowTop + topAdjust);
			}else {
				// Normal fonts: button 1 sits at 12 percent left and 18 percent top.
				int topAdjust = 3;
				setupButton(1, 12, 15 + topAdjust);
				setupButton(2, 39+hct, 15 + topAdjust);
				setupButton(3, 65+(hct*2), 15 + topAdjust);
				int secondRowTop = 32;
				if(SwtUtils.usingHighContrast()) 
					secondRowTop = 32 + 1;
				setupButton(4, 12, secondRowTop + topAdjust);
				setupButton(5, 39+hct, secondRowTop + topAdjust);
				setupButton(6, 65+(hct*2), secondRowTop + topAdjust);
				int thirdRowTop = 49;
				if(SwtUtils.usingHighContrast()) 
					thirdRowTop = 49 + 2;
				setupButton(7, 12, thirdRowTop + topAdjust);
				setupButton(8, 39+hct, thirdRowTop + topAdjust);
				setupButton(9, 65+(hct*2), thirdRowTop + topAdjust);
				int fourthRowTop = 66;
				if(SwtUtils.usingHighContrast()) 
					fourthRowTop = 66 + 3;
				setupButton(10, 12, fourthRowTop + topAdjust);
				setupButton(0, 39+hct, fourthRowTop + topAdjust);
				setupButton(11, 65+(hct*2), fourthRowTop + topAdjust);
			}
			
		}
		else{ // for RTL
			// Bidi layouts list each row in reverse (3, 2, 1 from the lowest numerator) with
			// columns at 15, 40 and 65 percent. Arabic and Hebrew use higher rows than other bidi
			// languages, starting at 17 rather than 32 percent.
			if( !TelephonyUtil.isArabic() && !TelephonyUtil.isHebrew() ) {
				int hct = 0;
				if( SwtUtils.usingHighContrast() ) hct = 5;

				int topAdjust;
				topAdjust = 5;

				// For example, button 3 is attached at 15 percent left and 32 + 5 = 37 percent
				// top.
				setupButton(3, 15, 32 + topAdjust);
				setupButton(2, 40+hct, 32 + topAdjust);
				setupButton(1, 65+(hct*2), 32 + topAdjust);
				int secondRowTop = 46;
				if(SwtUtils.usingHighContrast()) 
					secondRowTop = 49;//high contrast mode
				setupButton(6, 15, secondRowTop + topAdjust);
				setupButton(5, 40+hct, secondRowTop + topAdjust);
				setupButton(4, 65+(hct*2), secondRowTop + topAdjust);
				int thirdRowTop = 60;
				if(SwtUtils.usingHighContrast())
					thirdRowTop = 66;//high contrast mode
				setupButton(9, 15, thirdRowTop + topAdjust);
				setupButton(8, 40+hct, thirdRowTop + topAdjust);
				setupButton(7, 65+(hct*2), thirdRowTop + topAdjust);
				int fourthRowTop = 74;
				if(SwtUtils.usingHighContrast()) 
					fourthRowTop = 83;//high contrast mode
				setupButton(11, 15, fourthRowTop + topAdjust);
				setupButton(0, 40+hct, fourthRowTop + topAdjust);
				setupButton(10, 65+(hct*2), fourthRowTop + topAdjust);
			}
			else {
				// Arabic and Hebrew rows start at 17 + 5 = 22 percent; the high-contrast values
				// match those of the other bidi branch.
				int hct = 0;
				if( SwtUtils.usingHighContrast() ) hct = 5;

				int topAdjust = 5;
				setupButton(3, 15, 17 + topAdjust);
				setupButton(2, 40+hct, 17 + topAdjust);
				setupButton(1, 65+(hct*2), 17 + topAdjust);
				int secondRowTop = 32;
				if(SwtUtils.usingHighContrast()) 
					secondRowTop = 49;//high contrast mode
				setupButton(6, 15, secondRowTop + topAdjust);
				setupButton(5, 40+hct, secondRowTop + topAdjust);
				setupButton(4, 65+(hct*2), secondRowTop + topAdjust);
				int thirdRowTop = 47;
				if(SwtUtils.usingHighContrast()) 
					thirdRowTop = 66;//high contrast mode
				setupButton(9, 15, thirdRowTop + topAdjust);
				setupButton(8, 40+hct, thirdRowTop + topAdjust);
				setupButton(7, 65+(hct*2), thirdRowTop + topAdjust);
				int fourthRowTop = 62;
				if(SwtUtils.usingHighContrast())
					fourthRowTop = 83;//high contrast mode
				setupButton(11, 15, fourthRowTop + topAdjust);
				setupButton(0, 40+hct, fourthRowTop + topAdjust);
				setupButton(10, 65+(hct*2), fourthRowTop + topAdjust);
			}
		}
	/**
	 * Call Button
	 */
	Action callAction = new Action() {
			// Clicking the call button runs the same dial-or-close logic as pressing Enter in the
			// text box.
			public void run() {
					handleDial();
				}
			};

			// The mnemonic marker is removed from the label because the button draws the text
			// itself.
			String str = SwtUtils.removeMnemonic(Messages.call);
		callButton = new EndCallButton(shell, null, str, null,
				null, callAction, SWT.NONE, blue, bgTop, callButtonBoderColor,
				blue);

		FormData cBForm = new FormData();

		// Mac uses a fixed 140 x 28 button 13 px above the bottom. High contrast stretches it
		// between the '*' and '#' buttons. Other platforms inset it from both sides, anchor it to
		// the bottom for large fonts and otherwise 242 px below the third strip.
		if (OSUtils.isMac()) {
			cBForm.left = new FormAttachment(0, 21);
			cBForm.bottom = new FormAttachment(100, -13);
			cBForm.height = 28;
			cBForm.width = 140;
			callButton.setFont(callButtonFontMac);

		}else{
			if( SwtUtils.usingHighContrast() ) {
				cBForm.bottom = new FormAttachment(100, -5);
				cBForm.left = new FormAttachment(buttons[10], 0);
				cBForm.right = new FormAttachment(buttons[11], 0);
				cBForm.width = 170;
			}else{
				if( ! (TelephonyUtil.isArabic() || TelephonyUtil.isHebrew()) )
					cBForm.left = new FormAttachment(0, 23);
				else
					cBForm.left = new FormAttachment(0, 50);
				cBForm.right = new FormAttachment(100, -18);
					
				// With large fonts the shell was made taller, so the button follows the bottom
				// edge instead of a fixed offset from the top.
				if( isLargeFont ) {
					cBForm.bottom = new FormAttachment(100, -5);
				} else {
					cBForm.top = new FormAttachment(thirdSection, 242);
				}
				cBForm.width = 140;
			}

			cBForm.height = 28;
			callButton.setFont(callButtonFont);
		}
		
		// Tab goes to the close label and Shift+Tab to the '#' button, closing the focus loop
		// around the pad.
		callButton.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					closeimg.setFocus();
				}
				if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {

					buttons[11].setFocus();
				}
				e.doit = true;
			}
		});
		callButton.setLayoutData(cBForm);
		callButton.setBackground(bgBottom);

		callButton.setHeight(cBForm.height);
		callButton.setWidth(cBForm.width);

		// With a live call, dialing another number from the pad is not offered, so the button is
		// disabled. Enter can still reach handleDial, which then just closes the pad.
		if(CallHandler.getCall(placeId) != null)
			callButton.setEnabled(false);

		
		// Tab order: text box, then 1 to 9, '*', 0, '#', call button, close label, phonebook
		// label.
		if (img != null) {
			
			Control[] tablist = new Control[] { phone, buttons[1],
					buttons[2], buttons[3], buttons[4], buttons[5], buttons[6],
					buttons[7], buttons[8], buttons[9], buttons[10], buttons[0],
					buttons[11], callButton, closeimg, img };
			shell.setTabList(tablist);
		} else {
			Control[] tablist = new Control[] { buttons[1],
					buttons[2], buttons[3], buttons[4], buttons[5], buttons[6],
					buttons[7], buttons[8], buttons[9], buttons[10], buttons[0],
					buttons[11], callButton, closeimg };
			shell.setTabList(tablist);
		}

		// Lets the user drag the pad by any bare area of the shell. The press point is kept in
		// shell coordinates, each move maps the pointer to display coordinates, and the shell is
		// moved so the grab point stays under the pointer.
		Listener listener = new Listener() {

			// Press point relative to the shell; null when no drag is in progress.
			Point clickme;

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseDown:
					clickme = new Point(e.x, e.y);
					break;

				case SWT.MouseUp:
					clickme = null;
					break;

				case SWT.MouseMove:
					if (clickme != null) {
						// For example, a press at (30, 10) and a pointer at display (500, 300)
						// place the shell at (470, 290).
						Point point = shell.getDisplay().map(shell, null, e.x,
								e.y);
						shell.setLocation(point.x - clickme.x, point.y
								- clickme.y);

					}
					break;
				}
			}
		};

		shell.addListener(SWT.MouseDown, listener);
		shell.addListener(SWT.MouseUp, listener);
		shell.addListener(SWT.MouseMove, listener);

		// Stays hidden until toggle positions and shows it.
		shell.setVisible(false);

	}

	/**
	 * slot is zero-based. For slot 2 the result is 20 + 51 * (2 % 3 - 1) = 71, while slots 0
	 * and 1 both give 20.
	 */
	private int getXPosition(int slot) {
		if (slot % 3 - 1 >= 0)
			return 20 + 51 * (slot % 3 - 1);
		else
			return 20;
	}

	/**
	 * Rows are 50 units apart. Slots 1 to 3 give 15, 4 to 6 give 65, 7 to 9 give 115, and 10 to 12
	 * give 165.
	 */
	private int getYPosition(int slot) {
		switch (slot) {
		case 1:
		case 2:
		case 3:
			return 15;
		case 4:
		case 5:
		case 6:
			return 65;
		case 7:
		case 8:
		case 9:
			return 115;
		case 10:
		case 11:
		case 12:
			return 165;
		}
		// Any slot outside 1 to 12 falls back to the first row.
		return 15;
	}



	/**
	 * Looks up the registered call-menu actions and runs the runnable of every action whose id
	 * matches the phonebook id. The runnables run synchronously on the calling thread.
	 */
	private void openPhoneBook() {
		
		CallMenuAction[] actions = TelephonyUIPlugin.getDefault()
				.getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu");

		// No registered actions means there is no phonebook, so the click does nothing.
		if(actions == null || actions.length == 0)
			return;
		
		// to find phone book action which is required to open it.
		String idToFind = "com.ibm.sametime.sut.ui.phonebook";
		for(int i = 0; i < actions.length; i++) {
			CallMenuAction tempAction = actions[i];
			// Matching uses equals on each action's id.
			if(tempAction.getId().equals(idToFind)) {
				Runnable r = tempAction.getRunnable();
				r.run();
			}
		}

		
		
	}
	
	/**
	 * Performs the same lookup as openPhoneBook but only reports whether a matching action exists,
	 * returning true on the first match.
	 */
	private boolean isPhoneBookAvailable() {
		CallMenuAction[] actions = TelephonyUIPlugin.getDefault()
				.getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu");

		if(actions == null || actions.length == 0)
			return false;
		// to find phone book action which is required to open it.
		String idToFind = "com.ibm.sametime.sut.ui.phonebook";
		for(int i = 0; i < actions.length; i++) {
			CallMenuAction tempAction = actions[i];			
			if(tempAction.getId().equals(idToFind)) {
				if(tempAction != null)
					return true;
			}
		}
		return false;
	}

	private Image getCallImage() {
		return ImageUtils.getImage("images/oneUI/dialPad/ST9_dialpad_phonebook_contacts.png");
	}

	/**
	 * In local mode each call creates a new Image from a file, so each call yields a separate
	 * image. Otherwise the name is resolved under the plugin's dial pad image folder through
	 * ImageUtils.
	 */
	private Image getImage(String name) {
		if (local)
			return new Image(DisplayLoop.getDisplay(),
					"C:/uim/m2/workspaces/impersonality/com.ibm.collaboration.realtime.telephony.ui/images/dialpad/"
							+ name);
		else
			return ImageUtils.getImage("images/oneUI/dialPad/" + name);
	}

	/**
	 * Callers treat -1 as "not a dial character" and any other result as a button index from 0 to
	 * 11.
	 */
	private int getDigit(char ch) {
		return TelephonyUtil.getDTMFDigit(ch);

	}

	/**
	 * Inverse of the button numbering: 0 to 9 give their digit, 10 gives '*' and 11 gives '#'.
	 */
	private char getChar(int ch) {
		switch (ch) {
		case 0:
			return '0';
		case 1:
			return '1';
		case 2:
			return '2';
		case 3:
			return '3';
		case 4:
			return '4';
		case 5:
			return '5';
		case 6:
			return '6';
		case 7:
			return '7';
		case 8:
			return '8';
		case 9:
			return '9';
		case 10:
			return '*';
		case 11:
			return '#';
		}
		// Any other value maps to a space.
		return ' ';
	}

	/**
	 * Accessible text for each button. '#' comes from a localized message so screen readers can
	 * say it; out-of-range values give an empty string.
	 */
	private String getNumber(int num) {
		String numS = "";
		switch (num) {
		case 0:
			numS = "0";
			break;
		case 1:
			numS = "1";
			break;
		case 2:
			numS = "2";
			break;
		case 3:
			numS = "3";
			break;
		case 4:
			numS = "4";
			break;
		case 5:
			numS = "5";
			break;
		case 6:
			numS = "6";
			break;
		case 7:
			numS = "7";
			break;
		case 8:
			numS = "8";
			break;
		case 9:
			numS = "9";
			break;
		case 10:
			numS = "*";
			break;
		case 11:
			// Uses a localized name for the pound key, unlike getChar, which returns the literal
			// '#'.
			numS = Messages.dialpad_poundkey;
			break;
		}
		return numS;
	}

	/**
	 * With a live call, the typed text was already sent as DTMF while typing, so the pad closes. Without a call id, the
	 * text must pass the phone number check: a valid number starts an audio call and closes the
	 * pad, and an invalid one leaves the pad open with an error.
	 */
	private void handleDial() {
		
		// The call id decides the mode, not whether text was typed.
		if( placeId != null ) {
			Call call = CallHandler.getCall(placeId);
			// With a call id whose call no longer exists, nothing happens and the pad stays open.
			if(call != null) {
				
				close();
			}
		}
		else {
			// Dial mode: the raw box content, which may still be the prompt text, is what gets
			// validated.
			String number = phone.getText();
			if( !TelephonyUtil.isPhoneNumber(number)){// must be a phone number
				
				openErrorDialog();						
				
			}
			else {			
				TelephonyUtil.startAudioCall(number);
				close();
			}
		}
	}

	/**
	 * The error dialog is queued with asyncExec, so it opens after the current key or click
	 * handler has returned.
	 */
	private void openErrorDialog() {
		
		// Show the dialog on the UI thread.
		Display.getDefault().asyncExec( new Runnable(){
			public void run() {
				new OneUITelephonyCommonDialog(null,
				Messages.error, 
				new String[] { Messages.num_not_valid } )
						.open();						
			}			
		});

	}

	/**
	 * Can be called repeatedly, before layout or after disposal. Unlike close(), it never offers
	 * the passcode dialog.
	 */
	public void dispose() {

		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}

	private void onDispose() {

	}

	/**
	 * Coordinates are relative to the control, and the right and bottom edges count as inside. For
	 * example, with a width of 40, x = 40 is inside, while 41 and -1 are outside.
	 */
	boolean isInside(int x, int y, Control c) {
		
		if( x > c.getBounds().width )
			return false;
		
		if( y > c.getBounds().height )
			return false;
		
		if(x < 0 || y < 0 ) 
			return false;
		
		return true;
	}

	/**
	 * All four rectangle edges are inclusive. Negative coordinates are rejected even when the
	 * rectangle itself extends below zero.
	 */
	boolean isInside(int x, int y, Rectangle r) {
		
		if( x < r.x )
			return false;
		
		if( x > r.x+r.width )
			return false;
		
		if( y > r.y+r.height )
			return false;
		
		if( y < r.y )
			return false;
		
		// For example, with r = (-10, -10, 20, 20), the point (-5, 5) passes the edge tests but
		// fails here.
		if( x < 0 || y < 0 ) 
			return false;
		
		return true;
	}

	/**
	 * Loads the normal, pressed and hover images of all dialpad buttons,
	 * scaled up in high-contrast mode.
	 */
	public void loadImages() {
		
		// images for high-contrast mode
		if(SwtUtils.usingHighContrast()){
			// File names come from the loop index. For example, i = 10 loads
			// "ST9_dialpad_numbers_10.png" and its pressed variant for the '*' button, scaled by
			// getScaledImage, which creates a new Image each time.
			for (int i = 0; i < 12; i++) {
				this.image[i] = getScaledImage(getImage("ST9_dialpad_numbers_" + i + ".png"));
				this.imageDown[i] = getScaledImage(getImage("ST9_dialpad_numbers_pressed_" + i + ".png"));
				this.imageHover[i] = getScaledImage(getImage("ST9_dialpad_numbers_" + i + ".png"));	
			}
		//images in normal mode
		}else{
			for (int i = 0; i < 12; i++) {
				this.image[i] = getImage("ST9_dialpad_numbers_" + i + ".png");
				this.imageDown[i] = getImage("ST9_dialpad_numbers_pressed_" + i
						+ ".png");
				this.imageHover[i] = getImage("ST9_dialpad_numbers_" + i + ".png");
			}
		}	
	}

	/**
	 * Scales an image by 1.8, truncating each side. For example, 30 x 25 becomes 54 x 45. A new
	 * Image is built from the scaled data and the original is left as it is; the original is
	 * returned only when no descriptor could be created.
	 */
	private static Image getScaledImage(Image image){

		final double scale = 1.8;
		final int width = (int) (scale * image.getBounds().width);
		final int height = (int)(scale * image.getBounds().height) ;
        ImageData imd  = image.getImageData();
        imd  = imd.scaledTo(width, height);
        ImageDescriptor imageDes = ImageDescriptor.createFromImageData(imd);
    if(imageDes!=null)
    	return imageDes.createImage();
    else
    	return image;
  }
	/**
	 *
	 * @param number
	 *          Number represented by the button. Choose a number from [0-9],
	 *          10 for '*' or 11 for '#'
	 */
	private void setupButton(int number) {

		// Maps a button number to a grid slot: 0 goes to slot 11 (bottom middle) and '#' to slot
		// 12, while 1 to 10 keep their own number. For example, button 6 gets x from slot 5, which
		// is 71, and y from slot 6, which is 65.
		int nickLoc = number;
		if( number == 0 ) {
			nickLoc = 11;
		} else if( number == 11 ) {
			nickLoc = 12;
		}

		setupButton(number, getXPosition(nickLoc - 1), getYPosition(nickLoc));
	}

	/**
	 * Creates one digit canvas, sizes it to its image, places it by percentage attachments and
	 * installs its hover, click, accessibility, focus, traversal and key handlers. The button
	 * number is stored as widget data for releaseAction.
	 */
	private void setupButton(final int buttonNumber, int xPos, int yPos) {

		buttons[buttonNumber] = new Canvas(shell, 1024);
		buttons[buttonNumber].setVisible(true);
		buttons[buttonNumber].setEnabled(true);
		buttons[buttonNumber].setBackground(bgBottom);

		// Reloads all images if the first normal image has been disposed, so the buttons are never
		// given disposed images.
		if (this.image == null || this.image[0].isDisposed()) {
			loadImages();
		}
		if (this.image == null)
			return;

		// Each canvas is exactly as large as its normal image, which is 1.8 times larger in
		// high-contrast mode.
		int width = this.image[buttonNumber].getBounds().width;
		int height = this.image[buttonNumber].getBounds().height;
		FormData form = new FormData();
		// xPos and yPos are percentages of the shell, not pixels.
		form.top = new FormAttachment(yPos, 0);
		form.height = height;

		form.left = new FormAttachment(xPos, 0);
		form.width = width;
		buttons[buttonNumber].setLayoutData(form);

		buttons[buttonNumber].pack();

		buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);

		// releaseAction reads this back to know which character to append.
		buttons[buttonNumber].setData(buttonNumber);

		// Hover swaps to the hover image and leaving restores the normal image; these images are
		// the same files, loaded separately.
		buttons[buttonNumber].addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {

				buttons[buttonNumber].setBackgroundImage(imageHover[buttonNumber]);
			};

			public void mouseExit(MouseEvent e) {
				buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);
			}
		});

		buttons[buttonNumber].addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				
						}

			// Pressing shows the pressed image and clears the prompt so the digit appended on
			// release starts the number.
			public void mouseDown(MouseEvent e) {
				buttons[buttonNumber].setBackgroundImage(imageDown[buttonNumber]);
				// open phonenumber edit mode
				if(Messages.click_enter_num_tooltip.equalsIgnoreCase(phone.getText())) {
					phone.setText(""); //$NON-NLS-1$
				}
			}

			public void mouseUp(MouseEvent e) {
				// Releasing outside the canvas cancels the press, so no digit is entered.
				if( ! isInside( e.x , e.y , buttons[buttonNumber] ) ) return;
				Canvas c = (Canvas) e.getSource();
				releaseAction(c, buttonNumber);
			}

		});
		// The accessible value and name both come from getNumber, so '#' is announced by its
		// localized name.
		buttons[buttonNumber].getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					@Override
					public void getValue(AccessibleControlEvent e) {
						e.result = getNumber(buttonNumber);
					}

					@Override
					public void getRole(AccessibleControlEvent e) {
						e.detail = ACC.ROLE_PUSHBUTTON;
					}

					@Override
					public void getState(AccessibleControlEvent e) {
						e.result = "64";
					}
				});
		buttons[buttonNumber].getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = getNumber(buttonNumber);
					}
				});

		buttons[buttonNumber].addFocusListener(new FocusListener() {

			// Focus draws a ring at the button's screen position, mirrored in bidi, and shows the
			// hover image; focus loss redraws and restores the normal image.
			public void focusGained(FocusEvent e) {
				GC g = new GC(Display.getCurrent());
				int width = buttons[buttonNumber].getBounds().width;
				int height = buttons[buttonNumber].getBounds().height;
				
				Point point = null;
				if(SwtUtils.isRunningBidiUI()){
					 point = shell.toDisplay(
							buttons[buttonNumber].getLocation().x + width,
							buttons[buttonNumber].getLocation().y);
				}else {
					 point = shell.toDisplay(
							buttons[buttonNumber].getLocation().x,
							buttons[buttonNumber].getLocation().y);
				}
				

				g.drawFocus(point.x, point.y, width, height);
				g.dispose();

				buttons[buttonNumber].setBackgroundImage(imageHover[buttonNumber]);

			}

			// The redraw paints over the ring drawn on the display GC.
			public void focusLost(FocusEvent e) {
				((Canvas) e.getSource()).redraw();

				buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);

			}

		});
		buttons[buttonNumber].addPaintListener(new PaintListener() {

			// A repaint would paint over the ring, so a focused button draws it again after each
			// paint.
			public void paintControl(PaintEvent e) {
				Canvas c = (Canvas) e.getSource();
				if (c == Display.getCurrent().getFocusControl()) {

					GC g = new GC(Display.getCurrent());
					int w = buttons[buttonNumber].getBounds().width;
					int h = buttons[buttonNumber].getBounds().height;
					Point point = null;
					if(SwtUtils.isRunningBidiUI()){
						 point = shell.toDisplay(
								buttons[buttonNumber].getLocation().x + w,
								buttons[buttonNumber].getLocation().y);
					}else {
						 point = shell.toDisplay(
								buttons[buttonNumber].getLocation().x,
								buttons[buttonNumber].getLocation().y);
					}
					g.drawFocus(point.x, point.y, w, h);
					g.dispose();
				}
			}

		});
		buttons[buttonNumber].addTraverseListener(new TraverseListener() {
			// Shift+Tab from button 1 goes to the text box, cancelling default traversal, or to
			// the call button when the box is disabled.
			public void keyTraversed(TraverseEvent e) {

				if (buttonNumber == 1) {
					if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						if(phone.isEnabled()){
							phone.setFocus();
							e.detail = SWT.TRAVERSE_NONE;
						}else{
							callButton.setFocus();
						}
					}
				}

				// For '#', any traversal key moves focus to the call button while the text box is
				// enabled.
				if (buttonNumber == 11) {
					
					if(phone.isEnabled()){
						callButton.setFocus();
					}
				}

				e.doit = true;

			}

		});
		buttons[buttonNumber].addKeyListener(new KeyListener() {

			// Enter, keypad Enter or Space shows the pressed image only on press; the digit is
			// entered on release.
			public void keyPressed(KeyEvent e) {

				if(buttons[buttonNumber].isFocusControl()) {
					if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)
							|| (e.character == ' '))
						buttons[buttonNumber].setBackgroundImage(imageDown[buttonNumber]);
				}
				
				// Arrow keys move focus around the keypad grid through the perform* helpers.
				switch (e.keyCode) {

				case SWT.ARROW_RIGHT:

					performRight(buttonNumber);
					break;

				case SWT.ARROW_LEFT:

					performLeft(buttonNumber);
					break;

				case SWT.ARROW_DOWN:
					performDown(buttonNumber);
					break;

				case SWT.ARROW_UP:
					performUp(buttonNumber);
					break;
				}

			}

			public void keyReleased(KeyEvent e) {
				// Handles a key release in one of three ways. The button's own digit, Enter or
				// Space enter this button's digit through releaseAction. Another dial character
				// jumps to that button and appends the character. Anything else goes to the
				// Escape/Alt+F4 check.
				Canvas c = (Canvas) e.getSource();
				// The digits are compared as strings. For example, pressing '7' on button 5
				// compares "5" with "7", while Enter on any button compares against "-1".
				if (!Integer.toString(buttonNumber).equalsIgnoreCase(
						Integer.toString(getDigit(e.character))))
					if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)
							|| (e.character == ' '))
						releaseAction(c, buttonNumber);
					else if (getDigit(e.character) != -1) {
						
						// For example, pressing '7' while button 5 has focus highlights and
						// focuses button 7 and appends '7'.
						int num = getDigit(e.character);
						buttons[num].setBackgroundImage(imageDown[num]);
						buttons[num].setFocus();
						if(phone.getText().contains(Messages.click_enter_num)){
							phone.setText(phone.getText().replace(
									Messages.click_enter_num, ""));
						}
						// Text.append fires the Verify event, so in DTMF mode the appended digit
						// is sent to the call by the verify listener.
						phone.append(new String(new char[] {e.character}));
					} else {
						checkForCloseKeyEvent(e);
					}
				else
					releaseAction(c, buttonNumber);
			}
		});

	}

	/**
	 * @param buttonNumber
	 */
	private void performRight(int buttonNumber) {
		// Moves right along the sequence 1 to 9, then '*', then 0, then '#'. For example, 3 goes
		// to 4, 9 goes to '*' (10), '*' goes to 0 and 0 goes to '#'. '#' has no right neighbour.
		if (buttonNumber < 10 && buttonNumber > 0) {
			buttons[buttonNumber + 1].setFocus();
		} else if (buttonNumber == 10) {
			buttons[0].setFocus();
		} else if (buttonNumber == 0) {
			buttons[11].setFocus();
		}
	}

	/**
	 * @param buttonNumber
	 */
	private void performLeft(int buttonNumber) {
		// Moves left along the same sequence. For example, 4 goes to 3, '#' goes to 0 and 0 goes
		// to '*'. Button 1 has no left neighbour.
		if (buttonNumber > 1 && buttonNumber < 11) {
			buttons[buttonNumber - 1].setFocus();
		} else if (buttonNumber == 11) {
			buttons[0].setFocus();
		} else if (buttonNumber == 0) {
			buttons[10].setFocus();
		}
	}

	/**
	 * @param buttonNumber
	 */
	private void performUp(int buttonNumber) {
		// Moves up one row. Buttons 4 to 10 go to n - 3, so '*' (10) goes to 7; '#' goes to 9 and
		// 0 goes to 8. Buttons 1 to 3 stay put.
		if (buttonNumber > 3 && buttonNumber < 11) {
			buttons[buttonNumber - 3].setFocus();
		} else if (buttonNumber == 11) {
			buttons[9].setFocus();
		} else if (buttonNumber == 0) {
			buttons[8].setFocus();
		}
	}

	/**
	 * @param buttonNumber
	 */
	private void performDown(int buttonNumber) {
		// Moves down one row. Buttons 1 to 7 go to n + 3, so 7 goes to '*' (10); 8 goes to 0 and 9
		// goes to '#'. The bottom row stays put.
		if (buttonNumber < 8 && buttonNumber > 0) {
			buttons[buttonNumber + 3].setFocus();
		} else if (buttonNumber == 8) {
			buttons[0].setFocus();
		} else if (buttonNumber == 9) {
			buttons[11].setFocus();
		}
	}

	/**
	 * @param c
	 * @param buttonNumber
	 */
	private void releaseAction(Canvas c, int buttonNumber) {

		// The digit comes from the canvas's stored data, not from buttonNumber. The two agree here
		// because every caller passes the button's own canvas.
		int tag = (Integer) c.getData();

		buttons[tag].setBackgroundImage(imageDown[tag]);

		phone.setForeground(Display.getCurrent().getSystemColor( SWT.COLOR_BLACK ));
		Font fontValue;

		if(OSUtils.isMac()){
			fontValue = phoneNumberFontMac;
		}else{
			fontValue = phoneNumberFont;
		}
		phone.setFont(fontValue);


		// For example, tag 10 appends "*" and tag 5 appends "5"; in DTMF mode the verify listener
		// sends each appended character.
		if (tag == 10)
			phone.append("*");
		else if (tag == 11)
			phone.append("#");
		else
			phone.append(String.valueOf(tag));
		// The message is removed after appending, so a digit added behind that leftover text ends
		// up alone in the box.
		if(phone.getText().contains(Messages.click_enter_num)){
			phone.setText(phone.getText().replace(
					Messages.click_enter_num, ""));
		}
		// Restores the normal image, ending the pressed look set above or on key press.
		buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);

	}

	private void sendDTMFDigit(Call call, int value) {
		// The character is recorded before sending, so it counts toward the passcode prompt even
		// if sending fails.
		dtmfChars.append(getChar(value));
		TelephonyUtil.sendDTMFDigit( call,value);
	}

	private void sendDTMFString(Call call, String string) {
		// Only the length is logged, so the digits themselves never reach the log.
		logger.fine("sendDTMFString attempt, length : " + (string == null ? 0 : string.length()));
    	
  		dtmfChars.append( string );
  		
		if( call == null )
			return;
		else if( call.isCapabilitySupported( "dtmfEvent" ) ) {
			// Per-tone sending is preferred when the call supports "dtmfEvent"; otherwise the
			// whole string goes through sendDtmfDigits, and failures are only logged.
			sendPasscode( call , string );
		} else if( call.isCapabilitySupported( "dtmfDigits" ) ) {
			try {
				call.sendDtmfDigits(string);
			} catch (TelephonyServiceException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE,  e.getMessage(), e);
			}
		}
	  	else {
	  		logger.finer(  "Could not send digits.  Call does not support sending dtmf" );
	  	}		

	}

	/**
	 * Sends a string tone by tone and blocks the calling thread while doing so. It waits 250 ms
	 * after each tone and 2000 ms for each pause character (',', 'p' or 'P'). For example, "12,3#"
	 * sends 1, 2, 3 and 11 with 4 x 250 + 2000 = 3000 ms of waiting.
	 */
	public static void sendPasscode( Call c , String code ) {
		
		try {			
			char[] t = code.toCharArray();
			for( int i = 0; i < t.length; i++ ) {
				int j = -1;
				char k = t[ i ];
				// '*' and '#' map to tone numbers 10 and 11. Any other character that is not a
				// pause goes through Integer.parseInt, so it must be a decimal digit or
				// NumberFormatException reaches the caller.
				if( k == '*' )
					j = 10;
				else if( k == '#' )
					j = 11;
				else if( k == ','  || k == 'p' || k == 'P' )
				{
					// pause character
					Thread.sleep(2000);
				}
				else
					j = Integer.parseInt( String.valueOf(k) );
				
				// Pause characters leave j at -1, so no tone is sent for them.
				if( j != -1 ) {					
					c.sendDtmfEvent(j);
					Thread.sleep(250);					
				}
			}

		} catch( TelephonyServiceException se ) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,  se.getMessage(), se);
		} catch( InterruptedException ie ) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,  ie.getMessage(), ie);
		}
	}

	/**
	 * Standalone harness: marks images as local, builds a parent shell with a GO button, and pumps
	 * events until that shell is disposed.
	 */
	public static void main(String[] args) {
		local = true;
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new FormLayout());

		Button b = new Button(shell, SWT.PUSH);
		b.setText("GO");

		final DialPad pad = new DialPad(shell);
		// layout is queued to run after the parent shell is set up; the pad is shown only when GO
		// is pressed.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				pad.layout();
			}

		});
		
	 // GO places the pad at the mouse cursor's position.
	 b.addSelectionListener(new SelectionListener() {
			
			
			public void widgetSelected(SelectionEvent arg0) {
					pad.toggle(Display.getDefault().getCursorLocation().x , Display.getDefault().getCursorLocation().y );
				
			}
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		});

		shell.open();
		while ( !shell.isDisposed() )
			Display.getCurrent().readAndDispatch();
	}

	/**
	 * Shows the pad at a screen position, clamped so it does not run past the right or bottom edge
	 * of the display's client area. For example, on a 1920 px wide area, x = 1800 with a 195 px
	 * pad becomes 1725. Left and top overflow are not corrected.
	 */
	public void toggle(int xLocation, int yLocation) {
	
		if(xLocation + shell.getSize().x > Display.getCurrent().getClientArea().width )
		{
			xLocation = Display.getCurrent().getClientArea().width - shell.getSize().x;
		}
		if(yLocation + shell.getSize().y > Display.getCurrent().getClientArea().height )
		{
			yLocation = Display.getCurrent().getClientArea().height - shell.getSize().y;
		}
		
		// Storing the position relative to the parent lets handleEvent keep it when the parent
		// later moves.
		this.xLoc = xLocation - parent.getLocation().x;
		this.yLoc = yLocation - parent.getLocation().y;

		shell.setLocation( parent.getLocation( ).x+ xLoc,
				 		   parent.getLocation( ).y+ yLoc);
	
		// setActive is needed because the shell was created with NO_FOCUS.
		shell.setVisible(true);
		shell.setActive();
		// Focus goes to the text box when it is enabled, otherwise to button 1.
		if(phone.isEnabled()){
			phone.setFocus();
		}else{
			buttons[1].setFocus();
		}
	}


	public Shell getShell() {
		return shell;
	}

	/**
	 * Escape, or F4 with exactly the Alt modifier, closes the pad through close(). Any other key
	 * strips the click_enter_num message from the box.
	 */
	private void checkForCloseKeyEvent(KeyEvent e) {
		// Any other key removes the prompt text from the text box.
		if (e.keyCode == SWT.ESC || (e.stateMask==SWT.ALT && e.keyCode==SWT.F4)) // Esc or Alt+F4
			close();
		else if(phone.getText().contains(Messages.click_enter_num)){
			phone.setText(phone.getText().replace(
					Messages.click_enter_num, ""));
		}
	}

	/**
	 * Extra shell height and width for system fonts above 12 pt, added to every size layout
	 * computes.
	 */
	int heightAdjustmentForLargeFont = 0;
	int widthAdjustmentForLargeFont  = 0;	
	
	/**
	 * Must run before layout sizes the shell. Fonts of 12 pt or smaller leave both fields at their
	 * previous values, which start at 0.
	 */
	public void setShellSizeAdjustmentForLargeFonts(){
		
		final int averageFontSize = 12;
		
		int fontHeight = Display.getCurrent().getSystemFont()
		.getFontData()[0].getHeight();
		if(fontHeight > averageFontSize){
			
			// One row per 25 characters of the prompt message, rounded down, plus one. For
			// example, a 40-character message gives 2 rows and a 60-character one gives 3.
			int rowCount = Messages.click_enter_num.length()/25 + 1;
			
			
			// For example, a 14 pt font with 2 rows adds 2 x 14 x 3 = 84 px of height, 3 rows add
			// 3 x 14 x 4 = 168 px, and the width grows by 14 x 5 = 70 px.
			if(rowCount <3)
				heightAdjustmentForLargeFont = rowCount * fontHeight * 3;
			else
				heightAdjustmentForLargeFont = rowCount * fontHeight * 4;
				
			widthAdjustmentForLargeFont = fontHeight * 5;
			
		}
	}

}
