package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantStatus;
import com.ibm.collaboration.realtime.telephony.ui.internal.FloorControlMenuManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

/**
 * This class is the main entry for the data in the Participant List. The class
 * implements the CustomDrawnListDataContainer interface to handle displaying the data
 */
@SuppressWarnings("restriction")
public class ParticipantItemContainer implements CustomDrawnListDataContainer {

	/**
	 * Amount of padding to use on the left and right side of the participant data
	 */
	private static final int LEFT_RIGHT_MARGIN = 12;

	/**
	 * Amount of padding to use on the top and bottom of participant data
	 */
	private static final int TOP_BOTTOM_MARGIN = 8;

	/**
	 * Size of the scaled participant profile image
	 */
	private static final int PROFILE_IMAGE_SIZE = 32;

	/**
	 * Image path for default profile (no photo) image
	 */
	private static final String IMAGE_PROFILE_SILHOUETTE = "images/oneUI/NoPhotoPerson48.png"; //$NON-NLS-1$

	/**
	 * Image for the drop down menu
	 */
	private static final String IMAGE_MENU_DROPDOWN = "ST9_dropdown_list.png"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the even row background color in colorRegistry
	 */
	private static final String COLOR_BACKGROUND_EVEN = "colorBackgroundEven"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the odd row background color in colorRegistry
	 */
	private static final String COLOR_BACKGROUND_ODD = "colorBackgroundOdd"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the focused row background color in colorRegistry
	 */
	private static final String COLOR_BACKGROUND_FOCUSED = "colorBackgroundFocused"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the bottom border color in colorRegistry
	 */
	private static final String COLOR_MAIN_BOTTOM_BORDER = "colorBottomBorder"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the focus color in colorRegistry
	 */
	private static final String COLOR_FOCUS_COLOR = "colorFocus"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the main text color in colorRegistry
	 */
	private static final String COLOR_TEXT = "colorText"; //$NON-NLS-1$

	/**
	 * Constant used to lookup the title text color in colorRegistry
	 */
	private static final String COLOR_TITLE_TEXT = "colorTitleText"; //$NON-NLS-1$

	/**
	 * Extension point ID to retrieve the participants annotations
	 */
	private static final String EXTENSION_POINT_ID = "com.ibm.rtc.meetings.participants.ui.participantListDataAnnotation"; //$NON-NLS-1$

	/**
	 * Parent composite.
	 */
	private Composite parent = null;

	/**
	 * Participant that this data container represents
	 */
	private ParticipantInternal participant = null;

	/**
	 * Scaled participant image as represented in the list
	 */
	private Image scaledParticipantImage = null;

	/**
	 * Color registry used to get colors used in rendering this data container
	 */
	private ColorRegistry colorRegistry = null; 

	/**
	 * Cached font used to draw the display name
	 */
	private Font displayNameFont = null;

	/**
	 * Cached font used to draw the title information (conditionally displayed)
	 */
	private Font titleFont = null;

	/**
	 * Action ID in this row that is currently focused
	 */
	private int focusedAction = 0;

	/**
	 * Total number of user actions available
	 */
	private int totalActions = 0;

	/**
	 * Is this row currently focused?
	 */
	private boolean isFocused = false;

	/**
	 * This flag indicates whether or not the container for this row instance is
	 * currently focused
	 */
	private boolean isListFocused = false;
	
	/**
	 * List containing the regions where annotation icons are
	 * located on this row. This is used when processing mouse clicks.
	 */
	private List<Rectangle> activeAnnotationPositions = null;
	
	/**
	 * The rectangle where we painted the menu drop down, this is used for mouse
	 * click processing if the drop down is selected. 
	 */
	private Rectangle menuDropdownPosition = null;

	/**
	 * List used to filter the Live Names context menu
	 */
	private List<String> rejectedLiveNameActions = null;

	private int sectionId;	

	/**
	 * Annotation drawn on the right side of the row
	 */
	private ParticipantListDataAnnotation annotation;
	private Point annotationPoint;
	
	/**
	 * Call control menu manager instance
	 */
	private FloorControlMenuManager _floorControlMenuManager;

	/**
	 * Dummy label holding the floor control context menu
	 */
	private Label dummy;
	
	/**
	 * Is the focus inside the menu?
	 */
	private boolean isMenuFocused = false;

	/**
	 * Is the annotation in focus?
	 */
	private boolean isAnnotationFocused;

	/**
	 * Used to listen for name information changes.
	 */
	private PersonListener personListener = null;

	/**
	 * UserDataProvider, used to retrieve other user information (that is not
	 * directly supported by PeopleService)
	 */
	private UserDataProviderExt dataProvider;

	/**
	 * Flag to indicate whether or not the extended photo has been loaded
	 */
	private boolean extendPhotoLoaded = false;

