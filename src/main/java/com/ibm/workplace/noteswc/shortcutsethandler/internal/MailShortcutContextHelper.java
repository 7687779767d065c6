package com.ibm.workplace.noteswc.shortcutsethandler.internal;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

/**
 * Helper for the mail shortcut button: determines whether a perspective shows the user's
 * mail database and switches the new mail indicator icon accordingly.
 */
public class MailShortcutContextHelper implements ILoginContextEventListener {
    private final static String MAIL_TAB_IDENTIFIER = "MailFS"; //$NON-NLS-1$
    private final static String MAIL_SERVER = "MailServer"; //$NON-NLS-1$
    private final static String MAIL_FILE = "MailFile"; //$NON-NLS-1$
    private final static String NOTES_PROTOCOL = "notes://"; //$NON-NLS-1$
	private static final String INDICATOR_IMAGE_PATH = "icons/newMailIndicator.png"; //$NON-NLS-1$

	/**
	 * Guards mailReplicaID, so a logout reset and the lazy lookup in getUserMailReplicaID cannot
	 * interleave.
	 */
	private static final Object DB_ID_LOCK = new Object();
    /**
     * Eager singleton: the constructor runs during class initialisation and loads the indicator
     * image from the plugin at that point.
     */
    private static final MailShortcutContextHelper context = new MailShortcutContextHelper();
	private static final Logger s_logger = NotesWcLogger.get();

	/**
	 * True while the indicator image is shown; only changeImage writes it.
	 */
	private boolean bNewMailIndicator = false;
    private String mailReplicaID = null;
	private Image indicatorImage = null;
	private Image regularImage = null;
	/**
	 * Maps a perspective ID to the database URI it shows; read and written only through the
	 * synchronized setURI and getURI.
	 */
	private HashMap<String,String> uriMap = null;
	private SButton button = null;
	private IWorkbenchWindow activeWin = null;
	private IPerspectiveDescriptor activePes = null;
	/**
	 * One perspective listener is shared by every window: it is added to the initial window and to
	 * each opened window, and removed when a window closes.
	 */
	PerspectiveAdapter listener = null;
    /**
     * Constructor.
     */
    private MailShortcutContextHelper() {
		// Stays null if the plugin has no image at that path, since createImage returns null when
		// no descriptor is found.
		indicatorImage = createImage(INDICATOR_IMAGE_PATH);
		uriMap = new HashMap<String, String>();
    }

	public void handleLogin(LoginContextEvent event) {
	}

