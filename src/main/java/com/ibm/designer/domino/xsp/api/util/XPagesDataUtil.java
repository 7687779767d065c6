package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.NotesPlatform;
import com.ibm.designer.domino.xsp.dominoutils.DominoImportException;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.RegistryContentsUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.icu.text.Collator;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Form;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;

import org.w3c.dom.Element;

/**
 * This class provides a set of utility methods related to XPage data sources.
 */
public class XPagesDataUtil {

	/**
	 * constant for local
	 */
	public static final String LOCAL_CLIENT="Local";
	/**
	 * empty string
	 */
	public static final String LOCAL_CLIENT_SERVER = "";  //$NON-NLS-1$

	//Local
	protected static final String DFLT_LOCAL_CONNVIEW = "Adva_nced\\Connections";  //$NON-NLS-1$
	protected static final int DFLT_LOCAL_SERVERCOL = 1;
	//Remote
	protected static final String DFLT_SERVER_CONNVIEW = "Server\\Servers";  //$NON-NLS-1$
	protected static final int DFLT_REMOTE_SERVERCOL = 2;

	protected static final String CONNECTION_ENUM_TYPE = "remoteCorbaType";  //$NON-NLS-1$

	/**
	 * Get all the data sources from the registry
	 * @param registry {@link FacesRegistry}
	 * @return List of {@link FacesDefinition} of all data sources from registry
	 */
	public static List<FacesDefinition> getAllDataSourcesFromRegistry(FacesRegistry registry) {
		return RegistryContentsUtil.getDataSources(registry);
	}
	/**
	 * Gets the data sources usable by view panels
	 * @param registry {@link FacesRegistry}
	 * @return List of {@link FacesDefinition} of Data sources
	 */
	public static List<FacesDefinition> getViewPanelDataSources(FacesRegistry registry) {
		return RegistryContentsUtil.getViewPanelDataSources(registry);
	}

	/**
	 * Returns a map of all the complex definitions of the complex property defined by the properties name.
	 * @param node {@link DataNode}
	 * @param propname the property name
	 * @param registry the {@link FacesRegistry}.
	 * @return map of the complex definitions.
	 */
	public static Map<String,Object> getChildrenForComplexProperty(DataNode node, String propname, FacesRegistry registry) {

		// Later elements with the same key replace earlier ones in this map.
		Map<String,Object> definitions = new HashMap<String,Object>();
		XFacesDOMLoader domloader = (XFacesDOMLoader)node.getLoader();
		Object currentNode = node.getCurrentObject();
		IMember member = node.getMember(propname);
		try{
			if(member instanceof ICollection){
				IObjectCollection collection = domloader.getObjectCollection(currentNode, (ICollection)member);
				for (int i = 0; i < collection.size(); i++) {
					//Properties have to be element
					if(collection.get(i) instanceof Element){
						// The key is the element's "var" attribute if present, else the designer
						// display name, else the local name.
						String key = getKeyForXspDefinition((Element)collection.get(i),registry);
						if(key!=null){
							definitions.put(key, collection.get(i));
						}
					}
				}
				return definitions;
			}
		}catch(NodeException ne){
			//do nothing
		}
		// A member that is not a collection, or a NodeException, yields an immutable empty map;
		// the success path returns a mutable one.
		return Collections.emptyMap();
	}

	/**
	 * Returns the definitions that can be used as items of the complex property defined by the properties name.
	 * @param registry the FacesRegistry
	 * @param namespaceUri the namespace of the parent tag
	 * @param tagName the parent tag name
	 * @param propname the property name
	 */
	public static List<FacesDefinition> getChildrenForComplexProperty(FacesRegistry registry, String namespaceUri, String tagName, String propname) {
		FacesDefinition definition = registry.findDef(namespaceUri, tagName);
		if(definition!=null){
			// The cast throws ClassCastException if propname names a property that is not a
			// container property.
			FacesContainerProperty property = (FacesContainerProperty)definition.getProperty(propname);
			if(property!=null && property.getItemProperty()!=null){
				// Only a simple item property yields definitions; any other item kind gives an
				// empty list.
				if(property.getItemProperty() instanceof FacesSimpleProperty){
					FacesSimpleProperty simple = (FacesSimpleProperty)property.getItemProperty();
					return RegistryUtil.getSubstitutableDefinitions(simple.getTypeDefinition(), registry);
				}
			}
		}
		return Collections.emptyList();
	}


