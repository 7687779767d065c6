/*
 * Plug-in singleton that gives access to string preferences, logs the build label, shows a
 * borderless modal about box, and, when the platform is win32, points the user.home system
 * property at either the workspace or the USERPROFILE environment value. The about box is built on
 * the display thread through syncExec. A label paints the splash image and build text, an inner
 * adapter closes the shell on a click or on Esc, Space or Enter, and the shell is sized to the
 * image and centered. resetUserHome runs during start and reads preferences through getDefault, so
 * the static instance must already be set by the constructor.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Main plug-in of the application.  Provides preference access, build info
 * logging and the about dialog.
 */
public class RTCMainPlugin extends Plugin {

    public static final String PROPERTY_BUILD_DATE = "build.date";  //$NON-NLS-1$
    public static final String PROPERTY_BUILD_TYPE = "build.type"; //$NON-NLS-1$
    public static final String VALUE_UNKNOWN = "unknown"; //$NON-NLS-1$
    
    public static final String PREFERENCE_ENABLENWAYRICHTEXT = "enableNwayRichText"; //$NON-NLS-1$
    
    // Use workspace as user.home on win32
    private static final String PREFERENCE_SETUSERHOMETOWORKSPACE = "setUserHomeToWorkspace"; //$NON-NLS-1$

    /**
     * Set in the constructor and cleared in stop. getDefault, and anything built on it such as
     * setUserHomeToWorkspace, only works between those two points.
     */
    private static RTCMainPlugin plugin;

    /**
     * Named after the package, so in the logging hierarchy it is the parent of loggers named after
     * classes in this package.
     */
    private final static Logger logger = Logger.getLogger(RTCMainPlugin.class.getPackage().getName());

    /**
     * Replaced each time the about box opens, so it always refers to the label of the most recent
     * dialog.
     */
    Label label;
    
    public RTCMainPlugin() {
        plugin = this;
    }

    public static RTCMainPlugin getDefault() {
        return plugin;
    }

    @Override
	public void start(BundleContext context) throws Exception {
        // The base start runs before resetUserHome, which reads this plug-in's preferences.
        super.start(context);

        // Use workspace as user.home on win32
        resetUserHome();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After shutdown getDefault returns null.
        plugin = null;
    }


    public String getPref(String key) {
        return getPluginPreferences().getString(key);
    }

    public void storePref(String key, String value) {
        // A null value is stored as an empty string, and every call saves the preferences straight
        // away.
        if (value == null)
            value = ""; //$NON-NLS-1$
        getPluginPreferences().setValue(key, value);
        savePluginPreferences();
    }


    /**
     * Logs information about the build being run (e.g. build id)
     */
    protected void logBuildInfo() {
        Logger sysLogger = getLogger();
        // Checking first skips the build lookup and message binding when INFO is not enabled.
        if (sysLogger.isLoggable(Level.INFO)) {
            String buildProperty = ProductVersion.getBuild();
            sysLogger.log(Level.INFO, NLS.bind(LogMessages.buildLabel, buildProperty));
        }
    }

    private Logger getLogger() {
        return logger;
    }


    public void displayAbout() {
        // syncExec runs the dialog construction on the display thread and blocks the caller until
        // it finishes. The shell is only opened, not run in its own event loop, so the call
        // returns as soon as the box is shown.
        DisplayLoop.getDisplay().syncExec(
            new Runnable() {
                public void run() {
                    displayAboutShell(DisplayLoop.getDisplay().getActiveShell());
                }
            }
        );
    }
    
