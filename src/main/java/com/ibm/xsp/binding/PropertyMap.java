/*
 * Holds the properties of a composite component, whose values may be value bindings, nested
 * PropertyMaps or lists of either, with typed getters that throw when a value is null or of
 * another type. Bindings can be evaluated in two modes. In lazy mode, get evaluates a binding on
 * every read without storing the result. The begin/end evaluate calls instead replace each binding
 * with its value for a while, keep the originals in _savedBindings and put them back at the end,
 * so the saved state holds expressions rather than computed values. Each begin must be matched by
 * its end before saveRoot, which otherwise logs a warning and restores the bindings itself.
 */
package com.ibm.xsp.binding;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Map implementation for the properties of the composite components.
 *<br>
 * Once evaluated, the value bindings are restored so that the evaluated
 *   values are not encoded in the state produced.
 *<br>
 */
public class PropertyMap extends HashMap<String, Object> {
    
    /**
     * While true, get evaluates bindings on read and setEvaluateValueBindings does nothing, so
     * eager evaluation and restoring are both suspended.
     */
    private boolean _lazyEvaluate;
    /**
     * True between a begin and its matching end evaluate call; repeated calls in the same
     * direction are ignored.
     */
    private boolean _evaluateValueBindings;
    private boolean _transientFlag;
    
    private static final long serialVersionUID = 1L;

    // A constant for accessing the composite data from the composite component.
    public static final String COMPOSITEDATA = "compositeData";

    /**
     * Originals of evaluated bindings by key: a ValueBinding for a plain entry, or, for a list
     * entry, an Object[][] of {Integer index, ValueBinding} pairs; it is null when nothing is
     * waiting to be restored.
     */
    private HashMap<String,Object> _savedBindings;
    
    public PropertyMap(int size) {
    	// A load factor of 2 lets the map hold more entries than buckets before resizing.
    	super(size, 2f);
    }

    public PropertyMap() {
    }
    
    public ValueBinding getValueBinding(String key) {
        // Returns the stored object without evaluation; if the key holds a non-null value that is
        // not a binding, such as a binding already replaced by its value, the cast throws
        // ClassCastException.
        return (ValueBinding)super.get(key);
    }
    
    public Object get(Object key) {
        Object o = super.get(key); 
        // The evaluated value is not stored, so in lazy mode each read evaluates the binding again
        // against the current FacesContext.
        if(_lazyEvaluate && o instanceof ValueBinding ) {
            return lazyEvaluate((ValueBinding)o);
        }
        return o;
    }
    
    private Object lazyEvaluate(ValueBinding b) {
        return b.getValue(FacesContext.getCurrentInstance());
    }
    
    public void beginEvaluateRoot(FacesContext context, UIComponent component) {
        // The root starts with an empty id; ids and the values map are only passed down to nested
        // maps, building paths such as "/address" and "/address/street".
        setEvaluateValueBindings(context,component,this,"",true);
    }
    public void endEvaluateRoot(FacesContext context, UIComponent component) {
        setEvaluateValueBindings(context,component,this,"",false);
    }

    public void beginEvaluatePropertyType(FacesContext context, UIComponent component, PropertyMap values, String id) {
        setEvaluateValueBindings(context,component,values,id,true);
    }
    public void endEvaluatePropertyType(FacesContext context, UIComponent component, PropertyMap values, String id) {
        setEvaluateValueBindings(context,component,values,id,false);
    }

