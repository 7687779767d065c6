/*
 * Holds a named preference whose value is a list of strings, with flags that record whether it was
 * modified or deleted. Every value mutator first clears the deleted flag and sets the modified
 * flag, and the constructor does the same through setValues, so a new preference starts modified.
 * Equality and the string form are both built from the name followed by the values joined with
 * semicolons. createCopy gives the copy its own list, whereas setValues keeps the list it is
 * given.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.IPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public final class Preference implements IPreference 
{
	private final Logger logger = Logger.getLogger(Preference.class.getPackage().getName());
	private final String CLAZZ = Preference.class.getName();
	
    private final String name;
    /**
     * setValues replaces this list with the one it is given, so setValue and appendValue may then
     * change a list the caller still holds.
     */
    private List values = new ArrayList();
    private boolean isDeleted = false;
    private boolean isModified = false;
    public boolean isEntPref = false;

    protected Preference(String n, List v) {
        logger.entering(CLAZZ, "Preference", new Object[] {n, v});
        
        setModifiedFlag(true);
        
        name = n;
        setValues(v);
        
        logger.exiting(CLAZZ, "Preference");
    }

    public String getName() { 
        logger.exiting(CLAZZ, "getName", name);
    	return name; 
    }

    public List getValues() { 
        logger.exiting(CLAZZ, "getValues", values);
    	return values; 
    }
    
    public boolean isDeleted() {
        logger.exiting(CLAZZ, "isDeleted", new Boolean(isDeleted));
        return isDeleted;
    }
    
    public boolean isModified() {
        logger.exiting(CLAZZ, "isModified", new Boolean(isModified));
        return isModified;
    }

    protected boolean setValue(String value) {
        logger.entering(CLAZZ, "setValues", new Object[] {value});
        
        setDeletedFlag(false);
        setModifiedFlag(true);
        
        // Clears then adds, so the result is a one-element list; for example values [a, b]
        // followed by setValue(c) leaves [c].
        values.clear();
        boolean result = values.add(value);

        logger.exiting(CLAZZ, "setValue", new Boolean(result));
        return result;
    }

    protected void setValues(List value) {
        logger.entering(CLAZZ, "setValues", new Object[] {value});
        
        setDeletedFlag(false);
        setModifiedFlag(true);
        
        // A null list is replaced by an empty ArrayList, so values is never null after
        // construction.
        if (value != null) {
            this.values = value;
        } else {
            logger.finest("values was null");
            this.values = new ArrayList();
        }
        
        logger.exiting(CLAZZ, "appendValue");
    }
    
    protected boolean appendValue(final String value) {
    	logger.entering(CLAZZ, "appendValue", new Object[] {value});
    	
    	setDeletedFlag(false);
    	setModifiedFlag(true);
    	
    	boolean result = values.add(value);
    	
    	logger.exiting(CLAZZ, "setValue", new Boolean(result));
    	
    	return result;
    }

    public boolean equals(Object obj) {
        logger.entering(CLAZZ, "equals", new Object[] {obj});
        
        // short cut when the same object is passed in.
        if (this == obj) {
            logger.exiting(CLAZZ, "equals", Boolean.valueOf(true));
            return true; 
        }
        if (obj instanceof IPreference) {
            IPreference other = (IPreference) obj;
            // Two preferences are equal when their rendered strings match, e.g. name font with
            // values [a, b] renders as font = a;b; the modified and deleted flags are not
            // compared, and the same values in another order make the two unequal.
            if (toString().equals(other.toString())) {
                logger.exiting(CLAZZ, "equals", Boolean.valueOf(true));
                return true;
            }
        }
        logger.exiting(CLAZZ, "equals", Boolean.valueOf(false));
        return false;
    }
    
    public String toString() {
        logger.entering(CLAZZ, "toString");
        
        StringBuffer buff = new StringBuffer();
        buff.append(name);
        buff.append(" = ");
        buff.append(valuesAsString());

        logger.exiting(CLAZZ, "toString", buff.toString());
        return buff.toString();
    }

    public String valuesAsString() {
        logger.entering(CLAZZ, "valuesAsString");

    	StringBuffer buff = new StringBuffer();
    	
    	// Each element is cast to String, so the list must hold only strings; an empty list yields
    	// an empty string and a single value yields it with no separator.
    	Iterator i = values.iterator();
        while(i.hasNext()) {
            buff.append((String) i.next());
            if (i.hasNext()) {
                buff.append(";");
            }
        }
        
        logger.exiting(CLAZZ, "valuesAsString", buff.toString());
        return buff.toString();
    }

    /**
     * Only the flag changes and the values stay as they are; any later value mutator sets it back
     * to false.
     */
    public void setDeletedFlag(boolean delete) {
        logger.finest("Setting Deleted Flag: " + name + " is deleted = " + delete);
        this.isDeleted = delete;
    }

    public void setModifiedFlag(boolean modify) {
        logger.finest("Setting Deleted Flag: " + name + " is modified = " + modify);
        this.isModified = modify;
    }

    public String getFirstValue() {
        logger.entering(CLAZZ, "getFirstValue");        
        
        // Null for an empty list, otherwise the element at index 0.
        if (values.isEmpty()) {
            logger.exiting(CLAZZ, "getFirstValue", null);
            return null;
        } else {
            logger.exiting(CLAZZ, "getFirstValue", values.get(0));
            return (String) values.get(0);
        }
    }

    public IPreference createCopy() {
        logger.entering(CLAZZ, "createCopy");
        // The copy gets its own ArrayList of the same elements and, through the constructor,
        // starts modified and not deleted whatever this preference's flags are.
        Preference copy = new Preference(name, new ArrayList(values));
        logger.exiting(CLAZZ, "createCopy", copy);
        return copy;
    }
}