    /**
     * @param parent Shell to use as the parent of the dialog
     */
    private void displayAboutShell(Shell parent) {
        // NO_TRIM gives a borderless splash, ON_TOP pulls the dialog forward
        final org.eclipse.swt.widgets.Shell aboutShell = new org.eclipse.swt.widgets.Shell(parent, SWT.NO_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
        Composite composite = new Composite(aboutShell, SWT.NONE);
        aboutShell.setLayout(new FillLayout());       
        aboutShell.setLayoutData(new GridData(GridData.FILL_BOTH));
        aboutShell.setText(Messages.about_sametime_dots);
        composite.setLayout(new FillLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        final Image image;
        if (OSUtils.isMac()) {
            image = ImageCache.getImage(this, "images" + File.separator + "ST_About_Box_Mac.png");  //$NON-NLS-1$//$NON-NLS-2$
        }
        else {
            image = ImageCache.getImage(this, "images" + File.separator + "ST_Splash_Screen_About.png");  //$NON-NLS-1$//$NON-NLS-2$
        }
        
        //Determine what build number to use.
        String buildFromProduct = ProductVersion.getFixpackTag();
        String buildFromFeature = ProductVersion.getBuildTag();
        Version versionFromProduct = ProductVersion.getFixpackRelease();
        Version versionFromFeature = ProductVersion.getBuildRelease();
        
        //If we have versions for both and the product version is older, then do NOT use its build number.
        //Otherwise just use either build number we can find.
        if ((versionFromProduct != null) && (versionFromFeature != null) && (versionFromProduct.compareTo(versionFromFeature) < 0)) {
            buildFromProduct = null;
        }
        
        // The product tag wins only when it is non-null and not "unknown". Otherwise the feature
        // tag is used, and it may itself be null.
        String finalBuildNumber = ((buildFromProduct != null) && !VALUE_UNKNOWN.equals(buildFromProduct)) ? buildFromProduct : buildFromFeature;

        label = new Label(composite, SWT.NONE);
        label.addPaintListener(new PaintListener() {
            // Runs on every repaint: it draws the image at the label's origin, then draws the
            // build text over it with a transparent background.
            public void paintControl(PaintEvent e) {
                //paint background image
                e.gc.drawImage(image, 0, 0);
                FontData fontData = e.gc.getFont().getFontData()[0];
                // The font is capped at 8 points; a smaller font keeps its own size.
                if (fontData.getHeight() > 8 ) {
                    fontData.setHeight(8);
                }
                if (SwtUtils.usingHighContrast()) {
                    e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
                fontData.setStyle(SWT.NORMAL);
                // A new Font is created on each paint and disposed at the end of this method, so
                // each repaint allocates and frees one font resource.
                Font font = new org.eclipse.swt.graphics.Font(null, fontData);
                e.gc.setFont(font);
                //determine the position
                int leftMargin = 22;
                Point versionSize = e.gc.textExtent(Messages.build);
                // Only the height of the unbound build template is used, to place the baseline.
                // For example, with an image 300 high and text 12 high, the text is drawn at y =
                // 300 − 22 − 12 = 266.
                int bottomHeight = versionSize.y;
                int bottomBorder = 22;  // keep the build text off the bottom edge of the image
                
                if (PlatformUtil.isStandalone()) { //do not show build number in integrated version
                    e.gc.drawText(NLS.bind(Messages.build, finalBuildNumber), leftMargin, image.getBounds().height - bottomBorder - bottomHeight, true);
                }
                font.dispose();
            } 
        });
        
        AboutAdapter aboutAdapter = new AboutAdapter(aboutShell);

        // The same string is used for the label text and its tooltip. The build number is added on
        // its own line only in standalone mode.
        String tooltip = new String();
        if (OSUtils.isMac()) {
            tooltip += Messages.about_sametime_mac;
        }
        else {
            tooltip += Messages.about_sametime_tooltip;
        }
        
        if (PlatformUtil.isStandalone()) {
            tooltip += "\n" + finalBuildNumber;
        }
        
        label.setText(tooltip);
        label.setToolTipText(tooltip);
        label.addMouseListener(aboutAdapter);
        Rectangle imageSize = image.getBounds();
        // The first sizing makes the shell match the image plus the shell's border width.
        aboutShell.setSize(new Point(imageSize.width + aboutShell.getBorderWidth(), 
                imageSize.height + aboutShell.getBorderWidth()));
        
        // The client area is measured after the first sizing, and the shortfall is added back. For
        // example, with an image 400 wide and a client area of 396, the shell becomes 2×400 − 396
        // = 404 wide, so the client area matches the image as long as the trim stays the same.
        Rectangle baseSizeIncDecors = aboutShell.getClientArea();
        aboutShell.setSize( new Point(imageSize.width*2 - baseSizeIncDecors.width,
                imageSize.height*2 - baseSizeIncDecors.height));
        
        // Center the dialog on the monitor that holds the mouse pointer.
       org.eclipse.swt.widgets.Monitor monitor = aboutShell.getDisplay().getPrimaryMonitor();
       //If there are more than 1 monitors used then choose the monitor where the mouse pointer is.
       if(aboutShell.getDisplay().getMonitors().length > 1) {
           // With more than one monitor, the box goes on the monitor under the pointer instead of
           // the primary one.
           monitor = getCursorMonitor(aboutShell);
       }
       Rectangle monitorRect = monitor.getBounds();
       // Centered horizontally within the chosen monitor. For example, a monitor at x 1920 and
       // 1920 wide, with a shell 400 wide, gives x = 1920 + (1920 − 400)/2 = 2680.
       aboutShell.setLocation (monitorRect.x+ (monitorRect.width - aboutShell.getBounds().width)/2,
                (monitorRect.height - aboutShell.getBounds().height)/2 );
        // The same adapter handles keys, so Esc, Space or Enter pressed while the label has focus
        // close the box.
        label.addKeyListener(aboutAdapter);
        aboutShell.open();
    }
    
	/**
	 * Utility method to get the Monitor at the current cursor location.
	 * @param hostShell is the shell which needs to know the monitor.
	 * @return Monitor object having the current cursor location.
	 */
	private static Monitor getCursorMonitor(Shell hostShell)
	{
		// The primary monitor is returned when the pointer's x falls inside no monitor's
		// horizontal span.
		Monitor primaryMonitor = hostShell.getDisplay().getPrimaryMonitor();
		Monitor[] monitors = hostShell.getDisplay().getMonitors();
		              
		Point pt = hostShell.getDisplay().getCursorLocation();
		int nX = pt.x;
		// Only the horizontal coordinate is tested, and the first monitor in display order whose
		// span strictly contains it wins.
		for(int i = 0; i < monitors.length; i++) {
		  Rectangle rect = monitors [i].getBounds ();
		  if((nX < (rect.x + rect.width)) && (nX > (rect.x))){
		     primaryMonitor = monitors[i];
		     break;
		  }
		}
		return primaryMonitor; 
	}
    
    /**
     * Closes the about shell on a mouse press or on one of the accepted keys; every other event is
     * ignored.
     */
    private class AboutAdapter implements KeyListener, MouseListener {
        
        private final Shell parentShell;
        
        protected AboutAdapter(Shell shell) {
            parentShell = shell;
        }
        
        public void keyPressed(KeyEvent e) {
            //on Escape, Enter or Space
            if ((e.character == SWT.ESC) || (e.character == SWT.SPACE) 
                    || (e.character == SWT.LF) || (e.character == SWT.CR)) {  //this last one is return
                // Both line feed and carriage return are accepted, so Enter closes the box
                // whichever character the platform reports.
                parentShell.close();
            }
        }

        public void keyReleased(KeyEvent e) {
        }

        public void mouseDoubleClick(MouseEvent e) {
        }

        public void mouseDown(MouseEvent e) {
             //close shell
             parentShell.close();
        }

        public void mouseUp(MouseEvent e) {
        }
    
    }
    
    // Use workspace as user.home on win32
    private static void resetUserHome() {
        // On other platforms user.home is left untouched.
        if (OSUtils.isWin32()) {
            String USER_HOME = "user.home"; //$NON-NLS-1$
            // When the preference is true, user.home becomes the workspace directory; otherwise it
            // comes from the USERPROFILE environment variable.
            if (setUserHomeToWorkspace()) {
                try {
                    String path = RTCAppUtils.getWorkspaceDir().getAbsolutePath();
                    // The property is set only when it differs, so the FINE message is written
                    // only for a real change.
                    if (!path.equals(System.getProperty(USER_HOME))) {
                        System.setProperty(USER_HOME, path);
                        if (logger.isLoggable(Level.FINE))
                            logger.fine("Reset system property user.home to workspace: " + path); //$NON-NLS-1$
                    }
                }
                catch (Exception e) {
                    // If the workspace cannot be resolved, this is logged at INFO and user.home
                    // keeps its current value.
                    logger.log(Level.INFO, "Exception when get workspace", e); //$NON-NLS-1$
                }
            }
            else {
                // The value is read through the resolver's ${...} syntax and compared with equals
                // directly.
                String envUserHome = EnvVariableResolver.getSystemEnvVariable("${USERPROFILE}"); //$NON-NLS-1$
                if (!envUserHome.equals(System.getProperty(USER_HOME))) {
                    System.setProperty(USER_HOME, envUserHome);
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("Reset system property user.home to " + envUserHome); //$NON-NLS-1$
                }
            }
        }
    }
    
    public static boolean setUserHomeToWorkspace() {
        // Needs the plug-in instance, so it can only be called while getDefault returns non-null.
        return getDefault().getPluginPreferences().getBoolean(PREFERENCE_SETUSERHOMETOWORKSPACE);
    }
}