    @SuppressWarnings("unchecked")
    private void setEvaluateValueBindings(FacesContext context, UIComponent component, PropertyMap values, String id, boolean evaluateValueBindings) {
        // A call matching the current state returns at once, so a second begin does not evaluate
        // already replaced values again.
        if(evaluateValueBindings==_evaluateValueBindings) {
            return;
        }
        // In lazy mode nothing is evaluated or restored; for this reason saveRoot clears lazy mode
        // before forcing a restore.
        if(_lazyEvaluate) {
            return;
        }
        
        _evaluateValueBindings = evaluateValueBindings;
        // Restore the bindings
        if(!_evaluateValueBindings) {
            // On end, the saved originals are put back first: plain entries by key, and list
            // entries by index into the list now stored under that key.
            if(_savedBindings!=null) {
                for( Entry<String, Object> e: _savedBindings.entrySet() ) {
                    Object o = e.getValue();
                    if(o instanceof ValueBinding) { // a simple value binding
                        ValueBinding vb = (ValueBinding)o;
                        put(e.getKey(),vb);
                    } else { // A list of bindings...
                        String key = e.getKey();
                        // get returns the raw list here because lazy mode was ruled out above.
                        Object v = get(key);
                        if(v instanceof List) {
                            List list = (List)v;
                            int len = list.size();
                            Object[][] arr = (Object[][])o;
                            for( Object[] sub : arr ) {
                                int index = ((Integer)sub[0]).intValue();
                                ValueBinding vb = (ValueBinding)sub[1];
                                // Saved pairs {0,vbA} and {2,vbB} restore slots 0 and 2 of a
                                // three-item list; if the list has shrunk to two items, index 2
                                // logs a warning and the loop stops, leaving later pairs
                                // unrestored.
                                if(index<len) {
                                    list.set(index,vb);
                                } else {
                                    handleCouldNotRestoreList(key);
                                    break;
                                }
                            }
                        } else {
                            // A key that no longer holds a list cannot be restored and is only
                            // logged.
                            handleCouldNotRestoreList(key);
                        }
                    }
                }
                // Cleared so that the next begin starts collecting originals from scratch.
                _savedBindings = null;
            }
        }
        
        // Lookup for evaluate the local ones
        for( Entry<String, Object> e: entrySet() ) {
            // Nested maps receive the same begin or end call and keep their own flags and saved
            // bindings; plain bindings and list items are evaluated only on begin, since
            // _evaluateValueBindings already holds the new flag.
            Object value = e.getValue();
            if(value instanceof PropertyMap) {
                PropertyMap sub = (PropertyMap)value;
                String subId = id+"/"+e.getKey();
                if(evaluateValueBindings) {
                    sub.beginEvaluatePropertyType(context,component,values,subId);
                } else {
                    sub.endEvaluatePropertyType(context,component,values,subId);
                }
            }
            else if(value instanceof List) {
                // we need to check each item of the list
                // Bindings are collected into a list because
                // the value originals ValueBindings have to be restored before
                // the state of the component is saved. Else, the
                // expressions would be saved twice.
                int index=0;
                List list = (List)value;
                List lazyList = null; 
                for(Object item:list) {
                    if(item instanceof PropertyMap) {
                        PropertyMap sub = (PropertyMap)item;
                        // All map items of one list share the same sub-id, without the item index.
                        String subId = id+"/"+e.getKey();
                        if(evaluateValueBindings) {
                            sub.beginEvaluatePropertyType(context,component,values,subId);
                        } else {
                            sub.endEvaluatePropertyType(context,component,values,subId);
                        }
                    }
                    else if(_evaluateValueBindings && item instanceof ValueBinding) {
                        ValueBinding vb = (ValueBinding)item;
                        Object v = vb.getValue(context);
                        list.set(index, v);
                        Object[] saved = new Object[]{index,vb};
                        if(lazyList==null) {
                            lazyList = new ArrayList();
                        }
                        lazyList.add(saved);
                    }
                    index++;
                }
                if(lazyList!=null) { // we put this list into the savedBindings map
                    // Stored only when at least one item was a binding, so lists without bindings
                    // leave no restore entry.
                    Object[][] objects = new Object[lazyList.size()][];
                    objects = (Object[][])lazyList.toArray(objects);
                    if(_savedBindings==null) {
            	        _savedBindings = new HashMap<String, Object>();
                    }
                    _savedBindings.put(e.getKey(),objects);
                }
            }
            else if(_evaluateValueBindings) {
                if(value instanceof ValueBinding) {
                    ValueBinding vb = (ValueBinding)value;
                    Object v = vb.getValue(context);
                    String key = e.getKey();
                    // Replacing the value of a key already present is not a structural change to
                    // the HashMap, so this put does not break the iteration over entrySet.
                    put(key,v);
                    if(_savedBindings==null) {
            	        _savedBindings = new HashMap<String, Object>();
                    }
                    _savedBindings.put(key,vb);
                }
            }
        }
    }
    
    
    private void handleCouldNotRestoreList(String key) {
        // Logs the key at warning level only; the restore problem does not stop the end call.
        if( CoreLogger.get().isWarnEnabled() ) {
            String msg = ResourceHandler.getString("PropertyMap.CouldNotRestoreList");
            CoreLogger.get().warnp(this,"handleCouldNotRestoreList",msg,new Object[]{key});
        }
    }
    
