package com.ibm.workplace.noteswc;

import com.ibm.notes.java.ui.views.NotesUIViewColumn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

/**
 * Holds the identity, titles, URLs and locations of one opened Notes view or document.
 * Per-location data is kept in maps keyed by the location constant.
 */
public class NotesViewContext {

	private String _url = "";
    
    private String _urlWithPath = "";

	private String _externalUrl = null;

	private int _handleNotesNative;

	private String _title;

	private int _notesInternal;

	// The primary location that triggered this document entity in the
	// client. All locations in which this URL/Document has been opened
	// are kept in a separate set of locations.
	private int _location = 0;

    // indicates, if the search bar of a notes view is visible
    private boolean _searchBarVisible = false;
	
	// open this document in a separate window that is or can be
	// brougt to the front.
	private boolean _focusWindow = false;
    
    private String name;
    
    private List<String> alias;
    
    private String _desktopEntry;

	// Titles, locations and search URLs associated with all locations
	// the document has been opened in.
	private Map _titles = new HashMap();

	private Set _locations = new HashSet();

	private Map _urls = new HashMap();

	private Set _searches = new HashSet();

	private String _imageRef;

	private String _replicaID;

	private String _serverName = "";

	private String _pageId;

	private String _designAlias;

	private String _hashID;

	private String _windowRef;

	private boolean _openInNewWindow;

	private boolean _canOpenInDesigner;

	private ISelection _selection;
    
    private String _clientType;
    
    private String _designType;
    
    // indicates, if the editor requests to close, for instance prompting
    // the user for save
    private boolean _queryClose;
    
    // indicate the document is edited
    private boolean _isDirty;
    
    // indicate the list of notes view columns
    private List<NotesUIViewColumn> columns;

	// Use untitled string from workplace which will depend on the
	// current language

	private static final String UNTITLED_STRING = NoteswcPlugin
			.getResourceString("str.notesview.untitled");

	// constants for the entities the URL can point to
	public static final int LOCATION_UNKNOWN = 0;

	public static final int LOCATION_VIEW = 1;

	public static final int LOCATION_DATABASE = 2;

	public static final int LOCATION_DOCUMENT = 3;

	public static final int LOCATION_WELCOME = 4;
    
    public static final int LOCATION_WORKSPACE = 5;
    
    public static final int LOCATION_REPLICATION = 6;
    
	// constants to mimic the http version
    public static final String WORKSPACE_URL = "notes:///ClientBookmark?OpenWorkspace";       
    public static final String REPLICATION_URL = "notes:///ClientBookmark?OpenReplication";

	/**
	 * Constructor
	 */
	public NotesViewContext() {
	}

	/**
	 * Constructor, used when a view is opened via a URL;
	 * 
	 * @param url
	 *            The view's URL; never <code>null</code>
	 */
	public NotesViewContext(String url) {
		// No null check is done here, unlike setUrl(String), so a null argument is stored as is.
		_url = url;
        _urlWithPath = url;
	}

	/**
	 * Constructor, used when a view is opened via a URL and a view context handle;
	 * 
	 * @param url
	 *            The view's URL; never <code>null</code>
	 * @param context
	 *            The view's context handle;
	 */
	public NotesViewContext(String url, Object context) {
		_url = url;
        _urlWithPath = url;
		// The context object only supplies the title, through its toString.
		_title = (context != null ? context.toString() : null);
	}
    
	/**
	 * Constructor, used when a view is opened by internal handler, then the
	 * view gets and internal reference id;
	 * 
	 * @param handleNotesNative
	 *            The view's handle;
	 */
	public NotesViewContext(int handleNotesNative) {
		_handleNotesNative = handleNotesNative;
	}

	/**
	 * Constructor, used when a view is opened by internal handler, then the
	 * view gets and internal reference id and a view context handle;
	 * 
	 * @param handleNotesNative
	 *            The view's handle;
	 * @param context
	 *            The view's context handle;
	 */
	public NotesViewContext(int handleNotesNative, Object context) {
		_handleNotesNative = handleNotesNative;
		_title = (context != null ? context.toString() : null);
	}

	/**
	 * Set the view's URL;
	 * 
	 * @param newUrl
	 *            The view's URL; never <code>null</code>
	 */
	public void setUrl(String newUrl) {
		if (newUrl == null)
			newUrl = "";
		_url = newUrl;
	}