	/**
	 * Constructor.
	 */
	public ParticipantItemContainer() {
		
		// The filter list and the dropdown rectangle must exist before any paint or mouse event;
		// mouseUp reads the rectangle even if the dropdown image was never drawn, and an empty
		// rectangle contains no point.
		rejectedLiveNameActions = new ArrayList<String>();
		menuDropdownPosition = new Rectangle(0, 0, 0, 0);
	
		// Cached names of actions that will be filtered out of the Live Names menu
		createRejectedLiveNameActionsList();

		activeAnnotationPositions = new ArrayList<Rectangle>();
		// Only one annotation is used per row; paintAnnotations and tabNext rely on this, so
		// totalActions is at most 1.
		annotation = new AVParticipantImageAnnotation();
		dataProvider = new UserDataProviderServiceImpl().getUserDataProvider();

		// Initialize the color registry
		colorRegistry = new ColorRegistry();

		// Initialize the font used to draw the display name (the font used
		// in the control is simply the display "system" font)
		if (Display.getDefault().getHighContrast()) {
			// High contrast mode keeps the plain system font for both name and title, so text
			// follows the user's contrast setting rather than the fixed 15 and 12 pixel targets.
			displayNameFont = new Font(Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0]);
			titleFont = new Font(Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0]);
		} else {
			// Grab display font
			FontData fontData = Display.getDefault().getSystemFont().getFontData()[0];
			Font font = new Font(Display.getDefault(), fontData);

			// Get the best fit font for 15 pts (final name rendering is bold)
			fontData = getBestFitFont(15);
			fontData.setStyle(SWT.BOLD);
			displayNameFont = new Font(Display.getDefault(), fontData);

			// Get the best fit font for 12 pts
			fontData = getBestFitFont(12);
			titleFont = new Font(Display.getDefault(), fontData);
		}

		// High contrast takes every row color from the system list colors, so even and odd rows
		// share one background and the bottom border matches it.
		if (Display.getDefault().getHighContrast()) {
			// Initialize the main panel colors
			colorRegistry.put(COLOR_BACKGROUND_EVEN, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BACKGROUND_ODD, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_BACKGROUND_FOCUSED, Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());
			colorRegistry.put(COLOR_MAIN_BOTTOM_BORDER, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
			colorRegistry.put(COLOR_FOCUS_COLOR, Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());

			colorRegistry.put(COLOR_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			colorRegistry.put(COLOR_TITLE_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
		} else {
			// Initialize the main panel colors
			colorRegistry.put(COLOR_BACKGROUND_EVEN, new RGB(250, 250, 250));
			colorRegistry.put(COLOR_BACKGROUND_ODD, new RGB(241, 241, 241));
			colorRegistry.put(COLOR_BACKGROUND_FOCUSED, new RGB(219, 241, 248));
			colorRegistry.put(COLOR_MAIN_BOTTOM_BORDER, new RGB(220, 219, 219));
			colorRegistry.put(COLOR_FOCUS_COLOR, new RGB(139, 192, 233));

			colorRegistry.put(COLOR_TEXT, new RGB(72, 72, 72));
			colorRegistry.put(COLOR_TITLE_TEXT, new RGB(102, 102, 102));
		}
		
	}

	/**
	 * This method handles calculating the best fit font size for the display font.
	 * Note, the calculated size may not be the exact height so it should be checked
	 * to ensure that it is within tolerance
	 * 
	 * @param height
	 *            height requested
	 * @return font data with the best fit for that height
	 */
	public static FontData getBestFitFont(int height) {
		// Searches for the system-font size whose pixel height reaches the requested height.
		// Example: if the system font measures 13 px and 15 is asked for, height steps up by 1
		// until the measured height is at least 15. It may overshoot, so the result is the first
		// size at or past the target, not an exact match.
		GC gc = new GC(Display.getDefault());

		// Get the display font size (which will be at system dpi zoom)
		FontData fontData2 = Display.getDefault().getSystemFont().getFontData()[0];
		// Each probe font is disposed before the next is created, and the last one is disposed
		// before returning, so only the FontData leaves this method and no font handle is kept.
		Font font = new Font(Display.getDefault(), fontData2);
		gc.setFont(font);
		int startingHeight = gc.getFontMetrics().getHeight();

		// Direction is -1 when the starting height equals the target; the shrink loop then does
		// not run and the system size is returned unchanged.
		int direction = -1;
		if (startingHeight < height) {
			direction = 1;
		}

		// If the starting height is less than the selected height, do this
		// until the current height is greater than or equal to the selected height
		if (direction > 0) {
			int currentHeight = startingHeight;
			while (currentHeight < height) {

				// Increase the font size, and then get the new font height
				fontData2.height += direction;
				font.dispose();
				font = new Font(Display.getDefault(), fontData2);
				gc.setFont(font);
				currentHeight = gc.getFontMetrics().getHeight();
			}
		} else {
			// If the starting height is greater than the selected height, do
			// this
			// until the current height is less than or equal to the selected height
			int currentHeight = startingHeight;
			// If the height never drops to the target, the size keeps decreasing; the loop has no
			// lower bound on the font height.
			while (currentHeight > height) {

				// decrease the font size, and then get the new font height
				fontData2.height += direction;
				font.dispose();
				font = new Font(Display.getDefault(), fontData2);
				gc.setFont(font);
				currentHeight = gc.getFontMetrics().getHeight();
			}
		}

		// Dispose the gc and the font and return the font data
		gc.dispose();
		font.dispose();
		return fontData2;
	}

	/**
	 * Create the filter list for the Live Names context menu.
	 */
	private void createRejectedLiveNameActionsList() {
		
		// Entries are contribution item IDs compared against IContributionItem.getId() in
		// filterLiveNameMenu; call, video and desktop share items are removed from the person menu
		// inside the participant list.
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.VideoActionDelegate"); //$NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerActionDelegate"); //$NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate"); //$NON-NLS-1$
		rejectedLiveNameActions.add("com.ibm.ume.integration.uim.actions.inviteaction"); //$NON-NLS-1$
		// share my desktop
		rejectedLiveNameActions.add("com.ibm.collaboration.realtime.instantshare.actions.rightclickaction"); //$NON-NLS-1$
	}

	private void createMenuActions(){
	}

	/**
	 * Set the participant data for this container
	 * 
	 * @param participant
	 *            to set
	 */
	public void setParticipant(ParticipantInternal participant) {
		this.participant = participant;
		applyPersonPropListenerForStatus();
	}

	/**
	 * Register a listener on the participant's person to follow status changes
	 */
	private void applyPersonPropListenerForStatus() {
		try {
			// A listener is added only when a person exists at set time. Calling setParticipant
			// again adds a new listener and overwrites the reference, and dispose removes only the
			// last one.
			if (participant != null && participant.getPerson() != null) {
				personListener = new PersonListener();
				participant.getPerson().addPropertyChangeListener(personListener);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Listener for changes to a name, which calls refreshUI.
	 */
	class PersonListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Property changes may arrive off the UI thread, so the redraw is posted to the
			// display thread.
			if (event.getPropertyName().equals("status") || event.getPropertyName().equals("alerts") || event.getPropertyName().equals("statusImgKey")) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						refreshUI();
					}
				});
			}
		}
	}

	/**
	 * Return the participant for this container
	 * 
	 * @return participant
	 */
	public ParticipantInternal getParticipant() {
		return participant;
	}

	@Override
	public void registerControl(Composite parent) {
		this.parent = parent;

		createMenuActions();

		LiveNameService liveNameService = LiveNameServiceUtil.getLiveNameService();
		ISelectionProvider selectionProvider = new PersonSelectionHandler();
		// The Live Names menu becomes the parent control's own menu; openMenu later shows
		// parent.getMenu(), which is this menu.
		MenuManager livename_menu =(MenuManager) liveNameService.createLiveNameContextMenu().registerContextMenu(this.parent, selectionProvider);
	
		// Filtering runs each time before the menu is shown, because contributors can add items
		// again every time the menu is rebuilt.
		livename_menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				filterLiveNameMenu((MenuManager) manager);
			}
		});

	}


	private void filterLiveNameMenu(MenuManager manager) {
		IContributionItem[] items = manager.getItems();
		// filter menu actions
		if (items != null && items.length > 0) {
			for (IContributionItem item : items) {
				if (getDisallowedLiveNameActions().contains(item.getId())) {
					manager.remove(item.getId());
				}
			}
		}
		// anchor plugin actions to different section
		if (manager.getItems().length > 0) {
			manager.insertBefore(manager.getItems()[0].getId(), new Separator("participantListMain")); //$NON-NLS-1$
		} else
			manager.add(new Separator("participantListMain")); //$NON-NLS-1$
	}

	private boolean isLocalUser() {
		return false;
	}

	private List<String> getDisallowedLiveNameActions() {
		return rejectedLiveNameActions;
	}

	@Override
	public void deRegisterControl(Composite composite) {
	}

	@Override
	public int compareTo(Object arg0) {
		int result = 0;
		// A null name on this item, or a foreign argument, compares as equal (0). If the other
		// item's name is null while this one is not, String.compareTo throws.
		if ((getName() != null) && (arg0 instanceof ParticipantItemContainer)) {
			ParticipantItemContainer pItem = (ParticipantItemContainer) arg0;
			result = this.getName().compareTo(pItem.getName());
		}

		return result;
	}

	@Override
	public String getName() {
		String name = null;
		if (participant != null) {
			name = participant.getDisplayName();
		}
		return name;
	}

	@Override
	public Point computeSize(Composite parent, int wHint, int hHint) {
		Point size = new Point(0, 0);
		GC gc = new GC(parent);

		// Minimum height is the 32 px photo plus an 8 px margin above and below, so 48 px. Width
		// starts at 24 px for the left and right margins.
		size.y += PROFILE_IMAGE_SIZE;
		size.y += (2 * TOP_BOTTOM_MARGIN);

		size.x += (2 * LEFT_RIGHT_MARGIN);

		if (getName() != null) {

			String name = getName();
			Point nameSize = gc.textExtent(name);

			// Add the size of the title identifier
			String position = getTitle();
			int positionHeight = 0;
			if (position != null) {
				Point positionSize = gc.textExtent(position);
				// The 8 px is added on top of the measured title height so the title gets space
				// below the name. The name is measured with the gc's default font, not the bold
				// name font used when painting.
				positionHeight = positionSize.y + 8;
			}

			size.x += nameSize.x;
			// Height grows only when name plus title is taller than the 48 px photo row; otherwise
			// the photo sets the row height.
			if (size.y < (nameSize.y + positionHeight)) {
				size.y += (nameSize.y + positionHeight) - size.y;
			}
		}

		// If the width of the whole container is less than
		// the width of the parent, expand it to take up the
		// width
		if (size.x < wHint) {
			size.x = wHint;
		}
		gc.dispose();

		return size;

	}

	@Override
	public String getAccessibleDescription() {
		return null;
	}

	@Override
	public String getAccessibleName() {
		String answer = null;

		// Get person name and current online status.
		String[] bundleParms = new String[] { participant.getPerson() != null ? participant.getPerson().getDisplayName() : participant.getDisplayName(), CallParticipantStatus.getDisplayStatus(participant) };

		// Focused either on the menu button or on a floor control.
		if (focusedAction == 0)
			answer = NLS.bind(Messages.focusedLivenames_acc_text, bundleParms);
		else if (focusedAction > 0) {
			answer = NLS.bind(Messages.focusedFloorControls_acc_text, bundleParms);
		}
	
		return answer;
	}

	@Override
	public void setIsSelected(boolean isFocused) {
		this.isFocused = isFocused; 
		// A newly selected row always starts with focus on the menu dropdown (action 0).
		focusedAction = 0;
			parent.redraw();
	}

	@Override
	public boolean isSelected() {
		return this.isFocused;
	}

	@Override
	public void keyDown(Event event) {
	}

	@Override
	public void keyUp(Event event) {
		
		// If the menu is focused, then show the menu when 
		// a key is released.
		boolean wasHandled = false; 
		// Menu and annotation focus flags are set during paint by whichever element drew the focus
		// rectangle, so key handling depends on the last paint.
		if ( isListFocused && isMenuFocused && !wasHandled && !isAnnotationFocused) {
			openMenu(menuDropdownPosition.x + 6, menuDropdownPosition.y);
			wasHandled = true;
			isMenuFocused = false; 
		}
		// Open the floor control menu of the annotation on enter.
		if (isListFocused && isAnnotationFocused && !wasHandled && !isMenuFocused) {
			if (annotation.shouldAllowSelection() && annotationPoint != null) {
				// Only Enter (SWT.CR) opens the floor control menu. Other
				// keys still mark the event handled so the menu branch does not run.
				if(event.keyCode == SWT.CR){
					Menu menu = dummy.getMenu();
					// Offsets place the menu just right of and below the annotation's focus
					// rectangle, in display coordinates.
					Point point = parent.toDisplay(new Point(annotationPoint.x + 16, annotationPoint.y + 6));
					menu.setLocation(point.x, point.y);
					menu.setVisible(true);
					isAnnotationFocused = false;
				}
			}
			wasHandled = true;
		}
	}
	

	@Override
	public boolean tabPrevious() {
		boolean retVal = true;

		// Returns false at action 0 so the list can move focus out of this row. A redraw happens
		// either way.
		if (focusedAction > 0) {
			focusedAction--;
		} else {
			retVal = false;
		}

		parent.redraw();
		
		return retVal;
	}

	@Override
	public boolean tabNext() {
		boolean retVal = true;

		// Focus can move from 0 up to totalActions. With no annotation image, totalActions is 0
		// and tabNext returns false at once.
		if (focusedAction < totalActions) {
			focusedAction++;
		} else {
			retVal = false;
		}

		parent.redraw();

		return retVal;
	}
	
	@Override
	public void doubleClick(MouseEvent event) {		
	
		// If chat connection is usable, open the chat editor,
		// otherwise put up a simple modal error dialog
		Person person = participant.getPerson();
		if (person != null) {
			// Chat opens only when the person can accept it; otherwise the reason is shown in an
			// error dialog, posted async so the mouse handler returns first.
			if (PeopleUtil.canAcceptChat(person)) 
			{
				// Build an event
				MessageEvent msgEvent;
				msgEvent = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
				msgEvent.setSourceID(this.getClass().getName());

				// Set the ID
				msgEvent.setProperty("connectionUID", person.getCommunityId()); //$NON-NLS-1$
				msgEvent.setProperty("partnerUID", person.getId()); //$NON-NLS-1$
				msgEvent.setProperty("partnerID", person.getContactId()); //$NON-NLS-1$

				// Post the message
				MessageProcessor mp = MessageProcessor.getInstance();
				mp.postMessageEvent(msgEvent);
			} else {
				final String msg = PeopleUtil.getCannotAcceptChatMsg(person);
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							null,
							msg);
					}
				});
			}
		}
	}

	@Override
	public boolean mouseUp(MouseEvent event) {
		boolean retVal = false;
		// First check the location of the mouse against the regions for annotations
		for (int i = 0; i < activeAnnotationPositions.size(); i++) {
			if (activeAnnotationPositions.get(i).contains(event.x, event.y)) {
				retVal = true;
				if (annotation.shouldAllowSelection()) {
					annotation.imageSelected(event, participant);
				}
				break;
			}
		}
		
		// If no annotation was selected, check to see if the menu 
		// dropdown as selected
		if (!retVal && menuDropdownPosition.contains(event.x, event.y)) {
			int mouseX = event.x;
			int mouseY = event.y;
			openMenu(mouseX,  mouseY);
			retVal = true;
		}
		return retVal;
	}

	@Override
	public boolean mouseDown(MouseEvent event) {
		// Always reports mouse down as handled, so the list does not treat it any further.
		return true;
	}

	@Override
	public void mouseMove(MouseEvent event) {
	}

	@Override
	public void focusGained(FocusEvent event) {
		isListFocused = true;
	}

	@Override
	public void focusLost(FocusEvent event) {
		isListFocused = false;
	}

	/**
	 * Method to update participant data
	 */
	public void refreshUI() {
		// Called from async runnables that may run after the list is gone; the disposed check
		// stops a redraw on a dead control.
		if (!parent.isDisposed()) {
			parent.redraw();
		}
	}

	private void openMenu(int x, int y) {
		Menu ctrlMenu = parent.getMenu();
		Point point = parent.getLocation();
		ctrlMenu.setLocation(parent.toDisplay(x,y)); 
		ctrlMenu.setVisible(true);
	}

	@Override
	public void paint(Composite parent, GC gc, boolean alternateRow) {
		// Set the gc attributes
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);

		Rectangle bounds = parent.getClientArea();
		paintBackground(bounds, gc, alternateRow);
		paintProfileImage(bounds, gc);
		paintStatus(gc);
