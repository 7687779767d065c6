/*
 * Lets a user select a screen region, copies those pixels into an image and shows it in a shell
 * where freehand, line, arrow, rectangle and ellipse marks can be drawn, undone, copied, saved or
 * printed. open shows a tiny cursor-following shell; a press there starts an SWT Tracker in
 * createTracker, whose rectangle goes to openShell, which builds the window and calls
 * doScreenshot. Canvas events flow through startDrawingAnnotation, drawAnnotation and
 * endDrawingAnnotation, which share currAnnotation and the list pts that onPaint and getScreenshot
 * render. Three toolbar managers keep their items across shells, while per-shell colors and
 * buffers are freed by the shell's dispose listener.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.util.Win32DPIUtils;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.tivoli.agentext.win32.registry.Registry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.progress.UIJob;

/**
 * The Class ScreenShotShell.
 * 
 * ScreenShotShell tool - provides ability for user to capture and annotate screenshots of whole screen or user defined regions 
 * via drawn selection borders on screen.
 * 
 */
public class ScreenShotShell {

	/** The state of drawing annotation on screenshot. */
	private boolean isDrawing = false;

	/** The list holding the annotations drawn. */
	private ArrayList<Annotation> pts = new ArrayList<Annotation>();

	/** The current annotation being made. */
	private Annotation currAnnotation = null;

	/** The current width to draw annotation line width. */
	private int currWidth = 2;

	/** The Graphics Context to draw on screen. */
	private GC dgc = null;

	/** The image used to build dgc. */
	private Image dim = null;

	/** The Graphics Context to draw on image. */
	private GC ggc = null;

	/** The image used to build ggc. */
	private Image gdim = null;

	/** The screenshot image. */
	private Image screenshotImage = null;

	/** The screenshot shell. */
	private Shell shell = null;

	/** The main toolbar manager wrapper. Contains toolbar action on top left towards the middle. */
	private SToolBarManager actionToolBar = null;

	/** The drawing toolbar manager wrapper. Contains drawing action events that will cause annotation to perform on the screenshot image. */
	private SToolBarManager drawingToolBar = null;

	/** The main toolbar manager wrapper on the right side. Contains actions to perform on the entire screenshot image. (i.e. copy, save, print) */
	private SToolBarManager actionRightToolBar = null;

	/** The white color. */
	private Color whiteColor;

	/** The file menu manager. */
	private MenuManager fileMenuManager = null;

	/** The Boolean indicating if the toolbar has been initialized. */
	private boolean isToolbarInited = false;
	
	/** The draw margin bg. */
	private Color drawMarginBG;

	/** The canvas used for drawing. */
	private Canvas body;
	
	/** The parent shell that is associated with this shell. */
	private Shell parentShell;
	
	/**  indicates if the shift key has been pressed. */
	private boolean shiftSelected = false;

	/** The Constant FREEHAND. */
	private static final int FREEHAND = 0;

	/** The Constant LINE. */
	private static final int LINE = 1;

	/** The Constant RECTANGLE. */
	private static final int RECTANGLE = 2;

	/** The Constant ELLIPSE. */
	private static final int ELLIPSE = 3;
	
	/** The Constant ARROW. */
	private static final int ARROW = 4;

	/** The Constant NONE. */
	private static final int NONE = -1;

	/** The Constant FILL_MARGIN. */
	private static final int FILL_MARGIN = 10;

	/** The Constant BORDER_WIDTH. */
	private static final int BORDER_WIDTH = 1;

	/** The Constant BORDER_WIDTH_HIGHCONTRAST. */
	private static final int BORDER_WIDTH_HIGHCONTRAST = 2;

	/** The Constant FOCUS_MARGIN. */
	private static final int FOCUS_MARGIN = 6;

	/** The current annotation state. */
	private int annotationState = FREEHAND;

	/** Indicates if this is the first time the shell has been opened. */
	private boolean firstTimeOpen = true;
	
	/** The current color used to draw annotation. */
	private Color currColor = null;

	/** The Draw background color. */
	private Color drawBG;

	/** The toolbar background color. */
	private Color toolbarBG;

	/** The background color of a toolbar item hover. */
	private Color itemHoverBG;

	/** The foreground color of a toolbar item hover. */
	private Color itemHoverFG;

	/** The color picker border color. */
	private Color colorPickerBorder;

	/** The current RGB used for annotation color. */
	private RGB currRGB = null;

	/** The logger. */
	private static final Logger logger = Logger.getLogger(ScreenShotShell.class.getName());
	
    /** The print browser. */
    private Browser printBrowser = null;

    /**  indicates if the minimize on the chat window should be prevented. */
    boolean keepChatWindow = false;
    
    /** The Constant StickyKeys_REG_KEY. */
	private static final String StickyKeys_REG_KEY = "\\HKEY_CURRENT_USER\\Control Panel\\Accessibility\\StickyKeys";

	/** The Constant StickyKeys_Flags_REG_KEY. */
	private static final String StickyKeys_Flags_REG_KEY = "Flags";

	/**
	 * Instantiates a new screen shot shell.
	 */
	public ScreenShotShell() {
		// The three managers are created once per object and outlive each screenshot shell; their
		// SWT controls are built later in openShell through createControl2.
		actionToolBar = new SToolBarManager(SWT.FLAT);
		drawingToolBar = new SToolBarManager(SWT.FLAT);
		actionRightToolBar = new SToolBarManager(SWT.FLAT);

		// Every manager gets the named groups "start", "additions" and "end"; appendToGroup calls
		// in setupActions, addActions, addMenu and the public add methods target these names, and
		// the public add methods fall back to "additions" when a group is not found.
		actionToolBar.add(new Separator("start"));
		actionToolBar.add(new Separator("additions"));
		actionToolBar.add(new Separator("end"));

		drawingToolBar.add(new Separator("start"));
		drawingToolBar.add(new Separator("additions"));
		drawingToolBar.add(new Separator("end"));

		actionRightToolBar.add(new Separator("start"));
		actionRightToolBar.add(new Separator("additions"));
		actionRightToolBar.add(new Separator("end"));
	}

	/**
	 * The Class Annotation holds the annotation attributes.
	 */
	private class Annotation {

		/** The bounds of a rectangle or ellipse. */
		Rectangle rect;

		/** The points of a line, arrow or freehand drawing. */
		int[] pts;

		/** The type. */
		int type;

		/** The color. */
		Color color;

		/** The annotation line width. */
		int linewidth;

		/**
		 * Instantiates a new annotation.
		 */
		private Annotation() {
			// The width is taken from the outer currWidth when the object is made;
			// startDrawingAnnotation sets it again right after, so later width changes never alter
			// marks already drawn.
			linewidth = currWidth;
		}

		/**
		 * Dispose.
		 */
		void dispose() {
			// Each annotation owns a private Color copy made in startDrawingAnnotation, so
			// releasing it here does not touch currColor; undo and clearAnnotations call this
			// before dropping the annotation.
			if (color != null && !color.isDisposed()) {
				color.dispose();
				color = null;
			}
		}
	}

	/**
	 * This method populates the toolbar for the button bar.
	 *
	 * @param bar the toolbar
	 */
	public void createButtonBar(SToolBar bar) {
		//nothing. sub-classes should override
	}


