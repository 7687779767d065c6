/*
 * Shows one alert in its own SWT shell, either as a borderless corner popup or as an ordinary
 * trimmed window. The popup has a title bar and a side handle bar, and a slide, fade or no-effect
 * transition shows it. setAlertSettingsData and the alert data must be set before alert(). alert()
 * builds the shell, then its contents, then shows it and applies bring-to-front and flash
 * settings. Every close path records its kind in the shared alertEvent and ends in
 * notifyAlertClosed, which the notified flag limits to one controller call per shell. Dragging the
 * handle bar rebuilds the popup as a standard shell at the same bounds.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertController;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.DrawingUtils;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class DefaultAlertWindow implements AlertWindow
{
	/**
	 * Created for each new shell in createShell, so it stays null until then; doNotifyWindow and
	 * flashWindow check it before use.
	 */
	private WindowUtils _winutil = null;
	
	protected Display display;

	protected Shell alertShell;
	
	protected Composite handleBar;
	
	protected Composite standardAlertTitleBar;
	
	protected Composite content;

	private Image resizedIcon = null;
	
	/**
	 * A bold copy of the system font, owned by this window and disposed in cleanUp when the shell
	 * is disposed.
	 */
	private Font boldSystemFont;

	private AlertOptions alertData;

	protected AlertSettingsData alertSettings;

	public boolean closeAlertNow = false;
	
	/**
	 * Set by handleAlertWindowModified when a drag starts on the handle bar.
	 */
	public boolean alertWindowModified = false;
	
	/**
	 * Derived in setAlertSettingsData from the window type "standard", and forced true by
	 * convertToStandardShell. It chooses between the trimmed shell and the decorated popup in
	 * createShell, createContents and alert.
	 */
	private boolean isStandard = false;
	
	private AlertController controller;
	
	private DefaultAlertContentComposite contents;
	
	/**
	 * Shared record of the close: closeType is -1 while unset, then 0 (user), 1 (unset at
	 * notification), 2 (closeAlert default or closeAlert(false)), 3 (controller request) or 4
	 * (conversion). checked mirrors the content checkbox. It is handed to AlertController2 on
	 * close.
	 */
	private final AlertControllerEvent alertEvent = new AlertControllerEvent();
	
	/**
	 * Keeps notifyAlertClosed to one controller call even though closeAlert and several dispose
	 * listeners all call it; convertToStandardShell resets it for the new shell.
	 */
	private boolean notified = false;
	
	/**
	 * Inset in pixels between the shell edge and the popup's content and toolbar; 0 unless
	 * createContents sets it to 1 under the OneUI theme.
	 */
	private int BORDER = 0;
	
	public DefaultAlertWindow()
	{
		this.display = Display.getDefault();
		// Takes only the first FontData of the system font and sets its style to bold before
		// creating the font.
		FontData fontData = display.getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		boldSystemFont = new Font(this.display, fontData);
	}

	public DefaultAlertWindow(AlertOptions alertData)
	{
		this();
		this.alertData = alertData;
	}

	public DefaultAlertWindow(AlertOptions alertData, AlertController controller)
	{
		this(alertData);
		// The listener marks a controller-requested close as closeType 3 before closing, so
		// AlertController2 can tell it apart from a user or default close.
		if(controller != null)
		{
			controller.setAlertListener(new AlertListener(){

				public void closeAlert()
				{
					alertEvent.closeType = 3;
					DefaultAlertWindow.this.closeAlert();
				}

				public void disableButtons()
				{
					DefaultAlertWindow.this.disableButtons();
				}

				@SuppressWarnings("unused")
				public void updateText(String message)
				{
				}});
			this.controller = controller;
		}
	}
	/**
	 * A closeType set earlier is kept, and -1 becomes 2. The shell is disposed at once on the UI
	 * thread or queued with asyncExec otherwise. When queued, notifyAlertClosed runs before the
	 * dispose, and the dispose listener's later call is ignored through the notified flag.
	 */
	public void closeAlert()
	{
		if(alertEvent.closeType == -1)
			alertEvent.closeType = 2;
		disableButtons();
		if(alertShell != null && !alertShell.isDisposed())
		{
			// SWT widgets may only be disposed on the display thread, so other threads hand the
			// dispose to that thread.
			if(Thread.currentThread().equals(Display.getDefault().getThread()))
				alertShell.dispose();
			else
			{
				alertShell.getDisplay().asyncExec(new Runnable(){

					public void run()
					{
						alertShell.dispose();
					}});
			}
		}
		notifyAlertClosed();
	}

	public void disableButtons()
	{
		if(content != null && !alertShell.isDisposed())
		{
		}
	}

	public void updateText(String message)
	{
		// Changes the message stored in the alert data and repaints the content; nothing happens
		// before contents exist or after the shell is disposed.
		if(content != null && !alertShell.isDisposed())
		{
			alertData.setMessage(message);
			content.redraw();
		}
	}

	public AlertOptions getAlertData()
	{
		return alertData;
	}

	public void handleAlertWindowModified()
	{
		alertWindowModified = true;
	}

	public Shell getAlertShell()
	{
		return alertShell;
	}

	/**
	 * Lays out the shell with FormLayout. A standard shell has only content over a bottom toolbar.
	 * A popup also gets the title bar on top and the handle bar on one side, with content and
	 * toolbar inset by BORDER. Must run after createShell, because every child is parented on
	 * alertShell.
	 */
	protected void createContents()
	{
		boolean isOneUI = ColorCache.isOneUITheme();
		if(isStandard)
		{
			this.alertShell.setLayout(new FormLayout());
			content = buildContents(this.alertShell) ;
			Control toolbar = buildToolBar(this.alertShell);
			if (null!=toolbar) {
				toolbar.getAccessible().addAccessibleListener(new AccessibleAdapter(){
					public void getHelp(AccessibleEvent e)
					{
						// An empty help string keeps screen readers from announcing extra help for
						// the toolbar.
						e.result = "";
					}});
			}
			if(isOneUI)
			{
				this.alertShell.setBackground(ColorCache.getColor("ALERT_EDGE_COLOR"));
			}
			FormData contentData = null;
			if(content != null)
			{
				FormData data = new FormData();
				data.top = data.left = new FormAttachment(0,0);
				data.right = new FormAttachment(100, 0);
				if(toolbar != null)
				{
					// Under OneUI the content stops one pixel above the toolbar, so the
					// ALERT_EDGE_COLOR shell background shows through as a separator line.
					if(!isOneUI)
						data.bottom = new FormAttachment(toolbar, 0);
					else
						data.bottom = new FormAttachment(toolbar, -1);
				}
				else
					data.bottom = new FormAttachment(100, 0);
				contentData = data;
				content.setLayoutData(data);
			}
			if(toolbar != null)
			{
				FormData data = new FormData();
				data.left = new FormAttachment(0,0);
				data.right = data.bottom = new FormAttachment(100, 0);
				toolbar.setLayoutData(data);
			}
		}
		else
		{
			if(!isOneUI)
			{
				// This color is created here rather than taken from ColorCache, so the dispose
				// listener frees it together with the shell.
				final Color border = new Color(alertShell.getDisplay(), 172, 185, 205);
				alertShell.setBackground(border);
				alertShell.addDisposeListener(new DisposeListener(){

					public void widgetDisposed(DisposeEvent e)
					{
						border.dispose();
					}});
			}
			else
			{
				alertShell.setBackground(ColorCache.getColor("ALERT_EDGE_COLOR"));
			}
			alertShell.setLayout(new FormLayout());
			// Decorations must exist before the content attachments below, which refer to the
			// title bar and handle bar.
			buildDecorations();
			if(isOneUI)
			{
				// Set before the FormData below is built so every inset uses it; with BORDER 1,
				// content sits 1 pixel inside the left, right and top edges.
				BORDER = 1;
			}
			FormData contentData = new FormData();
			content = buildContents(this.alertShell);
			Control toolbar = buildToolBar(this.alertShell);
			if (null!=toolbar) {
				toolbar.getAccessible().addAccessibleListener(new AccessibleAdapter(){
					public void getHelp(AccessibleEvent e)
					{
						e.result = "";
					}});
			}
			FormData data = new FormData();
			if(handleBar != null)
			{
				// The handle bar sits on the same side as the alert corner. For an "SW" corner it
				// is on the left, so content starts at the handle bar's right edge and ends BORDER
				// pixels from the shell's right edge.
				if(alertOnLeft())
				{
					data.left = new FormAttachment(handleBar, BORDER);
					data.right = new FormAttachment(100, -BORDER);
				}
				else
				{
					data.left = new FormAttachment(0, BORDER);
					data.right = new FormAttachment(handleBar, -BORDER);
				}
			}
			else
			{
				data.left = new FormAttachment(0, BORDER);
				data.right = new FormAttachment(100, -BORDER);
			}
			if(standardAlertTitleBar != null)
			{
				data.top = new FormAttachment(standardAlertTitleBar, 0);
			}
			else
			{
				data.top = new FormAttachment(0, BORDER);
			}
			if(toolbar != null)
			{
				if(!isOneUI)
					data.bottom = new FormAttachment(toolbar, 0);
				else
					data.bottom = new FormAttachment(toolbar, -1);
				
			}
			else
			{
				data.bottom = new FormAttachment(100, -BORDER);
			}
			contentData = data;
			if(content != null)
			{
				content.setLayoutData(contentData);
			}
			if(toolbar != null)
			{
				// The toolbar reuses the content's left and right attachments so both match in
				// width, and it is pinned BORDER pixels above the shell bottom.
				FormData td = new FormData();
				td.left = data.left;
				td.bottom = new FormAttachment(100, -BORDER);
				td.right = data.right;
				toolbar.setLayoutData(td);
			}

			if(standardAlertTitleBar != null)
			{
				standardAlertTitleBar.addKeyListener(new KeyListener(){

					public void keyPressed(KeyEvent e){
					}

					public void keyReleased(KeyEvent e){
						// Escape acts on key release, so the key press does not reach whatever
						// control gets focus after the alert closes.
						if(e.keyCode == SWT.ESC)
						{
							closeAlert();
						}
					}});
				standardAlertTitleBar.addTraverseListener(new TraverseListener(){

					public void keyTraversed(TraverseEvent e){
						// Tab in either direction from the title bar moves focus into the content,
						// and TRAVERSE_NONE cancels SWT's own traversal so it cannot override
						// that.
						if(e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
						{
							if(content != null)
								content.setFocus();
							e.detail = SWT.TRAVERSE_NONE;
						}
					}});
				standardAlertTitleBar.addFocusListener(new FocusListener(){

					public void focusGained(FocusEvent e){
						((AlertWindowTitleBar) standardAlertTitleBar).setButtonState(2);
						standardAlertTitleBar.redraw();
					}

					public void focusLost(FocusEvent e){
						((AlertWindowTitleBar) standardAlertTitleBar).setButtonState(0);
						standardAlertTitleBar.redraw();
					}});
				if(content != null){
					// Tab order puts the content first and the title bar second.
					Control[] tab = new Control[]{
							content,
							standardAlertTitleBar};
					alertShell.setTabList(tab);
				}
			}
		}
	}

	/**
	 * Order matters: createShell sets alertShell, createContents fills it, and buildShellRegion
	 * needs the shell's final size. A popup picks its effect from the settings string. Any other
	 * string just lays out and shows the shell.
	 */
	public void alert()
	{
		alertShell = createShell();
		createContents();
		if(!ColorCache.isOneUITheme())
		{
			buildShellRegion();
		}

		if(!isStandard)
		{
			if("slide".equals(alertSettings.getAlertTransitionEffect()))
			{
				SlideEffect effect = null;
				// A real duration is passed only when auto-close is on and the duration is above
				// -1; otherwise -1 is passed. Example: auto-close on with duration 5 gives
				// SlideEffect(5); auto-close off gives SlideEffect(-1).
				if(getAlertSettingsData().getCloseAlerts() && getAlertSettingsData().getAlertDuration() > -1 )
				{
					effect = new SlideEffect(getAlertSettingsData().getAlertDuration());
				}
				else
				{
					effect = new SlideEffect(-1);
				}
				effect.showAlert(this);
			}
			else if("fade".equals(alertSettings.getAlertTransitionEffect()))
			{
				FadeEffect effect = null;
				if(getAlertSettingsData().getCloseAlerts() && getAlertSettingsData().getAlertDuration() > -1)
				{
					effect = new FadeEffect(getAlertSettingsData().getAlertDuration());
				}
				else
				{
					effect = new FadeEffect(-1);
				}
				effect.showAlert(this);
			}
			else if("none".equals(alertSettings.getAlertTransitionEffect()))
			{
				NullEffect effect = null;
				if(getAlertSettingsData().getCloseAlerts() && getAlertSettingsData().getAlertDuration() > -1)
				{
					effect = new NullEffect(getAlertSettingsData().getAlertDuration());
				}
				else
				{
					effect = new NullEffect(-1);
				}
				effect.showAlert(this);
			}
			else
			{
				this.alertShell.layout();
				alertShell.setVisible(true);
			}
		}
		else
		{
			this.alertShell.layout();
			// moveBelow(null) puts the standard shell at the bottom of the drawing order before it
			// becomes visible; doNotifyWindow may then raise it.
			alertShell.moveBelow(null);
			alertShell.setVisible(true);
		}
		doNotifyWindow();
		//Maybe we should not use using strings here
		String title = getAlertData().getTitle();
		// The settings preview is recognised by its title matching the sample-alert string; it
		// gets no custom accessible event.
		if (title!=null && !title.equals(Messages.alertmanager_sample_alert)){
			CustomAccessibleEvent.notifyEvent(alertShell, 
					-839909668, 
					-34812433);
		}
		
		// Ensures a close that bypasses closeAlert, such as the window being disposed elsewhere,
		// still reaches the controller.
		alertShell.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				notifyAlertClosed();
			}
			
		});
	}

	/**
	 * Clips the popup to a rounded rectangle with corner radius 6, sized from the shell bounds at
	 * call time, so it must follow any bounds change.
	 */
	protected void buildShellRegion()
	{
		Region r = DrawingUtils.getRoundRectangleRegion(0, 0, alertShell.getBounds().width, alertShell.getBounds().height, 6);
		alertShell.setRegion(r);
		r.dispose();
	}

	/**
	 * Bring-to-front raises the shell above the active shell and, through WindowUtils, keeps it on
	 * top; otherwise it is stacked below the active shell. Restacking is skipped on Mac.
	 */
	protected void doNotifyWindow(){
		if(alertSettings.getBringToFront())
		{
			if (!OSUtils.isMac())
				bringToFront();
			if (this._winutil!=null)
				this._winutil.setOnTop(true);
		}
		else
		{
			if (!OSUtils.isMac())
				bringToBelow();
		}

		if(alertSettings.getFlashWindow())
			this.flashWindow();
	}

	protected void bringToFront(){
		// Display.getCurrent is null off the UI thread, so this runs only on that thread; a null
		// active shell moves the alert to the top of the drawing order.
		alertShell.moveAbove(Display.getCurrent().getActiveShell());
	}

	protected void bringToBelow(){
		alertShell.moveBelow(Display.getCurrent().getActiveShell());
	}

	/**
	 * Without WindowUtils there is nothing to flash with. On Mac the attention request is raised
	 * once and cleared by a one-shot listener when the shell is activated or closed.
	 */
	private void flashWindow()
	{
		if (_winutil==null) return;
		if (OSUtils.isMac())
		{
			_winutil.notifyUser(true);
			alertShell.addShellListener(new ShellListener() {

				public void shellActivated(ShellEvent e) {
					DefaultAlertWindow.this.alertShell.removeShellListener(this);
					_winutil.notifyUser(false);
					
				}

				public void shellClosed(ShellEvent e) {
					DefaultAlertWindow.this.alertShell.removeShellListener(this);
					_winutil.notifyUser(false);
					
				}

				public void shellDeactivated(ShellEvent e) {
					
					
				}

				public void shellDeiconified(ShellEvent e) {
					
					
				}

				public void shellIconified(ShellEvent e) {
					
					
				}
				
			});
		}
		else
		{
			// Elsewhere the job re-flashes and reschedules itself every blinkInterval ms (default
			// 500) from the chat window preferences. It stops once the shell is disposed or holds
			// focus.
			new UIJob("Flash Window Job"){

				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					if(!DefaultAlertWindow.this.alertShell.isDisposed() && !DefaultAlertWindow.this.alertShell.isFocusControl()){
						_winutil.notifyUser(true);
						this.schedule(Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.chatwindow", "blinkInterval", 500, null));
					}
					return Status.OK_STATUS;
				}}.schedule();
		}
	}

	/**
	 * Builds the shell itself; alert() and convertToStandardShell also assign the returned value
	 * to alertShell. The standard branch sizes the shell from the settings and leaves placement to
	 * SWT. The popup branch places it in the chosen screen corner.
	 */
	protected Shell createShell(){
		String title = getAlertData().getTitle();
		if(isStandard){
			int style = SWT.SHELL_TRIM | Window.getDefaultOrientation();
			//Maybe we should not use using strings here
			if (title!=null && title.equals(Messages.alertmanager_sample_alert))
				style|= SWT.APPLICATION_MODAL;
			if (alertEvent.closeType==4 && OSUtils.isMac())
			{
				// Clears only the minimize bit: a shell rebuilt on Mac by convertToStandardShell
				// (closeType 4) gets no minimize button.
				style = (~SWT.MIN) & style;
			}
			// ON_TOP for bring-to-front is not used on Linux.
			if (alertSettings.getBringToFront() && (!OSUtils.isLinux()))
				style|=SWT.ON_TOP;
			alertShell = new Shell(Display.getDefault(), style);
			alertShell.setSize(alertSettings.getAlertWidth(), alertSettings.getAlertHeight());
			if (null!=title) alertShell.setText(getAlertData().getTitle());
			if (alertData instanceof AlertOptions && 
					null!= alertData.getIcons() )
			{
				alertShell.setImages(alertData.getIcons());
			}
			else
			{
				Image icon = getAlertIcon();
				if(icon != null)
					alertShell.setImages(resizeIcon(icon));
			}
		}
		else
		{
			Shell activeShell = null;
			// Any failure to reach the workbench window is treated as having no active shell.
			try {
				 activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			} catch (Throwable t) {
			}
			// The popup is parented to the workbench window only if that window is visible and not
			// minimized; otherwise it has no parent shell. The sample preview is always created on
			// the display instead.
			if(activeShell == null || (! activeShell.isVisible()) || activeShell.getMinimized())
			{
				//Maybe we should not use using strings here
				if (title!=null && title.equals(Messages.alertmanager_sample_alert)){
					alertShell = new Shell(Display.getDefault(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | Window.getDefaultOrientation() | SWT.APPLICATION_MODAL);
				} else {
					alertShell = new Shell(Display.getDefault(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | Window.getDefaultOrientation());
				}
			}
			else
			{
				if (title!=null && title.equals(Messages.alertmanager_sample_alert)){
					alertShell = new Shell(Display.getCurrent(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | Window.getDefaultOrientation() | SWT.APPLICATION_MODAL);
				} else {
					alertShell = new Shell(activeShell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM | Window.getDefaultOrientation());
				}
			}
			alertShell.setBounds(calcluateAlertBounds(Display.getDefault().getClientArea()));
		}
		// cleanUp frees the bold font and any resized icon whenever this shell goes away.
		alertShell.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e){
				DefaultAlertWindow.this.cleanUp();
			}});
		//Set accessibility for alert shell
		alertShell.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e)
			{
				e.result = alertData.getTitle() ;
			}});
		// Screen readers get the title and message joined by one space as the value, except for
		// the sample preview.
		alertShell.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter(){
					public void getValue(AccessibleControlEvent e){
				String title1 = getAlertData().getTitle();
				if (title1!=null && !title1.equals(Messages.alertmanager_sample_alert)){
					String value = "";
					value+=alertData.getTitle();
					value+=(" ");
					value+=alertData.getMessage();
					e.result = value; 
				}
			}});

		// A fresh WindowUtils is bound to each new shell, replacing the one for any earlier shell.
		this._winutil = WindowUtils.createInstance(alertShell);
		return alertShell;
	}
	protected Control buildToolBar(Composite parent){
		Control control =  new DefaultAlertToolBar(alertData, this).buildToolBar(parent); 
		return control;
	}

	protected Composite buildHandleBar(Composite parent)
	{
		return new AlertWindowHandleBar(this, SWT.NONE);
	}

	/**
	 * The title bar spans the top. Under OneUI there is no handle bar. Otherwise the handle bar
	 * runs from below the title bar to one pixel above the bottom. It sits at x = -1 on the left,
	 * or one pixel in from the right edge.
	 */
	protected void buildDecorations()
	{
		boolean isOneUI = ColorCache.isOneUITheme();
		standardAlertTitleBar = buildTitleBar(this.alertShell);
		if(!isOneUI)
			handleBar = buildHandleBar(this.alertShell);
		else
			handleBar = null;
		FormData data = null;
		if(standardAlertTitleBar != null)
		{
			data = new FormData();
			data.left = data.top = new FormAttachment(0,0);
			data.right = new FormAttachment(100, 0);
			standardAlertTitleBar.setLayoutData(data);
		}
		if(handleBar != null)
		{
			data = new FormData();
			if(alertOnLeft()){
				data.left = new FormAttachment(0, -1);
			}
			else{
				data.right = new FormAttachment(100,-1);
			}
			if(standardAlertTitleBar != null){
				data.top = new FormAttachment(standardAlertTitleBar, 0);
			}
			else{
				data.top = new FormAttachment(0 ,0);
			}
			data.bottom = new FormAttachment(100,-1);
			handleBar.setLayoutData(data);
		}
	}

	protected Composite buildTitleBar(Composite parent)
	{
		// The title bar shows the single icon only when one is set, and always shows the title,
		// which may be null.
		AlertWindowTitleBar titleBar = new AlertWindowTitleBar(this, SWT.NONE);
		if(alertData.getIcon() != null){
			titleBar.setIcon(alertData.getIcon());
		}
		titleBar.setTitle(alertData.getTitle());
		return titleBar;
	}

	public void cleanUp()
	{
		boldSystemFont.dispose();
		if(resizedIcon != null)
			resizedIcon.dispose();
	}

	/**
	 * True while the cursor lies inside the shell's screen bounds, and always false once the shell
	 * is disposed.
	 */
	public boolean maintainAlert()
	{
		if(!alertShell.isDisposed())
		{
			Point cursorLoc = display.getCursorLocation();
			return alertShell.getBounds().contains(cursorLoc);
		}
		return false;
	}

	public Font getBoldSystemFont()
	{
		return boldSystemFont;
	}

	/**
	 * Only "SW" and "NW" count as left; any other value, including null, counts as right.
	 */
	public boolean alertOnLeft(){
		return ("SW".equals(alertSettings.getAlertCorner()) || "NW".equals(alertSettings.getAlertCorner()));
	}

	public boolean alertOnTop(){
		return ("NW".equals(alertSettings.getAlertCorner()) || "NE".equals(alertSettings.getAlertCorner()));
	}

	/**
	 * Icons at least 16 pixels wide and high are used unchanged. Smaller ones are centred on new
	 * 16x16 and 32x32 images filled with (245,245,245), which is then marked transparent. Example:
	 * a 12x10 icon is drawn at (2,3) on the small image and (10,11) on the large one.
	 */
	private Image[] resizeIcon(Image icon)
	{
		Rectangle dim = icon.getBounds();
		if(dim.width >= 16 && dim.height >= 16)
			return new Image[]{icon};
		Color transparent = null;
		Image small = new Image(display, 16, 16);
		GC gc = new GC(small);
		RGB rgb = new RGB(245, 245, 245);
		transparent = new Color(display, rgb);
		gc.setBackground(transparent);
		gc.fillRectangle(0, 0, 16, 16);
		gc.drawImage(icon, (int)Math.floor((16 - dim.width) / 2d), (int)Math.floor(16 - dim.height) / 2);
		gc.dispose();
		ImageData data = small.getImageData();
		data.transparentPixel = data.palette.getPixel(rgb);
		Image smallIcon = new Image(display, data);
		small.dispose();

		Image large = new Image(display, 32, 32);
		gc = new GC(large);
		gc.setBackground(transparent);
		gc.fillRectangle(0, 0, 32, 32);
		gc.drawImage(icon, (int)Math.floor((32 - dim.width) / 2d), (int)Math.floor(32 - dim.height) / 2);
		gc.dispose();
		data = large.getImageData();
		data.transparentPixel = data.palette.getPixel(rgb);
		Image largeIcon = new Image(display, data);
		// The fill color is freed only after both images are drawn, since both GCs use it.
		transparent.dispose();

		large.dispose();

		// Frees whatever images the shell holds when it is disposed, including the two built here.
		alertShell.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e)
			{
				Image[] imgs = null;
				if((imgs = alertShell.getImages()) != null)
				{
					for(int x = 0; x < imgs.length; x++)
					{
						imgs[x].dispose();
					}
				}
			}});

		return new Image[]{smallIcon, largeIcon};
	}

	public void setAlertData(AlertOptions alertData)
	{
		this.alertData = alertData;
	}

	/**
	 * Must be called before alert(), which reads these settings for size, corner, effect and
	 * notification behaviour.
	 */
	public void setAlertSettingsData(AlertSettingsData alertSettingsData)
	{
		this.alertSettings = alertSettingsData;
		isStandard = "standard".equals(this.alertSettings.getAlertWindowType());
	}

	public void setAlertShell(Shell shell)
	{
		this.alertShell = shell;
	}

	/**
	 * Unknown corner values fall through to bottom-right. Example: client area (0,0,1280,1024),
	 * alert 300x100, padding 10: "NE" gives (980,10), "SW" gives (0,914) and the default gives
	 * (980,914). Padding is applied only vertically.
	 */
	public Rectangle calcluateAlertBounds(Rectangle screenSize){
		int left = screenSize.x;
		int top = screenSize.y;
		int right = screenSize.x + screenSize.width;
		int bottom = screenSize.y + screenSize.height;
		if("NE".equals(alertSettings.getAlertCorner())){
			return new Rectangle(right - alertSettings.getAlertWidth(), top + alertSettings.getAlertEdgePadding(), alertSettings.getAlertWidth(), alertSettings.getAlertHeight());
		}
		else if("NW".equals(alertSettings.getAlertCorner())){
			return new Rectangle(left, top  + alertSettings.getAlertEdgePadding(), alertSettings.getAlertWidth(), alertSettings.getAlertHeight());
		}
		else if("SW".equals(alertSettings.getAlertCorner())){
			return new Rectangle(left, bottom - alertSettings.getAlertHeight() - alertSettings.getAlertEdgePadding(), alertSettings.getAlertWidth(), alertSettings.getAlertHeight());
		}
		else{
			return new Rectangle(right - alertSettings.getAlertWidth(), bottom - alertSettings.getAlertHeight() - alertSettings.getAlertEdgePadding(), alertSettings.getAlertWidth(), alertSettings.getAlertHeight());
		}
	}

	public AlertSettingsData getAlertSettingsData()
	{
		return alertSettings;
	}
	
	/**
	 * Prefers the single icon, then the first entry of the icon array, and returns null when
	 * neither is set.
	 */
	protected Image getAlertIcon()
	{
		if (this.alertData.getIcon()!=null)
		{
			return alertData.getIcon();
		}
		else if(alertData instanceof AlertOptions &&
				alertData.getIcons()!=null && alertData.getIcons().length > 0) 
		{
			return alertData.getIcons()[0];
		}
		else 
		{ 
			return null;
		}
	}

	/**
	 * Overwrites any earlier closeType, so this call's user or non-user choice is what the
	 * controller sees.
	 */
	public void closeAlert(boolean byUser)
	{
		if(byUser)
			alertEvent.closeType = 0;
		else
			alertEvent.closeType = 2;
		closeAlert();
	}

	/**
	 * closeType 4 is set before the old shell is disposed and the new one created. The old shell's
	 * dispose listener therefore reports closeType 4 to the controller, and createShell drops the
	 * Mac minimize button. Afterwards closeType and notified are reset so the new shell's own
	 * close is reported again. A window-manager close counts as a user close.
	 */
	public void convertToStandardShell()
	{

		alertEvent.closeType = 4;
		Rectangle bounds = alertShell.getBounds();
		alertShell.dispose();
		alertSettings.setAlertWindowType("standard");
		isStandard = true;
		alertShell = createShell();
		createContents();
		// The old popup's bounds are reapplied after createContents, so the standard window
		// appears where the popup was dragged to.
		alertShell.setBounds(bounds);
		alertShell.layout();
		alertShell.setVisible(true);
		alertShell.moveAbove(null);
		alertShell.getAccessible().setFocus(ACC.CHILDID_SELF);
		alertEvent.closeType = -1;
		notified = false;
		alertShell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent arg0)
			{
				alertEvent.closeType = 0;
			}});
		alertShell.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e)
			{
				notifyAlertClosed();
			}});
	}

	/**
	 * The initial checkbox state is copied into alertEvent. Later changes are copied both there
	 * and into the alert data, so the controller sees the final choice at close.
	 */
	protected Composite buildContents(Composite parent){
		contents = new DefaultAlertContentComposite(getAlertData(), this, parent, SWT.NONE);
		if(contents.checkbox != null)
		{
			if(getAlertData() instanceof AlertOptions){
				alertEvent.checked = contents.checkbox.getSelection();
				contents.checkbox.addSelectionListener(new SelectionAdapter(){

					public void widgetSelected(SelectionEvent e)
					{
						alertEvent.checked = contents.checkbox.getSelection();
						getAlertData().setCheckboxSelection(contents.checkbox.getSelection());
					}});
			}
		}
		return contents;
	}
	
	/**
	 * Any controller gets alertClosed(). An AlertController2 also gets the event, with closeType
	 * set to 1 if nothing set it before, for example a dispose that did not go through closeAlert.
	 */
	public void notifyAlertClosed()
	{
		if(notified)
			return;
		notified = true;
		if(controller != null){
			controller.alertClosed();
		}
		if(controller instanceof AlertController2)
		{
			if(alertEvent.closeType == -1)
				alertEvent.closeType = 1;
			((AlertController2)controller).alertClosed(alertEvent);
		}
	}
	
	/**
	 * Same wiring as the controller constructor; a null controller keeps the current one.
	 */
	public void setAlertController(AlertController controller)
	{
		if(controller != null)
		{
			controller.setAlertListener(new AlertListener(){

				public void closeAlert()
				{
					alertEvent.closeType = 3;
					DefaultAlertWindow.this.closeAlert();
				}

				public void disableButtons()
				{
					DefaultAlertWindow.this.disableButtons();
				}

				@SuppressWarnings("unused")
				public void updateText(String message)
				{
				}});
			this.controller = controller;
		}
	}

	/**
	 * Looks the sender up by id first, then in the default community. A null id, a missing service
	 * or any exception gives null.
	 */
	protected Person getSender()
	{
		if (alertData!=null){
			try{			
				String senderId = alertData.getSenderId();
				if(senderId == null)
					return null;
				CommunityService communityService = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
				PeopleService peopleService = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);

				Community defaultCom = communityService.getDefaultCommunity();
				Person userPerson = peopleService.getPersonById(senderId );
				if (userPerson==null)
				{
					userPerson = peopleService.getPerson(senderId, defaultCom.getId(), false);
				}
				return userPerson;
			}
			catch(Throwable e){
				return null;
			}
		}
		return null;
	}

	/**
	 * Drag state shared by the mouse listeners of setupDragHandler; both points are in display
	 * coordinates.
	 */
	private boolean movingWindow = false;
	private Point startMousePoint = new Point(0, 0);
	private Point startShellLocation = new Point(0, 0);
	/**
	 * Mouse down records the shell and cursor positions. Each move shifts the shell by the
	 * cursor's travel. Example: shell at (100,200) with the cursor moving from (150,210) to
	 * (170,260) goes to (120,250). Mouse up after any press, even without movement, converts to a
	 * standard shell.
	 */
	protected void setupDragHandler(Composite composite)
	{

		composite.setCursor(composite.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
		composite.addMouseListener(new MouseAdapter(){

			public void mouseDown(MouseEvent e)
			{

				movingWindow = true;
				startShellLocation = alertShell.getLocation();
				handleAlertWindowModified();
				startMousePoint = alertShell.getDisplay().getCursorLocation();
			}

			public void mouseUp(MouseEvent e)
			{
				if(movingWindow)
				{
					convertToStandardShell();
				}
				movingWindow = false;
				// Safe to clear because the move listener reads startMousePoint only while
				// movingWindow is true, and mouseDown sets it again.
				startMousePoint = null;
			}});
		composite.addMouseMoveListener(new MouseMoveListener(){

			public void mouseMove(MouseEvent e)
			{
				if(movingWindow)
				{
					Point currentPoint = alertShell.getDisplay().getCursorLocation();
					Point newLocation = new Point(0,0);
					newLocation.x = startShellLocation.x + currentPoint.x - startMousePoint.x;
					newLocation.y = startShellLocation.y + currentPoint.y - startMousePoint.y;
					alertShell.setLocation(newLocation);
				}
			}});
	}

	protected int getBorderWidth()
	{
		return BORDER;
	}
	/**
	 * Under OneUI, createContents overwrites this value with 1 for a popup, so an earlier setting
	 * is lost there.
	 */
	protected void setBorderWidth(int b)
	{
		BORDER = b;
	}
}
