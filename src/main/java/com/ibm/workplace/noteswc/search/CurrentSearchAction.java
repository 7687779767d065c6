package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.ui.SearchPerspective;
import com.ibm.rcp.search.ui.actions.IPersistableSearchAction;
import com.ibm.rcp.search.ui.actions.SearchQueryAction;
import com.ibm.rcp.search.ui.history.SearchHistory;
import com.ibm.rcp.search.ui.history.SearchHistoryEntry;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * This is a search action that runs Notes full-text searches against the active Notes view or
 * database. It also acts as its own IElementFactory, so saved search history entries can be
 * restored as standalone actions.
 */
public class CurrentSearchAction extends SearchQueryAction implements IPersistableSearchAction, IElementFactory
{
	// Read-write access to the launch context
	private static NotesViewContext launchContext = null;
	/**
	 * The memento key under which the path of the saved PNG icon is stored.
	 */
	private final static String KEY_NOTES_ICON_FILE = "FileIcon"; //NON-NLS-1$
	
	// Constants which can be saved keys to the state file.
    public final static String KEY_NOTES_URL = "NotesUrl";
    public final static String KEY_NOTES_NAME = "name";
    public final static String KEY_NOTES_TYPE = "type";
    public final static String KEY_NOTES_QUERY = "notesquery";
    public final static String TYPE_DATABASE = "SearchDatabase";
    public final static String TYPE_VIEW = "SearchView";

    /**
	 * Get this action's launch context
	 */
	public static synchronized NotesViewContext getLaunchContext() {
		// NotesView presumably reads this context while it is being created. createNotesView sets
		// it just before showing the view and clears it afterwards.
		return launchContext;
	}

	/**
	 * Set this action's launch context
	 */
	public static synchronized void setLaunchContext(NotesViewContext con) {
		launchContext = con;
	}

    private static Logger s_logger = NotesWcLogger.get();
    private static final String NOTES_VIEW_ID = "com.ibm.workplace.noteswc.views.NotesView"; //NON-NLS-1$

    private String type;
    private String url = null;
    private boolean standalone = false;
    private String secondaryId;
    private String standaloneUrl = null;
    
    private IAction myAction;
    
    public static final String ID = "com.ibm.workplace.noteswc.search.CurrentSearchAction";
    public CurrentSearchAction()
    {
		// The no-argument form is used when this class acts as an element factory. Here type stays
		// null until setData is called, so getId, getText and getCurrentURL would throw if they
		// ran first.
		super("","", null); //NON-NLS-1$ //NON-NLS-2$
    }
    
	public CurrentSearchAction(String id, String name, String type)
	{
		super(id,name, null);
		// setData fixes the type and the icon. A null type defaults to SearchView.
		setData(type);
	}
	
	public CurrentSearchAction(String id, String name, String type, String url)
	{
		this(id, name, type);
		this.url = url;
	}
 
    /**
     * Set the data for this action.  Can be null.
     * @param data
     */
	public void setData( String data )
    {
        if (data == null) {
            // Default to searchview, so at least we show the icon
            type = TYPE_VIEW;
        }
        else {
            // The type is trimmed because getId and getText compare it exactly. getIcon and getURL
            // ignore case.
            type = data.trim();
        }
        
        // Set the icon.  Any other values (standalone, url) can be set later.
        setImageDescriptor(getIcon(type));
    }

