/*
 * Keeps recent JSF view trees on the server, in the current conversation's map when one exists and
 * otherwise in the session map. doSaveSerializedView adds the current view root to a ViewHolder
 * stored under SESSION_KEY. The holder keeps at most maxViews pages (4 by default), at most one
 * per view id, ordered from oldest to newest, and doRestoreView looks pages up by view id. When a
 * page is added, each other page in "delta" state is reduced to a state map, and each other reused
 * page has its transient data cleaned. That work is done under a per-view sync token held in a
 * session linked list. doResetState discards the holder.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.UIViewRootEx.StateMapImpl;
import com.ibm.xsp.context.Conversation;
import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.webapp.FacesServlet.SyncToken;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import javax.faces.application.StateManager;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Basic point of extension for services to manage the JSF's StateMgr
 */
public class BasicStateManagerImpl extends AbstractStateManager	{

	/**
	 * Key of the ViewHolder in the session or conversation map returned by getMap.
	 */
	public static final String	SESSION_KEY = "__XSP_STATE_BASIC";  // $NON-NLS-1$
	
	/**
	 * View Holder class
	 * <p>
	 * Stores one instance of each page, up to the maximum number of views.
	 * </p>
	 */
    public static final class ViewHolder implements Externalizable {
    	private static final long serialVersionUID = 1L;

    	/**
    	 * Holds either a live viewRoot or a stateMap from which get() rebuilds the page; dirty
    	 * marks a page that was restored since it was last cleaned.
    	 */
    	private static class PageEntry {
    		String viewId;
    		UIViewRoot viewRoot;
    		StateMapImpl stateMap;
    		boolean dirty;
    	}

    	  /**
    	   * Slots 0 to _count-1 are in use, with the oldest page at index 0 and the newest at
    	   * _count-1.
    	   */
    	  private PageEntry[]	_entries;
    	  private int			_count;

    	  public ViewHolder() {                    
    		}

    		/**
    		 * The array size caps the number of pages, for example 4 by default through
    		 * getMaxViews.
    		 */
    		ViewHolder(int maxViews) {
    			_entries = new PageEntry[maxViews];                    
    		}

    		/**
    		 * Searches from newest to oldest; a page with no live tree is rebuilt from its state
    		 * map, and an unknown view id gives null, which doRestoreView passes on.
    		 */
    		public UIViewRoot get(FacesContext context, String viewId) {
    			for(int i=_count-1; i>=0; --i) {
    				PageEntry entry = _entries[i];
    				if(entry.viewId.equals(viewId)) {
    					entry.dirty = true; // Whatever happens, the page has been used again
    					if(entry.viewRoot!=null) {
    						return entry.viewRoot;
    					}
    					// Recreate the page from the saved data
    					return deserializeView(context,entry.stateMap);
    				}
    			}
    			return null;
    		}

   	  /**
   	   * Example with capacity 4 holding [A,B,C,D]: adding B removes the old B, giving [A,C,D],
   	   * then appends it, giving [A,C,D,B]; adding E removes nothing, drops A as full and gives
   	   * [B,C,D,E].
   	   */
   	  public void add(FacesContext context, UIViewRoot viewRoot) {
    			// Remove the previous entries of this page and cache the state of the other pages
    			for(int i=_count-1; i>=0; --i) {
    				PageEntry entry = _entries[i];
    				// A match is the same object or the same view id; looping downward means
    				// shifting after a removal never skips an index still to be visited.
    				if(entry.viewRoot==viewRoot || StringUtil.equals(entry.viewId,viewRoot.getViewId())) {
    					_count--;
    					// After the decrement, _count-i is the number of entries above i, which
    					// slide down one slot.
    					System.arraycopy(_entries,i+1,_entries,i,_count-i);
            		}else{
            			if( entry.viewRoot instanceof UIViewRootEx ){
            				UIViewRootEx ex = (UIViewRootEx)entry.viewRoot;
            				// "delta" pages are turned into a state map and lose their live tree;
            				// any other page is only cleaned, and only when it is dirty.
            				boolean delta = StringUtil.equals(ex.getViewState(), "delta"); // $NON-NLS-1$
            				if( delta || entry.dirty ){
            					// We need to serialize the state of this page for caching!
            					String tokenViewId = extractTokenViewId( entry.viewId );
            					SyncToken token = null;
            					try{
            						token = acquireSyncToken(context,tokenViewId);
            						// A count above 1 means another request holds the same token,
            						// so this page is left as it is.
            						if( token.count<=1 ){ // Do not sync if there are more than one thread running the same page
            							synchronized(token) {
            								if( delta ){
            									// If the state is delta, then serialize it
            									entry.stateMap = serializeView(context,ex);
            									// Releasing the live tree frees it; a later get()
            									// rebuilds the page through deserializeView.
            									entry.viewRoot = null;
            								}else{
            									// If the state is full, then clean up its data
            									if( entry.dirty ){
            										// Clearing dirty stops an unused page from being
            										// cleaned again on every later add.
            										entry.dirty = false;
            										ex._xspCleanTransientData();
            									}
            								}
            							}
            						}
            					}finally{
            						// Releases in finally so the count is decremented even when
            						// serialization throws.
            						if( token!=null ){
            							releaseSyncToken( context, tokenViewId, token );
            						}
            					}
            				}
            			}
            		}
            	}
            	// If the holder is full, then drop the oldest page
    			if(_count==_entries.length) {
    				_count--;
    				System.arraycopy(_entries,1,_entries,0,_count);
            	}
    			// Insert this page at the end
    			PageEntry entry = _entries[_count++] = new PageEntry();
    			entry.viewId = viewRoot.getViewId();
    			if( viewRoot instanceof UIViewRootEx ){
    				UIViewRootEx ex = (UIViewRootEx)viewRoot;
    				// A new page in "deltaex" state is stored as a state map straight away; any
    				// other extended page stays live after its transient data is cleared.
    				if( StringUtil.equals(ex.getViewState(),"deltaex") ){ // $NON-NLS-1$
    					entry.stateMap = serializeView(context,ex);
    				}else{
    					ex._xspCleanTransientData();
    					entry.viewRoot = viewRoot;
    				}
    			}else{
    				entry.viewRoot = viewRoot;
    			}
    		}


