/*
 * Serves as the root of an XPages component tree. It extends the JSF view root with page-level
 * properties, data sources, resources, access-control checks and view-state handling. Each
 * lifecycle entry point (decode, validate, update, render, event broadcast, invokeOnComponent,
 * visitTree) publishes the view's data through the context's DataPublisher and derives shadowed
 * rendered and read-only flags from the ACL. After its work it revokes the data and clears those
 * flags in a finally block. Page construction expects initBeforeContents, then buildContents, then
 * initAfterContents: the first publishes data and sets the context's view root, and the last
 * revokes that data and clears the view root. State is kept both in the positional
 * saveState/restoreState array and in the nested StateMapImpl.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.acl.ACL;
import com.ibm.xsp.acl.NoAccessSignal;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.ajax.RenderCallback;
import com.ibm.xsp.application.NavigationRule;
import com.ibm.xsp.application.UniqueViewIdManager;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.complex.Parameter;
import com.ibm.xsp.complex.ViewRootBaseUrl;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.jsf.JSFUtils;
import com.ibm.xsp.model.DataContainer;
import com.ibm.xsp.model.DataContext;
import com.ibm.xsp.model.DataPublishingObject;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.FacetsAndChildrenUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.ContextCallback;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;

/**
 * XPages root component.
 */
