/*
 * Plugin activator that keeps a static shared instance and the bundle context from start, which
 * the theme and X509TrustManager service lookups rely on. Branding controls and dialog actions are
 * read from the extension registry on first use and cached in fields for later calls. getBranding
 * picks a control in one of two ways: it returns the first control that passes every filter and
 * the stbranding preference, or it scores each control with getBestFitRanking and keeps the
 * highest. The class also resolves resource strings and shared strings, falling back to the key,
 * and exposes boolean preferences through getPref and getPrefAsBoolean.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.rcp.jface.themes.IThemeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class UiPlugin extends RtcUIPlugin {
	
	public static final String	PREF_USE_XUL_FOR_MEETINGS = "UseXulrunnerForMeetings";
	public static final String   PREF_USE_XUL_FOR_ATTEND_AND_SCHEDUAL_MEETINGS = "UseXulrunnerForAttendAndSchedualMeetings";
	public static final String PREF_WINIE_DISABLETOOLBAR_FOR_MEETINGS = "WinIEDisableToolbarForMeetings";
	public static final String PREF_WINIE_DISABLETOOLBAR_FOR_ATTEND_AND_SCHEDUAL_MEETINGS = "WinIEDisableToolbarForAttendAndSchedualMeetings";
	public static final String htatmplname = "tmpl.hta";
	public static final String		PREF_USE_ACTION_SET_ADAPTER	= "useActionSetAdapter";
	public static final String		PREF_SCREENSHOT_COLOR		= "screenShotColor";
	public static final String		PREF_FILETER_PREFERENCE_PAGES = "filteredPreferencePages";
	public static final String		PREF_FILTERED_PREF_PAGES_OVERRIDE = "filteredPrefPagesOverride";
	public static final String		PREF_ST_BRANDING = "stbranding";
	public static final String      PREF_ALLOW_EMAIL_FUNCTION = "AllowEMailFunction";
	public static final String      PREF_DEFAULT_PREF_PAGE_VISIBILITY_DELAY = "defaultPrefPageVisibilityDelay";
	public static final String      PREF_PREPACKED_TOOLS_UNPACK_DELAY = "prePackedToolsUnpackDelay";
	public static final String		PREF_USE_SYSTEM_COLOR          = "useSystemColor";
	
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static UiPlugin			plugin;
	/**
	 * Assigned only in start; getThemeService and getX509CertTrustValidateService read it, so
	 * start must run before either is called.
	 */
	private BundleContext bundleCtx;
	private ServiceTracker themeServiceTracker;
	private ResourceBundle bundle;
	private HashMap<String,String> sharedStrings;
	private ArrayList<STBrandingControl> brandingControls;
	/**
	 * Maps each dialog name to its contributed actions; getDialogActions() fills it once.
	 */
	private HashMap<String, ArrayList<DialogAction>> dialogActions;
	
	public static final String PREF_NOTES_LOCKED = "com.ibm.collaboration.realtime.ui.notesLocked";
	public static final String PREF_NOTES_UNLOCKED = "com.ibm.collaboration.realtime.ui.notesUnlocked";

	public UiPlugin() {
		super();
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleCtx = context;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * 
	 * @return the shared instance
	 */
	public static UiPlugin getDefault() {
		return plugin;
	}

    public IThemeService getThemeService() {
        // The tracker is created and opened on the first call only, and later calls reuse it;
        // getService yields null while no theme service is registered.
        if (themeServiceTracker == null) {
            themeServiceTracker = new ServiceTracker(bundleCtx, IThemeService.class.getName(),
                null);
            themeServiceTracker.open();
        }
        if (themeServiceTracker != null) {
            return (IThemeService) themeServiceTracker.getService();
        }
        return null;
    }	
    
    /**
     * Each configuration element of each extension becomes its own control, so an extension with
     * three elements adds three entries that share its unique id and namespace id.
     */
    private void loadBrandingExtensions(List<STBrandingControl> theList) {
        IExtensionPoint point= Platform.getExtensionRegistry().getExtensionPoint("com.ibm.collaboration.realtime.ui.stbranding");
        if (point == null)
            return;
        IExtension[] extensions = point.getExtensions();
        if (extensions == null)
            return;
        for (int i = 0; i < extensions.length; i++) {
            IConfigurationElement[] elements = extensions[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                String id = extensions[i].getUniqueIdentifier();
                String brandId = extensions[i].getNamespaceIdentifier();
                STBrandingControl element = new STBrandingControl(id, brandId,
                        elements[j]);
                theList.add(element);
            }
        }
    }
    
    /**
     * Loaded on first use and never refreshed, so extensions registered later are not seen.
     */
    private List<STBrandingControl> getBrandingControls() {
    	if (brandingControls==null) {
    		brandingControls = new ArrayList<STBrandingControl>();
    		loadBrandingExtensions(brandingControls);
    	}
    	return brandingControls;
    }
    
    public void fillBrandingArea(Composite composite, int width, int height, String restriction) {
    	// Uses the ranking overload with alignment -1, not the preference-matching path that the
    	// three-argument getBranding uses.
    	STBrandingControl branding = getBranding(width,height,-1, restriction);
    	if (branding!=null)
    		branding.createControl(composite);
    }
    
    public STBrandingControl getBranding(int width, int height, String restriction) {
    	return getBranding(width,height,-1, restriction, true);
    }
    
    public STBrandingControl getBranding(int width, int height, int horizAlignment,  String restriction) {
    	// The comparison is strict and starts at -1, so a control scoring -1 is never picked and
    	// the earliest control wins ties.
    	int ranking = -1;
    	STBrandingControl best = null;
    	List<STBrandingControl> brandingControls = getBrandingControls();
    	for (int i=0;i<brandingControls.size();i++) {
    		STBrandingControl c = brandingControls.get(i);
    		int tmpRanking = getBestFitRanking(c,width,height,horizAlignment,restriction);
        	if (tmpRanking>ranking) {
        		ranking = tmpRanking;
        		best = c;
        	}
    	}
    	// Falls back to the first control only when nothing scored above -1 and no size was
    	// requested (both -1).
    	if (best==null && width==-1 && height==-1 && brandingControls.size()>0)
    		best = brandingControls.get(0);
    	return best;
    }
    
    public STBrandingControl getBranding(int width, int height, int horizAlignment,  String restriction, boolean preferenceBranding) {
    	int ranking = -1;
    	STBrandingControl best = null;
    	// With preferenceBranding true, the first control passing all filters is returned: -1
    	// accepts any width, height or alignment, the restriction must be non-null and equal, and
    	// the brand id must equal the preference unless the preference is null or empty. If
    	// nothing matches, null is returned with no fallback.
    	String preferredBrandingId = getPref(PREF_ST_BRANDING);
    	List<STBrandingControl> brandingControls = getBrandingControls();
    	for (Iterator<STBrandingControl> iterator = brandingControls.iterator(); iterator.hasNext();) {
			STBrandingControl c = iterator.next();
			if (preferenceBranding) {
				if ((width == -1 || width == c.getWidth()) &&
			        (height == -1 || height == c.getHeight()) &&
			        (horizAlignment == -1 || horizAlignment == c.getVAlignment()) &&
			        (restriction != null &&  restriction.equals(c.getRestriction())) &&
			        ((preferredBrandingId != null && preferredBrandingId.equals(c.getBrandId())) || preferredBrandingId == null || "".equals(preferredBrandingId)))
					return c;
			} else {
	    		// With preferenceBranding false, this works the same way as the four-argument
	    		// overload.
	    		int tmpRanking = getBestFitRanking(c,width,height,horizAlignment,restriction);
	        	if (tmpRanking>ranking) {
	        		ranking = tmpRanking;
	        		best = c;
	        	}
			}
		}
    	if (!preferenceBranding && best==null && width==-1 && height==-1 && brandingControls.size()>0)
    		best = brandingControls.get(0);
    	return best;
    }
    
    /**
     * Static and rebuilt on each call from the current branding controls. Stays null when no
     * control supplies messages.
     */
    private static ArrayList<NLS> customMessages = null;
    public ArrayList<NLS> getCustomMessages() {
    	// The static list is rebuilt on each call, and null rather than an empty list means no
    	// control supplied messages.
    	NLS nls = null;
    	customMessages = null;
		List<STBrandingControl> brandingControls = getBrandingControls();
    	for (Iterator<STBrandingControl> iterator = brandingControls.iterator(); iterator.hasNext();) {
			STBrandingControl c = iterator.next();
			nls = c.getMessages();
			if (nls != null) {
				if (customMessages == null) {
					customMessages = new ArrayList<NLS>();
				}
				customMessages.add(nls);
			}
		}
    	return customMessages;
    }
    
    private int getBestFitRanking(STBrandingControl c, int width, int height, int horizAlignment ,String restriction) {
    	// Example: preferred brand matches (-1+100=99), restriction equal (102), control width
    	// equals the request (104), control height 40 below a requested 60 (105), alignment equal
    	// (106). A control that matches nothing stays at -1.
    	int ranking = -1;
    	String preferredBrandingId = getPref(PREF_ST_BRANDING);
    	if (preferredBrandingId!=null && preferredBrandingId.equals(c.getBrandId())) {
    		ranking += 100;
    	}
    	if (c.getRestriction()!=null && restriction!=null && c.getRestriction().compareTo(restriction)==0)
    		ranking+=3;
    	if (c.getWidth()!=-1) {
    		// With a requested size of -1 the exact-match branch is skipped, and the smaller-than
    		// branch adds a point only when the control's size is below -1.
    		if (width!=-1 && c.getWidth()==width)
    			ranking+=2;
    		else if (c.getWidth() < width)
    			ranking+=1;
    	}
    	if (c.getHeight()!=-1) {
    		if (height!=-1 && c.getHeight()==height)
    			ranking+=2;
    		else if (c.getHeight()<height)
    			ranking+=1;
    	}
    	// A requested alignment of -1 counts as a match only for controls whose alignment is also
    	// -1.
    	if (c.getVAlignment()==horizAlignment) {
    		ranking+=1;
    	}
		return ranking;
    }
    
	/**
	 * Get the UI string for the given key. 
	 * @param key
	 * @return String
	 */
	public String getResourceString(String key) {
		// Loaded lazily and cached; if the platform returns no bundle, the lookup is retried on
		// every call and the key is returned meanwhile.
		if (bundle==null) {
			bundle = Platform.getResourceBundle(getBundle());
		}
		if (bundle!=null) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key returns the key itself, so callers always receive a non-null
				// string when given a non-null key.
				return key;
			}
		}
		return key;
	}
	
    /**
     * Set a shared string, which is useful for providing support to
     * a set of features.
     * @param key
     * @param value
     */
    public void setSharedString(String key, String value) {
    	// The map is created on the first set; storing null for a key makes getSharedString return
    	// the key.
    	if (sharedStrings==null)
    		sharedStrings = new HashMap<String,String>(10);
    	
    	sharedStrings.put(key, value);
    }
	
    /**
     * Get a shared string, previously associated with the given key. Returns the key if value not found.
     * @param key
     * @return the shared value, or the key itself
     */
    public String getSharedString(String key) {
    	if (sharedStrings!=null) {
        	String value = sharedStrings.get(key);
        	if (value!=null)
        		return value;
    	}
    	return key;
    }
    
	public boolean useActionSetAdapter() {
		return getPrefAsBoolean(PREF_USE_ACTION_SET_ADAPTER);
	}

	public boolean useXulForMeetings() {
		return getPrefAsBoolean(PREF_USE_XUL_FOR_MEETINGS);
	}
	
	public boolean useXulForAttendAndSchedualMeetings() {
		return getPrefAsBoolean(PREF_USE_XUL_FOR_ATTEND_AND_SCHEDUAL_MEETINGS);
	}
	
	public boolean isInFilteredPrefPages (String prefPageId) {
		String pages = getPref(PREF_FILTERED_PREF_PAGES_OVERRIDE);
		// This is a substring test, so an id like "a.b" also matches when only "a.bc" is listed.
		if ((pages.indexOf(prefPageId))!=-1)
			return true;
		return false;
	}
	
	public boolean allowEmailFunction() {
		return getPrefAsBoolean(PREF_ALLOW_EMAIL_FUNCTION);
	}

    /*
     * Get added dialog actions from extension point for given dialog name,
     * when dialog is null or empty will return null. Return null if there is no
     * action available too.
     */
    public DialogAction[] getDialogActions(String dialog) {
        // A null or empty dialog name returns null without touching the extension registry.
        if (dialog != null && dialog.length()>0) {
            if (dialogActions == null)
                getDialogActions();
            ArrayList list = (ArrayList) dialogActions.get(dialog);
            if (list != null) {
            	ArrayList<DialogAction> newList = new ArrayList<DialogAction>();
            	for (int i = 0; i < list.size(); i++) {
            		// Visibility is checked on every call and a new array is built each time; if
            		// every action is hidden the result is an empty array, not null.
            		if (((DialogAction)list.get(i)).isVisible())
            			newList.add((DialogAction)list.get(i));
            	}
                return newList.toArray(new DialogAction[newList.size()]);
            }
        }
        return null;
    }    

    private HashMap<String, ArrayList<DialogAction>> getDialogActions() {
        if (dialogActions == null) {
            // The map is stored before the registry lookup, so a missing extension point leaves an
            // empty map cached for all later calls.
            dialogActions = new HashMap<String, ArrayList<DialogAction>>();
            IExtensionPoint point= Platform.getExtensionRegistry().getExtensionPoint("com.ibm.collaboration.realtime.ui.dialogAction");
            if (point == null)
                return dialogActions;
            IExtension[] extensions = point.getExtensions();
            if (extensions == null)
                return dialogActions;
            for (int i = 0; i < extensions.length; i++) {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++) {
                    String id = extensions[i].getUniqueIdentifier();
                    DialogAction action = new DialogAction(id, elements[j]);
                    // The list for a dialog is created even when the action has no runnable and is
                    // not added, so such a dialog yields an empty array rather than null.
                    ArrayList list = (ArrayList) dialogActions.get(action.getDialog());
                    if (list == null) {
                        list = new ArrayList();
                        dialogActions.put(action.getDialog(), list);
                    }
                    if (action.getRunnable() != null)
                        list.add(action);
                }
            }
        }
        return dialogActions;
    }
    
    public X509TrustManager getX509CertTrustValidateService() {
    	X509TrustManager t = null;
    	try {
    		// Any exception from the lookup is logged at FINEST, just like a missing service, and
    		// null is returned, so callers must handle null.
    		ServiceReference sflost = bundleCtx.getServiceReference(X509TrustManager.class.getName());
    		t = (X509TrustManager)(sflost != null ? bundleCtx.getService(sflost) : null);
        	if (t == null)
        		logger.logp(Level.FINEST, UiPlugin.class.getName(), "getX509CertTrustValidateService",
					"SSL certificate validating service unavailable");
		} catch (Exception e2) {
	        logger.logp(Level.FINEST, UiPlugin.class.getName(), "getX509CertTrustValidateService",
				"SSL certificate validating service unavailable");
		}
		return t;
    }
    
	/*
	 * Returns a string made of the given number of spaces.
	 */
	public final static String getBlankSpace(int indentSpace) {
		// A zero or negative count gives an empty string.
		StringBuilder out = new StringBuilder();
		for(int i=0;i<indentSpace;i++) {
			out.append(' ');
		}
		return out.toString();
	}
}