	/**
	 * Get the Forms for the given database
	 * @param websevername.
	 * @param dbname name of the database.
	 * @param preferAlias .
	 * @return list of forms.
	 * @throws DominoImportException
	 */
	public static List<String> getDatabaseForms(String websevername ,final String dbname, final boolean preferAlias) throws DominoImportException{
		final ArrayList<String> dbfrms = new ArrayList<String>();


		// run() cannot throw a checked exception, so the Runnable stores any failure in this
		// one-slot array and it is rethrown after syncExec returns; the last failure written wins.
		final DominoImportException[] die = new DominoImportException[1];

		try {
			// syncExec runs the block on the platform's Notes thread and waits for it, so dbfrms
			// is complete once this call returns.
			NotesPlatform.getInstance().syncExec(new Runnable(){
				public void run() {
					Database database = null;
					// blank input returns blank name
					if (StringUtil.isNotEmpty(dbname)) {
						// A name made only of whitespace ends the block with no error, and the
						// caller gets an empty list rather than an exception.
						if (StringUtil.isEmpty(dbname.trim())) {
							return;
						} else if (dbname.length()==1  && (Character.isSpaceChar(dbname.charAt(0)))) {
							return;
						}
					}
					try {
						Session session = getSession();
						database = session.getDatabase(getServerName(websevername), dbname);
						if (!database.isOpen()) {
							try {
								database.open();
							} catch (NotesException ne) {
								// try local instead
								if (StringUtil.equals(LOCAL_CLIENT,websevername)){
									die[0] = new DominoImportException(ne,ResourceHandler.getString("DominoUtil.UnabletofindFormsinthedatabase")+dbname);
								}else{
									database = session.getDatabase(getServerName(LOCAL_CLIENT), dbname);
									if (!database.isOpen()) {
										database.open();
									}
								}
							}
						}

						// add the forms to list
						Vector forms = database.getForms();
						for (Iterator iter = forms.iterator(); iter.hasNext();) {
							Form type = (Form) iter.next();
							// skip subforms
							if ( !type.isSubForm() ) {
								String frmname = null;
								// With preferAlias the last alias is used, falling back to the
								// form name when there are none; for example aliases [Memo, M]
								// give "M".
								if (preferAlias){
									String name = null;
									Vector aliases = type.getAliases();
									int size = aliases.size();
									if (size > 0) {
										name = ((String) aliases.get(size - 1));
									} else {
										name = type.getName();
									}
									frmname = name;
								}else{
									frmname = type.getName();
								}
								// only add to the list if have a non-blank name.
								if ( StringUtil.isNotEmpty(frmname)) {
									dbfrms.add(frmname);
								}
							}
							// Every Form handle is recycled, subforms included, to release its
							// back-end object inside the loop.
							type.recycle();
						}
					} catch (NotesException ne) {
						die[0] = new DominoImportException(ne,ResourceHandler.getString("DominoUtil.UnabletofindFormsinthedatabase.1")+dbname);
					} catch (Throwable e) {
						die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.13"));
					} finally {
						if (database != null) {
							try {
								database.recycle();
							} catch (NotesException e) {
								e.printStackTrace();
							}
						}
					}

				}
			});
		} catch (Throwable e) {
			// A failure of the platform call itself is also turned into DominoImportException, so
			// callers only ever see that type.
			die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.14"));
		}

		if (die[0] != null) {
			throw die[0];
		}
		return dbfrms;
	}