	    private String extractTokenViewId( String viewId ){
			return viewId.substring(0,viewId.indexOf('!',1)+1);
	    }
	    
	    /**
	     * Under the session lock, the count of an existing token for this key is incremented;
	     * otherwise a new token is pushed at the head of the session list. Without a session, a
	     * token that is never stored is returned.
	     */
	    private SyncToken acquireSyncToken(FacesContext context, String viewId) {
			// Retrieve the sync token list
			HttpSession session = (HttpSession)context.getExternalContext().getSession(false);
			if( session!=null ){
				synchronized (session) {
					SyncToken sync_list = (SyncToken)session.getAttribute("__xsp.session.sync");
			    	SyncToken token;
			    	for( token=sync_list; token!=null; token = token.next ) {
			    		if(token.viewId.equals(viewId)) {
			    			token.count++;
			    			if(CoreLogger.CORE.isTraceDebugEnabled()) {
		    					CoreLogger.CORE.traceDebugp(
		    							this,
		    							"acquireSyncToken", // $NON-NLS-1$
		    							StringUtil.format("Waiting for synchronization token on control tree with $$viewid {0}, sync request count is {1}.",   // $NON-NLS-1$
		    									viewId,
		    									token.count)
		    							);
		    				}
			    			
			    			return token;
			    		}
			    	}
			    	token = new SyncToken(sync_list,viewId);
			    	session.setAttribute("__xsp.session.sync",token);
			    	return token;
				}
			}
			return new SyncToken(null, "");
	    }
	    
	    /**
	     * At count 0 the token is unlinked, either through its predecessor's next link or by
	     * moving the list head; an emptied list removes the session attribute.
	     */
	    private void releaseSyncToken(FacesContext context, String viewId, SyncToken token) {
			HttpSession session = (HttpSession)context.getExternalContext().getSession(false);
			if( session!=null ){
				synchronized (session) {
					token.count--;
					if(token.count==0) {
						SyncToken sync_list = (SyncToken)session.getAttribute("__xsp.session.sync");
						if(sync_list!=token) {
							SyncToken s;
							for(s=sync_list; s!=null; s=s.next) {
								if(s.next==token) {
									s.next = token.next;
									break;
								}
							}
						}else{
							if(token.next!=null) {
								session.setAttribute("__xsp.session.sync",token.next);				
							}else{
								session.removeAttribute("__xsp.session.sync");				
							}
						}
					}else{
		    			if(CoreLogger.CORE.isTraceDebugEnabled()) {
	    					CoreLogger.CORE.traceDebugp(
	    							this,
	    							"releaseSyncToken", // $NON-NLS-1$
	    							StringUtil.format("Releasing synchronization on control tree with $$viewid {0},  sync request count down from {1} to {2}.",   // $NON-NLS-1$
	    									viewId,
	    									token.count+1,
	    									token.count)
	    							);
	    				}
					}
				}
			}
	    	
	    }
         
	    /**
	     * Asks the page to save itself into its own state map and returns that map for the
	     * PageEntry.
	     */
	    private StateMapImpl serializeView( FacesContext context, UIViewRootEx page ){
    		StateMapImpl state = page._xspGetStateMap();
  			state.savingView( page );
    		return state;
	    }
	        
