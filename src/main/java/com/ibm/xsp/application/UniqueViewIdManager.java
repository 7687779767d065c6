/*
 * Static helpers for per-view unique identifiers. They build a new identifier wrapped in '!'
 * markers, and read or set one on a view root only when that root is a UIViewRootEx. They also
 * fetch the identifier carried by the current request, which StateManagerImpl.restoreView prefixes
 * to the view id as a lookup key.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Manage the generation of unique view IDs.
 *
 */
public abstract class UniqueViewIdManager {
	public static final String VIEWID_REQUEST_PARAMETER  = "$$viewid"; // NLS //$NON-NLS-1$
	public static final char UNIQUE_VIEWID_PREFIX = '!';
	public static final char UNIQUE_VIEWID_SUFFIX = '!';
	
	/**
	 * The builder is sized for the generated id plus two markers. If FacesUtil.createId returned
	 * X, the result is "!X!".
	 */
	public static String createUniqueViewId() {
		String id = FacesUtil.createId();
		StringBuilder b = new StringBuilder(id.length()+2);
		b.append(UniqueViewIdManager.UNIQUE_VIEWID_PREFIX);
		b.append(id);
		b.append(UniqueViewIdManager.UNIQUE_VIEWID_SUFFIX);
		return b.toString(); 
	}
	
	public static String getUniqueViewId(UIViewRoot root) {
		return root instanceof UIViewRootEx ? ((UIViewRootEx)root).getUniqueViewId() : null;
	}

	public static void setUniqueViewId(UIViewRoot root, String id) {
		if(root instanceof UIViewRootEx) {
			((UIViewRootEx)root).setUniqueViewId(id);
		}
	}

	/**
	 * The context must be a FacesContextExImpl; any other FacesContext makes the cast throw
	 * ClassCastException.
	 */
	public static String getRequestUniqueViewId(FacesContext context) {
		return ((FacesContextExImpl)context).getRequestUniqueViewId();
	}
}