public class UIViewRootEx extends UIViewRoot implements FacesComponent, FacesDataProvider, FacesPageProvider,
		FacesAutoForm, ThemeControl, FacesAttrsObject {

	/**
	 * Keeps per-component name/value pairs in a fixed 11-bucket hash table whose buckets are
	 * chained lists. It also holds view-level values that _xspSaveState fills and _xspRestoreState
	 * reads back. savingView and restoringView only hand this map to the view, so the view decides
	 * which of its fields go in and come out.
	 */
	public static class StateMapImpl implements StateMap {
		/**
		 * Holds one component's stored pairs. names and values are parallel arrays of which only
		 * the first count slots are filled, and next links to the following entry in the same
		 * bucket.
		 */
		private static class Entry implements StateMapEntry {
			Entry next;
			String componentId;
			/**
			 * Holds the client id captured when the entry was created. It is the second half of
			 * the key, so components that share a plain id but have different client ids (for
			 * example inside repeated containers) keep separate entries.
			 */
			String stateId;
			int count;
			String[] names;
			Object[] values;

			public int getCount() {
				return count;
			}

			public String getName(int index) {
				return names[index];
			}

			public Object getValue(int index) {
				return values[index];
			}
		}

		/**
		 * getEntry and putState both derive the bucket with the same mask-and-modulo formula over
		 * this count, so changing it changes where every entry is looked up.
		 */
		private static final int STATE_ENTRY_COUNT = 11;
		private Entry[] entries;
		private String viewId;
		private String uniqueViewId;
		private String requestUrl;
		private String viewState;
		/**
		 * These view-level fields are filled only by _xspSaveState, which assigns references to
		 * the view's own map and string objects rather than copying their contents.
		 */
		private Map<String, String> properties;
		private Map<String, Object> viewScope;
		private Map<String, DataContainer> dataContainers;

		protected StateMapImpl() {
			entries = new Entry[STATE_ENTRY_COUNT];
		}

		public String getViewId() {
			return viewId;
		}

		public String getRequestUrl() {
			return requestUrl;
		}

		public void setRequestUrl(String requestUrl) {
			this.requestUrl = requestUrl;
		}

		public void savingView(UIViewRootEx view) {
			view._xspSaveState(this);
		}

		public void restoringView(UIViewRootEx view) {
			view._xspRestoreState(this);
		}

		/**
		 * Walks the bucket chain and returns the entry whose plain id and current client id both
		 * match, or null when none does. A component with no id always yields null because
		 * putState never stores one for it.
		 */
		public Entry getEntry(UIComponent component) {
			String id = component.getId();
			// Components without an id have no stored state
			if (id != null) {
				// Clearing the sign bit keeps the slot non-negative. For example, a hash code of
				// -1 becomes 2147483647, and 2147483647 % 11 gives slot 1; a hash code of 25 gives
				// slot 3.
				int key = id.hashCode();
				key &= 0x7FFFFFFF;
				int slot = key % STATE_ENTRY_COUNT;
				for (Entry entry = entries[slot]; entry != null; entry = entry.next) {
					if (entry.componentId.equals(id)) {
						// The client id is computed from the current FacesContext only when the
						// plain id matches, which avoids that cost for the other entries in the
						// chain.
						String stateId = component.getClientId(FacesContext.getCurrentInstance());
						if (entry.stateId.equals(stateId)) {
							return entry;
						}
					}
				}
				return null;
			}
			return null;
		}

		/**
		 * Sets one named value for a component. An existing name in the matching entry is
		 * overwritten in place, a new name is appended, and a component without an id is silently
		 * ignored.
		 */
		public void putState(UIComponent component, String name, Object value) {
			String id = component.getId();
			// Components without an id have no stored state
			if (id != null) {
				int key = id.hashCode();
				key &= 0x7FFFFFFF;
				int slot = key % STATE_ENTRY_COUNT;
				Entry entry = null;
				for (Entry e = entries[slot]; e != null; e = e.next) {
					if (e.componentId.equals(id)) {
						String stateId = component.getClientId(FacesContext.getCurrentInstance());
						if (e.stateId.equals(stateId)) {
							entry = e;
							break;
						}
					}
				}
				// Overwriting returns at once, so a name appears at most once in an entry and
				// count does not grow on repeated puts of the same name.
				if (entry != null) {
					for (int i = 0; i < entry.count; i++) {
						if (entry.names[i].equals(name)) {
							entry.values[i] = value;
							return;
						}
					}
				} else {
					// A new entry is pushed on the head of its bucket chain and starts with room
					// for five pairs.
					entry = new Entry();
					entry.next = entries[slot];
					entry.componentId = id;
					entry.stateId = component.getClientId(FacesContext.getCurrentInstance());
					entry.names = new String[5];
					entry.values = new Object[5];
					entries[slot] = entry;
				}
				// The arrays grow by five only when full. For example, a sixth name finds count 5
				// equal to length 5, so both arrays are reallocated to 10 slots and the five
				// existing pairs are copied across.
				if (entry.names.length == entry.count) {
					String[] oname = entry.names;
					entry.names = new String[entry.count + 5];
					System.arraycopy(oname, 0, entry.names, 0, entry.count);
					Object[] ovalue = entry.values;
					entry.values = new Object[entry.count + 5];
					System.arraycopy(ovalue, 0, entry.values, 0, entry.count);
				}
				entry.names[entry.count] = name;
				entry.values[entry.count] = value;
				entry.count++;
			}
		}
	}

	// Interface: ThemeControl
	private String _style;
	private String _styleClass;
	// Restored values
	private Map<String, String> _properties; // lazy loaded
	/**
	 * Starts as the shared immutable empty list. The add methods swap in an ArrayList on the first
	 * add, and saveState stores null for an empty list so that restoreState can put the empty
	 * sentinel back.
	 */
	private List<DataSource> _data = Collections.emptyList();
	private List<DataContext> _dataContexts = Collections.emptyList();
	private List<NavigationRule> _navigationRules = Collections.emptyList();
	/**
	 * Starts as a real mutable list, unlike the lists above, so addResource can insert at an index
	 * without a lazy-creation step.
	 */
	private List<Resource> _resources = new ArrayList<Resource>();
	/**
	 * Holds page-level parameters. For a freshly built page, initBeforeContents copies each
	 * name/value into the view properties map.
	 */
	private List<Parameter> _propertiesValues; // complex properties
	private List<Attr> _attrs; // complex properties
	// defaulted values
	private boolean _createForm;
	/**
	 * Each *_set flag records an explicit setter call. While a flag is false, the matching getter
	 * falls back to its value binding and then to a fixed default.
	 */
	private boolean _createForm_set;
	private boolean _dojoTheme;
	private boolean _dojoTheme_set;
	// ACL Access control list
	private ACL _acl;
	private boolean _dojoParseOnLoad;
	private boolean _dojoParseOnLoad_set;
	private boolean _loadXspClientDojoUI;
	private boolean _dojoForm;
	private boolean _dojoForm_set;
	private boolean _readOnly;
	private boolean _readOnly_set;
	private String _dir;
	private String _pageName;
	private String _viewState;
	private MethodBinding _beforePageLoad;
	private MethodBinding _afterPageLoad;
	private String _onClientLoad;
	private String _docType;

	private MethodBinding _afterRestoreView;
	private MethodBinding _beforeRenderResponse;
	private MethodBinding _afterRenderResponse;
	private Map<String, DataContainer> _dataContainers;

	private String _requestUrl;
	private String _pageTitle;
	private String _pageIcon;
	private String _pageManifest;
	private ViewRootBaseUrl _pageBaseUrl;
	private boolean _localeChanged;
	/**
	 * Backs createUniqueId. It is saved in the state array, so ids issued after a restore continue
	 * past the ones already given out.
	 */
	private int _lastUniqueId;
	/**
	 * Starts at 1 in the constructor and is incremented on each renderView call; it is saved and
	 * restored with the view state.
	 */
	private int _renderingSequence;
	/**
	 * These transient fields are excluded from Java serialization and are rebuilt per request.
	 * Encode resources and properties are collected while encoding and reset together by
	 * clearEncodeResources.
	 */
	private transient List<Resource> _encodeResources;
	private transient HashMap<String, Object> _encodeProperties;
	/**
	 * Is non-null only while the view's data is published. notifyResourceAdded uses that to decide
	 * whether a newly added resource must be published at once.
	 */
	private transient List<DataPublisher.ShadowedObject> _shadowedData;

	/**
	 * Read by isEnableModifiedFlag. When it is true, buildContents calls addModifiedSaveAction on
	 * the auto form.
	 */
	private boolean enableModifiedFlag = false;
	private boolean enableModifiedFlag_set;
	private String modifiedMessage;
	private String modifiedControl;
	private String defaultLinkTarget;

	// Restored in a StateMap
	private String _uniqueViewId;

	public static final String COMPONENT_TYPE = "com.ibm.xsp.ViewRoot";
	public static final String RENDERER_TYPE = "com.ibm.xsp.ViewRoot";

	// Partial refresh consts
	public static final String NO_PARTIAL_PHASE_ID = "@none";
	public static final String ALL_PARTIAL_PHASE_ID = "@all";

	// State consts
	public static final String STATE_FULLTREE = "fulltree";
	/**
	 * shouldSaveState returns false only when the view state equals this value.
	 */
	public static final String STATE_NOSTATE = "nostate";
	public static final String STATE_LASTTREE = "delta";
	public static final String STATE_STATEMAP = "deltaex";

	// Shadowed state
	private transient boolean _isRendering;
	// Shadow the readonly/rendered to optimize the call to the business logic
	private transient Boolean _shadowedRendered;
	/**
	 * The shadowed flags are null outside the phase windows, and isReadonly/isRendered then
	 * recompute their answer from the ACL and the properties on each call.
	 */
	private transient Boolean _shadowedReadOnly;

	/**
	 * The scroll values are set during decode from the submitted scroll parameter and reset to
	 * zero when none, or "0|0", is sent.
	 */
	private transient int scrollX;
	private transient int scrollY;

	/**
	 * Is set either by _xspRestoreState or at the end of initAfterContents, where a fresh map is
	 * created or the restoring map is reused.
	 */
	private transient StateMapImpl _stateMap;

	public UIViewRootEx() {
		setRendererType(RENDERER_TYPE);
		// The data-container map is created once here, and restoreState later restores into this
		// same instance rather than replacing it.
		_dataContainers = new DC<String, DataContainer>();
		_renderingSequence = 1;
		// Create an id unique to this view instance, unless the unique id
		// persistence property is enabled.
		FacesContextEx ctx = (FacesContextEx) getFacesContext();
		// The constructor casts the current faces context to FacesContextEx, so one of that type
		// must be active when a root is created.
		String uniquePersistence = ctx.getProperty("xsp.persistence.uniqueid");
		// A unique id is generated only when the property is unset or exactly "false". Any other
		// value, such as "true", leaves _uniqueViewId null until setUniqueViewId or a state
		// restore supplies it.
		if (StringUtil.isEmpty(uniquePersistence) || StringUtil.equals(uniquePersistence, "false")) {
			_uniqueViewId = UniqueViewIdManager.createUniqueViewId();
		}
	}

	/**
	 * Pre-increments the counter, so the first call on a new root returns "_id1" and "_id0" is
	 * never issued by this method. The id strings come from a table shared by all views.
	 */
	public String createUniqueId() {
		int idIndex = ++_lastUniqueId;
		String[] ids = IDS;
		// When the counter passes the table, it grows to 30 slots past the index; for example
		// index 100 grows the table to 130 entries, "_id100" through "_id129", each interned so
		// equal ids share one String instance.
		if (idIndex >= ids.length) {
			// The double check under the class lock handles another thread growing the table
			// between the unlocked length test and taking the lock.
			synchronized (UIViewRootEx.class) {
				ids = IDS;
				if (idIndex >= ids.length) {
					String[] newIDS = new String[idIndex + 30];
					System.arraycopy(ids, 0, newIDS, 0, ids.length);
					int RT = "_id".length();
					for (int i = ids.length; i < newIDS.length; i++) {
						// The builder capacity is only a sizing hint; the appended digits decide
						// the final string.
						StringBuilder b = new StringBuilder(RT + (i / 10) + 1);
						b.append("_id");
						b.append(i);
						newIDS[i] = b.toString().intern();
					}
					IDS = newIDS;
					ids = newIDS;
				}
			}
		}
		return ids[idIndex];
	}

	/**
	 * The table is replaced as a whole and never written after publication. Being volatile,
	 * readers outside the lock see either the old or the new complete array.
	 */
	private static volatile String[] IDS = { "_id0", "_id1", "_id2", "_id3", "_id4", "_id5", "_id6", "_id7", "_id8", "_id9", "_id10", "_id11", "_id12",
			"_id13", "_id14", "_id15", "_id16", "_id17", "_id18", "_id19", "_id20", "_id21", "_id22", "_id23", "_id24", "_id25", "_id26", "_id27",
			"_id28", "_id29", "_id30", "_id31", "_id32", "_id33", "_id34", "_id35", "_id36", "_id37", "_id38", "_id39", "_id40", "_id41", "_id42",
			"_id43", "_id44", "_id45", "_id46", "_id47", "_id48", "_id49", "_id50", "_id51", "_id52", "_id53", "_id54", "_id55", "_id56", "_id57",
			"_id58", "_id59", "_id60", "_id61", "_id62", "_id63", "_id64", "_id65", "_id66", "_id67", "_id68", "_id69", "_id70", "_id71", "_id72",
			"_id73", "_id74", "_id75", "_id76", "_id77", "_id78", "_id79", "_id80", "_id81", "_id82", "_id83", "_id84", "_id85", "_id86", "_id87",
			"_id88", "_id89", "_id90", "_id91", "_id92", "_id93", "_id94", "_id95", "_id96", "_id97", "_id98", "_id99" };

	public String getStyleKitFamily() {
		return "ViewRoot";
	}

	/*
	 * Basic accessors
	 */
	public String getUniqueViewId() {
		return _uniqueViewId;
	}

	public void setUniqueViewId(String uniqueViewId) {
		this._uniqueViewId = uniqueViewId;
	}

	/**
	 * Runs after the render response phase when an afterRenderResponse binding is set. It trims
	 * the lists to their sizes before the view is kept. The casts rely on non-empty lists being
	 * ArrayLists, as the add methods create them, while _attrs is checked only for null.
	 */
	public void _xspCleanTransientData() {

		// Initialize all the ArrayList to their minimal size to save memory and
		// persistence
		if (!_data.isEmpty()) {
			((ArrayList<DataSource>) _data).trimToSize();
		}
		if (!_dataContexts.isEmpty()) {
			((ArrayList<DataContext>) _dataContexts).trimToSize();
		}
		if (!_navigationRules.isEmpty()) {
			((ArrayList<NavigationRule>) _navigationRules).trimToSize();
		}
		if (!_resources.isEmpty()) {
			((ArrayList<Resource>) _resources).trimToSize();
		}

		if (_propertiesValues != null && !_propertiesValues.isEmpty()) {
			((ArrayList<Parameter>) _propertiesValues).trimToSize();
		}
		if (_attrs != null) {
			((ArrayList<Attr>) _attrs).trimToSize();
		}

		// Dropping the shadowed list means resources added from now on are no longer pushed to the
		// data publisher.
		_shadowedData = null;

		// Clear the list of encoded resources as they may have changed
		clearEncodeResources();
	}

	public String _xspGetQueryString() {
		// Returns the text after the first '?'. For example, "/page.xsp?a=1&b=2" gives "a=1&b=2",
		// "/page.xsp?" gives an empty string, and a URL with no '?' or no URL at all gives null.
		if (_requestUrl != null) {
			int index = _requestUrl.indexOf('?');
			if (index >= 0) {
				return _requestUrl.substring(index + 1);
			}
		}
		return null;
	}

	public StateMapImpl _xspCreateStateMap() {
		return new StateMapImpl();
	}

	public void _xspSaveState(StateMap map) {
		// Copies references to the view's values into the map; nothing is deep-copied, so later
		// changes to those maps are visible through the state map.
		StateMapImpl state = (StateMapImpl) map;
		state.viewId = getViewId();
		state.uniqueViewId = _uniqueViewId;
		// If the view id starts with the unique id, let's save only the
		// additional id
		if (state.uniqueViewId != null) {
			// Only the part after the unique id is kept. For example, a unique id "u1" and view id
			// "u1/home.xsp" store "/home.xsp", while a view id that does not start with the unique
			// id is stored whole.
			if (state.viewId.startsWith(state.uniqueViewId)) {
				state.viewId = state.viewId.substring(state.uniqueViewId.length());
			}
		}
		state.requestUrl = _requestUrl;
		state.properties = _properties;
		// Passing false asks JSF not to create the view scope, so this stores null when no
		// view-scope map exists yet. initBeforeContents checks for that null before copying back.
		state.viewScope = getViewMap(false);
		state.viewState = _viewState;
		state.dataContainers = _dataContainers;
	}

	public void _xspRestoreState(StateMap map) {
		// Only the unique id, request URL, the map itself and the view state are restored here.
		// Properties, view scope and data containers are copied later by initBeforeContents from
		// the restoring state map.
		StateMapImpl state = (StateMapImpl) map;
		// Restore the uniqueViewId as soon as possible
		this._uniqueViewId = state.uniqueViewId;
		// Restore the requestUrl as soon as possible
		_requestUrl = state.requestUrl;
		// Load the viewState early on
		_stateMap = state;
		_viewState = state.viewState;
	}

	public boolean isEnableModifiedFlag() {
		// An explicit setter call wins over the binding. If there is no binding, or it returns
		// null, the field value is used, which is false unless it was restored as true.
		if (enableModifiedFlag_set) {
			return enableModifiedFlag;
		}
		ValueBinding vb = getValueBinding("enableModifiedFlag");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o != null) {
				return ((Boolean) o).booleanValue();
			}
		}
		return enableModifiedFlag;
	}

	public void setEnableModifiedFlag(boolean enableModifiedFlag) {
		this.enableModifiedFlag = enableModifiedFlag;
		enableModifiedFlag_set = true;
	}

	public String getModifiedMessage() {
		// A non-null local value wins. Otherwise the binding result is returned as is, which may
		// be null.
		if (modifiedMessage != null) {
			return modifiedMessage;
		}
		ValueBinding vb = getValueBinding("modifiedMessage");
		if (vb != null)
			return (String) vb.getValue(getFacesContext());
		return null;
	}

	public void setModifiedMessage(String modifiedMessage) {
		this.modifiedMessage = modifiedMessage;
	}

	public String getModifiedControl() {
		if (modifiedControl != null) {
			return modifiedControl;
		}
		ValueBinding vb = getValueBinding("modifiedControl");
		if (vb != null)
			return (String) vb.getValue(getFacesContext());
		return null;
	}

	public void setModifiedControl(String modifiedControl) {
		this.modifiedControl = modifiedControl;
	}

	public String getPageTitle() {
		// A set title hides any binding. When the binding is missing or yields null, the final
		// return gives the field, which is null at that point; the same pattern is used by the
		// icon, manifest, base URL, client-load script and default link target getters.
		if (_pageTitle != null) {
			return _pageTitle;
		}
		ValueBinding vb = getValueBinding("pageTitle");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o != null) {
				return (String) o;
			}
		}
		return _pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this._pageTitle = pageTitle;
	}

	public String getPageIcon() {
		if (_pageIcon != null) {
			return _pageIcon;
		}
		ValueBinding vb = getValueBinding("pageIcon");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o != null) {
				return (String) o;
			}
		}
		return _pageIcon;
	}

	public void setPageIcon(String pageIcon) {
		this._pageIcon = pageIcon;
	}

	public String getPageManifest() {
		if (_pageManifest != null) {
			return _pageManifest;
		}
		ValueBinding vb = getValueBinding("pageManifest");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o != null) {
				return (String) o;
			}
		}
		return _pageManifest;
	}

	public void setPageManifest(String pageManifest) {
		this._pageManifest = pageManifest;
	}

	public ViewRootBaseUrl getPageBaseUrl() {
		if (_pageBaseUrl != null) {
			return _pageBaseUrl;
		}
		ValueBinding vb = getValueBinding("pageBaseUrl");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o != null) {
				return (ViewRootBaseUrl) o;
			}
		}
		return _pageBaseUrl;
	}

	public void setPageBaseUrl(ViewRootBaseUrl pageBaseUrl) {
		this._pageBaseUrl = pageBaseUrl;
	}

	//
	// Read-only and rendered controls the whole scope of the view and takes
	// the ACL into account
	//

	// Read-only - controlled by the ACL
	public boolean isReadonly() {
		// During a phase window the precomputed flag answers directly. Outside it, an ACL that
		// does not grant editor rights forces read-only before the readonly property is consulted.
		if (_shadowedReadOnly != null) {
			return _shadowedReadOnly.booleanValue();
		}
		ACL acl = getAcl();
		if (acl != null) {
			if (!acl.isEditor(getFacesContext())) {
				return true;
			}
		}
		return isReadonlyProp();
	}

	/**
	 * Resolves the readonly property alone, ignoring the ACL: an explicit setter call first, then
	 * the binding, then the field.
	 */
	private boolean isReadonlyProp() {
		if (_readOnly_set) {
			return _readOnly;
		}
		ValueBinding vb = getValueBinding("readonly");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			// A bound value is treated as read-only unless it is null or exactly Boolean.FALSE, so
			// a null result counts as not read-only.
			return o != null && !Boolean.FALSE.equals(o);
		}
		return _readOnly;
	}

	public void setReadonly(boolean readonly) {
		this._readOnly = readonly;
		this._readOnly_set = true;
	}

	// Rendered - controlled by the ACL
	public boolean isRendered() {
		// During a phase window the precomputed flag answers directly. Otherwise, with an ACL
		// present, a user below access level 1 makes the view unrendered whatever the rendered
		// property says.
		if (_shadowedRendered != null) {
			return _shadowedRendered.booleanValue();
		}
		if (getAcl() != null) {
			if (!hasUserAccess(getFacesContext(), 1)) {
				return false;
			}
		}
		return isRenderedProp();
	}

	private boolean isRenderedProp() {
		// Reads only the inherited JSF rendered property, which fillShadowedFlags combines with
		// the ACL rights.
		return super.isRendered();
	}

	//
	// Properties
	//

	public void addProperty(Parameter param) {
		// The list is created on the first add, so getProperties returns null until a parameter
		// has been added or restored.
		if (_propertiesValues == null) {
			_propertiesValues = new ArrayList<Parameter>();
		}
		_propertiesValues.add(param);
	}

	public List<Parameter> getProperties() {
		return _propertiesValues;
	}

	//
	// Data source
	//

	public List<DataSource> getData() {
		return _data;
	}

	public void addData(DataSource dataSource) {
		// The first add replaces the shared empty sentinel with a new ArrayList, since the
		// sentinel rejects additions. Data sources that accept a component binding are then bound
		// to this root.
		if (_data.isEmpty()) {
			_data = new ArrayList<DataSource>();
		}
		_data.add(dataSource);

		if (dataSource instanceof ComponentBindingObject) {
			((ComponentBindingObject) dataSource).setComponent(this);
		}
	}

	public List<DataContext> getDataContexts() {
		return _dataContexts;
	}

	public void addDataContext(DataContext dataContext) {
		// The first add replaces the empty sentinel, as addData does, but data contexts are not
		// bound to the component.
		if (_dataContexts.isEmpty()) {
			_dataContexts = new ArrayList<DataContext>();
		}
		_dataContexts.add(dataContext);
	}

	public ACL getAcl() {
		// A set ACL wins over the binding. A binding that yields null leaves the view without
		// access checks, because hasUserAccess and the rendered/read-only logic treat a null ACL
		// as full access.
		if (_acl != null) {
			return _acl;
		}
		ValueBinding vb = getValueBinding("acl");
		if (vb != null) {
			return (ACL) vb.getValue(getFacesContext());
		}
		return _acl;
	}

	public void setAcl(ACL acl) {
		this._acl = acl;
	}

	public List<NavigationRule> getNavigationRules() {
		return _navigationRules;
	}

	public void addNavigationRule(NavigationRule navigationRule) {
		// The first rule replaces the empty sentinel with a small two-slot list.
		if (_navigationRules.isEmpty()) {
			_navigationRules = new ArrayList<NavigationRule>(2);
		}
		_navigationRules.add(navigationRule);
	}

	public List<Resource> getResources() {
		return _resources;
	}

	public void addResource(Resource resource) {
		// Null is rejected with a localized exception before the list changes. The resource is
		// bound to this root, then appended and announced so that already-published data picks it
		// up.
		if (resource == null) {
			throw new FacesExceptionEx(ResourceHandler.getString("XFViewRoot.Attempttoaddnullresourcetoview"));
		}
		if (resource instanceof ComponentBindingObject) {
			((ComponentBindingObject) resource).setComponent(this);
		}
		_resources.add(resource);
		notifyResourceAdded(resource);
	}

	public void addResource(int index, Resource resource) {
		// Same as the append form, but inserts at the given index, which must lie within the list
		// bounds as List.add requires.
		if (resource == null) {
			throw new FacesExceptionEx(ResourceHandler.getString("XFViewRoot.Attempttoaddnullresourcetoview"));
		}
		if (resource instanceof ComponentBindingObject) {
			((ComponentBindingObject) resource).setComponent(this);
		}
		_resources.add(index, resource);
		notifyResourceAdded(resource);
	}

	/**
	 * Adds a resource coming from the style kit, without binding it to this component.
	 */
	public void addResourceFromStyleKit(int index, Resource resource) {
		if (resource == null) {
			throw new FacesExceptionEx(ResourceHandler.getString("XFViewRoot.Attempttoaddnullresourcetoview"));
		}
		_resources.add(index, resource);
		notifyResourceAdded(resource);
	}

	/**
	 * Acts only for resources that publish data and only while view data is currently published,
	 * so additions outside a phase window simply wait for the next publish.
	 */
	protected void notifyResourceAdded(Resource resource) {
		// If this is a DataPublishingObject, we need to handle this.
		// Check if the view data is currently published.
		if (resource instanceof DataPublishingObject) {
			if (_shadowedData != null) {
				DataPublishingObject dpo = (DataPublishingObject) resource;
				FacesContextEx context = (FacesContextEx) getFacesContext();
				DataPublisher dp = context.getDataPublisher();
				// An empty shadowed list is replaced by one from the data publisher before the
				// push, and that replacement becomes the list revoked later.
				if (_shadowedData.isEmpty()) {
					_shadowedData = dp.createShadowedList();
				}
				dp.pushPublishingObject(this, _shadowedData, dpo);
			}
		}
	}

	public boolean isDojoTheme() {
		// An explicit setter call first, then the binding with null meaning false, and false when
		// neither exists; the dojo form and parseOnLoad getters follow the same order.
		if (_dojoTheme_set) {
			return _dojoTheme;
		}
		ValueBinding vb = getValueBinding("dojoTheme");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o == null) {
				return false;
			}
			return ((Boolean) o).booleanValue();
		}
		return false; // by default, the Dojo theme is off
	}

	public void setDojoTheme(boolean dojoTheme) {
		this._dojoTheme = dojoTheme;
		this._dojoTheme_set = true;
	}

	public boolean isDojoForm() {
		if (_dojoForm_set) {
			return _dojoForm;
		}
		ValueBinding vb = getValueBinding("dojoForm");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o == null) {
				return false;
			}
			return ((Boolean) o).booleanValue();
		}
		return false; // by default, the Dojo form is off
	}

	public void setDojoForm(boolean dojoForm) {
		this._dojoForm = dojoForm;
		this._dojoForm_set = true;
	}

	public boolean isDojoParseOnLoad() {
		if (_dojoParseOnLoad_set) {
			return _dojoParseOnLoad;
		}
		ValueBinding vb = getValueBinding("dojoParseOnLoad");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o == null) {
				return false;
			}
			return ((Boolean) o).booleanValue();
		}
		return false; // by default, the Dojo parseOnLoad is off
	}

	public void setDojoParseOnLoad(boolean dojoParseOnLoad) {
		this._dojoParseOnLoad = dojoParseOnLoad;
		this._dojoParseOnLoad_set = true;
	}

	public void setLoadXspClientDojoUI(boolean loadXspClientDojoUI) {
		this._loadXspClientDojoUI = loadXspClientDojoUI;
	}

	public boolean isLoadXspClientDojoUI() {
		return _loadXspClientDojoUI;
	}

	public boolean isCreateForm() {
		// Unlike the other flags, the default with no setter and no binding is true, so an auto
		// form is kept. A binding that yields null, however, gives false.
		if (_createForm_set) {
			return _createForm;
		}
		ValueBinding vb = getValueBinding("createForm");
		if (vb != null) {
			Object o = vb.getValue(getFacesContext());
			if (o == null) {
				return false;
			}
			return ((Boolean) o).booleanValue();
		}
		return true;
	}

	public void setCreateForm(boolean createForm) {
		this._createForm = createForm;
		this._createForm_set = true;
	}

	public String getDir() {
		// A set value wins; otherwise the binding result, or null. initAfterContents sets "rtl"
		// when this is empty and the locale language is right-to-left.
		if (_dir != null) {
			return _dir;
		}
		ValueBinding vb = getValueBinding("dir");
		if (vb != null)
			return (String) vb.getValue(getFacesContext());
		return null;
	}

	public void setDir(String dir) {
		this._dir = dir;
	}

	public String getPageName() {
		return _pageName;
	}

	public void setPageName(String pageName) {
		this._pageName = pageName;
	}

	public String getRequestUrl() {
		return _requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		// The first URL on this root is pushed onto the session data, and any later one updates
		// that entry in place. Which branch runs depends only on whether the current URL is empty.
		FacesContextEx ctx = FacesContextEx.getCurrentInstance();

		if (StringUtil.isEmpty(_requestUrl)) {
			_requestUrl = requestUrl;
			ctx.getSessionData().pushUrl(this);
		} else {
			_requestUrl = requestUrl;
			ctx.getSessionData().updateUrl(this);
		}
	}

	public String getOnClientLoad() {
		if (_onClientLoad != null) {
			return _onClientLoad;
		}
		ValueBinding vb = getValueBinding("onClientLoad");
		if (vb != null) {
			Object val = vb.getValue(getFacesContext());
			if (val != null) {
				return (String) val;
			}
		}
		return _onClientLoad;
	}

	public void setOnClientLoad(String onClientLoad) {
		this._onClientLoad = onClientLoad;
	}

	public MethodBinding getAfterPageLoad() {
		return _afterPageLoad;
	}

	public void setAfterPageLoad(MethodBinding afterPageLoad) {
		this._afterPageLoad = afterPageLoad;
	}

	public MethodBinding getBeforePageLoad() {
		return _beforePageLoad;
	}

	public void setBeforePageLoad(MethodBinding beforePageLoad) {
		this._beforePageLoad = beforePageLoad;
	}

	public MethodBinding getAfterRenderResponse() {
		return _afterRenderResponse;
	}

	public void setAfterRenderResponse(MethodBinding afterRenderResponse) {
		this._afterRenderResponse = afterRenderResponse;
	}

	public MethodBinding getAfterRestoreView() {
		return _afterRestoreView;
	}

	public void setAfterRestoreView(MethodBinding afterRestoreView) {
		this._afterRestoreView = afterRestoreView;
	}

	public MethodBinding getBeforeRenderResponse() {
		return _beforeRenderResponse;
	}

	public void setBeforeRenderResponse(MethodBinding beforeRenderResponse) {
		this._beforeRenderResponse = beforeRenderResponse;
	}

	public List<Attr> getAttrs() {
		return _attrs;
	}

	public void addAttr(Attr attr) {
		// The list is created on the first add, so getAttrs returns null until an attribute has
		// been added, set or restored.
		if (_attrs == null) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}

	public void setAttrs(List<Attr> attrs) {
		this._attrs = attrs;
	}

	public boolean isLocaleChanged() {
		return _localeChanged;
	}

	public void setLocaleChanged(boolean localeChanged) {
		_localeChanged = localeChanged;
	}

	public boolean save() throws FacesException {
		// Delegates to FacesUtil.save with the current faces context, resetting bindings by
		// default.
		return save(true);
	}

	public boolean save(boolean resetBindings) throws FacesException {
		return FacesUtil.save(FacesContext.getCurrentInstance(), this, resetBindings);
	}

	//
	// Shadowed data management
	//

	private void fillShadowedFlags(FacesContext context) {
		// This is the time to call the business logic and take ACLs into
		// account. At this time all the parent in the tree are already set
		ACL acl = getAcl();
		if (acl != null) {
			// rights below 1 hide the view and force read-only, rights of exactly 1 use the
			// rendered property but still force read-only, and rights of 2 or more use both
			// properties as is. A view that is not rendered is always read-only.
			int rights = acl.getUserRights(context);
			// If this the rendered property?
			if (rights < 1) {
				_shadowedRendered = Boolean.FALSE;
			} else {
				_shadowedRendered = isRenderedProp();
			}
			// And now, the readonly?
			if (_shadowedRendered.booleanValue() && rights >= 2) {
				_shadowedReadOnly = isReadonlyProp();
			} else {
				_shadowedReadOnly = Boolean.TRUE;
			}
		} else {
			// Without an ACL both flags come straight from the properties.
			_shadowedRendered = isRenderedProp();
			_shadowedReadOnly = isReadonlyProp();
		}
	}

	public int getScrollX() {
		return scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void renderView(FacesContext context) throws IOException {
		// Marks the rendering phase and then publishes the view data. If the computed flags say
		// the view is not rendered, nothing is written.
		FacesContextEx xc = (FacesContextEx) context;
		_isRendering = true;
		try {
			// The sequence is bumped before anything else, so each renderView call, including one
			// that renders nothing, gets a new number.
			_renderingSequence++;
			try {
				_shadowedData = publishControlData(context);
				fillShadowedFlags(context);
				if (!_shadowedRendered.booleanValue()) {
					// Returning here still runs both finally blocks, but the validation-warning
					// logging below is skipped because the method exits.
					return;
				}
				_renderView(xc);
			} finally {
				revokeControlData(_shadowedData, context);
				_shadowedData = null;
				_shadowedReadOnly = null;
				_shadowedRendered = null;
			}
		} finally {
			_isRendering = false;
		}

		// After rendering, any faces message still queued is logged as a warning, numbered from 1,
		// because no control on the page displayed it.
		if (CoreLogger.VALIDATION.isWarnEnabled()) {
			FacesMessage.Severity maxSeverity = context.getMaximumSeverity();
			if (maxSeverity != null) {
				CoreLogger.VALIDATION.warn("XPages server validation errors haven't been displayed to the user");
				Iterator<?> c = TypedUtil.getMessages(context);
				int i = 1;
				while (c.hasNext()) {
					FacesMessage m = (FacesMessage) c.next();
					CoreLogger.VALIDATION.warn("  [" + i + "] " + m.getSummary());
					i++;
				}
			}
		}
	}

	/**
	 * The returned list is what revokeControlData needs to undo the publication, so callers keep
	 * it in _shadowedData and pass the same list back.
	 */
	protected List<DataPublisher.ShadowedObject> publishControlData(FacesContext context) {
		FacesContextEx xc = (FacesContextEx) context;
		DataPublisher dp = xc.getDataPublisher();
		return dp.publishControlData(this);
	}

	protected void revokeControlData(List<DataPublisher.ShadowedObject> shadowedData, FacesContext context) {
		FacesContextEx xc = (FacesContextEx) context;
		DataPublisher dp = xc.getDataPublisher();
		dp.revokeControlData(shadowedData, this);
	}

	protected void _renderView(FacesContextEx context) throws IOException {
		// A partial render happens only when the id is non-empty, is not this root's client id or
		// "@all", and the context does not ask for the whole tree. For example "view:_id1:panel"
		// renders just that component, "@none" renders nothing, and an empty id renders
		// everything.
		String partialId = context.getPartialRefreshId();
		if (StringUtil.isNotEmpty(partialId) && !partialId.equals(getClientId(context)) && !partialId.equals(ALL_PARTIAL_PHASE_ID)
				&& !context.isAjaxWholeTreeRendered()) {
			if (!partialId.equals(NO_PARTIAL_PHASE_ID)) {
				_invokePartialRefresh(context, partialId);
			}
		} else {
			FacesUtil.renderComponent(context, this);
		}
	}

	/**
	 * Renders only the component with the given client id. Encode resources are cleared first so
	 * that only those registered by the refreshed subtree are collected.
	 */
	protected void _invokePartialRefresh(FacesContextEx context, String partialId) throws IOException {
		// Clear the previous resource list
		clearEncodeResources();

		invokeOnComponent(context, partialId, new ContextCallback() {
			public void invokeContextCallback(FacesContext fc, UIComponent cp) {
				try {
					FacesUtil.renderComponent(fc, cp);
				} catch (IOException ex) {
					// The callback interface cannot throw checked exceptions, so the IOException
					// is wrapped and rethrown unchecked.
					throw new FacesExceptionEx(ex);
				}
			}
		});
	}

	public void renderMarkup(FacesContext context, RenderCallback renderer) throws IOException {
		// Clears the resource list before the callback renders, so the encode resources afterwards
		// belong only to that markup.
		clearEncodeResources();
		renderer.render(context);
	}

	public void encodeBegin(FacesContext context) throws IOException {
		// The flags are computed before the data is published. When the view is not rendered, the
		// method returns without clearing resources, publishing or calling the parent.
		fillShadowedFlags(context);
		if (!_shadowedRendered.booleanValue()) {
			return;
		}
		// Clear the previous resource list
		clearEncodeResources();

		// Publish the view data for the rendering
		_shadowedData = publishControlData(context);
		super.encodeBegin(context);
	}

	public void encodeEnd(FacesContext context) throws IOException {
		// The shadowed flags are cleared even if the parent's encodeEnd throws, while the data is
		// revoked only on the normal path.
		try {
			super.encodeEnd(context);
			revokeControlData(_shadowedData, context);
			_shadowedData = null;
		} finally {
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	public void processDecodes(FacesContext context) {
		// Publishes data and computes flags, then decodes only when the view is rendered; the
		// finally block always revokes the data and clears the flags.
		FacesContextEx xc = (FacesContextEx) context;
		// Push the bindings again
		try {
			_shadowedData = publishControlData(context);
			fillShadowedFlags(context);
			if (!_shadowedRendered.booleanValue()) {
				return;
			}
			_processDecodes(xc);
		} finally {
			revokeControlData(_shadowedData, context);
			_shadowedData = null;
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	private void _processDecodes(FacesContextEx context) {
		// Submit scroll, if any
		ExternalContext ec = context.getExternalContext();
		Map<?, ?> pm = ec.getRequestParameterMap();
		// The value has the form "x|y". For example "120|340" gives scrollX 120 and scrollY 340,
		// while a missing, empty or "0|0" value resets both to zero.
		String ss = (String) pm.get("$$xspsubmitscroll");
		if ((ss != null) && (ss.length() > 0) && !StringUtil.equals(ss, "0|0")) {
			try {
				// Number parsing failures are caught and ignored. For "10|x", scrollX becomes 10
				// and scrollY keeps its previous value, and a value without a pipe changes
				// neither.
				int pipe = ss.indexOf('|');
				if (pipe >= 0) {
					scrollX = Integer.parseInt(ss.substring(0, pipe));
					scrollY = Integer.parseInt(ss.substring(pipe + 1));
				}
			} catch (Exception e) {
			}
		} else {
			scrollX = 0;
			scrollY = 0;
		}

		// A partial execute id other than "@all" limits decoding to that component; "@none"
		// decodes nothing at all.
		String partialId = context.getPartialExecId();
		if (StringUtil.isNotEmpty(partialId) && !partialId.equals(ALL_PARTIAL_PHASE_ID)) {
			if (!partialId.equals(NO_PARTIAL_PHASE_ID)) {
				invokeOnComponent(context, partialId, new ContextCallback() {
					public void invokeContextCallback(FacesContext fc, UIComponent cp) {
						cp.processDecodes(fc);
					}
				});

				// Since the parent's processDecodes is bypassed, the events queued by the partial
				// decode are broadcast here for this phase.
				broadcastEvents(context, PhaseId.APPLY_REQUEST_VALUES);

				// When a render response was requested during decode, the remaining queued events
				// are dropped so that later phases do not deliver them.
				if (context.getRenderResponse()) {
					JSFUtils.instance.clearEventList(this);
				}
			}
		} else {
			super.processDecodes(context);
		}
	}

	public void processValidators(FacesContext context) {
		// Validation is skipped entirely when the view is read-only or not rendered, so inputs on
		// a read-only page are never validated.
		FacesContextEx xc = (FacesContextEx) context;
		// Push the bindings again
		try {
			_shadowedData = publishControlData(context);
			fillShadowedFlags(context);
			if (_shadowedReadOnly.booleanValue() || !_shadowedRendered.booleanValue()) {
				return;
			}
			_processValidators(xc);
		} finally {
			revokeControlData(_shadowedData, context);
			_shadowedData = null;
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	private void _processValidators(FacesContextEx context) {
		// Uses the same partial-execute rules as decoding, broadcasting the validation-phase
		// events and clearing the queue when a render response was requested.
		String partialId = context.getPartialExecId();
		if (StringUtil.isNotEmpty(partialId) && !partialId.equals(ALL_PARTIAL_PHASE_ID)) {
			if (!partialId.equals(NO_PARTIAL_PHASE_ID)) {
				invokeOnComponent(context, partialId, new ContextCallback() {
					public void invokeContextCallback(FacesContext fc, UIComponent cp) {
						cp.processValidators(fc);
					}
				});

				broadcastEvents(context, PhaseId.PROCESS_VALIDATIONS);

				if (context.getRenderResponse()) {
					JSFUtils.instance.clearEventList(this);
				}
			}
		} else {
			super.processValidators(context);
		}
	}

	public void processUpdates(FacesContext context) {
		// Model updates are skipped when the view is read-only or not rendered, in the same way as
		// validation.
		FacesContextEx xc = (FacesContextEx) context;
		// Push the bindings again
		try {
			_shadowedData = publishControlData(context);
			fillShadowedFlags(context);
			if (_shadowedReadOnly.booleanValue() || !_shadowedRendered.booleanValue()) {
				return;
			}
			_processUpdates(xc);
		} finally {
			revokeControlData(_shadowedData, context);
			_shadowedData = null;
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	private void _processUpdates(FacesContextEx context) {
		// Uses the same partial-execute rules, but the event queue is not cleared after the
		// update-phase broadcast.
		String partialId = context.getPartialExecId();
		if (StringUtil.isNotEmpty(partialId) && !partialId.equals(ALL_PARTIAL_PHASE_ID)) {
			if (!partialId.equals(NO_PARTIAL_PHASE_ID)) {
				invokeOnComponent(context, partialId, new ContextCallback() {
					public void invokeContextCallback(FacesContext fc, UIComponent cp) {
						cp.processUpdates(fc);
					}
				});

				broadcastEvents(context, PhaseId.UPDATE_MODEL_VALUES);
			}
		} else {
			super.processUpdates(context);
		}
	}

	//
	// Events management
	//

	public void queueEvent(FacesEvent event) {
		// Each event is wrapped with this root as its source, so broadcast below receives it and
		// can publish the view data before the original component handles it.
		super.queueEvent(new FacesEventWrapper(this, event));
	}

	public void broadcast(FacesEvent fc) throws AbortProcessingException {

		// Wrapped component
		if (fc instanceof FacesEventWrapper) {
			FacesEventWrapper w = (FacesEventWrapper) fc;
			FacesContext context = getFacesContext();
			// Push the bindings again
			try {
				_shadowedData = publishControlData(context);
				FacesEvent wrappedEvent = w.getFacesEvent();
				wrappedEvent.getComponent().broadcast(wrappedEvent);
			} finally {
				revokeControlData(_shadowedData, context);
				_shadowedData = null;
			}
		} else {
			super.broadcast(fc);
		}
	}

	public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback) throws FacesException {
		// And push the data bindings again
		_shadowedData = publishControlData(context);
		try {
			fillShadowedFlags(context);
			return super.invokeOnComponent(context, clientId, callback);
		} finally {
			revokeControlData(_shadowedData, context);
			_shadowedData = null;
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	public boolean visitTree(VisitContext context, VisitCallback callback) {
		// And push the data bindings again
		_shadowedData = publishControlData(context.getFacesContext());
		try {
			fillShadowedFlags(context.getFacesContext());
			return super.visitTree(context, callback);
		} finally {
			revokeControlData(_shadowedData, context.getFacesContext());
			_shadowedData = null;
			_shadowedReadOnly = null;
			_shadowedRendered = null;
		}
	}

	//
	// Hooks for init
	//

	public void initBeforeContents(FacesContext context) throws FacesException {
		// Requires the concrete FacesContextExImpl, since the temporary request URL and the
		// restoring state map are read from it.
		FacesContextExImpl xc = (FacesContextExImpl) context;

		// The request url is set in two steps, through a temporary value
		String url = xc.getTempRequestUrl();
		// The temporary URL is moved onto the view and then cleared on the context, so it is
		// applied to one view only. On a new root this takes the pushUrl branch of setRequestUrl.
		setRequestUrl(url);
		xc.setTempRequestUrl(null);

		// Check the user rights
		checkUserAccess(context, 1);

		// Initialize the view root
		context.setViewRoot(this);

		// Init, only if not restoring the state
		StateMapImpl stateMap = xc.getRestoringStateMap();
		// The access check above throws NoAccessSignal before the root becomes the context's view
		// root. A null state map means a fresh page, whose parameters seed the view properties;
		// otherwise the saved properties, view scope and data containers are taken back.
		if (stateMap == null) {
			if (_propertiesValues != null) {
				Iterator<Parameter> i = _propertiesValues.iterator();
				while (i.hasNext()) {
					Parameter p = i.next();
					putViewProperty(p.getName(), p.getValue());
				}
			}
		} else {
			// Just copy the arrays back if they have existed
			_properties = stateMap.properties;
			// View-scope entries are copied into the current view map rather than replacing it,
			// and a null saved scope leaves the map untouched.
			if (stateMap.viewScope != null) getViewMap().putAll(stateMap.viewScope);
			_dataContainers = stateMap.dataContainers;
		}

		// Push the bindings again
		// Note that this needs to be done prior to invoking the various
		// phase methods
		_shadowedData = publishControlData(context);

		// Finally, call the beforePageLoad() method except in restore
		if (stateMap == null) {
			// beforePageLoad runs only for fresh pages and with the data already published, so its
			// bindings can read page data sources. A cancelled result returns early, although
			// nothing further follows in this method.
			MethodBinding binding = getBeforePageLoad();
			if (binding != null) {
				Object r = binding.invoke(context, null);
				if (FacesUtil.isCancelled(r)) {
					return;
				}
			}
		}
	}

	public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
		buildContents(context, builder, this);
	}

	/**
	 * Every page is built inside an auto form appended to the parent. The form is removed
	 * afterwards when createForm is false, which makes isCreateForm decide the final tree shape.
	 */
	protected void buildContents(FacesContext context, FacesComponentBuilder builder, UIComponent parent) throws FacesException {
		// Check the user rights
		checkUserAccess(context, 1);

		// And now, the view root and all the pages
		List<UIComponent> cc = TypedUtil.getChildren(parent);
		// The form gets its id from createUniqueId, which consumes one id from this root's counter
		// before the builder creates the page's components.
		UIFormEx form = createAutoForm();
		form.setId(createUniqueId());
		form.setAutoForm(true);
		cc.add(form);
		builder.buildAll(context, form, true);

		// addModifiedSaveAction does nothing in this class, so enabling the modified flag has no
		// effect on the form unless a subclass overrides it.
		if (isEnableModifiedFlag()) {
			addModifiedSaveAction(form);
		}
		// With createForm false, the form is detached and its children and facets move to the
		// parent. For example, a form holding three children leaves those three directly under the
		// parent.
		if (!isCreateForm()) {
			// No form wanted: move the form content to the parent
			cc.remove(form);
			List<UIComponent> contents = TypedUtil.getChildren(form);
			// Adding a child to another parent's child list removes it from its old parent, as the
			// JSF child list requires, so the form's count drops on each pass and the loop ends.
			while (form.getChildCount() > 0) {
				UIComponent child = contents.get(0);
				// This is expensive - should operate on list instead?
				cc.add(child);
			}
			if (form.getFacetCount() > 0) {
				FacetsAndChildrenUtil.moveFacets(parent, form);
			}
		}
	}

	/**
	 * Supplies the form instance that wraps the page; being protected, a subclass may return its
	 * own form type.
	 */
	protected UIFormEx createAutoForm() {
		return new UIFormEx();
	}

	public void addModifiedSaveAction(UIFormEx form) {
	}

	public void removeModifiedSaveAction(UIFormEx form) {
	}

	public void initAfterContents(FacesContext context) throws FacesException {
		// Check the user rights
		checkUserAccess(context, 1);

		// Call the afterPageLoad() method except in restore
		FacesContextExImpl xc = (FacesContextExImpl) context;
		StateMapImpl stateMap = xc.getRestoringStateMap();
		if (stateMap == null) {
			MethodBinding binding = getAfterPageLoad();
			if (binding != null) {
				binding.invoke(context, null);
			}
		}

		// The data published by initBeforeContents is revoked, and the context's view root set
		// there is cleared. Calling this method without that earlier step revokes whatever
		// _shadowedData holds.
		revokeControlData(_shadowedData, context);
		_shadowedData = null;
		context.setViewRoot(null);

		// Initialize the dir
		if (StringUtil.isEmpty(getDir()) && DirLangUtil.isLanguageRtl(getLocale().getLanguage())) {
			// The direction is set only when none is set or bound and the locale's language reads
			// right to left, so an explicit "ltr" is kept.
			setDir("rtl");
		}

		// The state map needs to be initialized once the whole component tree
		// is fully setup, or reused when the view is being restored
		if (stateMap == null) {
			// The state map is created only after the whole tree exists, or the restoring map is
			// reused, so that later component state is recorded against the finished tree.
			_stateMap = _xspCreateStateMap();
		} else {
			_stateMap = stateMap;
		}
	}

	//
	// Hooks for every phase
	//

	public void invokePhaseMethodBinding(FacesContext context, PhaseEvent event, boolean afterFlag) {
		// Only before/after render response and after restore view can have a binding here, so
		// every other phase does nothing. The binding receives the phase event with the view data
		// published.
		MethodBinding binding = getMethodBinding(event.getPhaseId(), afterFlag);
		if (binding != null) {
			try {
				_shadowedData = publishControlData(context);
				binding.invoke(context, new Object[] { event });
			} finally {
				revokeControlData(_shadowedData, context);
				_shadowedData = null;
			}
			// The transient cleanup runs after render response only when an afterRenderResponse
			// binding exists, because it sits inside the binding check.
			if (afterFlag) {
				if (PhaseId.RENDER_RESPONSE.equals(event.getPhaseId())) {
					// This is the final stage in the lifecycle
					// Clean the various elements that are not required anymore
					_xspCleanTransientData();
				}
			}
		}
	}

	private MethodBinding getMethodBinding(PhaseId phaseId, boolean afterFlag) {
		// Phases are matched with compareTo equal to zero. There is no before-restore binding, so
		// that case falls through to null.
		if (PhaseId.RENDER_RESPONSE.compareTo(phaseId) == 0) {
			if (afterFlag) {
				return getAfterRenderResponse();
			}
			return getBeforeRenderResponse();
		}
		if (PhaseId.RESTORE_VIEW.compareTo(phaseId) == 0) {
			if (afterFlag) {
				return getAfterRestoreView();
			}
			// No restore is available
		}
		return null;
	}

	//
	// Hooks for viewScope
	//

	public final Map getViewScope() {
		// Returns the JSF view map, creating it on demand, with no generic types.
		return getViewMap();
	}

	public String getViewProperty(String name) {
		// Returns null when no property map exists yet or the name is absent.
		if (_properties != null) {
			return _properties.get(name);
		}
		return null;
	}

	public void putViewProperty(String name, String value) {
		// A null value removes the name, and a map is created only for the first non-null value,
		// so clearing a name on a view without properties allocates nothing.
		if (value != null) {
			if (_properties == null) {
				_properties = new HashMap<String, String>();
			}
			_properties.put(name, value);
		} else if (_properties != null) {
			_properties.remove(name);
		}
	}

	protected void checkUserAccess(FacesContext context, int accessLevel) {
		// Is there an ACL defined?
		if (getAcl() != null) {
			// When an ACL exists and the user is below the given level, an error message for this
			// root is queued before NoAccessSignal is thrown with the view id.
			if (!hasUserAccess(context, accessLevel)) {
				FacesUtil.addMessage(context, FacesMessage.SEVERITY_ERROR, getClientId(context),
						ResourceHandler.getString("XFViewRoot.Userdoesnothavesufficientrightsto"), null);
				throw new NoAccessSignal(getViewId());
			}
		}
	}

	public boolean shouldSaveState(FacesContext context) {
		// Only the exact value "nostate" disables saving; a null, empty or other value keeps
		// saving enabled.
		String saveState = getViewState();
		if (((!StringUtil.isEmpty(saveState)) && StringUtil.equals(saveState, STATE_NOSTATE))) {
			return false;
		}
		return true;
	}

	public String getViewState() {
		// Resolved lazily and cached. The transient-session application property forces "nostate",
		// otherwise the persistence property is used, and a null result is looked up again on the
		// next call.
		if (_viewState == null) {
			FacesContextEx context = (FacesContextEx) getFacesContext();

			// Check persistence
			if (StringUtil.equalsIgnoreCase(context.getApplicationEx().getApplicationProperty("xsp.session.transient", null), "true")) {
				_viewState = STATE_NOSTATE;
			} else {
				_viewState = context.getProperty("xsp.persistence.viewstate");
			}
		}
		return _viewState;
	}

	public void setViewState(String viewState) {
		this._viewState = viewState;
	}

	//
	// Interface: ThemeControl
	//

	public String getStyle() {
		// A set style wins over the binding, which may return null; the style class getter follows
		// the same order.
		if (_style != null) {
			return _style;
		}
		ValueBinding vb = getValueBinding("style");
		if (vb != null) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	public void setStyle(String style) {
		_style = style;
	}

	public String getStyleClass() {
		if (_styleClass != null) {
			return _styleClass;
		}
		ValueBinding vb = getValueBinding("styleClass");
		if (vb != null) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	public void setStyleClass(String styleClass) {
		_styleClass = styleClass;
	}

	//
	// HTML doctype
	//

	/**
	 * Returns the document type, without the surrounding "<!DOCTYPE" and ">".
	 */
	public String getDocType() {
		// Computed once per root from the doctype property, with a fixed HTML 4.01 Transitional
		// value when that is empty. The value is then normalized and cached, and normalizeDocType
		// never returns null.
		if (_docType == null) {
			_docType = FacesContextEx.getCurrentInstance().getProperty("xsp.html.doctype");
			if (StringUtil.isEmpty(_docType)) {
				_docType = "HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"";
			}
			_docType = normalizeDocType(_docType);
		}
		return _docType;
	}

	public void setDocType(String docType) {
		this._docType = docType;
	}

	private String normalizeDocType(String docType) {
		// Only text starting with "<!" is stripped. For example "<!doctype html>" loses the prefix
		// and trailing '>' and trims to "html", while "html" is only trimmed.
		if (docType.startsWith("<!")) {
			if (StringUtil.startsWithIgnoreCase(docType, "<!DOCTYPE")) {
				docType = docType.substring("<!DOCTYPE".length());
			}
			if (StringUtil.endsWithIgnoreCase(docType, ">")) {
				docType = docType.substring(0, docType.length() - 1);
			}
		}
		return docType.trim();
	}

	public boolean isDocTypeHtml() {
		return !isDocTypeXhtml();
	}

	public boolean isDocTypeXhtml() {
		// The check is a case-insensitive substring search, so the default HTML 4.01 doctype
		// counts as HTML and any doctype containing "xhtml" counts as XHTML.
		if (StringUtil.indexOfIgnoreCase(getDocType(), "XHTML") >= 0) {
			return true;
		}
		return false;
	}

	public boolean isPreferredContentTypeXhtml() {
		// Both an XHTML doctype and the preferred-content-type property set to exactly "true" are
		// needed.
		if (isDocTypeXhtml()) {
			FacesContextEx context = FacesContextEx.getCurrentInstance();
			String val = context.getProperty("xsp.html.preferredcontenttypexhtml");
			if (StringUtil.equals(val, "true")) {
				return true;
			}
		}
		return false;
	}

	public int getRenderingSequence() {
		return _renderingSequence;
	}

	public boolean isRenderingPhase() {
		return _isRendering;
	}

	//
	// Data containers
	//

	public Map<String, DataContainer> getDataContainers() {
		return _dataContainers;
	}

	public void clearDataContainers() {
		// Each container is destroyed before the map is emptied, so no destroyed container stays
		// reachable through this root.
		for (Iterator<DataContainer> it = _dataContainers.values().iterator(); it.hasNext();) {
			DataContainer dc = it.next();
			dc.destroy();
		}
		_dataContainers.clear();
	}

	/**
	 * A HashMap whose put simply delegates to the parent, so it stores entries exactly as a plain
	 * HashMap does.
	 */
	private static class DC<K, V> extends HashMap<K, V> {
		private static final long serialVersionUID = 1L;

		public DC() {
		}

		public V put(K key, V value) {
			return super.put(key, value);
		}
	}

	//
	// Restore implementation
	//

	@Override
	public Object saveState(FacesContext context) {
		// The array is positional: each index here must match the one read in restoreState, and
		// adding a field means growing the size and both sides together.
		Object values[] = new Object[47];

		values[0] = super.saveState(context);
		values[1] = _createForm ? Boolean.TRUE : Boolean.FALSE;
		values[2] = _createForm_set ? Boolean.TRUE : Boolean.FALSE;
		// Empty lists are saved as null, which restoreState turns back into the empty sentinel
		// instead of a restored list.
		values[3] = _data.isEmpty() ? null : StateHolderUtil.saveList(context, _data);
		values[4] = _dataContexts.isEmpty() ? null : StateHolderUtil.saveList(context, _dataContexts);
		values[5] = _navigationRules.isEmpty() ? null : StateHolderUtil.saveList(context, _navigationRules);
		values[6] = StateHolderUtil.saveList(context, _resources);
		values[7] = FacesUtil.objectToSerializable(context, _properties);
		values[8] = FacesUtil.objectToSerializable(context, _acl);
		values[9] = _dir;
		values[10] = _pageName;
		values[11] = StateHolderUtil.saveMethodBinding(context, _beforePageLoad);
		values[12] = StateHolderUtil.saveMethodBinding(context, _afterPageLoad);
		values[13] = StateHolderUtil.saveMethodBinding(context, _afterRestoreView);
		values[14] = StateHolderUtil.saveMethodBinding(context, _beforeRenderResponse);
		values[15] = StateHolderUtil.saveMethodBinding(context, _afterRenderResponse);
		values[16] = StateHolderUtil.saveDataContainers(context, _dataContainers);
		values[17] = _style;
		values[18] = _styleClass;
		values[19] = _requestUrl;
		values[20] = _pageTitle;
		values[21] = _pageIcon;
		values[22] = _pageManifest;
		values[23] = StateHolderUtil.saveObjectState(context, _pageBaseUrl);
		// Numbers and the modified-flag booleans are autoboxed, and restoreState unboxes them with
		// matching casts.
		values[24] = _lastUniqueId;
		values[25] = _dojoTheme ? Boolean.TRUE : Boolean.FALSE;
		values[26] = _dojoTheme_set ? Boolean.TRUE : Boolean.FALSE;
		values[27] = _dojoParseOnLoad ? Boolean.TRUE : Boolean.FALSE;
		values[28] = _dojoParseOnLoad_set ? Boolean.TRUE : Boolean.FALSE;
		values[29] = _localeChanged ? Boolean.TRUE : Boolean.FALSE;
		values[30] = _renderingSequence;
		values[31] = StateHolderUtil.saveList(context, this._propertiesValues); // might return null
		values[32] = _readOnly ? Boolean.TRUE : Boolean.FALSE;
		values[33] = _readOnly_set ? Boolean.TRUE : Boolean.FALSE;
		values[34] = _viewState;
		values[35] = _uniqueViewId;
		values[36] = enableModifiedFlag;
		values[37] = enableModifiedFlag_set;
		values[38] = modifiedControl;
		values[39] = modifiedMessage;
		values[40] = this._loadXspClientDojoUI ? Boolean.TRUE : Boolean.FALSE;
		values[41] = defaultLinkTarget;
		values[42] = _dojoForm ? Boolean.TRUE : Boolean.FALSE;
		values[43] = _dojoForm_set ? Boolean.TRUE : Boolean.FALSE;
		values[44] = _onClientLoad;
		values[45] = _docType;
		values[46] = StateHolderUtil.saveList(context, _attrs);
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		// Reads the slots in the same order as saveState. The empty-sentinel lists come back as
		// Collections.emptyList for a null slot, so the add methods can replace them later.
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		_createForm = ((Boolean) values[1]).booleanValue();
		_createForm_set = ((Boolean) values[2]).booleanValue();
		if (values[3] == null) {
			_data = Collections.emptyList();
		} else {
			_data = StateHolderUtil.restoreList(context, this, values[3]);
		}
		if (values[4] == null) {
			_dataContexts = Collections.emptyList();
		} else {
			_dataContexts = StateHolderUtil.restoreList(context, this, values[4]);
		}
		if (values[5] == null) {
			_navigationRules = Collections.emptyList();
		} else {
			_navigationRules = StateHolderUtil.restoreList(context, this, values[5]);
		}
		_resources = StateHolderUtil.restoreList(context, this, values[6]);
		_properties = toMap(FacesUtil.objectFromSerializable(context, this, values[7]));
		_acl = (ACL) FacesUtil.objectFromSerializable(context, this, values[8]);
		_dir = (String) values[9];
		_pageName = (String) values[10];
		_beforePageLoad = StateHolderUtil.restoreMethodBinding(context, this, values[11]);
		_afterPageLoad = StateHolderUtil.restoreMethodBinding(context, this, values[12]);
		_afterRestoreView = StateHolderUtil.restoreMethodBinding(context, this, values[13]);
		_beforeRenderResponse = StateHolderUtil.restoreMethodBinding(context, this, values[14]);
		_afterRenderResponse = StateHolderUtil.restoreMethodBinding(context, this, values[15]);
		// The containers are restored into the map created by the constructor, which must
		// therefore exist before restoreState runs.
		StateHolderUtil.restoreDataContainers(context, _dataContainers, (Object[]) values[16]);
		_style = (String) values[17];
		_styleClass = (String) values[18];
		_requestUrl = (String) values[19];
		_pageTitle = (String) values[20];
		_pageIcon = (String) values[21];
		_pageManifest = (String) values[22];
		_pageBaseUrl = (ViewRootBaseUrl) StateHolderUtil.restoreObjectState(context, this, values[23]);
		_lastUniqueId = ((Integer) values[24]).intValue();
		_dojoTheme = ((Boolean) values[25]).booleanValue();
		_dojoTheme_set = ((Boolean) values[26]).booleanValue();
		_dojoParseOnLoad = ((Boolean) values[27]).booleanValue();
		_dojoParseOnLoad_set = ((Boolean) values[28]).booleanValue();
		_localeChanged = ((Boolean) values[29]).booleanValue();
		_renderingSequence = (Integer) values[30];
		_propertiesValues = StateHolderUtil.restoreList(context, this, values[31]);
		_readOnly = ((Boolean) values[32]).booleanValue();
		_readOnly_set = ((Boolean) values[33]).booleanValue();
		_viewState = (String) values[34];
		_uniqueViewId = (String) values[35];
		enableModifiedFlag = (Boolean) values[36];
		enableModifiedFlag_set = (Boolean) values[37];
		modifiedControl = (String) values[38];
		modifiedMessage = (String) values[39];
		_loadXspClientDojoUI = ((Boolean) values[40]).booleanValue();
		defaultLinkTarget = (String) values[41];
		_dojoForm = ((Boolean) values[42]).booleanValue();
		_dojoForm_set = ((Boolean) values[43]).booleanValue();
		_onClientLoad = (String) values[44];
		_docType = (String) values[45];
		_attrs = StateHolderUtil.restoreList(context, this, values[46]);

		// Class dependent restore behavior
		if (UIViewRootEx.class.equals(getClass())) {
			// Only an instance of exactly this class sets itself as view root here, so a subclass
			// instance skips this call at this point.
			restoredState(context);
		}
	}

	protected void restoredState(FacesContext context) {
		context.setViewRoot(this);
	}

	@SuppressWarnings("unchecked")
	private <T, U> Map<T, U> toMap(Object x) {
		// An unchecked cast with no runtime check of key or value types.
		return (Map<T, U>) x;
	}

	protected boolean hasUserAccess(FacesContext context, int accessLevel) {
		// Without an ACL every level is granted. Otherwise the user's rights must be at least the
		// requested level, for example rights 1 pass level 1 but fail level 2.
		ACL acl = getAcl();
		if (acl != null) {
			return acl.getUserRights(context) >= accessLevel;
		}
		return true;
	}

	//
	// Encode resources and properties
	//

	public void addEncodeResource(Resource resource) {
		FacesContext context = FacesContext.getCurrentInstance();
		// Uses the current faces context and then follows the same rules as the two-argument form.
		addEncodeResource(context, resource);
	}

	public void addEncodeResource(FacesContext context, Resource resource) {
		// If we are rendering for an ajax refresh and the component is not currently being rendered,
		// then we don't care about the resource.
		if (AjaxUtil.isAjaxPartialRefresh(context)) {
			// During an ajax partial refresh, resources are recorded only while rendering is
			// active, so components outside the refreshed part do not add resources.
			if (!AjaxUtil.isRendering(context)) {
				return;
			}
		}
		if (_encodeResources == null) {
			_encodeResources = new ArrayList<Resource>();
		}
		// Duplicates are detected with equals, so the same resource registered twice is kept once,
		// in first-registration order.
		if (!_encodeResources.contains(resource)) {
			_encodeResources.add(resource);
		}
	}

	public List<Resource> getEncodeResources() {
		return _encodeResources;
	}

	public void clearEncodeResources() {
		// Resets both collections together, so encode properties never outlive the resource list
		// they were gathered with.
		_encodeResources = null;
		_encodeProperties = null;
	}

	public boolean hasEncodeProperty(String key) {
		if (_encodeProperties != null) {
			return _encodeProperties.containsKey(key);
		}
		return false;
	}

	public Object getEncodeProperty(String key) {
		if (_encodeProperties != null) {
			return _encodeProperties.get(key);
		}
		return null;
	}

	public void putEncodeProperty(String key, Object value) {
		// The map is created on the first put and is dropped again by clearEncodeResources.
		if (_encodeProperties == null) {
			_encodeProperties = new HashMap<String, Object>();
		}
		_encodeProperties.put(key, value);
	}

	/**
	 * Adds the given script once; does nothing in this class.
	 * 
	 * @param script
	 */
	public void addScriptOnce(String script) {
	}

	/**
	 * Adds the given script; does nothing in this class.
	 * 
	 * @param script
	 */
	public void addScript(String script) {
	}

	/**
	 * Adds the given script to run on page load; does nothing in this class.
	 * 
	 * @param script
	 */
	public void addScriptOnLoad(String script) {
	}

	/**
	 * Adds the given script to the postscript; does nothing in this class.
	 * 
	 * @param script
	 */
	public void postScript(String script) {
	}

	public StateMapImpl _xspGetStateMap() {
		// Returns the state map set by _xspRestoreState or initAfterContents, which is null before
		// either has run.
		return _stateMap;
	}

	public String getDefaultLinkTarget() {
		if (defaultLinkTarget != null) {
			return defaultLinkTarget;
		}
		ValueBinding vb = getValueBinding("defaultLinkTarget");
		if (vb != null) {
			Object val = vb.getValue(getFacesContext());
			if (val != null) {
				return (String) val;
			}
		}
		return defaultLinkTarget;
	}

	public void setDefaultLinkTarget(String defaultLinkTarget) {
		this.defaultLinkTarget = defaultLinkTarget;
	}

}