	// Set the launch URL for the location the document was opened in.
	public void setUrl(int location, String url) {
		// A null url is stored as is; getUrl(location) then cannot tell it apart from an absent
		// entry.
		_urls.put(new Integer(location), url);
	}

	// Get the URL associated with a specific location. This
	// does not care about the correctness of the locations type.
	public String getUrl(int location) {
		return (String) _urls.get(new Integer(location));
	}
    
    public void setUrlWithPath(String newUrl) {
        if (newUrl == null)
            newUrl = "";
        _urlWithPath = newUrl;
    }
    
    public String getUrlWithPath() {
        return _urlWithPath;
    }

	/**
	 * Retrieve the URL describing the location of the view;
	 * 
	 * @return This view's URL - this might be <code>null</code>
	 */
	public String getUrl() {
        // For the workspace and replication locations the fixed bookmark URL wins over whatever
        // _url holds.
        switch(_location) {
        case LOCATION_WORKSPACE:
            return WORKSPACE_URL;
        case LOCATION_REPLICATION:
            return REPLICATION_URL;
        default:
            return _url;
        }
	}

	/**
	 * Set the view's external URL - this is currently used for dragging
	 * database icons from the bookmark bar;
	 * 
	 * @param newUrl
	 *            The view's external URL; may be <code>null</code>
	 */
	public void setExternalUrl(String newUrl) {
		_externalUrl = newUrl;
	}

	/**
	 * Retrieve the URL describing the location to open externally of the view;
	 * 
	 * @return This view's external URL - this might be <code>null</code>
	 */
	public String getExternalUrl() {
		return _externalUrl;
	}

	/**
	 * Set the view's focus window indication
	 * 
	 * @param focusWindow
	 *            <code>true</code> indicates that the window hosting this
	 *            view has to be focused;
	 */
	public void setFocusWindow(boolean focusWindow) {
		_focusWindow = focusWindow;
	}

	/**
	 * Retrieve the view's focus window indication;
	 * @see #setFocusWindow(boolean)
	 * @return the focus window indication
	 */
	public boolean isFocusWindow() {
		return _focusWindow;
	}
    
    /**
     * Set the view's queryClose indication
     * 
     * @param queryClose
     *      <code>true</code> indicates that this view editor 
     *      would request to close
     */
    public void setQueryClose(boolean queryClose) {
        _queryClose = queryClose;
    }
    
    /**
     * Retrieve the view's queryClose indication
     * @see #setQueryClose(boolean)
     * 
     * @return the queryClose indication
     */
    public boolean hasQueryClose() {
        return _queryClose;
    }

	/**
	 * Set the view's handle;
	 * 
	 * @param handleNotesNative
	 *            The view's handle;
	 */
	public void setHandleNotesNative(int handleNotesNative) {
		_handleNotesNative = handleNotesNative;
	}

	/**
	 * Retrieve the view's handle;
	 * 
	 * @return The view's handle;
	 */
	public int getHandleNotesNative() {
		return _handleNotesNative;
	}

	/**
	 * Retrieve the view's title;
	 * 
	 * @return The view's title; will not be <code>null</code>; if the title
	 *         was not provided, the localized untitled string will be
	 *         returned;
	 */
    public String getName() {
        return getTitle();
    }

	/**
	 * Retrieve the view's title;
	 * 
	 * @return The view's title; will not be <code>null</code>; if the title
	 *         was not provided, the localized untitled string will be
	 *         returned;
	 */
	public String getTitle() {
		// The title field might not be initialized in which case the
		// title associated with the primary location has to be returned.
		String t = _title;
		// An empty title, or one equal to the untitled string, falls back to the title stored for
		// the primary location. When no primary location is set, the fallback is skipped.
		if ((t == null || t.length() == 0 || t.equals(UNTITLED_STRING))
				&& getPrimaryLocation() != LOCATION_UNKNOWN) {
			t = (String) _titles.get(new Integer(getPrimaryLocation()));
		}
		// A blank or whitespace-only title becomes the localized untitled string, so this method
		// never returns null.
		if (t == null || t.trim().length() == 0) {
			// Avoid null values.
			t = UNTITLED_STRING;
		}

		return t;
	}

	public String getTitle(int location) {
		// The primary location goes through getTitle() so that it gets the _title-first rule.
		if (location == getPrimaryLocation())
			return getTitle();
		String t = (String) _titles.get(new Integer(location));
		if (t == null || t.trim().length() == 0) {
			t = UNTITLED_STRING;
		}
		return t;
	}

