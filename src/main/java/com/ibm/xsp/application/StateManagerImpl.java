package com.ibm.xsp.application;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.io.IOException;

import javax.faces.application.StateManager;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Simple wrap around another state manager.
 */
public class StateManagerImpl extends StateManagerEx {
	/**
	 * Every save, restore, write and destroy call is forwarded to this delegate. initStateManager
	 * may replace it with a manager chosen from the application properties.
	 */
	private StateManagerEx _delegate;

	/**
	 * Creates a state manager with an existing default one as the starting point.
	 * @throws NullPointerException if the specified state manager is <code>null</code>
	 */
	public StateManagerImpl(javax.faces.application.StateManager delegate) {
		if(delegate == null) {
			throw new NullPointerException(ResourceHandler.getLoggingString("err.StateManagerImpl.Invalidstatemanagerdelegate"));//$NON-NLS-1$
		}
		// Wraps the given manager, keeping at most 4 views.
		_delegate = new BasicStateManagerImpl(delegate, 4);
	}

	/**
	 * Creates a state manager with an empty one as the starting point.
	 */
	public StateManagerImpl() {
		_delegate = new BasicStateManagerImpl();
	}

	@Override
    public void initStateManager(ApplicationEx application) {
		// Configure
		boolean advanced = Platform.getInstance().isFeatureEnabled("enableAdvStateMgr"); // $NON-NLS-1$
		// If xsp.session.transient is "true" (in any case), the advanced manager is turned off and
		// the delegate set by the constructor is kept.
		if( StringUtil.equalsIgnoreCase(application.getApplicationProperty("xsp.session.transient", null), "true") ) {
			advanced = false; // override advanced state manger
		}
		if(advanced) {
			// Cleared so that the new manager wraps no inner manager. If the mode is empty or not
			// recognised, the delegate stays null and the default below applies.
			_delegate = null;
			// Read the configuration from the preference
			String mode = application.getApplicationProperty("xsp.persistence.mode", null);//$NON-NLS-1$
			if(StringUtil.isNotEmpty(mode)) {
				if(mode.equals("file")) { // $NON-NLS-1$
					int maxViews = StateManagerUtil.getMaxViews(application, "xsp.persistence.file.maxviews", 16); // $NON-NLS-1$
					_delegate = new FileStateManager( _delegate, maxViews, false ) ;
				} else if(mode.equals("fileex")) { // $NON-NLS-1$
					int maxViews = StateManagerUtil.getMaxViews(application, "xsp.persistence.file.maxviews", 16); // $NON-NLS-1$
					_delegate = new FileStateManager( _delegate, maxViews, true ) ;
				} else if(mode.equals("persistence")) { // $NON-NLS-1$
					int maxViews = StateManagerUtil.getMaxViews(application, "xsp.persistence.file.maxviews", 16);
					_delegate = new PersistenceServiceStateManagerImpl( _delegate, maxViews ) ;
				} else if(mode.equals("session")) { // $NON-NLS-1$
					int maxViews = StateManagerUtil.getMaxViews(application, "xsp.persistence.session.maxviews", 4); // $NON-NLS-1$
					_delegate = new SerializingStateManagerImpl( _delegate, maxViews ) ;
				}
			}
			if( _delegate == null ) {
				// The default is the tree serialization
				int maxViews = StateManagerUtil.getMaxViews(application, "xsp.persistence.tree.maxviews", 4); // $NON-NLS-1$
				// The delegate is always null here, so the tree serializer is created with a null
				// inner manager.
				_delegate = new BasicStateManagerImpl( (javax.faces.application.StateManager)_delegate, maxViews ) ;
			}
		}
		// When the advanced mode is off, this initializes the delegate built by the constructor.
		_delegate.initStateManager(application);
		if(CoreLogger.get().isTraceDebugEnabled()) {
			CoreLogger.get().traceDebug("Setting state manager to: " + _delegate.getClass(), new Object[0]);
		}
	}
	@Override
    public void destroy(ApplicationEx application) {
		_delegate.destroy(application);
	}