	    /**
	     * The restoring map is set on the context only while the new view is created and restored,
	     * and finally clears it so later view creation does not see it.
	     */
	    private UIViewRoot deserializeView( FacesContext context, StateMapImpl state ){
	    	((FacesContextExImpl)context).setRestoringStateMap(state);
	    	try{
		    	// Create a new instance of the page
		    	UIViewRootEx page = (UIViewRootEx)context.getApplication().getViewHandler().createView(context, state.getViewId());
		    	state.restoringView(page);
		    	return page;
	    	}finally{
	    		((FacesContextExImpl)context).setRestoringStateMap(null);
	    	}
	    }
        
        /**
         * The elements are PageEntry objects, not view roots, and are meant to be passed to
         * toString(Object).
         */
        public Object[] getViewRoots() {
    		Object[] ret = new Object[_count];
    		// Return a copy of the page entries
    		System.arraycopy( _entries, 0, ret, 0, _count );
    		return ret;
        }
        
        /**
         * Prefers the request URL of an extended live page, then the view id of any other live
         * page, then the state map's URL, and otherwise "".
         */
        public String toString(Object view) {
        	PageEntry entry = (PageEntry)view;
        	UIViewRoot page = entry.viewRoot;
        	if(page instanceof UIViewRootEx) {
        		return ((UIViewRootEx)page).getRequestUrl();
        	}
        	if(page!=null) {
        		return page.getViewId();
        	}
        	StateMapImpl state = entry.stateMap;
        	if(state!=null) {
        		return state.getRequestUrl();
        	}
        	return "";
        }

    	public String toString() {
        	StringBuilder b = new StringBuilder();
    		b.append(super.toString());
    		b.append(' ');
    		if( _count==0 ){
    			b.append("(empty)"); // $NON-NLS-1$
    		}else{
        		b.append("VIEW LIST: "); // $NON-NLS-1$
        		for( int i=0; i<_count; i++ ) {
        			if(i>0) {
        				b.append(",");
        			}
    				b.append(_entries[i].viewId);
    			}
    		}
    		return b.toString();
    	}

    	/**
    	 * Nothing is written apart from a warning and readExternal reads nothing, so the pages
    	 * never survive serialization of the holder.
    	 */
    	public void writeExternal(ObjectOutput paramObjectOutput)  throws IOException {
    		if(CoreLogger.get().isWarnEnabled()) {
    			String tmplMessage = ResourceHandler.getLoggingString("warn.BasicStateManagerImpl.Viewstatesavingisnotenabledswitch"); // $NLW-BasicStateManagerImpl.Viewstatesavingisnotenabledswitch-1$
    			CoreLogger.get().warn( tmplMessage );
    		}
    	}
    	public void readExternal(ObjectInput paramObjectInput) throws IOException, ClassNotFoundException {
    	}
    }
	/////////////////////////////////////////////////////////////////////////////////////

	private int	maxViews = 4; // 4 views by default			
	
	public BasicStateManagerImpl() {                    
	}
	
	/**
	 * The given maxViews sets the capacity of holders created by later saves.
	 */
	public BasicStateManagerImpl( StateManager defaultStateManager, int maxViews ) {                    
		super(defaultStateManager);                    
		this.maxViews = maxViews;
	}
	
  public int getMaxViews() {
        return maxViews;
    }

	/**
	 * Returns null when no holder has been saved yet.
	 */
	public UIViewRoot doRestoreView(FacesContext context, String viewId, String renderKitId) {
		// Check if the view chain exists in the session
		ViewHolder h = (ViewHolder)(getMap(context)).get(SESSION_KEY);
		return h==null? null: h.get(context, viewId);
	}

		/**
		 * A new holder is created on the first save and stored back on every call; null is always
		 * returned because all state stays on the server.
		 */
		public SerializedView doSaveSerializedView(FacesContext context) {
			// Get the holder
			Map sessionMap = getMap(context);
			ViewHolder h = (ViewHolder) sessionMap.get(SESSION_KEY);
			if(h==null) {
				h = new ViewHolder(getMaxViews()); // MaxView arrays
			}
			// Add the new view
			h.add(context, context.getViewRoot());
			// Save it back - will be overwritten often
			sessionMap.put(SESSION_KEY,h);
    	return null;
    }

	public void doResetState(FacesContext context) {
		getMap(context).remove(SESSION_KEY);
	}
    
	/**
	 * Picks the conversation map when the context is a FacesContextExImpl with an active
	 * conversation, and the session map otherwise.
	 */
	private Map<String, Object> getMap(FacesContext context) {
		if(context instanceof FacesContextExImpl) {
			FacesContextExImpl fc = (FacesContextExImpl)context; 
			Conversation cs = fc.getConversation();
			if(cs!=null) {
				return cs.getConversationMap();
			}
		}
		return TypedUtil.getSessionMap(context.getExternalContext());
    }
	
}