	/**
	 * Helper to adds the basic listeners to a shell.
	 * 
	 * @param s the shell to add the listeners
	 */
	protected void addShellListeners(Shell s) {
		// Escape traversal and the window close button both route through warnThenClose, so the
		// user must confirm before the screenshot is discarded.
		s.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					warnThenClose();
				}
			}

		});

		s.addShellListener(new ShellAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ShellAdapter#shellClosed(org.eclipse.swt.events.ShellEvent)
			 */
			public void shellClosed(ShellEvent e) {
				// Clearing doit keeps the shell open when the user declines; when the user
				// confirms, warnThenClose has already disposed everything.
				if (!warnThenClose()) {
					e.doit = false;
				}
			}
			
		});
	}

	/**
	 * The Class DropDownAction allows for calling IWorkbenchWindowPulldownDelegate2 interfaces.
	 * 
	 */
	protected class DropDownAction extends Action implements IMenuCreator
	{
		
		/** The extension of the action. */
		IWorkbenchWindowPulldownDelegate2 pulldown = null;

		/**
		 * Instantiates a new drop-down action.
		 *
		 * @param text the text
		 * @param pulldown the pulldown
		 */
		public DropDownAction(String text, IWorkbenchWindowPulldownDelegate2 pulldown) 
		{
			// AS_DROP_DOWN_MENU with this object as its own IMenuCreator makes the toolbar item
			// show the delegate's menu; all three IMenuCreator methods forward to the pulldown
			// delegate.
			super(text, AS_DROP_DOWN_MENU);
			setMenuCreator(this);
			this.pulldown = pulldown;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
		 */
		public Menu getMenu(Control parent) { return pulldown.getMenu(parent); }
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
		 */
		public Menu getMenu(Menu parent) { return pulldown.getMenu(parent); }
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.IMenuCreator#dispose()
		 */
		public void dispose() { pulldown.dispose(); }
		
		/**
		 * Gets the tool bar bounds.
		 *
		 * @return the tool bar bounds
		 */
		public Rectangle getToolBarBounds() {
			// The item is looked up by id first in the drawing toolbar and then in the action
			// toolbar; the result is in display coordinates, or null when neither toolbar holds an
			// item with this id.
			Rectangle r = ScreenShotShell.getToolBarBounds(drawingToolBar, this.getId());
			if (r == null)
				r = ScreenShotShell.getToolBarBounds(actionToolBar, this.getId());
			return r;
		}
	}
	
	/**
	 * Gets the tool bar bounds.
	 *
	 * @param manager the manager
	 * @param itemId the item id
	 * @return the tool bar bounds
	 */
	private static Rectangle getToolBarBounds(SToolBarManager manager, String itemId) 
	{
		// Returns null when the manager or its control is missing or no item matches the id.
		Rectangle res = null;

		if (manager != null) {
			SToolBar control = (SToolBar) manager.getControl2();
			if (control != null) {
				SToolItem[] items = control.getItems();
				for (int i=0; i<items.length;i++) {
					// Only items backed by an SActionContributionItem carry an id to compare, and
					// the first match ends the search.
					if (items[i].getData() instanceof SActionContributionItem) {
						SActionContributionItem aci = (SActionContributionItem) items[i].getData();
						if (aci.getId()!=null && aci.getId().equals(itemId)) {
							// Item bounds are relative to the toolbar, so the corner is converted
							// with toDisplay; an item at (40, 2) in a toolbar whose origin is at
							// screen (300, 100) yields (340, 102), keeping its width and height.
							Rectangle r = items[i].getBounds ();
							Point p2 = control.toDisplay(r.x, r.y);
							r.x = p2.x;
							r.y = p2.y;
							res = r;
							break;
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Gets the action style bits from passed in style type.
	 *
	 * @param type the type
	 * @return the style
	 */
	private static int  getStyle(String type) 
	{
		// Maps the extension's style attribute to an IAction style: null, empty, "push" and any
		// unknown text give a push button, "radio" a radio button, "toggle" a check box and
		// "pulldown" a drop-down.
		if (type==null || "".equals(type))
			return IAction.AS_PUSH_BUTTON;
		else if ("push".equals(type)) 
			return IAction.AS_PUSH_BUTTON;
		else if ("radio".equals(type)) 
			return IAction.AS_RADIO_BUTTON;
		else if ("toggle".equals(type)) 
			return IAction.AS_CHECK_BOX;
		else if ("pulldown".equals(type)) 
			return IAction.AS_DROP_DOWN_MENU;
		else
			return (IAction.AS_PUSH_BUTTON);
	}

	/**
	 * Adds the extensions defined in extension points located on every action bar specified.
	 */
	private void addActions()
	{
		IActionSetDescriptor actionSetDescriptors[];
		// Only action sets registered for this screen tool id are read; each child element named
		// "action" becomes one toolbar contribution.
		actionSetDescriptors = WorkbenchAdapter.getInstance().getActionSetRegistry().getActionSetsFor("com.ibm.collaboration.realtime.screentool");

		/* For each action registered via existing registry of action sets */
		for (IActionSetDescriptor actionSetDescriptor : actionSetDescriptors) {
			IConfigurationElement elements[] = actionSetDescriptor.getConfigurationElement().getChildren();

			String id = null;
			String menuPath = null;
			String type = null;
			String label = null;
			// toolBar is reset to the action toolbar once per descriptor, not per element, so an
			// element whose toolbarPath has no slash goes to whichever toolbar the previous
			// element of the same set chose.
			SToolBarManager toolBar = actionToolBar;

			for (IConfigurationElement element : elements) {

				if ("action".equals(element.getName())) {
					id = element.getAttribute("id");
					menuPath = element.getAttribute("toolbarPath");
					// The text before the first slash picks the toolbar and the rest names the
					// group: "drawing/additions" goes to the drawing toolbar group "additions",
					// "foo/start" to the action toolbar group "start", and a missing path uses
					// "additions".
					if (menuPath!=null) {
						if (menuPath.indexOf('/')>-1) {
							if ("drawing".equals(menuPath.substring(0,menuPath.indexOf('/')))) {
								toolBar = drawingToolBar;
							} else {
								toolBar = actionToolBar;
							}
							menuPath = menuPath.substring(menuPath.indexOf('/')+1);
						}
						
					} else {
						menuPath = "additions"; 
					}
					label = element.getAttribute("label");

					try {
					
						// Elements without a class attribute add nothing;
						// createExecutableExtension instantiates the contributed class.
						if (element.getAttribute("class") != null) {
							final Object extension = element.createExecutableExtension("class");
							type = element.getAttribute("style");
							final int style = getStyle(type);

							switch (style) {
							case IAction.AS_DROP_DOWN_MENU: {
								// A pulldown whose class is not an
								// IWorkbenchWindowPulldownDelegate2 adds nothing; the anonymous
								// subclass returns the element's id so getToolBarBounds can locate
								// the item when its menu opens.
								if (extension instanceof IWorkbenchWindowPulldownDelegate2)
								{
									final String aid = id;
									DropDownAction d = new DropDownAction(label, (IWorkbenchWindowPulldownDelegate2) extension) 
									{
										public String getId() { return aid; }
									};
									SActionContributionItem aci = new SActionContributionItem (d);
									aci.setMode (SActionContributionItem.MODE_FORCE_TEXT);
									toolBar.appendToGroup(menuPath, aci);
								}

								break;
							}
							default: {
								final String aid = id;
								// Every non-pulldown style is wrapped in a plain Action whose run
								// forwards to the extension only when it is an
								// IWorkbenchWindowActionDelegate, passing this action as the
								// IAction.
								Action action = new Action(element.getAttribute("label"),  style) {
									/* (non-Javadoc)
									 * @see org.eclipse.jface.action.Action#run()
									 */
									public void run(){
										if (extension instanceof IWorkbenchWindowActionDelegate)
											((IWorkbenchWindowActionDelegate)extension).run(this);
									}

									/* (non-Javadoc)
									 * @see org.eclipse.jface.action.Action#getId()
									 */
									public String getId() {
										return aid;
									}
								};
								// Toggle actions start checked only when the state attribute is
								// exactly "true".
								if (style == IAction.AS_CHECK_BOX) {
									action.setChecked("true".equals (element.getAttribute("state")));
								}
								SActionContributionItem aci = new SActionContributionItem (action);
								aci.setMode (SActionContributionItem.MODE_FORCE_TEXT);
								toolBar.appendToGroup(menuPath, aci);
								break;
							}
							}
						}
					} catch (Exception e) {
						// A failure on one element is logged as a warning and the loop continues,
						// so the other contributions are still added.
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
	}
	

	/**
	 * Instantiates a new screen shot shell.
	 * 
	 * @param parent the parent shell that is associated with this shell
	 */
	public ScreenShotShell(Shell parent) 
	{
		// Chains with keepChatWindow false, so the take-screenshot action minimizes the parent
		// again before the next selection.
		this(parent, false);
	}
	
	/**
	 * Instantiates a new screen shot shell.
	 * 
	 * @param parent the parent shell that is associated with this shell
	 * @param keepChatWindow indicates if the minimize on the chat window should be prevented
	 */
	public ScreenShotShell(Shell parent, boolean keepChatWindow) 
	{	
		// The no-argument constructor runs first so the toolbar managers and their groups exist
		// before the parent is stored.
		this();
		this.keepChatWindow = keepChatWindow;
		parentShell = parent;
	}

	/** The screen point where the selection starts. */
	private Point initial = new Point(0, 0);

	/** The final image with annotations. */
	private Image finalImage;

	/**
	 * Opens the shell to allow for screenshotting.
	 */
	public void open() 
	{
		// Selection uses a borderless, always-on-top 5x5 shell kept under the cursor so it
		// receives the mouse and key events that start a selection anywhere on screen.
		final Shell s = new Shell(Display.getDefault(), Window.getDefaultOrientation() | SWT.NO_TRIM | SWT.ON_TOP);
		final Shell sizer = s;
		sizer.setSize(5, 5);
		
		// create job to keep cursor on top of small shell.
		new UIJob("trackshelljob") {

			{
				// A system job is kept out of the progress views.
				setSystem(true);
			}

			// Every 250 ms this checks whether the cursor has left the small shell and, if so,
			// moves the shell so the cursor sits 2 pixels inside its top-left corner; it
			// reschedules itself until the shell is disposed, and a Throwable before the schedule
			// call ends the loop.
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				try {
					if (sizer.isDisposed())	{
						return Status.OK_STATUS;
					}
	
					final Display display = Display.getDefault();
					final Point cursorLoc = display.getCursorLocation();
	
					if (!sizer.getBounds().contains(cursorLoc))
						sizer.setLocation(cursorLoc.x - 2, cursorLoc.y - 2);
					this.schedule(250);
				} catch (Throwable t) {
	
				}
				return Status.OK_STATUS;
			}

		}.schedule();
		
		// Paints the small shell as a list-colored square with a one-pixel list-foreground
		// outline; width-1 and height-1 keep the outline inside the client area.
		sizer.addPaintListener (new PaintListener () {
			public void paintControl (PaintEvent e) 
			{
				Rectangle r = sizer.getClientArea ();
				e.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				e.gc.fillRectangle(r.x, r.y, r.width, r.height);

				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				e.gc.drawRectangle(r.x, r.y, r.width-1, r.height-1);
			}
		});

		sizer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Mouse moves and exits re-center the shell under the cursor at once, between the job's
		// 250 ms checks.
		sizer.addMouseMoveListener(new MouseMoveListener(){

			public void mouseMove(MouseEvent me) 
			{
				final Display display = Display.getDefault();
				final Point cursorLoc = display.getCursorLocation();
				sizer.setLocation(cursorLoc.x - 2, cursorLoc.y - 2);				
			}			

		});
		
		sizer.addMouseTrackListener (new MouseTrackAdapter () {
			public void mouseExit (MouseEvent e) 
			{
				final Display display = Display.getDefault();
				final Point cursorLoc = display.getCursorLocation();
				sizer.setLocation(cursorLoc.x - 2, cursorLoc.y - 2);
			}
		});

		sizer.addMouseListener(new MouseAdapter(){

			public void mouseDown(MouseEvent event){
				// Only the first button starts a selection; initial records the press in display
				// coordinates, and createTracker blocks until the drag ends.
				if (event.button == 1) {
					initial = Display.getDefault().getCursorLocation();
					createTracker(sizer, false);
				}
			}
		});
		
		sizer.addKeyListener(new KeyAdapter(){

			public void keyReleased(KeyEvent event){
				// Releasing Escape cancels the whole capture and brings back a minimized parent;
				// releasing Shift clears the flag that arms keyboard selection.
				if(event.character == SWT.ESC){
					restoreParentShell(sizer);
				}else if(event.keyCode == SWT.SHIFT){
					shiftSelected = false;
				}
			}
			
			public void keyPressed(KeyEvent event){
				// With Shift held, an arrow key starts a keyboard-driven tracker at the cursor;
				// without Shift each arrow moves the cursor and the shell 10 pixels, so a cursor
				// at (500, 300) goes to (500, 310) on Down.
				if(event.keyCode == SWT.SHIFT){
					shiftSelected = true;
				}else if(shiftSelected && (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP
						|| event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT)){
					
					Point ploc = Display.getDefault().getCursorLocation();
					initial = ploc;
					createTracker(sizer, true);
				}else if(event.keyCode == SWT.ARROW_DOWN){
					Point ploc = Display.getDefault().getCursorLocation();
					ploc.y = ploc.y + 10;
					Display.getDefault().setCursorLocation(ploc);
					sizer.setLocation(ploc);
				}else if(event.keyCode == SWT.ARROW_UP){
					Point ploc = Display.getDefault().getCursorLocation();
					ploc.y = ploc.y - 10;
					Display.getDefault().setCursorLocation(ploc);
					sizer.setLocation(ploc);
				} else if(event.keyCode == SWT.ARROW_LEFT){
					Point ploc = Display.getDefault().getCursorLocation();
					ploc.x = ploc.x - 10;
					Display.getDefault().setCursorLocation(ploc);
					sizer.setLocation(ploc);
				}else if(event.keyCode == SWT.ARROW_RIGHT){
					Point ploc = Display.getDefault().getCursorLocation();
					ploc.x = ploc.x + 10;
					Display.getDefault().setCursorLocation(ploc);
					sizer.setLocation(ploc);
				}
			}
		});

		// Escape may arrive as a traversal instead of a key release, so this path also calls
		// restoreParentShell.
		sizer.addTraverseListener(new TraverseListener(){

			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					restoreParentShell(sizer);
			}
			
		});
		
		// The shell opens two pixels up and left of the cursor and is forced active so keyboard
		// input reaches it at once.
		sizer.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
		final Point ploc = Display.getDefault().getCursorLocation();
		sizer.setLocation(ploc.x - 2, ploc.y - 2);
		sizer.open();
		sizer.forceActive();

		// On macOS the window is also told to move to the active Space.
		if (OSUtils.isMac()){
			macCrossSpaces(sizer);
		}
	}

	/**
	 * Creates a tracker to select screenshot region via selection area drawn, and makes call
	 * to open new screenshot shell via openShell().
	 *
	 * @param shellToDispose the shell to dispose
	 * @param isKeyBoard the is keyboard indicator, if keyboard was used, then add extra listeners.
	 */
	private void createTracker(final Shell shellToDispose, boolean isKeyBoard){
		
		// A resizing tracker starts as a 1x1 stippled rectangle at the press point; open() runs
		// its own event loop until the user finishes.
		final Tracker tracker = new Tracker(Display.getDefault(), SWT.RESIZE);
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[]{new Rectangle(initial.x,initial.y, 1, 1)});
		
		// For keyboard selection, releasing Shift ends tracking: the Windows branch does this from
		// a background job and other platforms close the tracker directly.
		if (isKeyBoard){
			if(OSUtils.isWin32()){
				// This Job runs off the UI thread, clears shiftSelected and posts a synthetic
				// Escape key-down to the display for the tracker to receive.
				final Job closeTrackerJob = new Job("Close Tracker Job"){
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						
						shiftSelected = false;
						Event event1 = new Event();
						event1.type = SWT.KeyDown;
						event1.keyCode = SWT.ESC;
						tracker.getDisplay().post(event1);
						return Status.OK_STATUS;
					}
				};
				        
				tracker.addKeyListener(new KeyAdapter(){
					// Pressing Shift again before the job runs cancels the pending Escape, so the
					// user can pause and keep resizing.
					public void keyPressed(KeyEvent event){
						if(event.keyCode == SWT.SHIFT)
							//the shift was pressed before schedule job has expired - cancel job.
							closeTrackerJob.cancel();
					}
					
					public void keyReleased(KeyEvent event){
						if(event.keyCode == SWT.SHIFT){
							
							// The Escape is scheduled 1000 ms after Shift is released unless the
							// StickyKeys Flags value contains "511"; when the value cannot be read
							// and getRegistryValue returns null, the job is always scheduled.
							String stickKeysFlags = getRegistryValue(StickyKeys_Flags_REG_KEY);
							// schedule the ESC job unless the StickyKeys flags contain 511
							if (stickKeysFlags == null || !stickKeysFlags.contains("511")) {
								closeTrackerJob.schedule(1000);
							}
							
						}
					}

				});				
			}else{
				tracker.addKeyListener(new KeyAdapter(){
					@Override
					public void keyReleased(KeyEvent event) {
						if(event.keyCode == SWT.SHIFT){
							shiftSelected = false;
							tracker.close();
						}
					}
					
				});
			}
		}

		tracker.open();

		// After open() returns, the tracker holds one rectangle in display coordinates; only a
		// selection wider and taller than 1 pixel goes on, otherwise the capture is abandoned as
		// with Escape.
		final Rectangle[] rs = tracker.getRectangles();

		final Rectangle r = rs[0];
		
		if (r.width > 1 && r.height > 1)
		{
			// The small shell is shrunk to 1x1 before openShell copies the screen and is disposed
			// only afterwards; a failure while opening is printed and logged at INFO, and the
			// shell is still disposed.
			shellToDispose.setSize(1, 1);

			try {
				openShell(r);
			} catch (Throwable t) {
				t.printStackTrace();
				logger.log(Level.INFO, t.getMessage(), t);
			}
			shellToDispose.dispose();
		}else
			restoreParentShell(shellToDispose);	
	}
	
	/**
	 * Re-open parent shell if it is currently hidden and shell containing the tracker being disposed.
	 * 
	 * @param shellToDispose the shell to dispose
	 */
	private void restoreParentShell(final Shell shellToDispose) {
		//dispose of tracking shell
		shellToDispose.dispose();

		//restore parent shell if need be.
		if (parentShell != null) {
			// The parent is un-minimized and activated only when it is minimized; a parent already
			// showing is left alone.
			if (parentShell.getMinimized()){
				parentShell.setMinimized(false);
				parentShell.forceActive();
			}
		}
	}
	

	/**
	 * This method opens the new shell where the actual screen capture takes place
	 *
	 * @param bounds the bounds of the new shell
	 */
	private void openShell(Rectangle bounds) 
	{	
		// Reopening disposes any live screenshot shell through dispose(), which also frees the
		// previous captured image.
		if (shell != null && !shell.isDisposed())
			dispose();

		// The drawing color comes from the color remembered by the take-screenshot action, else
		// the widget foreground in high contrast, else the saved preference or red from
		// getDefaultColor; a new Color is made each time because the dispose listener frees it.
		if(currRGB != null)
			currColor = new Color(Display.getDefault(), currRGB);
		else if (Display.getDefault().getHighContrast()) {
			currColor = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
		}else{
			currColor = new Color(Display.getDefault(), getDefaultColor());
		}

		// Background and hover colors are made only when null; the dispose listener frees and
		// nulls them so each new shell rebuilds them, while drawMarginBG and colorPickerBorder are
		// freed only by dispose().
		if (drawBG == null)
			drawBG = new Color(Display.getDefault(), 54, 54, 54);
		if( toolbarBG == null)
			toolbarBG = new Color(Display.getDefault(), 34, 34, 34);

		if (PlatformUtil.isNotes()){
			if(itemHoverBG == null)
				itemHoverBG = new Color(Display.getDefault(), 80, 80, 80);
			if( itemHoverFG == null)
				itemHoverFG = new Color(Display.getDefault(), 220, 220, 220);
		}
		if (this.drawMarginBG == null)
			this.drawMarginBG = new Color(null, 220, 220, 220);	
		if (this.colorPickerBorder == null)
			this.colorPickerBorder = new Color(null, 85, 85, 85);
		// The swatch must be built after currColor is set, since createSwatchImage fills it with
		// that color; it becomes the color button's icon.
		if( this.swatchImage == null){
			swatchImage = createSwatchImage();
			colorImageDesc = ImageDescriptor.createFromImage(swatchImage);
		}

		
		// Built-in and extension actions are added only on the first open; later opens append
		// another "start", "additions", "end" separator set to each manager instead.
		if (firstTimeOpen) {
			
			setupActions();
			addActions();
			
	            
            firstTimeOpen = false;
		} else {
			actionToolBar.add(new Separator("start"));
			actionToolBar.add(new Separator("additions"));
			actionToolBar.add(new Separator("end"));

			drawingToolBar.add(new Separator("start"));
			drawingToolBar.add(new Separator("additions"));
			drawingToolBar.add(new Separator("end"));

        	actionRightToolBar.add(new Separator("start"));
        	actionRightToolBar.add(new Separator("additions"));
        	actionRightToolBar.add(new Separator("end"));
		}
		
		// The canvas gets exactly the selection's size, so the capture is shown at one pixel per
		// copied pixel.
		final int SHELL_HEIGHT = bounds.height;
		final int SHELL_WIDTH = bounds.width;

		// With a parent the shell is owned by it and, in standalone mode, also blocks the rest of
		// the application; without a parent it is a top-level shell.
		if (parentShell != null) {
			if(PlatformUtil.isStandalone())
				this.shell = new Shell(parentShell, SWT.SHELL_TRIM
						| SWT.APPLICATION_MODAL | Window.getDefaultOrientation());
			else
				this.shell = new Shell(parentShell, SWT.SHELL_TRIM | Window.getDefaultOrientation());
		}
		else
			this.shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM | Window.getDefaultOrientation());

		// addMenu contributes the copy, save, print and clear actions only once per object,
		// because the managers keep their items across shells.
		if(!isToolbarInited){
			addMenu(shell);
			isToolbarInited = true;
		}
		
		if(!SwtUtils.usingHighContrast())
			this.shell.setBackground(drawBG);
		
		addShellListeners(shell);
		// The shell stays hidden while it is built and while the screen is copied, and is shown by
		// shell.open() at the end of this method.
		this.shell.setVisible(false);
		this.shell.setImages(new Image[] {ImageCache.getImage("images/ST_Screen_Capture.png")});	
		this.shell.setText(Messages.screenshotTitle);
		this.shell.setLayout(new FormLayout());

		this.shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) 
			{
				// The chosen color is stored under "screenShotColor", the key getDefaultColor
				// reads, so the next capture starts with it.
				if(currRGB !=null)
					PreferenceConverter.setValue(UiPlugin.getDefault().getManagedPreferenceStore(), "screenShotColor", currRGB);

				if (dgc != null && !dgc.isDisposed()) {
					dgc.dispose();
					dgc = null;
				}

				if (ggc != null && !ggc.isDisposed()) {
					ggc.dispose();
					ggc = null;
				}

				if (dim != null && !dim.isDisposed()) {
					dim.dispose();
					dim = null;
				}

				if (gdim != null && !gdim.isDisposed()) {
					gdim.dispose();
					gdim = null;
				}

				// Drop-down delegates own menus that cleanupToolBar frees; the toolbar items
				// themselves stay in the manager for reuse.
				if (drawingToolBar != null)
				{
					cleanupToolBar(drawingToolBar);
				}
				
				if (currColor != null && !currColor.isDisposed()) {
					currColor.dispose();
					currColor = null;
				}
				if(drawBG != null && !drawBG.isDisposed()){
					drawBG.dispose();
					drawBG = null;
				}
				if(toolbarBG!=null && !toolbarBG.isDisposed()){
					toolbarBG.dispose();
					toolbarBG = null;
				}

				if (PlatformUtil.isNotes()){
					if(itemHoverBG!=null){
						itemHoverBG.dispose();
						itemHoverBG = null;
					}
					if(itemHoverFG!=null){
						itemHoverFG.dispose();
						itemHoverFG = null;
					}
				}
				
				if (swatchImage!=null && !swatchImage.isDisposed()) {
					swatchImage.dispose();
					swatchImage = null;
				}

				if (baseImage != null && !baseImage.isDisposed()) {
					baseImage.dispose();
					baseImage = null;
				}
				
	            if (fileMenuManager!=null) {
	            	fileMenuManager.dispose();
	            	fileMenuManager = null;
	            }

	            // The print browser is a child of this window and is disposed with it.
	            printBrowser = null;

	            clearAnnotations();
	            
	            //return focus to the parent document.
				if (parentShell!=null)
					parentShell.setFocus();
			}
		});

		final GridLayout grid = new GridLayout();

		// The nesting is comp (FillLayout with a 10-pixel margin) holding a ScrolledComposite
		// holding border holding the canvas; border's widget-foreground background shows through
		// its grid margin as a frame 1 pixel wide, or 2 in high contrast.
		final Composite comp = new Composite(this.shell, SWT.NONE);
		final FillLayout layout = new FillLayout ();
		layout.marginWidth = FILL_MARGIN;
		layout.marginHeight = FILL_MARGIN;
		comp.setLayout(layout);

		final ScrolledComposite sc = new ScrolledComposite(comp, SWT.H_SCROLL | SWT.V_SCROLL);

		final Composite border = new Composite(sc, SWT.NONE);
		grid.marginHeight = BORDER_WIDTH;
		grid.marginWidth = BORDER_WIDTH;
		if(Display.getDefault().getHighContrast()){
			grid.marginHeight = BORDER_WIDTH_HIGHCONTRAST;
			grid.marginWidth = BORDER_WIDTH_HIGHCONTRAST;
		}else{
			comp.setBackground(drawBG);
			sc.setBackground(drawBG);
		}

		border.setLayout(grid);
		border.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		this.body = new Canvas(border, SWT.NO_BACKGROUND);

		sc.setContent(border);
		// border is sized to the capture plus its frame on both sides: a 300x200 capture gives
		// 302x202, or 304x204 in high contrast; the ScrolledComposite scrolls when the shell is
		// smaller than that.
		if(Display.getDefault().getHighContrast()){
			border.setSize(SHELL_WIDTH + 2*BORDER_WIDTH_HIGHCONTRAST, SHELL_HEIGHT + 2*BORDER_WIDTH_HIGHCONTRAST);
		}else{
			border.setSize(SHELL_WIDTH + 2*BORDER_WIDTH, SHELL_HEIGHT+2*BORDER_WIDTH);
		}

		// NO_BACKGROUND leaves every canvas pixel to onPaint, which fills the whole area itself.
		this.body.setSize(SHELL_WIDTH, SHELL_HEIGHT);

		
		// Screen readers announce the canvas with the screenshot window title.
		this.body.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.screenshotTitle;
			}
		});


		this.body.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) 
			{
				onPaint(e);
			}

		});

		// Mouse down, move and up drive the start, extend and end steps of one annotation, all in
		// canvas coordinates.
		this.body.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {}

			public void mouseDown(MouseEvent e) {
				startDrawingAnnotation(new Point(e.x, e.y));			
			}

			public void mouseUp(MouseEvent e) 
			{
				endDrawingAnnotation(new Point(e.x, e.y));	
				
			}

		});

		body.addMouseTrackListener(new MouseTrackAdapter() 
		{
			// The cursor for the current tool is set whenever the pointer enters the canvas and
			// cleared when it leaves.
			public void mouseEnter(MouseEvent e) 
			{
				setCursorState();
			}

			public void mouseExit(MouseEvent e) 
			{
				body.setCursor(null);
			}
			
		});

		this.body.addMouseMoveListener(new MouseMoveListener() 
		{
			public void mouseMove(MouseEvent e) 
			{
				drawAnnotation(new Point(e.x, e.y));
			}
		});

		this.body.addKeyListener(new KeyAdapter() {
			// Keyboard drawing: pressing Shift starts an annotation at the cursor, arrows move the
			// cursor 10 pixels and extend it, and releasing Shift ends it, with display
			// coordinates converted by toControl.
			public void keyReleased(KeyEvent event)
			{
				if(event.keyCode == SWT.SHIFT)
				{
					Point ploc = Display.getDefault().getCursorLocation();
					endDrawingAnnotation(body.toControl(ploc));
				}
			}
			
			public void keyPressed(KeyEvent event)
			{
				// Ctrl+Z removes and frees the last committed annotation, drops the reference to
				// any one in progress and repaints; with an empty list it only drops the one in
				// progress.
				if(((event.stateMask & SWT.CTRL) != 0) && event.keyCode == 'z'){
					if ( pts.size() > 0 ){
						Object o = pts.remove(pts.size()-1);
						if(o instanceof Annotation)
							((Annotation) o).dispose();
					}
					currAnnotation = null;
					body.redraw();        
				}
				
				if(event.keyCode == SWT.SHIFT)
				{
					Point ploc = Display.getDefault().getCursorLocation();
					startDrawingAnnotation(body.toControl(ploc));
				}
				
				// Every key press, arrow or not, ends with a drawAnnotation at the cursor, which
				// does nothing unless an annotation is in progress.
				moveCursorByArrowKeys(event.keyCode);
				final Point ploc = Display.getDefault().getCursorLocation();
		        drawAnnotation(body.toControl(ploc));
		        
			}
			
		});
		

		this.body.addTraverseListener(new TraverseListener(){
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					warnThenClose();
			}
			
		});

		//focus box
		comp.addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e) {
				// While the canvas has focus, a focus rectangle is drawn 6 pixels outside the
				// visible image on both comp and sc, sized by the smaller of the scroll area and
				// the framed image; focus changes repaint both so the box appears and disappears.
				if (body.isFocusControl()){
	                Rectangle r = sc.getBounds();
	                Rectangle within = border.getBounds();
	                int w = Math.min(r.width, within.width);
	                int h = Math.min(r.height, within.height);
					e.gc.drawFocus(r.x-6, r.y-6, w+6*2,h+6*2);
				}
			}
		});

		//focus box
		sc.addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e) {						
				if (body.isFocusControl()){
	                Rectangle r = sc.getBounds();
	                Rectangle within = border.getBounds();
	                int w = Math.min(r.width, within.width);
	                int h = Math.min(r.height, within.height);
					e.gc.drawFocus(within.x-6, within.y-6, w+6*2,h+6*2);
				}
			}
		});

		this.body.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				sc.redraw();
				comp.redraw();			
			}

			public void focusLost(FocusEvent e) {
				
				sc.redraw();
				comp.redraw();				
			}

		});

		// The action toolbar control is reused while alive and recreated on this shell after the
		// previous shell disposed it.
		SToolBar tb0 = (SToolBar) actionToolBar.getControl2();
		if (tb0 == null || tb0.isDisposed()){
			tb0 = (SToolBar) actionToolBar.createControl2(this.shell);
		}

		
		// When PlatformUtil.isNotes() is true, each styled element gets an explicit property map:
		// tool items get colors and 1-pixel borders with radius 3 for the hover, pressed, selected
		// and hover:selected states, and the toolbar gets a flat gradient and borders; otherwise
		// the toolbar is only tagged with a class name.
		if (PlatformUtil.isNotes()){
			StyledElement [] styled = tb0.getStyledElements();
			
			// Each 50 percent array is the single gradient stop used with two equal gradient
			// colors.
			Float [] a = {50f};
			Float [] b = {50f};
			Float [] c = {50f};
			Float [] d = {50f};
			
			for(int i=0; i<styled.length; i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				if("toolitem".equals(styled[i].getElementName())){
					map.put("COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					if("hover".equals(styled[i].getPseudoClassName())){
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", b);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));						
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));
						map.put("COLOR_PROPERTY", itemHoverFG);
					}else if("pressed".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", c);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));	
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));						
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
					}else if("selected".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", d);
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));	
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));						
					}else if("hover:selected".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", d);
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));	
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));						
					}
				}else if("toolbar".equals(styled[i].getElementName())){
					map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_STATUS_FOREGROUND"), ColorCache.getColor("TAB_STATUS_FOREGROUND")});
					map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", a);
					map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));	
					map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_RADIUS_PROPERTY", new Point(1,1));
					// Only the first styled element, when it is a toolbar, gets 5 pixels of left
					// padding.
					if (i == 0){
						map.put("PADDING_LEFT_PROPERTY", new Point(5,5));
					}
				}
				styled[i].setStyles(map);
			}
		}else{

			
			tb0.setData("class", "screenCaptureActionBar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Subclasses may add their own items to the action toolbar here, before mnemonics are
		// restored.
		this.createButtonBar(tb0);
		
		// Runs after the control exists, so the created items' text can be compared with the
		// actions' text.
		fixMnemonics(tb0);

		SToolBar tb1 = (SToolBar) actionRightToolBar.getControl2();
		if (tb1 == null || tb1.isDisposed()) {
			tb1 = (SToolBar) actionRightToolBar.createControl2(this.shell);
		}

		// The action toolbar spans from the left edge to one pixel left of the right toolbar,
		// whose right edge is pinned one pixel in from the shell side and whose bottom matches
		// tb0's.
		FormData bpdata = new FormData();
		bpdata.top = new FormAttachment (0, 0);
		bpdata.left = new FormAttachment (0, 1);
		bpdata.right = new FormAttachment (tb1, -1, SWT.LEFT);

		tb0.setLayoutData(bpdata);
		
		// The same styling as for tb0 is applied to the right toolbar.
		if (PlatformUtil.isNotes()){
			StyledElement [] styled = tb1.getStyledElements();
			
			Float [] a = {50f};
			Float [] b = {50f};
			Float [] c = {50f};
			Float [] d = {50f};
			
			for(int i=0; i<styled.length; i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				if("toolitem".equals(styled[i].getElementName())){
					map.put("COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
					if("hover".equals(styled[i].getPseudoClassName())){
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", b);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));	
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
					}else if("pressed".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", c);
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));		
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));
					}else if("selected".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", d);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));		
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
					}else if("hover:selected".equals(styled[i].getPseudoClassName())){						
						map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
						map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", d);
						map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
						map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));	
						map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
						map.put("BORDER_RADIUS_PROPERTY", new Point(3,3));
						map.put("COLOR_PROPERTY", itemHoverFG);
						map.put("BACKGROUND_COLOR_PROPERTY", itemHoverBG);
					}
				}else if("toolbar".equals(styled[i].getElementName())){
					map.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color [] {ColorCache.getColor("TAB_STATUS_FOREGROUND"), ColorCache.getColor("TAB_STATUS_FOREGROUND")});
					map.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", a);
					map.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
					map.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));	
					map.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1,1));
					map.put("BORDER_RADIUS_PROPERTY", new Point(1,1));
					if (i == 0){
						map.put("PADDING_LEFT_PROPERTY", new Point(5,5));
					}
				}
				styled[i].setStyles(map);
			}
		}else{
			tb1.setData("class", "screenCaptureRightActionBar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		fixMnemonicsIcons(tb1);
		final FormData bpdata1 = new FormData();
		bpdata1.top = new FormAttachment (0, 0);
		bpdata1.right = new FormAttachment (100, -1);
		bpdata1.bottom = new FormAttachment (tb0,0, SWT.BOTTOM);
		tb1.setLayoutData(bpdata1);


		// A 3-pixel filler between the two toolbars is painted in the toolbar color with a 2-pixel
		// line in the drawing background at its right edge, except in high contrast.
		final Composite dummy = new Composite(this.shell, SWT.NONE);
		if(!SwtUtils.usingHighContrast()){
			dummy.setBackground(toolbarBG);
			dummy.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					final Color c = e.gc.getForeground();
					e.gc.setLineWidth(2);
					e.gc.setForeground(drawBG);
					e.gc.drawLine(e.width, e.x, e.width, e.height);
					e.gc.setForeground(c);
				}
			});
		}
		
		final FormData formData = new FormData (); 
		formData.top = new FormAttachment(tb0, 0, SWT.TOP);
		formData.bottom = new FormAttachment(tb0, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(tb0, 0, SWT.RIGHT);
		formData.right = new FormAttachment(tb1, 0, SWT.LEFT);
		formData.width = 3;
		dummy.setLayoutData(formData);

		// A 1-pixel line spans the shell under the top toolbars.
		final Composite topLine = new Composite(this.shell, SWT.NONE);
		topLine.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		final FormData lineFormData = new FormData ();
		lineFormData.top = new FormAttachment(tb0, 0);
		lineFormData.left = new FormAttachment(0, 0);
		lineFormData.right = new FormAttachment(100, 0);
		lineFormData.height = 1;
		topLine.setLayoutData(lineFormData);
	

	
		final Composite marginLeft = new Composite(this.shell, SWT.NONE);
		final Composite marginRight = new Composite(this.shell, SWT.NONE);
		marginLeft.setBackground(drawMarginBG);
		marginRight.setBackground(drawMarginBG);

		// The drawing toolbar control is reused while alive and recreated on this shell otherwise.
		SToolBar tb2 = (SToolBar) drawingToolBar.getControl2();
		if (tb2 == null || tb2.isDisposed()) {
			tb2 = (SToolBar) drawingToolBar.createControl2(this.shell);
		}
		tb2.setData("class", "screenCaptureDrawBar"); //$NON-NLS-1$ //$NON-NLS-2$
		final SToolBar bar = tb2;
		// Screen readers get the drawing toolbar's name and value from
		// SwtUtils.getAccessibleTextFromSToolBar.
		bar.getAccessible().addAccessibleListener(new AccessibleAdapter () {

			@Override
			public void getName (AccessibleEvent event) {
				event.result = SwtUtils.getAccessibleTextFromSToolBar(bar);
			}
		});

		bar.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter (){
			@Override
			public void getValue (AccessibleControlEvent event) {
				event.result = SwtUtils.getAccessibleTextFromSToolBar(bar);
			}				
		});

		// the line below which the screenshot area is attached
		Composite lastLine = topLine;
		// When the drawing toolbar has items it sits below the top line, between two margin
		// composites 12 pixels wide (FILL_MARGIN + 2), with another 1-pixel line under it; with no
		// items the image area attaches directly under the top line.
		if (drawingToolBar.getItemCount() > 0)
		{
			final FormData drawBarFormData = new FormData ();
			drawBarFormData.top = new FormAttachment(lastLine, 0);
			drawBarFormData.left = new FormAttachment(marginLeft, 0, SWT.RIGHT);
			drawBarFormData.right = new FormAttachment(marginRight, 0, SWT.LEFT);
			bar.setLayoutData(drawBarFormData);

			final Composite drawBarLine = new Composite(this.shell, SWT.NONE);
			drawBarLine.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

			final FormData drawBarLineFormData = new FormData ();
			drawBarLineFormData.top = new FormAttachment(tb2, 0);
			drawBarLineFormData.left = new FormAttachment(0, 0);
			drawBarLineFormData.right = new FormAttachment(100, 0);
			drawBarLineFormData.height = 1;
			drawBarLine.setLayoutData(drawBarLineFormData);

			lastLine = drawBarLine;

			final FormData marginLeftData = new FormData ();
			marginLeftData.top = new FormAttachment(topLine, 0);
			marginLeftData.left = new FormAttachment(0, BORDER_WIDTH);
			marginLeftData.width = FILL_MARGIN+2;
			marginLeftData.bottom = new FormAttachment(drawBarLine, 0, SWT.TOP);
			marginLeft.setLayoutData(marginLeftData);
		
			final FormData marginRightData = new FormData ();
			marginRightData.top = new FormAttachment(topLine, 0);
			marginRightData.width = FILL_MARGIN+2;
			marginRightData.right = new FormAttachment(100, 0);
			marginRightData.bottom = new FormAttachment(drawBarLine, 0, SWT.TOP);
			marginRight.setLayoutData(marginRightData);			
		} 
		
		// The image area is centered: its left edge sits half its width left of the shell's
		// middle, counting a 10-pixel margin each side, so a 400-pixel capture gives an offset of
		// -(420/2) = -210 from the 50 percent point.
		final FormData compFormData = new FormData ();
		compFormData.top = new FormAttachment(lastLine, 0);
		compFormData.left = new FormAttachment(50, -((SHELL_WIDTH+20)/2));
		compFormData.bottom = new FormAttachment(100,0);
		compFormData.right = new FormAttachment(100,0);
		comp.setLayoutData(compFormData);	

        
		// The canvas keeps its exact capture size inside the frame and is centered there.
		final GridData bodyFormData = new GridData (GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		bodyFormData.widthHint = SHELL_WIDTH;
		bodyFormData.heightHint = SHELL_HEIGHT;

		this.body.setLayoutData(bodyFormData);
		this.body.setLayout(new FormLayout());

		// The tool active before this shell opened is shown checked again by finding its radio
		// action under the id used in setupActions; NONE leaves every tool unchecked.
		String annotationStateName = null;
		switch (annotationState){
			case FREEHAND:
				annotationStateName = "freehand";
				break;
			case LINE:
				annotationStateName = "straight";
				break;
			case RECTANGLE:
				annotationStateName = "rectangle";
				break;
			case ELLIPSE:
				annotationStateName = "ellipse";
				break;
			case ARROW:
				annotationStateName = "arrow";
				break;
			default:
				break;
		}
		if (annotationStateName!=null) {
			IContributionItem check = this.drawingToolBar.find(annotationStateName); 
			if ( check instanceof SActionContributionItem ) {
				((SActionContributionItem) check).getAction().setChecked(true);
				((SActionContributionItem) check).update(Action.CHECKED);
			}
		}

		// The screen is copied here, while this shell is still hidden and before the parent is
		// restored below, so neither shows in the captured pixels.
		doScreenshot(bounds);

		this.shell.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e){
        		// On resize, when the client area is narrower than the capture plus margins, the
        		// image area is pinned to the left edge; otherwise it is centered again, and the
        		// layout reruns.
        		if(SHELL_WIDTH + 20 > shell.getClientArea().width){
        			((FormData)comp.getLayoutData()).left = new FormAttachment(0, 0);
        		}else{
        			((FormData)comp.getLayoutData()).left = new FormAttachment(50, -((SHELL_WIDTH+20)/2));
        		}
        		shell.layout();				
			}
		});

		// pack sizes the shell to its content, which may exceed the screen; adjustShellSize then
		// caps it.
		this.shell.pack();

		//validate shell size and reset accordingly.
		adjustShellSize(this.shell);
		
		
		if (parentShell != null) {
			parentShell.setMinimized(false);
			parentShell.forceActive();
		}
		
		SwtUtils.centerShell(shell);
		shell.open();
		shell.forceFocus();
		
		// Focus goes to the action toolbar when it has items; otherwise it stays on the shell.
		if (tb0.getItemCount() > 0) {
			tb0.forceFocus();
			
		}
		
		// Tab and Shift+Tab leave the canvas normally, and the tab order runs through the three
		// toolbars and then the image area.
		body.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_TAB_NEXT 
						|| event.detail == SWT.TRAVERSE_TAB_PREVIOUS) 
				{
					event.doit = true;
				}
			}
			
		});
		
		this.shell.setTabList(new Control[] {tb0, tb1, tb2, comp});
		
	}
	
	/**
	 * Makes sure the shell size is smaller than the client area and window edges.
	 * 
	 * @param shellOpened
	 */
	private void adjustShellSize(final Shell shellOpened) 
	{
		final Rectangle primaryMonitorBoundsBounds = shellOpened.getDisplay().getPrimaryMonitor().getBounds();
		final Rectangle primaryMonitorClientAreaBounds = shellOpened.getDisplay().getPrimaryMonitor().getClientArea();		
		final Rectangle shellBounds = shellOpened.getBounds();
		
		// Only the primary monitor is used, and each limit subtracts twice the space its client
		// area leaves out: for 1920x1080 bounds with a 1920x1040 client area, the width limit is
		// 1920 and the height limit 1080 - 40*2 = 1000, so a packed 1200-pixel-tall shell becomes
		// 1000 tall.
		final int maxShellWidth =  primaryMonitorBoundsBounds.width - (primaryMonitorBoundsBounds.width - primaryMonitorClientAreaBounds.width) * 2;
		final int maxShellHeight =  primaryMonitorBoundsBounds.height - (primaryMonitorBoundsBounds.height - primaryMonitorClientAreaBounds.height) * 2;
		
		if ( shellBounds.height > maxShellHeight )
			shellBounds.height = maxShellHeight;
		
		if ( shellBounds.width > maxShellWidth )
			shellBounds.width = maxShellWidth;
		
		shellOpened.setSize(shellBounds.width, shellBounds.height);
	}

	/**
	 * Called when the user is drawing an annotation. This method adds points and draws lines on current GC 
	 * as user drags mouse cursor. 
	 *
	 * @param p the point currently dragged over
	 */
	private void drawAnnotation(Point p)
	{
		// Does nothing unless a mouse or Shift press has started an annotation.
		if (!isDrawing || currAnnotation== null)
			return;
	
		switch (annotationState)
		{
			case RECTANGLE:
			case ELLIPSE: {
				// Rectangles and ellipses keep their start corner and take the point as the
				// opposite corner; dragging up or left gives negative sizes, so a start at (50,
				// 50) and a point at (30, 80) give width -20 and height 30.
				if (currAnnotation.rect != null) {
					currAnnotation.rect.width = p.x - currAnnotation.rect.x;
					currAnnotation.rect.height = p.y - currAnnotation.rect.y;
				}
				break;
			}

			case LINE:
			case ARROW:{
				// A line or arrow holds 2 values until the first move, then exactly 4: the start
				// point and the latest end point, which each later move overwrites.
				if (currAnnotation.pts.length == 2) {
					int[] arr = new int[currAnnotation.pts.length+2];
					System.arraycopy(currAnnotation.pts, 0, arr, 0, currAnnotation.pts.length);
					arr[currAnnotation.pts.length] = p.x;
					arr[currAnnotation.pts.length+1] = p.y;
					currAnnotation.pts = arr;
				}else{
					if (currAnnotation.pts.length == 4) {
						currAnnotation.pts[2] = p.x;
						currAnnotation.pts[3] = p.y;						
					}
				}
				break;
			}

			case FREEHAND: {
				// Freehand appends every point, so {10, 10} becomes {10, 10, 12, 15} after a move
				// to (12, 15); the array grows by two ints per event.
				if (currAnnotation.pts != null) {
					int[] arr = new int[currAnnotation.pts.length+2];
					System.arraycopy(currAnnotation.pts, 0, arr, 0, currAnnotation.pts.length);
					arr[currAnnotation.pts.length] = p.x;
					arr[currAnnotation.pts.length+1] = p.y;
					currAnnotation.pts = arr;
				} else {
					currAnnotation.pts = new int[] {p.x, p.y};
				}
				break;
			}
		}
		// Only the stored data changes here; onPaint draws the new state on the repaint.
		this.body.redraw();
	}
	
	/**
	 * Moves the pointer via arrow keys.
	 * 
	 * @param keyCode
	 */
	private void moveCursorByArrowKeys(int keyCode){
		// Moves the system cursor 10 pixels per arrow key; any other key code leaves it unchanged.
		if (keyCode == SWT.ARROW_DOWN)
		{
			final Point ploc = Display.getDefault().getCursorLocation();
			ploc.y = ploc.y + 10;
			Display.getDefault().setCursorLocation(ploc);
		}
		else if (keyCode == SWT.ARROW_UP)
		{
			final Point ploc = Display.getDefault().getCursorLocation();
			ploc.y = ploc.y - 10;
			Display.getDefault().setCursorLocation(ploc);
		} 
		else if (keyCode == SWT.ARROW_LEFT)
		{
			final Point ploc = Display.getDefault().getCursorLocation();
			ploc.x = ploc.x - 10;
			Display.getDefault().setCursorLocation(ploc);
		}
		else if (keyCode == SWT.ARROW_RIGHT)
		{
			final Point ploc = Display.getDefault().getCursorLocation();
			ploc.x = ploc.x + 10;
			Display.getDefault().setCursorLocation(ploc);
		}
	}

	/**
	 * Called when the user has finished drawing an annotation. This method adds the 
	 * final point to the proper list and cleans up for next annotation.
	 *
	 * @param p the point currently dragged over
	 */
	private void endDrawingAnnotation(Point p)
	{
		// isDrawing is cleared first, so a second release without a new press does nothing.
		if ( isDrawing )
		{
			isDrawing = false;

			if ( currAnnotation != null )
			{
				switch (annotationState)
				{
					case RECTANGLE:
					case ELLIPSE: {
						// The release point fixes the final corner or line end; freehand adds no
						// point here and keeps the last point drawAnnotation recorded.
						currAnnotation.rect.width = p.x - currAnnotation.rect.x;
						currAnnotation.rect.height = p.y - currAnnotation.rect.y;
						break;
					}

					case LINE: 
					case ARROW:{
						// A click without movement still gets 4 values, giving a line or arrow
						// whose start and end are equal.
						if (currAnnotation.pts.length == 2) {
							int[] arr = new int[currAnnotation.pts.length+2];
							System.arraycopy(currAnnotation.pts, 0, arr, 0, currAnnotation.pts.length);
							arr[currAnnotation.pts.length] = p.x;
							arr[currAnnotation.pts.length+1] = p.y;
							currAnnotation.pts = arr;
						}else{
							if (currAnnotation.pts.length == 4) {
								currAnnotation.pts[2] = p.x;
								currAnnotation.pts[3] = p.y;						
							}
						}
						break;
					}
				}

				// The finished annotation joins pts, which keeps draw order and makes it the first
				// one Ctrl+Z removes.
				pts.add(currAnnotation);
				currAnnotation = null;
			}
		}
	}

	/**
	 * When user presses mouse down to begin drawing on current screenshot. This method creates all the 
	 * data objects necessary for each drawing event.
	 *
	 * @param p the point pressed down on
	 */
	private void startDrawingAnnotation(Point p)
	{	
		// No annotation starts while one is in progress or before a screenshot exists.
		if (!isDrawing && screenshotImage != null)
		{
			isDrawing = true;

			currAnnotation = new Annotation();
			currAnnotation.type = annotationState;
			// The annotation takes its own Color copy of currColor, so a later color change or
			// disposal of currColor does not alter it.
			currAnnotation.color = new Color(Display.getDefault(), currColor.getRGB() );
			currAnnotation.linewidth = currWidth;

			// Rectangles and ellipses start at zero size at the press point; lines, arrows and
			// freehand start with just that point.
			switch (annotationState)
			{
				case RECTANGLE:
				case ELLIPSE: {
					currAnnotation.rect = new Rectangle(p.x, p.y, 0, 0);
					break;
				}

				case LINE:
				case ARROW:{
					currAnnotation.pts = new int[] {p.x, p.y};
					break;
				}

				case FREEHAND: {
					currAnnotation.pts = new int[] {p.x, p.y};
					break;
				}
			}
		}
	}

	/**
	 * Do screenshot based on passed in bounds.
	 *
	 * @param bounds the bounds of the screenshot desired
	 */
	private void doScreenshot(Rectangle bounds) 
	{
		// A GC on the Display reads screen pixels; any previous capture is freed before the new
		// one is made.
		GC gc = new GC(Display.getDefault());

		if (screenshotImage != null && !screenshotImage.isDisposed()) {
			screenshotImage.dispose();
			screenshotImage = null;
		}

		
		// On Windows the capture is scaled when the process is not DPI aware: a helper is loaded
		// by class name and getScaleFactor returns a percentage. For 150 the factor is 1.5, so a
		// 200x100 selection at (40, 20) copies 300x150 pixels from (60, 30), which are then
		// resized back to 200x100.
		if ( OSUtils.isWin32() )
		{
			int width = 1;
			float scaleFactor = 1.0f;
			Win32DPIUtils win32DPI= null;
			try {
				Object dpiImpl = Class.forName("com.ibm.collaboration.realtime.ui.win32.win32.x86.Win32DPIUtilsImpl").newInstance();
				if (dpiImpl instanceof Win32DPIUtils) {
					win32DPI = (Win32DPIUtils) dpiImpl;
				}
				if (win32DPI != null && win32DPI.isDPIAware()==false) {
					width = win32DPI.getScaleFactor(shell);
					// A returned value of 0 or less is logged at FINE and the factor stays 1.0; an
					// exception while loading the helper is printed and also leaves 1.0.
					if (width<=0) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, new StringBuilder("Can't determine display scale factor, native method returns ").append(width).toString());
						}
					} else {
						scaleFactor = ((float)width / 100.0f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Image i = new Image(Display.getDefault(), (int)(bounds.width*scaleFactor), (int)(bounds.height*scaleFactor));
			gc.copyArea(i, (int)(scaleFactor*bounds.x), (int)(scaleFactor*bounds.y));

			// The unscaled copy is freed after resizing, since only the resized image is kept.
			if (scaleFactor!=1.0) {
				this.screenshotImage = SwtUtils.resizeImageInHighQuality(i, bounds.width, bounds.height);
				i.dispose();
			} else {
				this.screenshotImage = i;
			}
		}
		else
		{
			// Other platforms create the image with the selection's size and copy from its display
			// position without scaling.
			this.screenshotImage = new Image(Display.getDefault(), bounds);
			gc.copyArea(this.screenshotImage, bounds.x, bounds.y);
		}

		gc.dispose();
	}

	/**
	 * Clears out all the current annotations on the screenshot.
	 */
	public void clearAnnotations()
	{
		// Frees each annotation's color before emptying the list, then repaints if the canvas
		// still exists; an annotation in progress is not touched.
		for(Object pt : pts){
			if(pt instanceof Annotation)
				((Annotation) pt).dispose();
		}
		
		pts.clear();
		
		if (body != null && !body.isDisposed())
			body.redraw();
	}

	/**
	 * Returns a copy of the image with annotations.
	 *
	 * @return the screenshot
	 */
	public Image getScreenshot() 
	{
		// Returns null when nothing has been captured.
		if (screenshotImage == null)
			return null;

		// The previous result is disposed on every call, so a returned image stays valid only
		// until the next call; the copy, save and print actions take getImageData from it at once.
		if (finalImage != null)
			finalImage.dispose();

		Rectangle b = screenshotImage.getBounds();
		finalImage = new Image(Display.getDefault(), b.width, b.height);
		GC gc = null;
		// The GC's orientation follows the bidi setting of the UI.
		if(SwtUtils.isRunningBidiUI())
			gc = new GC(finalImage, SWT.RIGHT_TO_LEFT);
		else
			gc = new GC(finalImage, SWT.LEFT_TO_RIGHT);
		// The capture is drawn first, then every committed annotation and the one in progress,
		// each with its own color and width, as onPaint does.
		gc.drawImage(screenshotImage, 0, 0);

		if (pts != null)
		{
			gc.setForeground(currColor);

			for (Object o : pts)
			{
				if (o instanceof int[]) {
					gc.drawPolyline((int[]) o);
				} else if (o instanceof Rectangle) {
					gc.drawRectangle((Rectangle) o);
				} else if (o instanceof Annotation) {
					drawAnnotation(gc, (Annotation) o);
				}
			}
			
			if (currAnnotation != null) {
				drawAnnotation(gc, currAnnotation);
			}
		}

		gc.dispose();

		return finalImage;
	}
	
	/**
	 * Draws passed in annotation on GC.
	 *
	 * @param gc the gc
	 * @param annotation the annotation
	 */
	private void drawAnnotation(GC gc, Annotation annotation){
		// Color and width are taken from the annotation before its shape is drawn.
		gc.setForeground(annotation.color);
		gc.setLineWidth(annotation.linewidth);
		switch (annotation.type){
			case FREEHAND:
		        if(annotation.pts != null)
		        	gc.drawPolyline(annotation.pts);
				break;
			// Lines and arrows are drawn only once they hold both endpoints; freehand marks are
			// drawn as one polyline through all points.
			case LINE:
		        if (annotation.pts != null && annotation.pts.length == 4)
		        	gc.drawLine(annotation.pts[0], annotation.pts[1], annotation.pts[2], annotation.pts[3]);
				break;
			case RECTANGLE:
		        if(annotation.rect != null)
		        	gc.drawRectangle(annotation.rect);
				break;
			case ELLIPSE:
		        if(annotation.rect != null)
					gc.drawOval(annotation.rect.x, annotation.rect.y, annotation.rect.width, annotation.rect.height);
				break;
			
			// drawArrowHead draws both the shaft and the head.
			case ARROW:
		        if (annotation.pts != null && annotation.pts.length == 4)
					drawArrowHead(gc, annotation.linewidth, annotation.pts[0], annotation.pts[1], annotation.pts[2], annotation.pts[3]);
				break;
		}
	}
	
	/**
	 * Draws an arrow line with a filled head at the end point.
	 *
	 * @param gc the gc
	 * @param lineWidth the line width
	 * @param startx the startx
	 * @param starty the starty
	 * @param endx the endx
	 * @param endy the endy
	 */
	private void drawArrowHead(GC gc, int lineWidth, int startx, int starty, int endx, int endy){
		// atan2 takes dx first, so sin(theta) and cos(theta) are the x and y parts of the unit
		// vector from start to end. The shaft stops 2*lineWidth before the tip, inside the head,
		// and the head's back corners lie 8*lineWidth from the tip, turned 0.5 radians each way.
		double theta = Math.atan2 ((endx- startx),(endy-starty));
		gc.drawLine(startx, starty, endx -(int)(2*lineWidth*Math.sin(theta)),  endy -(int)(2*lineWidth* Math.cos(theta))); 
		// For start (0, 0), end (0, 100) and width 2, theta is 0, the shaft ends at (0, 96), and
		// the triangle is (0, 100), (-7, 86), (7, 86), since 16*sin(0.5) is about 7.67 and
		// 16*cos(0.5) about 14.04, both truncated by the int casts.
		int[] triangle = new int[6];
		triangle[0] = endx;
		triangle[1] = endy;
		triangle[2] = endx- (int) (8*lineWidth* Math.sin(theta + 0.5)); 
		triangle[3] = endy - (int) (8*lineWidth* Math.cos(theta + 0.5));
		triangle[4] = endx -(int ) (8*lineWidth*Math.sin(theta-0.5));   
		triangle[5] = endy- (int) (8*lineWidth* Math.cos(theta-0.5) );

		// The head is filled in the foreground color by swapping it in as background and restoring
		// the old background afterward.
		Color bg = gc.getBackground ();
		gc.setBackground(gc.getForeground());
		gc.fillPolygon(triangle);
		gc.setBackground (bg);
	}

	/**
	 * Properly clean up controls, images, fonts, etc.
	 */
	public void dispose()
	{
		// Disposing the shell first runs its dispose listener, which frees the colors, buffers and
		// annotations tied to it.
		if(shell != null && !shell.isDisposed()){
			shell.dispose();
			shell = null;
		}
		
		if(screenshotImage != null && !screenshotImage.isDisposed()){
			screenshotImage.dispose();
			screenshotImage = null;
		}

		// The action and drawing toolbar managers are disposed and set to null.
		if (actionToolBar != null){
			actionToolBar.dispose();
			actionToolBar = null;
		}
		
		if (drawingToolBar != null) {
			drawingToolBar.dispose();
			drawingToolBar = null;
		}
			
		if (PlatformUtil.isNotes() && whiteColor != null)
			whiteColor.dispose();

		// These two colors live across shells and are freed only here.
		if (this.drawMarginBG != null) {
			this.drawMarginBG.dispose();
		}
		
		if (this.colorPickerBorder != null){
			this.colorPickerBorder.dispose();
		}
	}

	/**
	 * Gets the shell.
	 *
	 * @return the shell
	 */
	public Shell getShell() 
	{
		return this.shell;
	}

	/** The offscreen image size. */
	private final Point offscreenImageSize = new Point(0, 0);
	
	/** The color image desc. */
	private ImageDescriptor colorImageDesc;
	
	/** The swatch image. */
	private Image swatchImage;
	
	/** The base image. */
	private Image baseImage;
	
	/**
	 * Called when shell paints itself.  This method is connected to the canvas being drawn on.
	 *
	 * @param event the event
	 */
	private void onPaint(PaintEvent event) {
		// Each paint draws into a fresh 32-bit offscreen image the size of the canvas and copies
		// it to the screen in one step at the end.
		final Rectangle area = this.body.getClientArea();

		// paint the whole client area into an offscreen image
		GC g = event.gc;

		try {
			// The buffer and GC from the previous paint are freed before new ones are made, so at
			// most one pair exists at a time.
			if (gdim != null) {
				gdim.dispose();
				gdim = null;
			}

			if (ggc != null) {
				ggc.dispose();
				ggc = null;
			}

			// The palette is built from three fixed masks, the data is marked as BMP, and the
			// image is created on the default display.
			PaletteData paletteData = new PaletteData(0x0000FF00, 0x00FF0000, 0xFF000000);
			ImageData id = new ImageData(area.width, area.height, 32, paletteData);
			id.type = SWT.IMAGE_BMP;

			gdim = new Image(null, id);
			ggc = new GC(gdim, Window.getDefaultOrientation());

			offscreenImageSize.x = area.width;
			offscreenImageSize.y = area.height;
		} finally {
			// The finally block redirects drawing to the offscreen GC only when it was created,
			// first filling it with the event GC's colors.
			if (ggc != null) {
				ggc.setForeground(g.getForeground());
				ggc.setBackground(g.getBackground());
				ggc.fillRectangle(0, 0, area.width, area.height);
				g = ggc;
			}
		}
		// In high contrast no fill is made and the foreground switches to the dark shadow color;
		// otherwise the whole area is filled with the background.
		if (!Display.getDefault().getHighContrast()){
			g.fillRectangle(0, 0, area.width, area.height);
		}else{
			g.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		}	
		// The capture is drawn at the origin, then committed annotations in order, then the one in
		// progress on top.
		if (this.screenshotImage != null) {
			g.drawImage(this.screenshotImage, 0, 0);

			if ( this.pts != null )
			{
				if (currColor != null )
					g.setForeground(currColor);

				for ( Object o : this.pts)
				{
					if (o instanceof int[]) {
						g.drawPolyline((int[]) o);
					} else if (o instanceof Rectangle) {
						g.drawRectangle((Rectangle) o);
					} else if (o instanceof Annotation) {						
						drawAnnotation(g, (Annotation) o);
					}
				}
				
				if (this.currAnnotation != null){
					drawAnnotation(g, currAnnotation);
				}
			}
		}

		// The g == ggc check copies the buffer to the canvas only when drawing went through it.
		if (g == ggc) event.gc.drawImage(gdim, 0, 0);
	}	

	
	/**
	 * Setup the various actions.
	 */
	private void setupActions() {
        // The first action, in the action toolbar's "start" group, begins a new capture: it
        // remembers the current color so the next shell reuses it, then restarts selection.
        SActionContributionItem item = new SActionContributionItem(new Action(Messages.takeScreenshot, Action.AS_PUSH_BUTTON) {
	    	
	    	public void run() {
	    		if(currColor != null)
	    			currRGB = currColor.getRGB();
	    		// asyncExec runs this after the action's run has returned: the shell is disposed,
	    		// the parent is minimized unless keepChatWindow is set, annotations are cleared
	    		// and open() shows the selection shell again.
	    		Display.getDefault().asyncExec(new Runnable() {
	    			public void run(){
	    				shell.dispose();
	    				if (parentShell != null) {
	    					if (!keepChatWindow)
	    						parentShell.setMinimized(true);
	    				}
	    				currAnnotation = null;
	    				clearAnnotations();
	    				open();
	    			}
	    		});
	    	}
	    });
	    
		item.setMode (SActionContributionItem.MODE_FORCE_TEXT);
	    actionToolBar.appendToGroup("start", item);
	
		// Each tool is a radio action whose run sets its annotation state when checked and NONE
		// when unchecked; its getId matches the names openShell uses to re-check the current tool.
		Action straightAction = new Action () {
	    	
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public void run() {	    		
	    		if(isChecked()){
	    			setAnnotationState(LINE);
	    		}
	    		else{
					setAnnotationState(NONE);
	    		}
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Straight_Line_Tool_18x18.png");
	    	}
	    	
	    	public String getToolTipText(){
	    		return Messages.drawStraightLineTooltip;
	    	}

			public String getId() {
				return "straight";
			}
	    };

		item = new SActionContributionItem (straightAction);
		drawingToolBar.appendToGroup("start", item);
		
		
		Action freeAction = new Action () {
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public void run() {
	    		if(isChecked()){
	    			setAnnotationState(FREEHAND);
	    		}
	    		else{
					setAnnotationState(NONE);
	    		}
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Freehand_Line_Tool_18x18.png");
	    	}

	    	public String getToolTipText(){
	    		return Messages.drawFreehandLineTooltip;
	    	}

			public String getId() {
				return "freehand";
			}
		};

		// Freehand starts checked to match the initial FREEHAND state.
		freeAction.setChecked(true);
		item = new SActionContributionItem (freeAction);
		this.drawingToolBar.appendToGroup("start", item);
		
		Action arrowAction = new Action () {
	    	
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}
	    	
	    	public void run() {
	    		if (isChecked()){
	    			setAnnotationState(ARROW);
	    		} else {
					setAnnotationState(NONE);
	    		}
	    	}

	    	public ImageDescriptor getImageDescriptor() {
				// In a bidi-capable right-to-left UI the arrow icon comes from the mirrored image.
				if(SwtUtils.isBidiCapable() && SwtUtils.isRunningBidiUI()){
		    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Create_Arrow_18x18_right.png");
				}
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Create_Arrow_18x18.png");
	    	}

	    	public String getToolTipText(){
	    		return Messages.drawArrowTooltip;
	    	}

			public String getId() {
				return "arrow";
			}
		};

		item = new SActionContributionItem (arrowAction);
		this.drawingToolBar.appendToGroup("start", item);

		Action ellAction = new Action () {
	    	
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}
		
	    	public void run() {
	    		if (isChecked()){
	    			setAnnotationState(ELLIPSE);
	    		}
	    		else{
					setAnnotationState(NONE);
	    		}
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Create_Ellipse_Outline_18x18.png");
	    	}

	    	public String getToolTipText(){
	    		return Messages.drawEllipseTooltip;
	    	}

			public String getId() {
				return "ellipse";
			}
		};

		item = new SActionContributionItem (ellAction);
		this.drawingToolBar.appendToGroup("start", item);
		
		Action rectAction = new Action () {
	    	
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public void run() {
	    		if ( isChecked()){
	    			setAnnotationState(RECTANGLE);
	    		}
	    		else{
					setAnnotationState(NONE);
	    		}
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Rect_18x18.png");
	    	}

	    	public String getToolTipText(){
	    		return Messages.drawRectangleTooltip;
	    	}

			public String getId() {
				return "rectangle";
			}
		};
		item = new SActionContributionItem (rectAction);
		this.drawingToolBar.appendToGroup("start", item);

		// The line width drop-down builds its menu once with items 1 to 4; choosing one sets
		// currWidth for later annotations and shows the number as the button text through the item
		// with id "line.width".
		DropDownAction ddaction = new DropDownAction(Messages.lineWidth,
				new IWorkbenchWindowPulldownDelegate2() {
					Menu menu;

					public void dispose() {
						if (menu != null) {
							menu.dispose();
							menu = null;
						}
					}

					public Menu getMenu(Control parent) {
						if (menu == null) {
							menu = new Menu(parent);
							MenuItem item = new MenuItem(menu, SWT.NONE);
							item.setText("1");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event){
									currWidth = 1;
									IContributionItem item = drawingToolBar.find("line.width"); //$NON-NLS-1$
									if (item instanceof SActionContributionItem) {
										((SActionContributionItem) item).getAction().setText("1"); //$NON-NLS-1$
										((SActionContributionItem) item).update(Action.TEXT);
									}
								}
							});
							item = new MenuItem(menu, SWT.NONE);
							item.setText("2");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event){
									currWidth = 2;
									IContributionItem item = drawingToolBar.find("line.width"); //$NON-NLS-1$
									if (item instanceof SActionContributionItem) {
										((SActionContributionItem) item).getAction().setText("2"); //$NON-NLS-1$
										((SActionContributionItem) item).update(Action.TEXT);
									}
								}
							});
							item = new MenuItem(menu, SWT.NONE);
							item.setText("3");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event){
									currWidth = 3;
									IContributionItem item = drawingToolBar.find("line.width"); //$NON-NLS-1$
									if (item instanceof SActionContributionItem) {
										((SActionContributionItem) item).getAction().setText("3"); //$NON-NLS-1$
										((SActionContributionItem) item).update(Action.TEXT);
									}
								}
							});
							item = new MenuItem(menu, SWT.NONE);
							item.setText("4");
							item.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent event){
									currWidth = 4;
									IContributionItem item = drawingToolBar.find("line.width"); //$NON-NLS-1$
									if (item instanceof SActionContributionItem) {
										((SActionContributionItem) item).getAction().setText("4"); //$NON-NLS-1$
										((SActionContributionItem) item).update(Action.TEXT);
									}
								}
							});						
						}
						return menu;
					}

					// Only the Control form of getMenu is used; the Menu form returns null.
					public Menu getMenu(Menu parent) {										
						return null; 
					}

					public void init(IWorkbenchWindow window) {
						 
					}

					public void run(IAction action) {
						 
					}

					public void selectionChanged(IAction action,
							ISelection selection) {
						 						
					}
				}) {

			public String getId() { return "line.width"; }

			public String getToolTipText(){ return Messages.setLineWidth; }
		
			// Clicking the button opens the menu just below the item, using its display bounds;
			// when the item cannot be found, no menu is shown.
			public void run(){			
				final Rectangle b = this.getToolBarBounds();
				
				if ( b!=null )
				{				
					final Menu menu = this.getMenu(ScreenShotShell.this.getShell());
					menu.setLocation(b.x, b.y + b.height);
					menu.setVisible(true);
				}
			}
		};

		item = new SActionContributionItem (ddaction);
		this.drawingToolBar.appendToGroup("additions", item);
		
		Action colAction = new Action () {
			
	    	public int getStyle(){
	    		return IAction.AS_PUSH_BUTTON;
	    	}

	    	// A chosen color replaces currColor and currRGB, rebuilds the swatch from the new
	    	// color and frees the old image and color; existing annotations hold their own colors
	    	// and keep them. A cancelled dialog returns null and changes nothing.
	    	public void run() {
				final ColorDialog colDialog = new ColorDialog(ScreenShotShell.this.getShell());
		
				final RGB newColor = colDialog.open();
				if (newColor != null) {
					final Image oldImage = ScreenShotShell.this.swatchImage;
					final Color oldC = ScreenShotShell.this.currColor;
					ScreenShotShell.this.currColor = new Color(Display.getDefault(), newColor);
					ScreenShotShell.this.currRGB = newColor;
					ScreenShotShell.this.swatchImage = ScreenShotShell.this.createSwatchImage();
					ScreenShotShell.this.colorImageDesc = ImageDescriptor.createFromImage(ScreenShotShell.this.swatchImage);
					oldImage.dispose();
					oldC.dispose();
					// The "image" property change makes the toolbar call getImageDescriptor again
					// and show the new swatch.
					firePropertyChange("image", null, null); // notify the action listeners so the ImageDescriptor will be updated
				}
	    	}	     

	    	public ImageDescriptor getImageDescriptor() {
	    		// Builds the swatch lazily when the toolbar asks before openShell has made one.
	    		if (ScreenShotShell.this.colorImageDesc == null) {
	    			ScreenShotShell.this.swatchImage = ScreenShotShell.this.createSwatchImage();
	    			ScreenShotShell.this.colorImageDesc = ImageDescriptor.createFromImage(ScreenShotShell.this.swatchImage);
	    		}
	    		return ScreenShotShell.this.colorImageDesc;
	    	}

	    	public String getToolTipText(){
	    		return Messages.changeColorTooltip;
	    	}
		};
		
		item = new SActionContributionItem (colAction);
		
		this.drawingToolBar.appendToGroup("additions", item);	
		
	}
	
	
	
	/**
	 * Create the swatch image.
	 *
	 * @return the image
	 */
	private Image createSwatchImage() 
	{
		// Makes an 18x18 icon filled with currColor and outlined by a 2-pixel border in
		// colorPickerBorder, or in the GC's default foreground in high contrast; the caller owns
		// and disposes the result.
		final Image result = new Image(Display.getDefault(), 18/* size of image in png*/, 18); 
		GC gc = new GC(result);
		if (baseImage == null || baseImage.isDisposed())
			baseImage = ImageCache.getImage("images/Color_Picker_18x18.png");
		
		gc.setBackground(currColor);  
		gc.fillRectangle(0, 0, 19, 19);
		gc.setLineWidth(2);
		if (!SwtUtils.usingHighContrast())
			gc.setForeground(colorPickerBorder);
		gc.drawRectangle(0, 0, 18, 18);
		gc.dispose();

		return result;
	}
	

	/**
	 * Set's the annotationState.
	 *
	 * @param value the new annotation state
	 */
	private void setAnnotationState(int value)
	{
		// Changing the tool also updates the canvas cursor at once.
		this.annotationState = value;
		this.setCursorState();
	}

	/**
	 * Sets the cursor state.
	 */
	private void setCursorState() 
	{
		// Every drawing tool shows the cross cursor; NONE or any other value restores the default
		// cursor.
		switch (annotationState)
		{
		case FREEHAND:
			this.body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;

		case LINE:
			this.body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;

		case RECTANGLE:
		case ELLIPSE:
			this.body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;

		case ARROW:
			this.body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;
		
		default:
			this.body.setCursor(null);
			break;
		}
	}
	
	
	/**
	 * Adds a generic action to action toolbar.
	 *
	 * @param group the group
	 * @param action the action
	 */
	public void addActionToActionBar(String group, IAction action) {
		// Labels longer than 6 characters get two trailing spaces, so "Send to" becomes "Send to
		// " while "Share" is unchanged; a null or unknown group falls back to "additions".
		if(action != null && action.getText() != null && action.getText().length()>6)
			action.setText(action.getText()+"  ");
		
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || this.actionToolBar.find(group) == null)
			group = "additions"; 
		this.actionToolBar.appendToGroup (group, item);
	}
		
	/**
	 * Adds a generic action to the right action toolbar.
	 *
	 * @param group the group
	 * @param action the action
	 */
	public void addActionToRightActionBar(String group, IAction action) {
		// Unlike the action toolbar method, the label is left as is; a null or unknown group falls
		// back to "additions".
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || this.actionRightToolBar.find(group) == null)
			group = "additions"; 
		this.actionRightToolBar.appendToGroup (group, item);
	}

	/**
	 * Adds a generic action to the drawing toolbar.
	 *
	 * @param group the group
	 * @param action the action
	 */
	public void addActionToDrawingBar(String group, IAction action) {
		// A null or unknown group falls back to "additions", and the item is forced to show its
		// text.
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || this.drawingToolBar.find(group) == null)
			group = "additions";
		this.drawingToolBar.appendToGroup (group, item);
	}
	
	/**
	 * Restores the text with mnemonics on the items of the right toolbar.
	 * 
	 * @param tb
	 */
	private void fixMnemonicsIcons(SToolBar tb) {
		// Each tool item's text is compared with every action's text with its mnemonic removed; on
		// a match the item gets the action's full text back, so the mnemonic is shown again. The
		// cost grows with items times contributions.
		SToolItem [] tbis = tb.getItems();
		IContributionItem [] items = this.actionRightToolBar.getItems();
		
		for (int i = 0; i < tbis.length; i ++) {
			for (int j = 0; j < items.length; j ++) {
				if (items[j] instanceof SActionContributionItem) {
					SActionContributionItem currItem = (SActionContributionItem)items[j];
					if (tbis[i].getText().equals(SwtUtils.removeMnemonic(currItem.getAction().getText()))) {
						tbis[i].setText(currItem.getAction().getText());
					}
				}
			}
		}
	}
	
	/**
	 * Restores the text with mnemonics on the items of the main toolbar.
	 * 
	 * @param tb
	 */
	private void fixMnemonics(SToolBar tb) {
		// The same restoring pass runs for the main action toolbar.
		SToolItem [] tbis = tb.getItems();
		IContributionItem [] items = this.actionToolBar.getItems();
		
		for (int i = 0; i < tbis.length; i ++) {
			for (int j = 0; j < items.length; j ++) {
				if (items[j] instanceof SActionContributionItem) {
					SActionContributionItem currItem = (SActionContributionItem)items[j];
					if (tbis[i].getText().equals(SwtUtils.removeMnemonic(currItem.getAction().getText()))) {
						tbis[i].setText(currItem.getAction().getText());
					}
				}
			}
		}
	}

	/**
	 * Adds the menu on the right side for various file operations. (i.e. Copy, save, print)
	 *
	 * @param shell the shell
	 */
	private void addMenu(Shell shell)
	{
        // All three right-side actions use getScreenshot's composed image, so the annotations are
        // part of what is copied, saved or printed.
        addActionToRightActionBar("end", new Action(){
            public void run() {
        		// The image data is put on the clipboard as an image, and the Clipboard is
        		// disposed right after.
        		final Clipboard clipboard = new Clipboard(Display.getDefault());
        		final ImageTransfer imageTransfer = ImageTransfer.getInstance();
        		clipboard.setContents(new Object[]{ getScreenshot().getImageData()}, new Transfer[] { imageTransfer });  
        		clipboard.dispose();
            }
            
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/ST9_screencapture_copy.png");
	    	}
	    	
	    	
	    	public String getToolTipText(){
	    		return Messages.tool_copy;
	    	}
        });

        addActionToRightActionBar("end", new Action(){
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/ST9_screencapture_save_no-button.png"); //$NON-NLS-1$
	    	}
	    	
	    	
	    	public String getToolTipText(){
	    		return Messages.tool_save;
	    	}

	    	public void run() {
	    		FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
	    		fd.setText(Messages.save_image);
	    		

	    		// The dialog offers bmp, jpg and png filters and a unique default name, with
	    		// ".jpg" appended outside Windows.
	    		final String filterExtensions[] = new String[] { "*.bmp", "*.jpg", "*.png" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    		fd.setFilterExtensions(filterExtensions);
	    		
	    		if(OSUtils.isWin32() ){
	    			fd.setFileName(MessageProcessor.generateUniqueID());
	    		}else{
		    		fd.setFileName(MessageProcessor.generateUniqueID()+".jpg"); //$NON-NLS-1$
	    		}
	    		
	    		// The format starts as 4 and becomes 0 for a name ending in ".bmp" or 5 for
	    		// ".png"; any other name keeps 4.
	    		int format = 4;
	    		String outputFile = fd.open();

	    		if ( outputFile != null )
	    		{
	    			// The path is rebuilt from the filter path and the file name. Any exception
	    			// while writing is logged and shown to the user.
	    			String dialogOutputFile = fd.getFilterPath() + File.separator + fd.getFileName();
		    		try {
		    			// prompt user if file exists
		    			File f = new File( dialogOutputFile );
		    			// An existing file is overwritten only after the user confirms; declining
		    			// returns without writing.
		    			if ( f.exists() )
		    			{
			    			if (MessageDialog.openConfirm(getShell(), Messages.dialog_file_exists, Messages.dialog_file_overwrite) == false)
			    			{
			    				return;
			    			}
		    			}
		    			
		    			ImageLoader loader = new ImageLoader();
		    			final ImageData imageData = getScreenshot().getImageData();
		    			loader.data = new ImageData[] { imageData };
		    			FileOutputStream stream = new FileOutputStream(f);
		    			if (dialogOutputFile.endsWith(".bmp")) //$NON-NLS-1$
		    				format = 0;
		    			else if ( dialogOutputFile.endsWith(".png") ) //$NON-NLS-1$
		    				format = 5;
		    			loader.save(stream, format);
		    			stream.close();
		    		}catch(Throwable t){
		    			logger.log(Level.WARNING, t.getMessage(), t);
		    			MessageDialog.openError(getShell(), Messages.save_image, t.getLocalizedMessage());
		    		}	    			
	    		}
	    	}
        });
        
        addActionToRightActionBar("end", new Action(){
	    	public int getStyle(){
	    		return IAction.AS_RADIO_BUTTON;
	    	}

	    	public ImageDescriptor getImageDescriptor() {
	    		return ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/ST9_screencapture_print_no_button.png");
	    	}
	    	
	    	
	    	public String getToolTipText(){
	    		return Messages.tool_print;
	    	}

	    	public void run() {
	    		
        		try {
		        	// The composed image is written as BMP to the temp directory under a unique id
		        	// with no extension.
		        	StringBuffer filename = new StringBuffer();
		        	filename.append(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		        	filename.append("/"); //$NON-NLS-1$
		        	filename.append(MessageProcessor.generateUniqueID());
		        	
	    			ImageLoader loader = new ImageLoader();
	    			final ImageData imageData = getScreenshot().getImageData();
	    			loader.data = new ImageData[] { imageData };
	    			File f = new File( filename.toString() );
	    			FileOutputStream stream = new FileOutputStream(f);
	    			loader.save(stream, SWT.IMAGE_BMP);
	    			
	    			stream.close();
                    
                    // print the saved image through a browser
                    if (printBrowser == null) {
                        // The browser is created once as a child of the shell and reused; every
                        // completed page load runs window.print(), so each setUrl prints the newly
                        // written file.
                        printBrowser = new Browser(getShell(), SWT.NONE);
                        printBrowser.addProgressListener(new ProgressListener() {
                            @Override
                            public void changed(ProgressEvent event) {	}
                            @Override
                            public void completed(ProgressEvent event) {
                            	printBrowser.execute("window.print();");
                            }
                         });
                    }        
                    printBrowser.setUrl(FileUtils.getLocalUrl(f.getAbsolutePath()));
         		        	
        		} catch (Throwable t) {
        			
        		}
	    	}
        });
        
        // Clear annotations goes into the drawing toolbar's "end" group.
        addActionToDrawingBar("end", new Action(Messages.clearAnnotations){
	    	public void run() {
				clearAnnotations();
				}
        });

	}
	
	
	/**
	 * Returns default color.
	 *
	 * @return the RGB value of the default screenshot annotation color.
	 */
	private RGB getDefaultColor()
	{
		// Returns the saved "screenShotColor" preference when present, otherwise red.
		if(UiPlugin.getDefault().getPluginPreferences().contains("screenShotColor"))
			return PreferenceConverter.getColor(UiPlugin.getDefault().getManagedPreferenceStore(), "screenShotColor");
		return new RGB(255, 0, 0);
	}
	
	/**
	 * Helper method to properly dispose of delegate IAction extensions contained in passed in SToolBarManager toolbar.
	 *
	 * @param toolbar the toolbar
	 */
	private void cleanupToolBar(SToolBarManager toolbar) {
		
			// Only DropDownAction items hold delegate menus, so only they are disposed.
			IContributionItem []cis = toolbar.getItems();
			
			for(int i=0; i<cis.length; i++) {
				if (cis[i] instanceof SActionContributionItem) {
					IAction action = ((SActionContributionItem)cis[i]).getAction();
					if (action instanceof DropDownAction) {
						((DropDownAction)action).dispose();
					}
				}
			}
				
	}

	/**
	 * Warn the user then dispose of the shell.
	 *
	 * @return true, if shell was disposed.
	 */
	private boolean warnThenClose() {
		// Returns true after a confirmed dispose and false when the user cancels, which
		// shellClosed uses to veto the close.
		if (MessageDialog.openConfirm(shell, Messages.screenshotTitle, Messages.closeScreenshotConfirm)) {
			dispose();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the Cocoa API via reflection so that the window of the passed in shell
	 * moves to the active Space on Mac.
	 *
	 * @param shell the shell whose window behavior is changed.
	 */
	private void macCrossSpaces(Shell shell)
	{
		try{
			// SWT's internal Cocoa classes are reached by reflection: the view handle is read from
			// the Control field "view", the window is fetched by sending the window selector, and
			// its collection behavior is set to the move-to-active-Space value. A reflective
			// failure is printed, and the window keeps its default behavior.
			Class<?> swtIDClass = Class.forName("org.eclipse.swt.internal.cocoa.id");
			Class<?> swtOSClass = Class.forName("org.eclipse.swt.internal.cocoa.OS");
			
			Field viewField = Control.class.getDeclaredField("view");
			Field idIdField = swtIDClass.getDeclaredField("id");
			
			Long viewId = idIdField.getLong(viewField.get(shell));
			
			//OS.sel_window
			Field selWindowField = swtOSClass.getDeclaredField("sel_window");
			Method objc_msgSendMethod = swtOSClass.getDeclaredMethod("objc_msgSend", new Class [] {long.class, long.class});
			
			Object nsWindowAddress = objc_msgSendMethod.invoke(null, viewId, selWindowField.get(null));
			
			//OS.sel_setCollectionBehavior_
			Field selSetCollectionBehaviorField = swtOSClass.getDeclaredField("sel_setCollectionBehavior_");
			Field nsWindowCollectionBehaviorMoveToActiveSpaceField = swtOSClass.getDeclaredField("NSWindowCollectionBehaviorMoveToActiveSpace");
			objc_msgSendMethod = swtOSClass.getDeclaredMethod("objc_msgSend", new Class [] {long.class, long.class, int.class});

			objc_msgSendMethod.invoke(null, nsWindowAddress, selSetCollectionBehaviorField.get(null), (Integer)nsWindowCollectionBehaviorMoveToActiveSpaceField.get(null));
		}catch(Exception e){
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Gets the reg sticky keys value.
	 *
	 * @param regKey the reg key
	 * @return the value
	 */
	private static String getRegistryValue(String regKey) 
	{
		// Returns null off Windows, for a null key, when no value name matches without regard to
		// case, or when reading fails, which is logged at FINE.
		String result = null;
		// Read the StickyKeys registry value from the Windows registry
	    // if not Windows return a null value
		if ( OSUtils.isWin32() && (regKey != null) ) {
			try {
				// Only the StickyKeys key is read, and the loop stops at the first value name that
				// matches.
				String []vals = (String [])Registry.childrenOfKey(StickyKeys_REG_KEY, false);
				for(int i=0; i<vals.length && result==null; i++) {
					if (regKey.equalsIgnoreCase(vals[i])) {
						result = Registry.getString(StickyKeys_REG_KEY, vals[i]);
					}
				}	
			} catch (Exception error) {
				logger.log(Level.FINE, "Error reading children from StickyKeys registry key", error);
			}
	    }
	    
	    return result;
	}	
}