	/**
	 * Saves the view state, keyed by the unique view id when the view root has one.
	 */
	@Override
    public SerializedView saveSerializedView(FacesContext context) {
		// Unique view id?
		String originalViewId = null;
		UIViewRoot root = context.getViewRoot();
		UIViewRootEx rootEx = (root instanceof UIViewRootEx) ? (UIViewRootEx)root : null;
		if(rootEx!=null) {
			// Kept so the finally block can put back the page's own view id.
			originalViewId = root.getViewId();
			String uniqueViewId = rootEx.getUniqueViewId();
			if(StringUtil.isNotEmpty(uniqueViewId)) {
				uniqueViewId = createViewKey(originalViewId,uniqueViewId);
				// The view id is swapped so the delegate stores the state under the combined key.
				// The finally block restores it, even if saving throws.
				root.setViewId(uniqueViewId);
			}
			if(CoreLogger.get().isTraceDebugEnabled()) {
				String msg = StringUtil.format(ResourceHandler.getLoggingString("info.StateManagerImpl.UsingviewID0tosaveview"),uniqueViewId);//$NON-NLS-1$
				CoreLogger.get().traceDebugp(this, "saveSerializedView", msg);//$NON-NLS-1$
			}
		}
		SerializedView sv = null;
		try {
			if(CoreLogger.get().isTraceDebugEnabled()) {
				CoreLogger.get().traceDebug("Saving view using: " + _delegate, new Object[0]);
			}
			sv = _delegate.saveSerializedView(context);
		} finally {
			if(rootEx!=null) {
				root.setViewId(originalViewId);
			}
		}
		return sv;
	}


	@Override
    public UIViewRoot restoreView(FacesContext context, String viewId, String renderKitId) {
		// If there is an unique view id set in the request, we try to restore view with it
		String uniqueViewId = UniqueViewIdManager.getRequestUniqueViewId(context);
		String originalViewId = viewId;
		// Only null is checked. An empty unique id gives a key equal to the plain view id.
		if(uniqueViewId!=null) {
			viewId = createViewKey(viewId,uniqueViewId);
		}
		// Restore the view from the state manager
		if(CoreLogger.get().isTraceDebugEnabled()) {
			String msg = StringUtil.format(ResourceHandler.getLoggingString("info.StateManagerImpl.UsingviewID0totrytorestoreview"),viewId);//$NON-NLS-1$
			CoreLogger.get().traceDebugp(this, "restoreView", msg);//$NON-NLS-1$
		}
		final UIViewRoot root = _delegate.restoreView(context, viewId, renderKitId);
		if(root==null) {
			if(CoreLogger.get().isTraceDebugEnabled()) {
				String msg = StringUtil.format(ResourceHandler.getLoggingString("info.StateManagerImpl.CouldnotrestoreviewusingviewID0"),viewId);//$NON-NLS-1$
				CoreLogger.get().traceDebugp(this, "restoreView", msg);//$NON-NLS-1$
			}
		} else {
			// Restore the original view id
			if(CoreLogger.get().isTraceDebugEnabled()) {
				String msg = StringUtil.format(ResourceHandler.getLoggingString("info.StateManagerImpl.RestoredviewusingviewID0Settingvi"),viewId,originalViewId);//$NON-NLS-1$
				CoreLogger.get().traceDebugp(this, "restoreView", msg);//$NON-NLS-1$
			}
			// The caller always gets back the page view id, never the combined key used for
			// storage.
			root.setViewId(originalViewId);
		}
		return root;
	}

    /**
     * The base class hooks are never used, because every operation goes to the delegate.
     */
    protected Object getTreeStructureToSave(FacesContext context) {
		// This method should never be called
		throw new UnsupportedOperationException();
	}

    protected Object getComponentStateToSave(FacesContext context) {
		// This method should never be called
		throw new UnsupportedOperationException();
	}

	
	@Override
	public void writeState(FacesContext ctx, SerializedView sv) throws IOException {
		_delegate.writeState(ctx, sv);
	}

	protected UIViewRoot restoreTreeStructure(FacesContext context, String viewId, String renderKitId) {
		// This method should never be called
		throw new UnsupportedOperationException();
	}

	protected void restoreComponentState(FacesContext context, UIViewRoot root, String renderKitId) {
		// This method should never be called
		throw new UnsupportedOperationException();
	}
	
	private static String createViewKey(String viewId, String uniqueViewId) {
		StringBuilder sb = new StringBuilder(viewId.length()+uniqueViewId.length());
		// The unique id comes first, then the view id. For example, "!a1!" and "/home.xsp" give
		// "!a1!/home.xsp". Save and restore must build the key the same way, or restoring finds
		// nothing.
		sb.append(uniqueViewId);
		sb.append(viewId);
		return sb.toString();
	}

	@Override
	public void resetState(FacesContext facesContext) {
		// Views listed in the session are removed first. The delegate is then reset only if it
		// implements Resetable.
		StateManagerUtil.clearSessionViews(facesContext);
		if( _delegate instanceof com.ibm.xsp.application.Resetable ) {
			((com.ibm.xsp.application.Resetable)_delegate).resetState(facesContext);
		}
	}
}