	/**
	 * Get the Views of the given database
	 *
	 * @param websevername.
	 * @param dbName name of the database.
	 * @return a lookup with the ids of the views as values
	 * and their display names as labels.
	 * @throws DominoImportException
	 */
	public static StringLookup getDatabaseViews(String websevername ,final String dbName) throws DominoImportException{
		//If database name is empty, then nothing to do
		if (StringUtil.isEmpty(dbName) || (dbName.length()==1  && (Character.isSpaceChar(dbName.charAt(0))))) {
			return new StringLookup(new String[] { "" });
		}
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> aliases = new ArrayList<String>();


		final DominoImportException[] die = new DominoImportException[1];

		try{
			NotesPlatform.getInstance().syncExec(new Runnable(){
				public void run() {
					Database database = null;
					// blank input returns blank name
					if (StringUtil.isNotEmpty(dbName)) {
						if (StringUtil.isEmpty(dbName.trim())) {
							return;
						} else if (dbName.length()==1  && (Character.isSpaceChar(dbName.charAt(0)))) {
							return;
						}
					}
					try {
						Session session = getSession();
						database = session.getDatabase(getServerName(websevername), dbName);
						if (!database.isOpen()) {
							database.open();
						}
						// add the views to list
						Vector views = database.getViews();
						for (Iterator iter = views.iterator(); iter.hasNext();) {
							View view = (View)iter.next();
							String viewname = null;
							String viewalias = null;

							// Get the last alias
							Vector vector = view.getAliases();
							int size = vector.size();
							if (size > 0) {
								viewalias = ((String) vector.get(size - 1));
							} else {
								viewalias =  view.getName();
								 // A view with neither alias nor name is added to neither list, so
								 // names and aliases stay parallel by index.
								 if (StringUtil.isEmpty(viewalias))
								 	continue;
							}
							aliases.add(viewalias);

							viewname = view.getName();
							names.add(viewname);

							view.recycle();
						}
					} catch (NotesException ne) {
						die[0] = new DominoImportException(ne,ResourceHandler.getString("DominoUtil.UnabletofindViewsinthedatabase")+dbName);
					} catch (Throwable e) {
						die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.15"));
					} finally {
						if (database != null) {
							try {
								database.recycle();
							} catch (NotesException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		} catch (Throwable e) {
			die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.16"));
		}

		if (die[0] != null){
			throw die[0];
		}

		if (!aliases.isEmpty()) {
			String[] viewaliases = aliases.toArray(new String[0]);

			if (!names.isEmpty()) {

				// Row 0 holds the view ids (last alias, or name) and row 1 the display labels,
				// both in the sorted order of the view names.
				String[][] viewIdsAndNames = new String[2][names.size()];
				@SuppressWarnings("unchecked")
				ArrayList<String> namesCopy = (ArrayList<String>)names.clone();
				Collections.sort(namesCopy);
				viewIdsAndNames[0] = namesCopy.toArray(new String[0]);
				viewIdsAndNames[1] = namesCopy.toArray(new String[0]);
				for(int i = 0; i < viewIdsAndNames[0].length; i++) {
					String viewname = viewIdsAndNames[0][i];
					String viewid = viewIdsAndNames[0][i];
					if (viewaliases.length >= names.indexOf(viewname)) {
						// With duplicate view names indexOf finds the first, so every copy gets
						// that view's alias.
						viewid = viewaliases[names.indexOf(viewname)];
					}
					String name = viewid;
					if (!StringUtil.equals(viewid, viewname)){
						// A view named "By Date" with alias "byDate" gets id "byDate" and label
						// "By Date   -   byDate"; when alias and name match, the label is just the
						// name.
						name = viewname + "   -   " +viewid;
					}
					viewIdsAndNames[1][i] = name;
					viewIdsAndNames[0][i] = viewid;
				}
				return new StringLookup(viewIdsAndNames[0],viewIdsAndNames[1]);
			}
			return new StringLookup(viewaliases);
		}
		// No views were gathered, either because the database has none or because the name was
		// blank.
		return null;
	}

	/**
	 * Gets the data contexts that are registered for use in Xpages
	 * @param registry
	 * @return Map of display names to {@link XPagesKey} of Data contexts
	 * @see {@link DesignerProject}
	 */
	public static Map<String,XPagesKey> getDataContextsFromRegistry(FacesRegistry registry, DesignerProject project) {
		// The project argument is not used; only the registry determines the result.
		return getXPagesKeysFromRegistry(registry, "http://www.ibm.com/xsp/core", "view", "dataContexts");
	}

	/**
	 * Gets the data sources that are registered for use in Xpages
	 * @param registry
	 * @return Map of display names to {@link XPagesKey} of Data sources
	 */
	public static Map<String,XPagesKey> getDataSourcesFromRegistry(FacesRegistry registry) {
		return getXPagesKeysFromRegistry(registry, "http://www.ibm.com/xsp/core", "view", "data");
	}

	/**
	 * Gets the document data sources
	 * @param registry {@link FacesRegistry}
	 * @return List of {@link FacesComplexDefinition} of Document Data Sources
	 */
	public static List<FacesDefinition> getDocumentDataSources(FacesRegistry registry) {
		return RegistryContentsUtil.getDocumentDataSources(registry);
	}

	/**
	 * @param e {@link Element}
	 * @param registry the {@link FacesRegistry}
	 * @return the key for a given complex definition
	 */
	public static String getKeyForXspDefinition(Element e, FacesRegistry registry) {
		// determine the key for the variable map
		 String keyAttributeName = "var";  //$NON-NLS-1$
		 String actualNamespace = e.getNamespaceURI();
		 String localName = e.getLocalName();
		 String defName = localName;

		 FacesComplexDefinition complex = registry.findComplex(actualNamespace, localName);
		 if ( complex != null ) {
		     //This complex defn found
			 ComplexDesignerExtension extension = DesignerExtensionUtil.getComplexExtension( complex );

		     if ( extension != null ) {
		         // use the display name from the designer extension
		         defName = extension.getDisplayName();
		     }
		 }

		String key = FormModelUtil.getAttribute(e, keyAttributeName);
		if ( key == null ) {
		    key = defName;
		}

		return key;

	}

	/**
	 * Returns a String array where the first element is the server name/URL and the second element is the database name.
	 * @param serverAndDbPath - string that contains the database path in the format server/URL!!name.nsf.
	 * @return String array where the first element is the server name/URL and the second element is the database name.
	 */
	public static String[] getServerAndDbNameFromString(String serverAndDbPath){
		String[] s = new String[2];
		boolean hasServer = false;
		if (StringUtil.isNotEmpty(serverAndDbPath)){
			// Splits at the first "!!": "srv/Org!!apps/a.nsf" gives ["srv/Org", "apps/a.nsf"].
			if (serverAndDbPath.contains("!!")){  //$NON-NLS-1$
				hasServer = true;
				s[0]=serverAndDbPath.substring(0,serverAndDbPath.indexOf("!!"));  //$NON-NLS-1$
				s[1]=serverAndDbPath.substring(serverAndDbPath.indexOf("!!")+"!!".length()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Without "!!", including null or empty input, the server is LOCAL_CLIENT and the input is
		// kept as the database name, null included.
		if (!hasServer){
			s[0] = LOCAL_CLIENT;
			s[1] = serverAndDbPath;
		}
		return s;
	}

		/**
		 * Utility method to get the server name.
		 * @param serverName
		 * @return the name of the server
		 */
		public static String getServerName(String serverName){
			// Null, empty and "Local" all map to the empty server name, which the Notes session
			// takes as the local machine.
			if (StringUtil.isNotEmpty(serverName) && (!LOCAL_CLIENT.equals(serverName))){

				return serverName;
			}else{

				return LOCAL_CLIENT_SERVER;
			}
		}

		/**
		 * @param serverName
		 * @return the server view
		 */
		protected static String getServerView( String serverName){

			// Local here covers null, empty and "Local" alike.
			if (isLocalClient(serverName)){
				return DFLT_LOCAL_CONNVIEW;
			}
			return DFLT_SERVER_CONNVIEW;
		}

		/**
		 * @param serverName
		 * @return column This returns 1 for a local client or 2 for a remote server.
		 */
		protected static int getServerViewCol(String serverName){

			// Returns DFLT_LOCAL_SERVERCOL or DFLT_REMOTE_SERVERCOL on the same local test as
			// getServerView.
			if (isLocalClient(serverName)){
				return DFLT_LOCAL_SERVERCOL;
			}
			return DFLT_REMOTE_SERVERCOL;
		}

		protected static Session getSession() throws Throwable {
			// Declared to throw Throwable, so callers wrap it in a catch for Throwable.
			return NotesPlatform.getInstance().getSession();
		}

		/**
		 * Returns <code>false</code> if this column can't be added to a table,
		 * true otherwise
		 * @param column ViewColumn
		 * @return boolean True to add & False to skip.
		 */
		public static boolean getViewColAddStatus(ViewColumn column) {
			try {
				// Columns not based on a formula are always accepted.
				if (!column.isFormula()) {
					return true;
				}
				String formula = column.getFormula();
				if (formula.equalsIgnoreCase("@DocNumber") ||
					formula.equalsIgnoreCase("@DocChildren") ||
					formula.equalsIgnoreCase("@DocDescendants")) {
					return false;
				}
			} catch (NotesException e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * @param websevername
		 * @param dbName name of the database.
		 * @param viewName is used to retrieve the data from the database and view specified.
		 * @return the view columns
		 */
		public static String[][] getViewColumns(String websevername ,final String dbName, final String viewName) throws DominoImportException{
			return getViewColumns(websevername,dbName,viewName,false);
		}

		/**
		 * @param websevername
		 * @param dbName name of the database.
		 * @param viewName is used to retrieve the data from the database and view specified.
		 * @return the view columns
		 */
		public static String[][] getViewColumns(String websevername ,final String dbName, final String viewName, final boolean sortableOnly) throws DominoImportException{
			// A null argument gives null rather than an exception; a blank dbName gives two empty
			// arrays.
			if(websevername==null || dbName==null || viewName==null)
				return null;

			final ArrayList<String> names = new ArrayList<String>();
			final ArrayList<String> titles = new ArrayList<String>();

			final DominoImportException[] die = new DominoImportException[1];

			try {
				NotesPlatform.getInstance().syncExec(new Runnable(){
					public void run() {
						Database database = null;
						// blank input returns blank name
						if (StringUtil.isNotEmpty(dbName)) {
							if (StringUtil.isEmpty(dbName.trim())) {
								return;
							} else if (dbName.length() == 1
								&& (Character.isSpaceChar(dbName.charAt(0)))) {
								return;
							}
						}
						try {
							Session session = getSession();
							database = session.getDatabase(getServerName(websevername), dbName);
							if (!database.isOpen()) {
								try {
									database.open();
								} catch (NotesException ne) {
									// try local instead
									if (StringUtil.equals(LOCAL_CLIENT,websevername)){
										die[0] = new DominoImportException(ne,ResourceHandler.getString("DominoUtil.UnabletofindViewsinthedatabase.3")+dbName);
									}else{
										database = session.getDatabase(getServerName(LOCAL_CLIENT), dbName);
										if (!database.isOpen()) {
											database.open();
										}
									}
								}
							}

							Vector views = database.getViews();
							for ( Iterator iter = views.iterator(); iter.hasNext(); ) {
								View view = (View)iter.next();
								// get the name
								String viewname = null;
								// Get the last alias
								Vector vector = view.getAliases();
								int size = vector.size();
								if ( size > 0 ) {
									viewname = ((String) vector.get( size - 1 ));
								} else {
									viewname = view.getName();
								}

								// The match is against the last alias, or the name when there is
								// no alias, the same id getDatabaseViews hands out.
								if ( viewName.equals( viewname ) ) {
									// now iterate over the columns
									String name, title;
									int cntCols = view.getColumnCount();
									// Notes view columns are numbered from 1, so the loop runs
									// 1..cntCols inclusive.
									for(int iCol=1; iCol <= cntCols; iCol++) {
										ViewColumn column = (ViewColumn)view.getColumn(iCol);
										boolean canAdd = getViewColAddStatus(column);
										// if allowed to add also check if sortable status matters too.
										if (canAdd && sortableOnly) {
											canAdd = column.isResortAscending();
											if (!canAdd)  {
												canAdd = column.isResortDescending();
											}
										}
										if (canAdd) {
											title = StringUtil.getNonNullString(column.getTitle());
											name = StringUtil.getNonNullString(column.getItemName());
											titles.add(title);
											names.add(name);
										}
										column.recycle();
									}
									view.recycle();
									// Only the first matching view is read; names and titles stay
									// parallel because both are added together.
									break;
								}
								view.recycle();
							}
						} catch (NotesException ne) {
							die[0] = new DominoImportException(ne,ResourceHandler.getString("DominoUtil.UnabletofindViewsinthedatabase.2")+dbName);
						} catch (Throwable e) {
							die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.19"));
						} finally {
							if (database != null) {
								try {
									database.recycle();
								} catch (NotesException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
			} catch (Throwable e) {
				die[0] = new DominoImportException(null,ResourceHandler.getString("DominoUtil.Notesclientnotfound.20"));
			}

			if (die[0] != null) {
				throw die[0];
			}

			// columns[0] holds item names and columns[1] titles, both empty when no view matched.
			String[][] columns = new String[2][];
			columns[0] = names.toArray(new String[0]);
			columns[1] = titles.toArray(new String[0]);
			return columns;
		}

		/**
		 * Given the namespace and local name, find the definitions and return a table
		 * where the keys are the display names and the values are the xpages keys.
		 * @param registry the {@link FacesRegistry}
		 * @param namespaceUri the namespace of the parent tag
		 * @param tagName the parent tag name
		 * @return
		 */
		public static Map<String, XPagesKey> getXPagesKeysFromRegistry(FacesRegistry registry, String namespaceUri, String tagName, String propName) {
			// This is a Map containing the data sources and data contexts.
			Map<String, XPagesKey> dataSources = new HashMap<String, XPagesKey>();

			List<FacesDefinition> list = getChildrenForComplexProperty(registry, namespaceUri, tagName, propName);
			for (FacesDefinition dataContext : list) {
				// Only definitions that are tags and complex definitions with a non-empty tag name
				// are added.
				if(!dataContext.isTag()){
					//don't include inner tags here . Only really expecting simple tag child
					continue;
				}
				String displayName = dataContext.getTagName();
				if(StringUtil.isNotEmpty(displayName) && dataContext instanceof FacesComplexDefinition){
					ComplexDesignerExtension designerExt = DesignerExtensionUtil
						.getComplexExtension((FacesComplexDefinition)dataContext);
					if(designerExt != null){
						displayName = StringUtil.getNonNullString(designerExt.getDisplayName());
					}
					if(dataSources.containsKey(displayName)){
						//create a unique display name
						int count = 1;
						String newName = displayName;
						while(dataSources.containsKey(newName)){
							 newName=newName+count++;
						}
						displayName=newName;
					}
					dataSources.put(displayName, new XPagesKey(dataContext.getNamespaceUri(), dataContext.getTagName()));
				}
			}
			return dataSources;
		}

		/**
		 * Returns the names of the given data sources sorted so that the Domino document data source
		 * comes first, followed by the Domino view data source, followed by the other data sources
		 * in collation order.
		 */
		public static String[] sortDataSourcesWithDominoFirst(final Map<String, XPagesKey> dataSources) {
			String[] dsNames = dataSources.keySet().toArray(new String[0]);

			// The comparator looks up each name in dataSources, so the array must hold only keys
			// of that map.
			Arrays.sort(dsNames, new Comparator<String>() {
				public int compare(String first, String second) {
					XPagesKey firstKey = dataSources.get(first);
					XPagesKey secondKey = dataSources.get(second);
					// dominoDocument sorts before everything, dominoView next, and the rest by the
					// default Collator.
					if (StringUtil.equals(firstKey.getTagName(), "dominoDocument")) { //$NON-NLS-1$
						return -1;
					} else if (StringUtil.equals(secondKey.getTagName(), "dominoDocument")) { //$NON-NLS-1$
						return 1;
					} else {
						if (StringUtil.equals(secondKey.getTagName(), "dominoView")) { //$NON-NLS-1$
							if (StringUtil.equals(firstKey.getTagName(), "dominoDocument")) { //$NON-NLS-1$
								return -1;
							} else {
								return 1;
							}
						} else {
							if (StringUtil.equals(firstKey.getTagName(), "dominoView")) { //$NON-NLS-1$
								return -1;
							} else {
								return Collator.getInstance().compare(first, second);
							}
						}
					}
				}
			});
			return dsNames;
		}


	/**
	 * @param serverName
	 * @return true if the given server name means a local client
	 */
	protected static boolean isLocalClient(String serverName){
		// True for null, "", and "Local", since getServerName maps all three to the empty string.
		return StringUtil.EMPTY_STRING.equals(getServerName(serverName));
	}
}