	/**
	 * Forget the cached mail replica ID and reset the indicator icon on logout.
	 */
	public void handleLogout(LoginContextEvent event) {
		synchronized (DB_ID_LOCK) {
			// Clearing the cache makes the next getUserMailReplicaID call query Notes again, so a
			// later login resolves its own mail file.
			mailReplicaID = null;
		}
		// The image is reset only while the indicator is showing. The swap runs in a system UIJob
		// because the SWT button may only be touched on the UI thread.
		if (getInstance().isIndicator()) {
			UIJob setImageJob = new UIJob("Set Image UIJob"){ //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					MailShortcutContextHelper.getInstance().changeImage(false);
					return Status.OK_STATUS;
				}
			};
			setImageJob.setSystem(true);
			setImageJob.schedule();
		}
	}

    /**
     * Indicate whether the input URL points to the same database as the replica ID.
     *
     * @param dbUrl URL to the database.
     * @param replicaId replicaID of the database.
     * @return true if the two DB's are the same, false otherwise.
     */
    private static boolean isSameDB(String dbUrl, String replicaId) {
    	boolean bResult = false;
    	if (dbUrl != null && replicaId != null){
    		String lowerCaseDBUrl = dbUrl.toLowerCase();
    		int idx = lowerCaseDBUrl.indexOf(NOTES_PROTOCOL);
    		if (idx != -1){
    			idx += NOTES_PROTOCOL.length();
    			String dbUrlNoProtocol = dbUrl.substring(idx);
    			idx = dbUrlNoProtocol.indexOf("/"); //$NON-NLS-1$
    			if (idx != -1){
    				String dbReplicaId = dbUrlNoProtocol.substring(idx+1);
    				idx = dbReplicaId.indexOf("/"); //$NON-NLS-1$
    				if (idx != -1){
    					dbReplicaId = dbReplicaId.substring(0, idx);
    				}
   					bResult = replicaId.equals(dbReplicaId);
    			}
    		}
    	}
    	return bResult;
    }

    /**
     * Get the singleton instance of the MailShortcutContextHelper.
     *
     * @return instance of MailShortcutContextHelper.
     */
    public static MailShortcutContextHelper getInstance() {
        return context;
    }
    
    public void init(IWorkbenchWindow window, SButton button) {
    	this.button = button;
    	// The button's image at init time becomes the regular image that changeImage(false)
    	// restores.
    	this.regularImage = button.getImage();
    	listener = new PerspectiveAdapter() {
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor desc) {
				activePes = desc;
				changeIcon();
		    }
			public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				// Compared by identity, so only the exact descriptor last activated is forgotten.
				if (activePes==perspective) {
					activePes = null;
				}
			}
		};
    	if (window != null) {
    		window.addPerspectiveListener(listener);
    		activeWin = window;
    		// Seeds activePes from the active page of the given window, so changeIcon works before
    		// any perspective change.
    		activePes = getActivePerspective();
    	}
    	IWorkbench wb = PlatformUI.getWorkbench();
    	wb.addWindowListener(new IWindowListener() {
			@Override
			public void windowActivated(IWorkbenchWindow window) {
				activeWin = window;
				changeIcon();
			}
			@Override
			public void windowClosed(IWorkbenchWindow window) {
				// The closing window stops notifying the shared listener, and activeWin is dropped
				// only if it was this window.
				window.removePerspectiveListener(listener);
				if (activeWin==window) {
					activeWin = null;
				}
			}
			@Override
			public void windowDeactivated(IWorkbenchWindow window) {}
			@Override
			public void windowOpened(IWorkbenchWindow window) {
				// A newly opened window becomes activeWin at once, but the icon is not rechecked
				// until the window is activated.
				window.addPerspectiveListener(listener);
				activeWin = window;
			}
    	});
    }

    /**
     * Change icon. Set the button image to the indicator or the regular image.
     * @param newMailIndicator new state of the icon.
     */
	public void changeImage(final boolean newMailIndicator) {
		// The flag is recorded before the swap, so isIndicator matches what the button shows. This
		// must run on the UI thread because it sets an SWT widget's image.
		bNewMailIndicator = newMailIndicator;
		if (newMailIndicator) {
			button.setImage(indicatorImage);
		} else {
			button.setImage(regularImage);
		}
	}

	/**
	 * Get active perspective
	 * @return the perspective of the active window's active page, or null
	 */
	public IPerspectiveDescriptor getActivePerspective() {
		IPerspectiveDescriptor desc = null;
		if (activeWin!=null) {
			IWorkbenchPage page = activeWin.getActivePage();
			if (page!=null) {
			    desc = page.getPerspective();
			}
		}
		return desc;
	}
	
	public synchronized void setURI(String id, String uri) {
		if (id!=null) {
		    uriMap.put(id, uri);
		}
	}
  public synchronized String getURI(String id) {
		// Returns null for a null ID or for a perspective that has no registered URI.
		String uri = null;
		if (id!=null) {
		    uri = uriMap.get(id);
		}
		return uri;
	}

    public boolean isUserMail(String uri) {
    	boolean bUserMail = false;
		// The cheap case-sensitive "MailFS" substring test runs before the replica ID lookup,
		// which may open a Notes session. A null replica ID (failed lookup) gives false.
		if (uri!=null && uri.contains(MAIL_TAB_IDENTIFIER)) {
    		String dbId = getUserMailReplicaID();
    		if (dbId!=null && isSameDB(uri, dbId)) {
    			bUserMail = true;
    		}
    	}
    	return bUserMail;
    }
    public boolean isIndicator() {
		return bNewMailIndicator;
	}

    /**
     * Change icon according to the current active window's current perspective.
     */
    private void changeIcon() {
    	// changeIcon only ever clears the indicator, and only when the active perspective's
    	// registered URI is the user's mail database; it never turns the indicator on.
    	if (isIndicator()) {
    		boolean bMailTab = false;
    		if (activePes!=null) {
    			String id = activePes.getId();
    			if (id!=null) {
    		    	String uri = getURI(id);
    				if (isUserMail (uri)) {
    					bMailTab = true;
    				}
    			}
    		}
    		if (bMailTab) {
   			     changeImage (false);
    		}
    	}
    }
    
    private Image createImage (String imagePath) {
    	Image image = null;
    	// Returns null when the plugin has no resource at the path, and leaves the button's
    	// default handling to the caller.
    	ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(NoteswcPlugin.PLUGIN_ID, imagePath);
    	if (descriptor != null) {
    		image = descriptor.createImage();
    	}
    	return image;
    }
    
    private String getUserMailReplicaID () {
        // The lock is held across the Notes calls, so concurrent callers wait for a single lookup
        // instead of each opening a session.
        synchronized (DB_ID_LOCK) {
	    	if (mailReplicaID == null) {
	    		// Initialises the current thread for Notes before the session calls; it is paired
	    		// with stermThread after the finally block.
	    		NotesThread.sinitThread();
	            Session session = null;
	            try {
	                session = NotesFactory.createSession();
	                if (session != null) {
	                    // The mail server and mail file names come from Notes environment
	                    // variables; true reads them as system variables.
	                    String mailServer = session.getEnvironmentString(MAIL_SERVER, true);
	                    String mailFile = session.getEnvironmentString(MAIL_FILE, true);
	                    Database db = session.getDatabase(mailServer, mailFile);
	                    // If a NotesException occurs, mailReplicaID stays null and the lookup is
	                    // retried on the next call.
	                    mailReplicaID = db.getReplicaID();
	                }
	            }
	            catch (NotesException e) {
	            	if (s_logger.isLoggable(Level.SEVERE)){
	            		s_logger.log(Level.SEVERE, "Exception in getting user mail replica ID", e);	//$NON-NLS-1$
	            	}
	            }
	            finally {
	                if (session != null) {
	                    try {
	                        // Recycling frees the backend session created for this single lookup.
	                        session.recycle();
	                        session = null;
	                    }
	                    catch (NotesException e) {
	                        s_logger.log(Level.SEVERE, "Exception in recycle session when get user mail replica ID", e); //$NON-NLS-1$
	                    }
	                }
	            }
	        	NotesThread.stermThread();
	    	}
        }
        return mailReplicaID;
    }
}