	/**
	 * Set the view's title;
	 * 
	 * @param title
	 *            The view's title; may be <code>null</code>;
	 */
	public void setTitle(String title) {
		_title = title;
	}

	// convenience method to set the title for a specific location type
	public void setTitle(int location, String title) {
		_titles.put(new Integer(location), title);
	}

	/**
	 * Retrieve the internal
	 * 
	 * @return The internal value for notes.
	 */
	public int getNotesInternal() {
		return _notesInternal;
	}

	/**
	 * Set the internal
	 * 
	 * @param context
	 *            The context for notes.
	 */
	public void setNotesInternal(int context) {
		_notesInternal = context;
	}

	/*
	 * Two contexts are equal if this context has a title and both names
	 * are equal.
	 */
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		// The identity check comes before the null-title check, so a context with no title is
		// still equal to itself.
		if (this == obj)
			return true;

		// If your own title is null!
		if (this._title == null) {
			// A context without a title is never equal to another object, even if that object's
			// title matches.
			return false;
		}

		if (obj instanceof NotesViewContext) {
			NotesViewContext newContext = (NotesViewContext) obj;
			// Names are compared through getName, which resolves fallback titles; two different
			// untitled contexts therefore compare equal. hashCode is not overridden to match this.
			if (this.getName().equals(newContext.getName()))
				return true;
		}