    // This method instead of get is used by properties to demonstrate the intent
    // of the code
    public Object getProperty(String key) {
        return get(key);
    }
    
    public void setProperty(String key, Object value) {
        put(key,value);
    }
    public void setTransient(boolean b) {
        _transientFlag = b;
    }
    public boolean isTransient() {
        return _transientFlag;
    }
    
    public Object saveRoot(FacesContext context, UIComponent component) {
        // An unmatched begin at save time is logged, lazy mode is switched off so the restore is
        // not skipped, and the original bindings are put back before serializing.
        if(_evaluateValueBindings) {
            if(CoreLogger.get().isWarnEnabled()) {
                String msg = ResourceHandler.getLoggingString("warn.PropertyMap.ThePropertyMapwasinaninvalidstate");
                CoreLogger.get().warnp(this,"saveRoot",msg,new Object[0]);
            }
            _lazyEvaluate = false;
            setEvaluateValueBindings(context,component,this,"",false);
        }
        return FacesUtil.objectToSerializable(context,this);
    }
    
    public void restoreRoot(FacesContext context, UIComponent component, Object value) {
        Map values = (Map)FacesUtil.objectFromSerializable(context,component,value);
        if(values!=null) {
            // Merges the restored entries into the current ones without clearing first; a null
            // result leaves the map unchanged.
            super.putAll(values);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // 

    public char getCharacter(String propertyName) throws FacesExceptionEx {
        // Typed getters read through get, so lazy mode evaluates bindings first, and they need the
        // exact wrapper type: getLong on a key holding Integer 5 throws rather than widening.
        Object o = getProperty(propertyName);
        if(o instanceof Character) {
            return ((Character)o).charValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }

    public void setCharacter(String propertyName, char c) {
        // The setters store boxed values: Character, Byte, Float and Double are built explicitly
        // and the others by autoboxing, which gives the same result for the typed getters.
        setProperty(propertyName,new Character(c));
    }

    public byte getByte(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Byte) {
            return ((Byte)o).byteValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setByte(String propertyName, byte b) {
        setProperty(propertyName,new Byte(b));
    }

    public short getShort(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Short) {
            return ((Short)o).shortValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setShort(String propertyName, short s) {
        setProperty(propertyName,s);
    }

    public int getInteger(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Integer) {
            return ((Integer)o).intValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setInteger(String propertyName, int i) {
        setProperty(propertyName,i);
    }

    public long getLong(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Long) {
            return ((Long)o).longValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setLong(String propertyName, long l) {
        setProperty(propertyName,l);
    }

    public float getFloat(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Float) {
            return ((Float)o).floatValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setFloat(String propertyName, float f) {
        setProperty(propertyName,new Float(f));
    }

    public double getDouble(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Double) {
            return ((Double)o).doubleValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return 0;
    }
    public void setDouble(String propertyName, double f) {
        setProperty(propertyName,new Double(f));
    }

    public boolean getBoolean(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return false;
    }
    public void setBoolean(String propertyName, boolean b) {
        setProperty(propertyName,b);
    }

    public String getString(String propertyName) throws FacesExceptionEx {
        Object o = getProperty(propertyName);
        if(o instanceof String) {
            return (String)o;
        }
        throwException(propertyName,o);
        // since the method throws, this code is unreachable
        return null;
    }
    public void setString(String propertyName, String s) {
        setProperty(propertyName,s);
    }
  
    /**
     * Always throws: a null value gets a message naming the property, and any other value gets one
     * naming the property and its actual class.
     */
    private void throwException(String name, Object v) throws FacesExceptionEx {
        Object[] params=null;
        String message;
        if(v==null) {
            message = ResourceHandler.getString("PropertyMap.Nullvalueforcompositecomponentpro");
            params = new Object[]{name};
        } else {
            message = ResourceHandler.getString("PropertyMap.Illegaltype1compositecomponentpro");
            params = new Object[]{name,v.getClass()};
        }
        throw new FacesExceptionEx(StringUtil.format(message,params));
    }

    ////////////////////////////////////////////////////////////////////////////

    public void beginLazyEvaluate(FacesContext context, UIComponent component) {
        // Only flips the flag; the context and component arguments are not used.
        _lazyEvaluate =  true;
    }

    public void endLazyEvaluate(FacesContext context, UIComponent component) {
        _lazyEvaluate =  false;
    }
}
