/*
 * Holds per-user state for one HTTP session: the user locale, time-zone settings and client
 * time-zone detection state, string properties, component parameters, a bounded stack of recently
 * visited page URLs, and a one-shot temporary view id. Custom Externalizable serialization writes
 * each nullable field behind a presence flag, and readExternal must read the fields back in
 * exactly the same order. Component data, running context and the temporary view id are not
 * written by writeExternal.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

// This is per http session object
public class SessionData implements Externalizable {
        
    /**
     * States of client time-zone detection kept in _clientTimeZoneState; setComponentData jumps
     * straight to CLIENT_TZ_DONE.
     */
    public final static int CLIENT_TZ_INITIAL = 0;
    public final static int CLIENT_TZ_REDIRECT = 1;
    public final static int CLIENT_TZ_EXTRASCRIPT = 2;
    public final static int CLIENT_TZ_DONE = 3;

    // Locale set by the user
    private Locale _locale;
    private int _clientTimeZoneState;
    private TimeZone _timeZone;
    private TimeZone _clientTimeZone;

    /**
     * Starts as an empty array rather than null.
     */
    private String[] _runningContext = StringUtil.EMPTY_STRING_ARRAY;
    private HashMap<String, String> _properties;
    private ComponentParameters _componentParameters = new ComponentParameters();
    private ComponentData _componentData;
    /**
     * Number of valid entries at the front of _urlStack, with index 0 the most recent.
     */
    private int _urlCount;
    /**
     * Each entry is a request URL, optionally followed by ';' and the unique view id; getUrl and
     * getUrls strip that suffix.
     */
    private String[] _urlStack;
    private String _temporaryViewId; // non serialized temporary id
    
    
    public SessionData(FacesContextEx context) {
        // Create the url store
        int nurls = 2;
        String param = context.getApplicationEx().getProperty("xsp.persistence.maxurls", null); // $NON-NLS-1$
        if(StringUtil.isNotEmpty(param)) {
            try {
                nurls = Integer.parseInt(param);
            } catch (Exception e) {}
            // Clamps the configured count to the range 2 to 32: 50 gives 32 and 1 gives 2. A
            // non-numeric value keeps the default of 2, since the parse error is ignored.
            nurls = Math.max( Math.min(nurls,32), 2);
        }
        _urlStack = new String[nurls];
    }
    
    // ========================================================================
    // Serialization
    // ========================================================================
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // Each nullable field is preceded by a boolean, so readExternal knows whether an object
        // follows.
        out.writeBoolean(_locale!=null);
        if(_locale!=null) {
            out.writeObject(_locale);
        }
        
        // Write the tz stuff
        out.writeInt(_clientTimeZoneState);
        out.writeBoolean(_timeZone!=null);
        if(_timeZone!=null) {
            out.writeObject(_timeZone);
        }
        out.writeBoolean(_clientTimeZone!=null);
        if(_clientTimeZone!=null) {
            out.writeObject(_clientTimeZone);
        }
        
        // Properties
        out.writeBoolean(_properties!=null);
        if(_properties!=null) {
            out.writeObject(_properties);
        }

        // Component parameters
        out.writeUTF(_componentParameters.getAsJson());
        
        out.writeInt(_urlCount);
        // The whole array is written, including slots past _urlCount, so its length, the
        // configured capacity, is restored too.
        out.writeObject(_urlStack);
    }
    
    public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
        // Reads must mirror the exact order and flags used in writeExternal.
        _locale = in.readBoolean() ? (Locale)in.readObject() : null;
        
        _clientTimeZoneState = in.readInt();
        _timeZone = in.readBoolean() ? (TimeZone)in.readObject() : null;
        _clientTimeZone = in.readBoolean() ? (TimeZone)in.readObject() : null;
        
        _properties = in.readBoolean() ? (HashMap)in.readObject() : null;
        _componentParameters.setFromJson(in.readUTF());

        _urlCount = in.readInt();
        _urlStack = (String[])in.readObject();
    }

    // ========================================================================
    //Access
    // ========================================================================
    
    public Locale getLocale() {
        return _locale;
    }
    public void setLocale(Locale locale) {
        this._locale = locale;
        // Needs a current FacesContext, since its view root is read; a UIViewRootEx root is marked
        // as having a changed locale.
        UIViewRoot root = FacesContext.getCurrentInstance().getViewRoot();
        if(root instanceof UIViewRootEx) {
            ((UIViewRootEx)root).setLocaleChanged(true);
        }
    }

    /**
     * Precedence: the explicit time zone, then the client-detected one, then the JVM default.
     */
    public TimeZone getTimeZone() {
        if(_timeZone!=null) {
            return _timeZone;
        }
        TimeZone tz = getClientTimeZone();
        if(tz==null) {
            return TimeZone.getDefault();
        }
        return tz;
    }
    public int getClientTimeZoneState() {
        return _clientTimeZoneState;
    }
    public void setClientTimeZoneState(int clientTimeZoneState) {
        this._clientTimeZoneState = clientTimeZoneState;
    }
    public void setTimeZone(TimeZone timeZone) {
        this._timeZone = timeZone;
    }
    public TimeZone getClientTimeZone() {
        return _clientTimeZone;
    }
    public void setClientTimeZone(TimeZone clientTimeZone) {
        this._clientTimeZone = clientTimeZone;
    }
    
    public String getProperty(String key) {
        return _properties!=null ? _properties.get(key) : null;
    }
    /**
     * A null value removes the key, and the map is dropped once empty, so serialization writes
     * only the absent flag.
     */
    public void setProperty(String key, String value) {
        if(value==null) {
            if(_properties!=null) {
                _properties.remove(key);
                if(_properties.size()==0) {
                    _properties = null;
                }
            }
        } else {
            if(_properties==null) {
                _properties = new HashMap<String, String>();
            }
            _properties.put(key,value);
        }
    }
    
    public ComponentParameters getComponentParameters() {
        return _componentParameters;
    }
    public ComponentData getComponentData() {
        return _componentData;
    }
    public void setComponentData(ComponentData componentData) {
        this._componentData = componentData;
        // Setting component data also marks client time-zone detection as finished.
        _clientTimeZoneState = CLIENT_TZ_DONE;
    }
    
    public String[] getRunningContext() {
        return _runningContext;
    }
    public void setRunningContext(String[] runningContext) {
        _runningContext = runningContext;
    }
    
    // ========================================================================
    // Urls
    // ========================================================================
    
    public String getUrl(int index) {
        // Indexes at or beyond _urlCount return null; a negative index passes the check and throws
        // ArrayIndexOutOfBoundsException.
        if(index<_urlCount) {
            String path = _urlStack[index];
            int pos = path.indexOf(';');
            return pos>=0 ? path.substring(0,pos) : path;
        }
        return null;
    }
    
    public String[] getUrls() {
        String[] u = new String[_urlCount];
        for(int i=0;i<u.length;i++) {
            String path = _urlStack[i];
            int pos = path.indexOf(';');
            u[i] = pos>=0 ? path.substring(0,pos) : path;
        }
        return u;
    }
    
    /**
     * Drops the top URL and returns the previous one, which becomes the new top, still carrying
     * its ';' view-id suffix. Example: [C,B,A] with count 3 returns B, leaving count 2 and [B,A].
     */
    public String popPreviousUrl() {
        if (_urlCount >= 2) {
            String path = _urlStack[1];
            // Shift down
            System.arraycopy(_urlStack,1, _urlStack,0, _urlCount-1);
            _urlCount--;
            return path;
        }
        return null;
    }

    public void pushUrl(UIViewRootEx root) {
        String path = getViewRootUrl(root);
        if(path!=null) {
            // Shift up
            if(_urlCount>0) {
                // Shifts the entries up one, dropping the oldest when full. Example: capacity 2
                // holding [B,A]; pushing C copies min(2,1)=1 entry, giving [C,B] with the count
                // staying 2.
                System.arraycopy(_urlStack, 0, _urlStack, 1, Math.min(_urlCount, _urlStack.length-1));
            }
            _urlStack[0] = path;
            _urlCount = Math.min(_urlCount+1, _urlStack.length);
        }
    }
    
    public void updateUrl(UIViewRootEx root) {
        // Replaces only the top entry in place, and does nothing while the stack is empty.
        if(_urlCount==0) {
            return;
        }
        String path = getViewRootUrl(root);
        if(path!=null) {
            _urlStack[0] = path;
        }
    }
    
    private String getViewRootUrl(UIViewRootEx root) {
        // A null URL makes pushUrl and updateUrl skip. An empty URL is returned unchanged, without
        // a view id.
        String path = root.getRequestUrl();
        if(StringUtil.isNotEmpty(path)) {
            String id = root.getUniqueViewId();
            if(StringUtil.isNotEmpty(id)) {
                path = path + ';' + id;
            }
        }
        return path;
    }
    
    // ========================================================================
    // Dynamic viewIds
    // ========================================================================
    
    public String popTemporaryViewId() {
        // Returns the id once and clears it, so a second pop gives null until another push.
        String id = _temporaryViewId;
        _temporaryViewId = null;
        return id;
    }
    public void pushTemporaryViewId(String vid) {
        _temporaryViewId = vid;
    }
}