    /**  Perform the search, building the Notes query URL if it is not set yet.
    */
    public void search( final SearchQuery query )
    {
        // myAction is captured so that the anonymous job can pass this action on to
        // createNotesView.
        myAction=this;
        // Run this in a job instead of directly in the UI thread.
        UIJob search = new UIJob(NotesWcLogger.getResourceString("str.notes.searchaction.searching"))
        {
            private IWorkbenchPage page;

            public IStatus runInUIThread( IProgressMonitor monitor )
            {
                try {
                    // Build the query string.
                    String run = query.getProperty(KEY_NOTES_QUERY);
                    if (run == null) {
                        String u = url;
                        if (u == null) {
                            // This cast assumes the active part is a NotesView. A mismatch, or no
                            // active window, throws a RuntimeException, and the job then returns
                            // CANCEL_STATUS.
                            NotesView part = (NotesView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                                    .getActivePart();
                            u = part.getNotesControl().getUrl();
                            secondaryId = part.getSecondaryId();
                            // default the url to the current url (which will change after load)
                            url = u;
                        }
                        run = getURL(u, type, query, standalone);
                        // The standalone form is always kept as well, because saveState persists
                        // it for restoring the action from history.
                        standaloneUrl = getURL(u, type, query, true);
                        query.setProperty(KEY_NOTES_QUERY, run);
                    }

                    // launch
                    if (run != null) {
                        if (standalone) {
                            NotesViewContext context = null;
							// A context is built only for notes: URLs. Otherwise context stays
							// null, and createNotesView then returns -1 without opening anything.
							if (run.trim().toLowerCase(Locale.ENGLISH).startsWith("notes:")) {
								context = new NotesViewContext(run, null);
							}
                            createNotesView(context, false, myAction);
                        }
                        else {
                            NotesViewHelper.createNotesView(run, 0, false);
                        }
                    }

                    // Update the search history to move this action to the top.
                    SearchHistory history = SearchHistory.getInstance();
                    // This loop indexes five entries without checking their length or nulls. A
                    // shorter history throws, and the job is then cancelled after the launch has
                    // already happened.
                    SearchHistoryEntry[] entries = history.getList(5);
                    for (int i = 0; i < 5; i++) {
                        SearchHistoryEntry entry = entries[i];
                        String entryId = entry.getId();
                        if (entryId != null
                                 && entryId.equals(getId())
                                 && entry.getText().equals(query.getText())
                                 && entry.getQuery().getProperty("SCOPE_NAME").equals(query
                                        .getProperty("SCOPE_NAME"))) {
                            // Removing the entry and adding it again moves the matching entry to
                            // the top of the history, while keeping its id, action and container.
                            history.removeEntry(entry);
                            history.add(new SearchHistoryEntry(query, entry.getId(), entry.getAction(), entry
                                    .getContainer()));
                            break;
                        }
                    }
                    return Status.OK_STATUS;
                } catch (RuntimeException e) {
                    return Status.CANCEL_STATUS;
                }
            }
        };
        // A system job is hidden from the progress UI.
        search.setSystem(true);
        search.schedule();
    }

    /* (non-Javadoc)
     * Returns true if this item is enabled, as defined in superclass.  In addition,
     * if the current view is not a NotesView, we have to disable.  Otherwise
     * we make this item enabled as long as we get a non-null URL.
     * @see com.ibm.rcp.search.ui.actions.SearchQueryAction#isEnabled()
     */
    public boolean isEnabled()
    {
        // If the superclass said we're disabled, we're disabled
        if (!super.isEnabled()) {
            return false;
        }

        // If our "url" is set, we can return enabled without checking
        // our current perspective.
        if (url != null) {
            // A fixed URL, such as one from a restored standalone action, does not depend on the
            // active part.
            return true;
        }

        // See if the active view is a NotesView with a non-NULL URL.
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IWorkbenchPart viewPart = page.getActivePart();
            if (!(viewPart instanceof NotesView)) {
                return false;
            }
            NotesView part = (NotesView)viewPart;
            String url = part.getNotesControl().getUrl();

            // Build a URL from a test query to check that one can be created
            String run = getURL(url, type, new SearchQuery("test"), false);
            if (run == null || run.trim().length() <= 0) {
                return false;
            }

            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /*
	 * @see com.ibm.rcp.search.ui.actions.SearchQueryAction#getId()
	 */
	public String getId()
	{
        String id = super.getId();
        if (id == null) {
            // When there is no explicit id, one is made from the class name plus the type. For
            // example, SearchView gives "...CurrentSearchAction.view".
            id = CurrentSearchAction.class.getName();
            if (type.equals(TYPE_VIEW)) {
                id += ".view";
            }
            else if (type.equals(TYPE_DATABASE)) {
                id += ".database";
            }
        }
        return id;
	}

    public String getText()
    {
        String text = super.getText();
        if (text == null) {
            if (type.equals(TYPE_VIEW)) {
                text = NotesWcLogger.getResourceString("str.notes.action.search.view");
            }
            else if (type.equals(TYPE_DATABASE)) {
                text = NotesWcLogger.getResourceString("str.notes.action.search.database");
            }
            else {
                text = NotesWcLogger.getResourceString("str.notes.action.search");
            }
        }
        return text;
    }
    
    private static ImageDescriptor getIcon(String type)
    {
        // Type matching ignores case. An unknown type gives no icon.
        if (type.equalsIgnoreCase(TYPE_DATABASE)) {
            return NoteswcPlugin.getDefault().getImageDescriptor(
                    NoteswcPlugin.getResourceString("notes.searchdb.image"));
        }
        else if (type.equalsIgnoreCase(TYPE_VIEW)) {
            // First see if the theme view has an icon for us.
            ImageDescriptor desc = NoteswcPlugin.getDefault().getThemeSearchViewIcon();
            if (desc != null) {
                return desc;
            }

            // No theme icon.  Use the hard-coded icon.
            return NoteswcPlugin.getDefault().getImageDescriptor(
                    NoteswcPlugin.getResourceString("notes.searchview.image"));
        }
        return null;
    }
    
    /*
     * @see com.ibm.rcp.search.ui.actions.IPersistableSearchAction#saveState(org.eclipse.ui.IMemento)
     */
    public void saveState( IMemento memento )
    {
        // Put the factory id.
        memento.putString(IMemento.TAG_ID, getClass().getName());
        memento.putString(KEY_NOTES_NAME, getText());
        memento.putString(KEY_NOTES_TYPE,type);
        // When no search has run yet, the plain url is persisted instead.
        if (standaloneUrl == null) {
            standaloneUrl = url;
        }
        memento.putString(KEY_NOTES_URL, standaloneUrl);
        ImageLoader loader = new ImageLoader();
        // This throws if there is no image descriptor, which happens for unknown types.
        loader.data = new ImageData[] { getImageDescriptor().getImageData() };

        if (url == null) {
            return;
        }
        String newURL = url.substring(url.indexOf("://") + 3).replace('/', '$');
        File file = new File(Platform.getPlugin("com.ibm.rcp.search.ui").getStateLocation().toFile() + File.separator
                + newURL);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        loader.save(bos, SWT.IMAGE_PNG);
        try {
            // The stream is written without being closed.
            bos.writeTo(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        // The icon path is recorded only when the file was written. On any I/O failure the memento
        // has no icon key.
        memento.putString(KEY_NOTES_ICON_FILE, file.toString());
    }

    public Object getAdapter( Class paramClass )
    {
        if (paramClass == CurrentSearchAction.class)
        {
          return this;
        }
        if (paramClass == IAction.class) {
          return this;
        }
        return null;
      }
    /* (non-Javadoc)
     * @see org.eclipse.ui.IElementFactory#getFactoryId()
     */
    public String getFactoryId()
    {
        return getClass().getName();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
     */
    public IAdaptable createElement( IMemento memento )
    {
          // The saved class name in TAG_ID becomes the new action's id, so getId then returns the
          // class name with no type suffix.
          CurrentSearchAction action = new CurrentSearchAction(memento.getString(IMemento.TAG_ID),memento.getString(KEY_NOTES_NAME),memento.getString(KEY_NOTES_TYPE),memento.getString(KEY_NOTES_URL));
          if (memento.getString(KEY_NOTES_ICON_FILE) != null
                  && new File(memento.getString(KEY_NOTES_ICON_FILE)).exists()) {
                ImageLoader loader = new ImageLoader();
                loader.load(memento.getString(KEY_NOTES_ICON_FILE));
                // The icon is restored only when the saved PNG still exists. Otherwise the
                // type-based icon from setData remains.
                action.setImageDescriptor(ImageDescriptor.createFromImageData(loader.data[0]));
            }
          // Restored actions always launch as standalone views.
          action.setStandalone(true);
          return action;
      }
    /**
     * Given the current database, view and query, create a URL.
     * @param url
     * @return
     */
    public static String getURL(String url, String type, SearchQuery query, boolean standalone)
    {
        // Need to remove the view name from the URL
        // if opening the ?SearchDatabase URL
        if (url == null) {
            // With no URL, no search can be built, and callers treat null as disabled or skip the
            // launch.
            return null;
        }
        String run = url;
        if (type.equalsIgnoreCase(TYPE_DATABASE)) {
            run = getDatabaseURL(run);
        }

        if (run == null || run.trim().length() == 0) {
            return null;
        }
        // The whole URL is lowercased, including the server and database path.
        run = run.trim().toLowerCase();
        int len = run.length();
        if (len > 0 && run.endsWith("/")) {
            len--;
            run = run.substring(0, len);
        }
        if (len > 0 && !run.startsWith("notes://")) {
            len += "notes://".length();
            run = "notes://" + run;
        }

        // URL encode the text
        String encoded = query.getText().trim();
        // An empty query adds no command, so the result is only the base URL.
        if (encoded.length() > 0) {
            if (standalone) {
                run = run + "?OpenView&hidenavigator=1&standalone=1&sblock=1&query=";
            }
            else {
                run = run + "?SearchView&sbcontrol=1&query=";
            }
            try {
                encoded = URLEncoder.encode(encoded, "UTF-8");
                // URLEncoder turns spaces into '+', so they are changed to %20. For example, "a b"
                // becomes "a%20b".
                encoded = encoded.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                // Just use the original string
            }
        }
        run = run + encoded;
        return run;
    }

    /**
     * Given an original URL, return the database-portion.
     * @param u
     * @return
     */
    private static String getDatabaseURL(String u)
    {
        if (u == null) {
            return null;
        }
        if (u.trim().length() == 0) {
            return null;
        }
        String url = u.toLowerCase();
        int index = url.indexOf("notes://");
        index += "notes://".length() - 1;
        if (index < 0) {
            return null;
        }

        // server name
        index = url.indexOf('/', index + 1);
        if (index < 0) {
            return null;
        }

        // db name
        index = url.indexOf('/', index + 1);
        if (index < 0) {
            // When there is no slash after the database name, the URL already points at the
            // database and is returned unchanged.
            return u;
        }
        return u.substring(0, index);
    }
    
    /**
	 * Getter for 'standalone'
	 * @return Whether this action is standalone within the toolbar
	 */
	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * Setter for 'standalone'
	 * @param standalone Is this action standalone within the toolbar
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
    
    /**
	 * Create the Notes View.
	 * 
	 * @param displayErrorDialog
	 *            boolean - not used
	 * @return int - 0 on success, -1 if there is no window or context, 998 if the view could not be created
	 */
    public static int createNotesView(NotesViewContext context, boolean displayErrorDialog, IAction action) {
        String secondaryId = null;
        String tmpKey = null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // Check whether the active workbench window is present or not.
        if (window == null) {
            if (s_logger.isLoggable(Level.FINEST)) {
                s_logger.finest("The Workbench window is null"); //NON-NLS-1$
            }
            return -1;
        }
        if (context == null) {
            if (s_logger.isLoggable(Level.FINEST)) {
                s_logger.finest("'Null' NotesViewContext is passed to the method."); //NON-NLS-1$
            }
            return -1;
        }
        // Use the URL, or else the internal handle, as the key for the secondary Id
        if (context.getUrl() == null || context.getUrl().trim().equals("")) //NON-NLS-1$
        {
            // This sets the internal handle to the value it already has.
            context.setNotesInternal(context.getNotesInternal());
            tmpKey = String.valueOf(context.getNotesInternal());
        } else {
            tmpKey = context.getUrl();
        }

        // When a view for the same URL or handle already exists, its secondary id is reused so
        // that view is activated instead of opening a duplicate.
        secondaryId = (String) NotesView.getSecondaryIdMap().get(tmpKey);
        if (secondaryId == null) {
            // A new view gets a secondary id taken from the current time in milliseconds.
            secondaryId = String.valueOf(System.currentTimeMillis());
        }

        try {
            // First check for the switcher service
            SwitcherService switcher = NoteswcPlugin.getDefault().getSwitcherService();
            // A missing switcher service is only logged, and the launch still goes ahead.
            if (switcher == null) {
                if (s_logger.isLoggable(Level.SEVERE)) {
                    s_logger.severe(NotesWcLogger.getResourceString("err.notes.views.open")); //NON-NLS-1$
                }
            }

            // Initialize the context if any before launching the view
            setLaunchContext(context);

            // Now, launch the NotesView part. We pass the ID of the part, its
            // secondaryID and
            // VIEW_ACTIVATE flag so that this methods creates a new view and
            // activates it.
            SearchPerspective.showViewInPerspective(NOTES_VIEW_ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE, action);
            SearchPerspective.setPerspectiveTitle(context.getTitle());

            if (s_logger.isLoggable(Level.FINEST)) {
                s_logger.finest(new StringBuilder().append("Before adding to map: the URL: ").append(tmpKey).append(
                        " and map: ").append(NotesView.getSecondaryIdMap()).toString()); //NON-NLS-1$
            }
        }

        catch (PartInitException e) {
            if (s_logger.isLoggable(Level.FINEST)) {
                s_logger.finest(new StringBuilder().append("Error in creating NotesView part. The exception is: ")
                        .append(e.getMessage()).toString()); //NON-NLS-1$
            }

            // On a part failure the launch context is not cleared and keeps this context.
            return 998;
        }

        // Clear the launch context
        setLaunchContext(null);
        return 0;
    }
    
    public String getCurrentURL()
    {
        String root = url;
        // For database searches, this returns only the server and database part of the URL.
        if (type.equalsIgnoreCase(TYPE_DATABASE)) {
            root = getDatabaseURL(root);
        }
        return root;
    }
    
}