		return false;
	}

	// The following methods set and query locations in order to avoid
	// opening the same document multiple times.

	/**
	 * Retrieves the primary location this document has originally been opened
	 * in. This value is to be considered for all identifications that compare
	 * this document with others.
	 * 
	 * @return the primary location
	 */
	public int getPrimaryLocation() {
		return _location;
	}

	/**
	 * Tells if a new context family matches the current primary context
	 * 
	 * @param location
	 * @return <code>true</code> if the two URL locations are considered
	 *         equal, <code>false</code> otherwise
	 */
	public boolean hasLocation(int location) {
		// The primary location counts even if it was never added to _locations.
		if (location == _location)
			return true;
		return _locations.contains(new Integer(location));
	}

	/**
	 * Sets a document location this document has already been opened in, or in
	 * which it will be opened in the future.
	 * 
	 * @param location
	 *            The location
	 * @param primary
	 *            If <code>true</code>, the location handed over will be
	 *            treated as new primary location of this document.
	 */
	public void setLocation(int location, boolean primary) {

		// Every location is recorded, whether or not it becomes primary.
		_locations.add(new Integer(location));
		if (primary) {
			this._location = location;
			// Making workspace or replication primary also overwrites _url with the fixed bookmark
			// URL.
			switch (location) {
			case LOCATION_WORKSPACE:
                setUrl(WORKSPACE_URL);
                break;
			case LOCATION_REPLICATION:
                setUrl(REPLICATION_URL);
                break;
            default:
                break;
			}
		}
	}

	/**
	 * Identify associated search URLs for the locations.
	 * 
	 * @param location
	 */
	public void setHasSearchUrl(int location) {
		_searches.add(new Integer(location));
	}

	public String getSearchUrl(int location) {
		// A URL is returned only for locations marked with setHasSearchUrl; otherwise this is null
		// even when a URL is stored.
		if (_searches.contains(new Integer(location))) {
			return getUrl(location);
		}
		return null;
	}

    /**
     * Indicates if the search bar of a notes view is visible.
     * @param visible The visibility state.
     */
    public void setIsSearchBarVisible(boolean visible) {
        _searchBarVisible = visible;
    }
    
    /**
     * Indicates if the search bar of a notes view is visible.<br>
     * 
     * @return The visibility state of the search bar.
     */
    public boolean isSearchBarVisible() {
        return _searchBarVisible;
    }
    
    /**
     * Indicate the view wants to be opened in a separate window.<br> 
     * 
     * @return always false  
     */
    public boolean openInNewWindow() {
        // This ignores the _openInNewWindow field; isOpenInNewWindow returns that field instead.
        return false;
    }
    
    public void setImageRef(String imageRef) {
        _imageRef = imageRef;
    }
    
    public String getImageRef() {
        return _imageRef;
    }
    
	public String getReplicaID() {
		return _replicaID;
	}

	public void setReplicaId(String replicaID) {
		_replicaID = replicaID;
	}

	public void setPageId(String pageId) {
		// An empty string is normalized to null, so callers only need a null check. The same rule
		// applies to the hash id and design alias.
		if("".equals(pageId)){
			_pageId = null;
		}
		else{
			_pageId = pageId;
		}
	}

	public String getPageId() {
		return _pageId;
	}

	/**
	 * The first-level id is the replica id and the second-level id is the page id; both names
	 * share one storage.
	 */
	public String getFirstLevelID() {
		return getReplicaID();
	}

	public String getSecondLevelID() {
		return getPageId();
	}

	public void setFirstlevelID(String id) {
		setReplicaId(id);
	}

	public void setSecondlevelID(String id) {
		setPageId(id);
	}
	
	public void setHashId(String hashid) {
		if("".equals(hashid)){
			_hashID = null;
		}
		else{
			_hashID = hashid;
		}
	}
	
	public void setDesignAlias(String alias) {
		if("".equals(alias)){
			_designAlias = null;
		}
		else{
			_designAlias = alias;
		}
	}
	
	public String getHashId() {
		return _hashID;
	}
	
	public String getDesignAlias() {
		return _designAlias;
	}
	
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append(_url);
        buffer.append(",");
        buffer.append(_notesInternal);
        buffer.append(",");
        buffer.append(_handleNotesNative);
        buffer.append("]");
        return buffer.toString();
    }

	/**
	 * Sets the internal window reference of this view.
	 * 
	 * @param windowRef
	 */
	public void setWindowReference(String windowRef) {
		_windowRef = windowRef;
	}

	public String getWindowReference() {
		return _windowRef;
	}

	public void setOpenInNewWindow(boolean openInNewWindow) {
		_openInNewWindow = openInNewWindow;
	}

	public boolean isOpenInNewWindow() {
		return _openInNewWindow;
	}

	public void setCanOpenInDesigner(boolean canOpenInDesigner) {
		_canOpenInDesigner = canOpenInDesigner;
	}

	public boolean canOpenInDesigner() {
		return _canOpenInDesigner;
	}
    
    /**
     * Indicates if the view's title is untitled.
     * 
     * @return true if the view's title is untitled.
     */
    public boolean isUntitled(){
        // A null _title counts as untitled even when a primary-location title exists and getTitle
        // would return it.
        if( _title == null ){
            return true;
        }
        return getTitle().equals(UNTITLED_STRING);
    }
    
    /**
     * Sets a view specific selection.
     * 
     * @param selection
     */
    public void setSelection(ISelection selection) {
        _selection = selection;
    }
    
    /**
     * @return The view specific selection.
     */
    public ISelection getSelection() {
        return _selection;
    }
    
    public void setClientType(String type) {
        this._clientType = type;
    }
    
    /**
     * Null is mapped to an empty string so callers can compare it directly.
     */
    public String getClientType() {
        // sanity check
        if( this._clientType != null ) {
            return this._clientType;
        } else {
            return "";
        }
    }
    
    public String getServerName() {
        return this._serverName;
    }
    
    public void setServerName(String name) {
        this._serverName = name;
    }
    
    public void setDesignType(String value) {
        this._designType = value;
    }
    
    public String getDesignType() {
        return this._designType;
    }
    
    public boolean isDirty() {
        return this._isDirty;
    }
    
    public void setDirty(boolean isDirty) {
        this._isDirty = isDirty;
    }
    
    public void setAlias(List<String> alias) {
        this.alias = alias;
    }
    
    public List<String> getAlias() {
        if(alias == null) {
            // A fresh empty list is returned when none was set; additions to it are not stored.
            return new LinkedList<String>();
        }        
        return alias;
    }
    
    public void setViewName(String name) {
        this.name = name;
    }
    
    public String getViewName() {
        return name;
    }
    
    public List<NotesUIViewColumn> getColumns() {
        return columns;
    }
    
    public void setColumns(List<NotesUIViewColumn> columns) {
        this.columns = columns;
    }
    
    /**
     * @return the desktop entry of the window which this notes files belongs to
     */
    public String getDesktopEntry() {
        return _desktopEntry;
    }
    
    public void setDesktopEntry(Object entry) {
        // A null entry is ignored, so the previous desktop entry remains.
        if(entry != null) {
            _desktopEntry = entry.toString();
        }
    }
}