Point displayNameSize =	paintDisplayName(bounds, gc);
// The first paint creates a Label and a floor control menu on the parent; it is kept
// in dummy for the Enter key handler.
if (dummy == null || dummy.isDisposed()) {
dummy = new Label(parent, SWT.NONE);
String sessionUri = ParticipantListNewViewPart.getViewer().getCallWindow().getCall().getId();
_floorControlMenuManager = new FloorControlMenuManager(participant, sessionUri);
Menu ctrlMenu = _floorControlMenuManager.createContextMenu(dummy);
dummy.setMenu(ctrlMenu);
}

// Measured with the current gc font after paintDisplayName. When the drawn name height equals a
// single line of that font, the title fits below it; when the name wrapped to two lines, the title
// is skipped.
Point compare = gc.stringExtent(participant.getDisplayName());
if(compare.y == displayNameSize.y){
	paintTitle(bounds, gc, displayNameSize.y);
}

		// The dropdown and annotation painters set isMenuFocused and isAnnotationFocused, so they
		// must run after the row's focus state is known and before keys are read.
		paintMenuDropdown(gc, displayNameSize);	
		paintStatusString(bounds, gc);
		paintAnnotations(bounds, gc);
		paintBorder(bounds, gc);
	}
	
	/**
	 * Paint the status string for the participant 
	 * 
	 * @param bounds area to use for painting
	 * @param gc to use for painting
	 * @return Point representing bounds of the text
	 */
	private Point paintStatusString(Rectangle bounds, GC gc) {
		// Grab status
		String name = CallParticipantStatus.getDisplayStatus(participant);
		// Calculate the starting x coordinate and maximum string length
		int maxStringLength = calculateMaxStringWidth(bounds.width / 3);
		// Status text starts 20 px right of the row's middle. Its width limit is a third of the
		// row minus 56 px of margins and photo; for a 600 px row that is 200 - 56 = 144 px.
		int startingXLocation = (bounds.width / 2) + 20;
		
		// Truncate if necessary
		name = truncateString(gc, name, maxStringLength);
		
		// Get the name size and display origin location
		Point nameSize = gc.textExtent(name);
		Point displayOrigin = new Point(startingXLocation, TOP_BOTTOM_MARGIN);
				
		// Set the font and color, and draw the name
		gc.setFont(displayNameFont);
		gc.setForeground(colorRegistry.get(COLOR_TEXT));
		gc.drawText(name, displayOrigin.x, displayOrigin.y);
		
		// If this row is focused, adjust the origin for the focus rect
		if(isFocused && isListFocused && 0 == focusedAction) {

			// Adjust the start location to account for the focus rect
			displayOrigin.x -= 1;
			displayOrigin.y -= 1;
		}
		
		return nameSize;
	}

	/**
	 * Subtracts both side margins and the photo size (24 + 32 = 56 px) from the given share of the
	 * row width. For narrow rows the result can be 0 or negative, and truncateString then shrinks
	 * the text to one character plus an ellipsis.
	 */
	private int calculateMaxStringWidth(int halfWidth) {

		int maxStringLength = halfWidth;
		maxStringLength -= (2 * LEFT_RIGHT_MARGIN);
		maxStringLength -= PROFILE_IMAGE_SIZE;
		return maxStringLength;
	}

	private void paintBackground(Rectangle bounds, GC gc, boolean alternateRow) {

		// Set the background color
		if (isFocused) {
			// In high contrast the focused row uses the system highlight shadow color instead of
			// the registry focus color.
			if (SwtUtils.usingHighContrast()) {
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
			} else {
				gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_FOCUSED));
			}			
		} else if (alternateRow) {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_EVEN));
		} else {
			gc.setBackground(colorRegistry.get(COLOR_BACKGROUND_ODD));
		}

		// Fill the background
		gc.fillRectangle(bounds); 
	}

	private void paintProfileImage(Rectangle bounds, GC gc) {

		// If the scaled participant image isn't created yet, do so
		if (scaledParticipantImage == null) {
			createScaledImage();
		}

		// If the participant image isn't scaled, draw the place holder image
		if (scaledParticipantImage != null) {
			gc.drawImage(scaledParticipantImage, LEFT_RIGHT_MARGIN, TOP_BOTTOM_MARGIN);
		} else {
			// Grab the image and scale
			Image img = ImageUtils.getImage(IMAGE_PROFILE_SILHOUETTE);
			gc.drawImage(img,
				0, 
				0, 
				img.getBounds().width,
				img.getBounds().height, 
				LEFT_RIGHT_MARGIN, 
				TOP_BOTTOM_MARGIN, 
				PROFILE_IMAGE_SIZE,
				PROFILE_IMAGE_SIZE);
		}
	}

	private void paintStatus(GC gc) {

		// Paint participant status if one is set
		Person p = participant.getPerson();
		if ( (p != null ) && (p.getStatusImage() != null) ) {
			Image img = p.getStatusImage();
		 	Rectangle imgBounds = img.getBounds();
			// Puts the status icon at the bottom-right corner of the 32 px photo, aligned by the
			// icon's own width and height.
			gc.drawImage(img, LEFT_RIGHT_MARGIN+32 -imgBounds.width, TOP_BOTTOM_MARGIN+32-imgBounds.height);
		}
	}

	private Point paintDisplayName(Rectangle bounds, GC gc) {

		// Grab display name and do our best to limit to two lines if possible
		String displayName = TelephonyCoreUtil.getParticipantDisplayName(participant);
		// The name may use half the row width minus 56 px; for a 600 px row that is 244 px per
		// line.
		int maxStringLength = calculateMaxStringWidth(bounds.width / 2);
		String truncatedDisplayName = adjustStringToTwoLines(gc, displayName, maxStringLength);

		Point displayOrigin = new Point(LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + 5, TOP_BOTTOM_MARGIN);

		// Set the font and color, and draw the display name
		gc.setFont(displayNameFont);
		gc.setForeground(colorRegistry.get(COLOR_TEXT));
		gc.drawText(truncatedDisplayName, displayOrigin.x, displayOrigin.y);

		Point displayNameSize = gc.textExtent(truncatedDisplayName);

		// If this row is focused, adjust the origin for the focus rect
		if(isFocused && isListFocused && 0 == focusedAction) { 

			// Adjust the start location to account for the focus rect
			displayOrigin.x -= 1;
			displayOrigin.y -= 1;
		}
		return displayNameSize;
	}

	private void paintTitle(Rectangle bounds, GC gc,  int height) {
				
		// If the title is set, then add it 		
		String title = getTitle();
		if (title != null) {
			gc.setFont(titleFont);
			gc.setForeground(colorRegistry.get(COLOR_TITLE_TEXT));
			// Example: a 600 px row gives (600 - 12 - 32 - 40) / 2 = 258 px for the title.
			String truncTitle = truncateString(gc, title, (bounds.width - LEFT_RIGHT_MARGIN - PROFILE_IMAGE_SIZE - 40) / 2);
			// Drawn 2 px below the name block, at the same x as the name.
			gc.drawText(truncTitle, LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + 5, TOP_BOTTOM_MARGIN + height + 2);
		}		
	}

	/**
	 * Method to get the title from the participants user data information
	 * 
	 * @return title (or null)
	 */
	public String getTitle() {
		
		// Get title from PeopleCache. If the title has not been loaded and it's time to perform the load
		// then request the load.
		String title = null;
		Person person = participant.getPerson();
		if (person != null) {
			DirectoryInfo info = person.getDirectoryInfo();
			if (info != null) {
				// Title is read before hasKey is checked, so a loaded title is returned right
				// away. A directory load is requested only when the key is missing and the people
				// cache reports a lookup is needed; until then the method returns null.
				title = (String) info.get("Title");
				if (!info.hasKey("Title")) {
					if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
						PeopleUtil.getPeopleService().loadPersonData(new Person[] { person });
					}
				}
			}
		}
		return title;
	}

	private void paintMenuDropdown(GC gc, Point displayNameSize) {

		Image menuDropdown = ImageUtils.getImage("images/arrow.png"); //$NON-NLS-1$
		Point nameSize = gc.stringExtent(participant.getDisplayName());
		if (menuDropdown != null) {
			// The dropdown x follows the drawn name width plus 10 px; y aligns its bottom with a
			// single text line of the current gc font.
			int x = LEFT_RIGHT_MARGIN + PROFILE_IMAGE_SIZE + displayNameSize.x + 10;
			int y = TOP_BOTTOM_MARGIN +  nameSize.y - menuDropdown.getBounds().height;
			gc.drawImage(menuDropdown, x, y);

			// If this row is focused and the drop down is the focused
			// action, draw focus around the drop down
			if (isFocused && isListFocused && (0 == focusedAction )) { 
				int fx = x - 2;
				int fy = y - 3;
				int fwidth = menuDropdown.getBounds().width + 5;
				int fheight = menuDropdown.getBounds().height + 6;
				gc.drawFocus(fx, fy, fwidth, fheight);
				isMenuFocused = true;
				isAnnotationFocused = false;
			}
			// The rectangle is updated on every paint so mouseUp and keyUp use the latest
			// position.
			menuDropdownPosition.x = x;
			menuDropdownPosition.y = y;
			menuDropdownPosition.width = menuDropdown.getBounds().width;
			menuDropdownPosition.height = menuDropdown.getBounds().height;
		}
	}

	private void paintAnnotations(Rectangle bounds, GC gc) {
		// Clear the list of locations
		activeAnnotationPositions.clear();
		// Add the annotation position to the list of actions and move the initial X
		// position
		int nextPosition = bounds.width - LEFT_RIGHT_MARGIN;
		List<Image> annotations = new ArrayList<Image>();
		int focusActionId = 0;
		Image image = annotation.getImage(participant);
		if (image != null) {
			focusActionId++;
			annotations.add(image);
			nextPosition -= image.getBounds().width;
			nextPosition -= 2;
		}
		// Track the total number of actions
		totalActions = focusActionId;

		// Reset the focus action id counter
		focusActionId = 1;
		// Iterate over all of the annotations and draw them
		for (Image actionImage : annotations) {
			gc.drawImage(actionImage, nextPosition, TOP_BOTTOM_MARGIN);
			activeAnnotationPositions.add(new Rectangle(nextPosition, TOP_BOTTOM_MARGIN, actionImage.getBounds().width,
					actionImage.getBounds().height));
			// If this action is focused and we are in focus, draw focus rect
			if (isFocused && isListFocused && (focusedAction == focusActionId)) {
				int x = nextPosition - 1;
				int y = TOP_BOTTOM_MARGIN - 1;
				int width = actionImage.getBounds().width + 2;
				int height = actionImage.getBounds().height + 2;
				gc.drawFocus(x, y, width, height);
				annotationPoint = new Point(x, y);
				isAnnotationFocused = true;
				isMenuFocused = false;
			}
			nextPosition += actionImage.getBounds().width;
			nextPosition += 2;
		}
	}

	private void paintBorder(Rectangle bounds, GC gc) {

		// Draw the bottom border
		gc.setForeground(colorRegistry.get(COLOR_MAIN_BOTTOM_BORDER));
		gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
	}

	private String adjustString(GC gc, String guestInfo, int maxStringLength) {

		// Declare the return string
		String retString = guestInfo;

		// If the maximum string length is larger than the passed string, return
		// the original string
		if (gc.stringExtent(retString).x <= maxStringLength) {
			return retString;
		}

		// Find last occurrence of space
		int lastSpacePosition = guestInfo.lastIndexOf(" "); //$NON-NLS-1$
		String beginString = null;
		String endString = null;

		// If a space was found inside the string, break out the string at the
		// last space character and build the new string
		if (lastSpacePosition > 0 && lastSpacePosition != guestInfo.length() - 1) {
			beginString = guestInfo.substring(0, lastSpacePosition);
			endString = guestInfo.substring(lastSpacePosition + 1);
			retString = beginString + "\n" + endString; //$NON-NLS-1$
		}
		return retString;
	}

	private String adjustStringToTwoLines(GC gc, String stringToAdjust, int maximumStringLength) {

		// Declare the return string
		String retString = stringToAdjust;

		// If the maximum string length is larger than the passed string, return
		// the original string
		if (gc.stringExtent(retString).x <= maximumStringLength) {
			return retString;
		}

		// Find last occurrence of space
		int lastSpacePosition = stringToAdjust.lastIndexOf(" "); //$NON-NLS-1$
		String beginString = null;
		String endString = null;

		// If last space wasn't found, truncate string
		if (lastSpacePosition <= 0) {
			// No spaces, so just return the adjusted string
			return truncateString(gc, stringToAdjust, maximumStringLength);
		} else {

			// Break out the string at the last space character and build the new
			// string
			beginString = stringToAdjust.substring(0, lastSpacePosition);
			endString = stringToAdjust.substring(lastSpacePosition + 1);

			// Adjust the begin string until the end string is shorter than or
			// equal to the begin string
			int newLastSpacePosition = stringToAdjust.lastIndexOf(" ", lastSpacePosition - 1); //$NON-NLS-1$
			Point beginStringSize = gc.stringExtent(beginString);
			Point endStringSize = gc.stringExtent(endString);

			// While the begin string is greater than both the end string and the
			// maximum string length
			while (newLastSpacePosition > 0 && beginStringSize.x > endStringSize.x && beginStringSize.x > maximumStringLength) {

				// If the new begin string is not wider than the new end string,
				// exit the loop early
				String newBeginString = stringToAdjust.substring(0, newLastSpacePosition);
				String newEndString = stringToAdjust.substring(newLastSpacePosition + 1);
				Point newBeginStringSize = gc.stringExtent(newBeginString);
				Point newEndStringSize = gc.stringExtent(newEndString);
				if (newBeginStringSize.x <= newEndStringSize.x) {
					break;
				} else {
					beginString = newBeginString;
					endString = newEndString;
					beginStringSize = gc.stringExtent(beginString);
					endStringSize = gc.stringExtent(endString);
					newLastSpacePosition = stringToAdjust.lastIndexOf(" ", newLastSpacePosition - 1); //$NON-NLS-1$
				}
			}
		}

		// Truncate the begin and end string as required
		beginString = truncateString(gc, beginString, maximumStringLength);
		endString = truncateString(gc, endString, maximumStringLength);
		retString = beginString + "\n" + endString; //$NON-NLS-1$

		return retString;
	}

	private String truncateString(GC gc, String stringToTruncate, int maxStringLength) {

		// Declare the return string
		String retString = stringToTruncate;

		// If the maximum string length is larger than the passed string, return
		// the original string
		Point stringSize = gc.stringExtent(retString);
		if (stringSize.x <= maxStringLength) {
			return retString;
		}

		// Get the elipsis size and adjust padded size
		String elipsis = "..."; //$NON-NLS-1$
		Point elipsisSize = gc.stringExtent(elipsis);
		// The first check uses the full string plus the ellipsis width; the string is then
		// shortened one character at a time. At least one character is always kept, so the result
		// can still be wider than the limit.
		int paddedSize = stringSize.x + elipsisSize.x;

		// While the string size is to large, keep truncating the string
		while (paddedSize > maxStringLength && retString.length() > 1) {
			retString = retString.substring(0, retString.length() - 1);
			paddedSize = gc.stringExtent(retString).x + elipsisSize.x;
		}
		retString += elipsis;
		return retString;
	}

	private void createScaledImage() {

		// Dispose the image if it already exists
		if (scaledParticipantImage != null) {
			scaledParticipantImage.dispose();
			scaledParticipantImage = null;
		}
		// Starts a person data load so the directory info below is as complete as possible. The
		// participant's own image takes priority over the directory photo.
		TelephonyUtil.loadPersonData(participant.getPerson());
		// First try to use participants image 
		// This could be null, so next check the data provider
		if(participant.getImage() != null){
			paintScaledImage(participant.getImage().createImage());
		}else{
			Image participantImage = createImage(participant.getPerson().getDirectoryInfo());
			if (participantImage != null) {
				paintScaledImage(participantImage);
			} 
		}
	}
 
	public Image createImage(DirectoryInfo directoryInfo){
		TelephonyUtil.loadPersonData(participant.getPerson());
		Image image = null;
		try {
			if (directoryInfo != null) {
				String imagePath = (String) directoryInfo.get("ImagePath");
				
				if (imagePath != null) {
					// Paths starting with "http" are loaded as URLs; anything else is treated as a
					// local file path.
					if (imagePath.startsWith("http")) {
						image = ImageDescriptor.createFromURL(new URL(imagePath)).createImage(false);
					} else {
						File profileFile = new File(imagePath);
						URL fileUrl = profileFile.toURL();
						image = ImageDescriptor.createFromURL(fileUrl).createImage(false);
					}
				} else {
					// Once the photo listener has run, extendPhotoLoaded stops more provider
					// requests; the photo is then expected under ImagePath in directory info.
					if (dataProvider != null && extendPhotoLoaded == false) {
						try {
							String photoPath = dataProvider.getPhotoUrl(participant.getPerson(), new PhotoUserDataListener());
							if (photoPath != null) {
								// A non-null path from the provider is loaded as a local file URL;
								// a null result means the photo arrives later through
								// PhotoUserDataListener.
								ImageDescriptor photoImgDesc = ImageDescriptor.createFromURL(new URL("file:///" + photoPath));
								if (photoImgDesc != null) {
									image = photoImgDesc.createImage(false);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	private void paintScaledImage(Image image) {

		// Get the bounds of the original image and create a new scaled image
		Rectangle imageBounds = image.getBounds();
		// The photo is always redrawn into a new 32x32 image and scaled to that square without
		// keeping its aspect ratio. The source image is not disposed here.
		scaledParticipantImage = new Image(
				Display.getDefault(),
				PROFILE_IMAGE_SIZE,
				PROFILE_IMAGE_SIZE);

		GC renderGC = new GC(scaledParticipantImage);

		// If the original image bounds are the same as the scaled image bounds,
		// just
		// draw the original image
		if (imageBounds.width == PROFILE_IMAGE_SIZE && imageBounds.height == PROFILE_IMAGE_SIZE) {
			renderGC.drawImage(image, 0, 0);
		} else {
			renderGC.drawImage(
				image, 
				0, 
				0, 
				imageBounds.width, 
				imageBounds.height, 
				0, 
				0,
				PROFILE_IMAGE_SIZE, 
				PROFILE_IMAGE_SIZE);
		}

		// Dispose the render gc
		renderGC.dispose();
	}


	@Override
	public void dispose() {

		// Dispose the scaled participant image
		if (scaledParticipantImage != null) {
			scaledParticipantImage.dispose();
			scaledParticipantImage = null;
		}

		// Dispose the fonts
		if (displayNameFont != null) {
			displayNameFont.dispose();
		}

		if (titleFont != null) {
			titleFont.dispose();
		}

		// Dispose the floor control label and its menu
		if (dummy != null && !dummy.isDisposed()) {
			dummy.dispose();
		}
		//Remove property change listener
		if (personListener != null) {
			if (participant != null) {
				if (participant.getPerson() != null)
					participant.getPerson().removePropertyChangeListener(personListener);
			}
		}
			
		
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getSectionId() {
		return this.sectionId;
	}
	
	private class PersonSelectionHandler implements ISelectionProvider {

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public ISelection getSelection() {
			// The Live Names menu asks for the selection when it opens, so it always acts on this
			// row's person. With no person it returns null.
			return handleGetPersonSelection();
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public void setSelection(ISelection selection) {
		}
	}

	private ISelection handleGetPersonSelection() {
		StructuredSelection sel = null;

		Person p = getParticipant().getPerson();
		if (p != null) {
			sel = new StructuredSelection(new Person[] { p });
		}
		return sel;
	}

	private class PhotoUserDataListener implements UserDataListener {

		public void photoLoaded(Person person, String username) {
			String path = dataProvider.getPhotoUrl(person, null);
			// Marks the photo as loaded before storing it, so createImage does not request it
			// again.
			extendPhotoLoaded = true;
			// The path is stored under ImagePath, so the next createImage call loads it directly.
			person.getDirectoryInfo().put("ImagePath",path);
			// For a web path, the people service is also asked to download the image.
			if (path.indexOf("http") == 0) {
				PeopleServiceInternal ps = PeopleUtil.getPeopleService();
				if (ps != null) {
					try {
						ps.requestImageDownload(person);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The callback may come off the UI thread; the repaint is posted to the display
			// thread. Because scaledParticipantImage is still null when no photo was loaded, the
			// next paint retries the load.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					refreshUI();
				}
			});
		}
	}


}
