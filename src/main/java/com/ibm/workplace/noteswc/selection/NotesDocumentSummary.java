/*
 * Holds the descriptive data of a Notes selection (title, URL, view URL, replica ID, file path,
 * server and live name) together with its view context and workbench part, and exposes it to the
 * workbench through getAdapter. Each adapter request builds a new object from the current fields.
 * The URI and URL adapters parse getUrl, the URI providers pair getLabel with that URI, and the
 * multi provider adds a second provider for getViewUrl. The property source fills its map lazily
 * through addPropertiesToMap, which subclasses extend with their own keys. copyData copies every
 * field of this class plus the document key from another summary.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.csi.types.DocumentSummary;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.rcp.ui.launcher.IMultiURIProvider;
import com.ibm.rcp.ui.launcher.IURIProvider;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.util.LiveNameAccess;
import com.ibm.workplace.noteswc.views.NotesView;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * <p>
 * NotesDocumentSummary provides the properties and information about the
 * selected content.
 * </p>
 * 
 */
@SuppressWarnings( { "unchecked" })
public class NotesDocumentSummary extends DocumentSummary implements
		IAdaptable {

	// Supplies the label, the view-URL fallback and the per-location titles. When it is null,
	// getLabel falls back to the workbench part's title.
	private NotesViewContext context;
	private IWorkbenchPart part;

	private String _displayName;
	// Document URL read through getUrl by buildURI and buildURL. A null value leaves both of those
	// adapters null.
	private String _url;
	private String _title;
	// Explicit view URL. When set, getViewUrl returns it without consulting the context.
	private String _view;
	private String _replica;
	private String _dbPath;
	private String _dbServer;

	/**
	 * <p>
	 * setDisplayName stores the LiveName of this selection.
	 * </p>
	 * 
	 * @param liveName
	 *            The LiveName string for this selection.
	 */
	public void setDisplayName(String liveName) {
		_displayName = liveName;
	}

	/**
	 * <p>
	 * getDisplayName returns the LiveName of this selection.
	 * </p>
	 * 
	 * @return {@link #_displayName}, the liveName for this selection.
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * <p>
	 * getTitle returns the stored title
	 * </p>
	 * 
	 * @return {@link #_title}, the title for this selection.
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * <p>
	 * setTitle saves the string provided to be the title
	 * </p>
	 * 
	 * @param title the title for this selection
	 */
	public void setTitle(String title) {
		 _title = title;	
	}
	
	public void setReplicaID(String repid) {
		_replica = repid;
	}
	
	public String getReplicaID() {
		return _replica;
	}
	
	public void setFilePath(String path) {
		_dbPath = path;
	}
	
	public String getFilePath() {
		return _dbPath;
	}
	
	/**
	 * <p>
	 * setServer stores the server name.
	 * </p>
	 * @param server The server name
	 */
	public void setServer(String server) {
		_dbServer = server;
	}
	
	/**
	 * <p>
	 * getServer retrieves the server information.
	 * </p>
	 * @return Returns the server name.
	 */
	public String getServer() {
		return _dbServer;
	}
	
	public NotesViewContext getViewContext() {
		return context;
	}

	public void setViewContext(NotesViewContext context) {
		this.context = context;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return part;
	}

	public void setWorkbenchPart(IWorkbenchPart part) {
		this.part = part;
	}
	
	public void setViewUrl(String url) {
		_view = url;
	}

	
	/**
	 * <p>
	 * getViewUrl returns the URL passed into setViewUrl, or else the URL of the
	 * view context when its primary location is 1.
	 * </p>
	 * @return Returns the view url, or null
	 */
	public String getViewUrl() {
		if (_view != null)
			return _view;
		NotesViewContext context = getViewContext();
		if (context != null  && context.getPrimaryLocation() == 1)
			return context.getUrl(); 
		return null;
	}
	
	// Uses equals, so only these exact classes are served, not their subtypes or supertypes, and
	// any other class gets null. The URI, URL and provider adapters are rebuilt on each call, so
	// they reflect the field values at the moment of the request.
	public Object getAdapter(Class clazz) {
		
		if (clazz.equals(IURIProvider.class))
			return buildURIProvider();
		if (clazz.equals(com.ibm.rcp.jface.launcher.IURIProvider.class))
				return buildDeprecatedURIProvider();
		if (clazz.equals(IMultiURIProvider.class))
				return buildMultiURIProvider();
		if (clazz.equals(URI.class))
			return buildURI();
		if (clazz.equals(IWorkbenchAdapter.class))
			return new NotesSummaryWorkbenchAdapter();
		if (clazz.equals(IPropertySource.class))
			return new NotesSummaryPropertySource(this);
		if (clazz.equals(DocumentSummary.class))
			return this;
		if (clazz.equals(URL.class))
			return buildURL();
		if (clazz.equals(LiveNameSelection.class))
			return LiveNameAccess.buildLiveNameSelection(getDisplayName(), isCategory());
		
		return null;
	}
	
	/**
	 * <p>
	 * buildURI constructs the URI using the getUrl.
	 * </p>
	 * @return Returns the URI
	 */
	protected URI buildURI() {
		// Goes through getUrl rather than the field, so an override of getUrl feeds this too. A
		// malformed string yields null instead of an exception; for example "a b", which contains
		// a space, fails URI parsing.
		String s = getUrl();
		URI uri = null;
		if (s != null) {
			try {
				uri = new URI(s);
			} catch (URISyntaxException e) {
				// The string passed in is not a valid URI
			}
		}
		return uri;
	}
	
	// Same pattern as buildURI but with java.net.URL, which needs a protocol. A string such as
	// "db.nsf" throws MalformedURLException here and gives null.
	private URL buildURL() {
		URL url = null;
		String s = getUrl();
		if (s != null) {
			try {
				url = new URL(s);
			} catch (MalformedURLException e) {
				// This string isn't a valid URL
			}
		}
		return url;
	}
	
	// Returns null unless all of the following hold: the context is not at primary location 3, a
	// view URL exists, and buildURIProvider yields a document provider. The application provider
	// points at the view URL and reuses the document provider's label.
	protected IMultiURIProvider buildMultiURIProvider() {
		// primary location 3 gets no multi URI provider
		NotesViewContext context = getViewContext();
		if (context !=  null && context.getPrimaryLocation() == 3)
			return null;
		
		String viewUrl = getViewUrl();	
		if (viewUrl == null)
			return null;
		
		IURIProvider uri = buildURIProvider();
		if (uri == null)
			return null;
		
		try {
			String label = getLabel();
			// The view URL is parsed before the anonymous provider is built, so an unparsable view
			// URL makes the whole method return null rather than failing later in getURI.
			final URI view = new URI(viewUrl);
			return new IMultiURIProvider() {

				public IURIProvider getApplicationURIProvider() {
					return new IURIProvider() {

						public ImageDescriptor getImageDescriptor() {
							return null;
						}

						public String getTitle() {
							return label;
						}

						public URI getURI() {
							return view;
						}
					};
				}
				public IURIProvider getDocumentURIProvider() {
					return uri;
				}
			};
		} catch (URISyntaxException e) {
			return null;
		}

	}
	
	// Returns null only when both the URI and the label are null. Otherwise the provider may carry
	// a null URI (absent or unparsable URL) or a null title. Both values are captured at build
	// time.
	private IURIProvider buildURIProvider() {
		final String label = getLabel();
		final URI uri = buildURI();
		if (uri == null && label == null)
			return null;
		
		return new IURIProvider() {

			public String getTitle() {
				return label;
			}

			public URI getURI() {
				return uri;
			}

			public ImageDescriptor getImageDescriptor() {
				return null;
			}
			
		};
	}
	
	// Builds the same label and URI pair as buildURIProvider, but for the launcher interface in
	// the com.ibm.rcp.jface package.
	private com.ibm.rcp.jface.launcher.IURIProvider buildDeprecatedURIProvider() {
		final String label = getLabel();
		final URI uri = buildURI();
		if (uri == null && label == null)
			return null;
		
		return new com.ibm.rcp.jface.launcher.IURIProvider() {

			public String getTitle() {
				return label;
			}

			public URI getURI() {
				return uri;
			}

			public ImageDescriptor getImageDescriptor() {
				return null;
			}
			
		};
	}
	
	// The view context's title wins. Only when no context is set does the workbench part's title
	// serve, and with neither one set the label is null.
	public String getLabel() {
		NotesViewContext context = getViewContext();
		if (context == null) {
			IWorkbenchPart view = getWorkbenchPart();
			return view != null ? view.getTitle() : null;
		}
		return context.getTitle();
	}
	
	// Gives the workbench a label for a summary. Children, parent and image are all null, and any
	// object that is not a NotesDocumentSummary gets a null label.
	private static class NotesSummaryWorkbenchAdapter implements IWorkbenchAdapter {

		public Object[] getChildren(Object obj) {
			return null;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		public Object getParent(Object obj) {
			return null;
		}

		public String getLabel(Object object) {

			if (!(object instanceof NotesDocumentSummary))
				return null;
			
			NotesDocumentSummary doc = (NotesDocumentSummary)object;
			return doc.getLabel();
		}
		
	}
	
	// Every value goes through addProperty, so blank values add no key. With a context, an
	// explicit title is preferred. Otherwise the context's title at location 3 is used if that
	// location exists. The titles at locations 1 and 2 become the view and db entries.
	protected void addPropertiesToMap(Map map) {
		NotesViewContext con = getViewContext();
		if (con != null) {
			String title = getTitle();
			if (title != null)
				addProperty(map, "notesdoc.title", title); //$NON-NLS-1$
			else
				addTitleProperty(map, con, "notesdoc.title", 3);  //$NON-NLS-1$
			addTitleProperty(map, con, "notesdoc.view", 1); //$NON-NLS-1$
			addTitleProperty(map, con, "notesdoc.db", 2); //$NON-NLS-1$
		}
		IWorkbenchPart part = getWorkbenchPart();
		// Only NotesView parts contribute a content description.
		if (part != null && part instanceof NotesView) {
			addProperty(map, "notesdoc.description", ((NotesView)part).getContentDescription()); //$NON-NLS-1$
		}
		String names = getDisplayName();
		if (names != null)
			addProperty(map, "notesdoc.names", names); //$NON-NLS-1$
		addProperty(map, "notesdoc.replicaid", getReplicaID()); //$NON-NLS-1$
		String server = getServer();
		// A server name that is blank after trimming is shown as "Local"; for example "  " becomes
		// "Local". A null server stays null, and addProperty then drops it.
		if (server != null && server.trim().length() == 0)
			server = "Local"; //$NON-NLS-1$
		addProperty(map, "notesdoc.server", server); //$NON-NLS-1$
		addProperty(map, "notesdoc.filepath", getFilePath()); //$NON-NLS-1$
	}

	// Skips the key when the context lacks a location of the given type, so con.getTitle is only
	// asked for locations that the context has.
	private void addTitleProperty(Map map, NotesViewContext con, String key, int type) {
		if (con.hasLocation(type))
			addProperty(map, key, con.getTitle(type));
	}
	
	// Trims the value and drops it if null or blank, so " x " is stored as "x" and "   " is not
	// stored at all. An existing entry under the same key is overwritten.
	private void addProperty(Map map, String key, String value) {
		if (value != null) {
			value  = value.trim();
			if (value.length() > 0)
				map.put(key, value);
		}
	}
	
	// An inner class rather than a static one, so createProperties can call the enclosing
	// summary's addPropertiesToMap, including any subclass override.
	class NotesSummaryPropertySource implements IPropertySource {

		/**
		 * Built on the first call to any accessor and then kept. Later changes to the summary do
		 * not refresh it, while setPropertyValue and resetPropertyValue edit it in place.
		 */
		private Map propertyMap;
		private NotesDocumentSummary doc;

		public NotesSummaryPropertySource(NotesDocumentSummary doc) {
			this.doc = doc;
			propertyMap = null;
		}
	
		public Object getEditableValue() {
			return null;
		}
	
		/**
		 * Returns null, not an empty array, when no property was added. Each descriptor uses its
		 * key as both id and display name, in HashMap iteration order.
		 */
		public IPropertyDescriptor[] getPropertyDescriptors() {
			if (propertyMap == null)
				createProperties();
			
			if (propertyMap.size() == 0)
				return null;
		
			
			Iterator itr = propertyMap.keySet().iterator();
			List list = new ArrayList();
			while(itr.hasNext()) {
				Object key = itr.next();
				list.add(new PropertyDescriptor(key, key.toString()));
			}
			return (IPropertyDescriptor [])list.toArray(new IPropertyDescriptor [list.size()]);
		}
	
		public Object getPropertyValue(Object id) {
			if (propertyMap == null)
				createProperties();
			return propertyMap.get(id);
		}
	
		public boolean isPropertySet(Object id) {
			if (propertyMap == null)
				createProperties();
			return propertyMap.containsKey(id);
		}
	
		public void resetPropertyValue(Object id) {
			if (propertyMap == null)
				createProperties();
			propertyMap.remove(id);
		}
	
		public void setPropertyValue(Object id, Object value) {
			if (propertyMap == null)
				createProperties();
			propertyMap.put(id, value);
		}
	
		/**
		 * With a null doc the map stays empty, so getPropertyDescriptors returns null.
		 */
		private void createProperties() {
			if (doc != null) {
				propertyMap = createProperties(doc);
			}
			else {
				propertyMap = new HashMap();
			}
		}

		/**
		 * The sum argument is not read; the map is filled by the enclosing summary's
		 * addPropertiesToMap.
		 */
		private Map createProperties(NotesDocumentSummary sum) {
			Map map = new HashMap();
			addPropertiesToMap(map);
			return map;	
		}
	}

	public String getUrl() {
		return _url;
	}


	// Reads the field directly, bypassing any override of getUrl.
	protected String getUrlValue() {
		return _url;
	}
	
	public void setUrl(String url) {
		_url = url;
	}

	// Copies references: the context and part objects become shared with ds. A null ds throws
	// NullPointerException on the first field read.
	public void copyData(NotesDocumentSummary ds) {
		_dbPath = ds._dbPath;
		_dbServer = ds._dbServer;
		_displayName = ds._displayName;
		_replica = ds._replica;
		_title = ds._title;
		_url = ds._url;
		_view = ds._view;
		context = ds.context;
		part = ds.part;
		setDocumentKey(ds.getDocumentKey());
	}
}
