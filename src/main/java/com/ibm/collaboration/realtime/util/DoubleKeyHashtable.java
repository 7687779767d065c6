package com.ibm.collaboration.realtime.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DoubleKeyHashtable implements a wrapped Hashtable
 *
 */

public class DoubleKeyHashtable
{
    //
    // members
    //
    
    /** outer Hashtable **/
    private final Hashtable<Object, Hashtable<Object, Object>> _outerHashtable;
    
    /** initial capacity **/
    private int _initialCapacity = 10;
    
    /** load factor **/
    private float _loadFactor = 0.75f;
    
    /**
     * Constructs a new, empty hashtable with the default capacity and load factor.
     */
    public DoubleKeyHashtable()
    {
        // The no-argument form keeps the field defaults, so inner tables are created with capacity
        // 10 and load factor 0.75.
        _outerHashtable = new Hashtable<Object, Hashtable<Object, Object>>();
    }
    
    /**
     * Constructs a new, empty Hashtable with the specified initial capacity and default load factor, which is 0.75.
     * 
     * Params: initialCapacity – the initial capacity of the hashtable.
     * 
     * Throws: IllegalArgumentException – if the initial capacity is less than zero.
     * 
     * @param initialCapacity
     * @throws IllegalArgumentException
     */
    public DoubleKeyHashtable(int initialCapacity)
        throws IllegalArgumentException
    {
        // Hashtable rejects a negative capacity here, before any field is assigned.
        _outerHashtable = new Hashtable<Object, Hashtable<Object, Object>>(initialCapacity);
        // Every inner table created by put gets this same capacity, not only the outer one.
        _initialCapacity = initialCapacity;
    }
    
    /**
     * Constructs a new, empty Hashtable with the specified initial capacity and the specified load factor.
     * 
     * Params: 
     *   initialCapacity – the initial capacity of the hashtable.
     *   loadFactor – the load factor of the hashtable.
     * 
     * Throws: IllegalArgumentException – if the initial capacity is less than zero, or if the load factor is nonpositive.
     * 
     * @param initialCapacity
     * @param loadFactor
     * @throws IllegalArgumentException
     */
    public DoubleKeyHashtable(int initialCapacity, float loadFactor)
        throws IllegalArgumentException
    {
        // Hashtable throws IllegalArgumentException for a negative capacity or a nonpositive or
        // NaN load factor.
        _outerHashtable = new Hashtable<Object, Hashtable<Object, Object>>(initialCapacity, loadFactor);
        _initialCapacity = initialCapacity;
        // Inner tables created later by put reuse this load factor as well as the capacity.
        _loadFactor = loadFactor;
    }
    
    /**
     * Returns the number of keys in this hashtable, which is the sum of all internal Hashtables.
     * 
     * Returns: the number of keys in this hashtable.
     * 
     * @return number of keys in this hashtable, count includes internal Hashtables
     */
    public int size()
    {
        // not efficient, but used as little as possible
        int size = 0;
        // An empty outer table means no primary keys, so the loop can be skipped.
        if (_outerHashtable.size() == 0)
        {
            return 0;
        }
        // find all keys in the outer...
        Enumeration<Object> en = _outerHashtable.keys();
        // This walks every primary key and sums the sizes of their inner tables, so the cost grows
        // with the number of primary keys.
        while (en.hasMoreElements())
        {
            Object key = en.nextElement();
            try
            {
                Hashtable<Object, Object> h = _outerHashtable.get(key);
                // put and remove never leave an inner table empty, so each primary key adds at
                // least one to the count.
                size += h.size();
            }
            catch (ClassCastException e)
            {
                // this should not happen
                // this is not really a valid key on the outer...
                // remove it...
                _outerHashtable.remove(key);
            }
        }
        // The count is of (key1, key2) pairs, not of primary keys; two primary keys with three
        // secondary keys each give 6.
        return size;
    }
    
    /**
     * Tests if this hashtable maps no keys to values.
     * 
     * Returns: true if this hashtable maps no keys to values; false otherwise.
     * 
     * @return true if this hashtable maps no keys to values; false otherwise.
     */
    public boolean isEmpty()
    {
        // This is correct only because remove drops an inner table once it becomes empty; an outer
        // entry with an empty inner table would make isEmpty false while size is 0.
        return _outerHashtable.isEmpty();
    }
    
    /**
     * Tests if the specified object is a key in this hashtable.
     * 
     * Params: 
     *  key1 – primary value to look for as a key in this hashtable.
     *  key2 – secondary value to look for as a key in the hashtable for given primary key.
     * 
     * Returns: true if and only if the specified object is a key in this hashtable, as determined by the equals method; false otherwise.
     * 
     * @param key1 - primary key to lookup in the double key hashtable.
     * @param key2 - secondary key to lookup in the double key hashtable.
     * @return true if and only if the specified object is a key in this hashtable, as determined by the equals method; false otherwise.
     */
    public boolean containsKey(Object key1, Object key2)
    {
        try
        {
            // A null key1 makes Hashtable.get throw NullPointerException; only ClassCastException
            // is caught below.
            Hashtable<Object, Object > h = _outerHashtable.get(key1);
            if (h == null)
            {
                return false;
            }
            // A null key2 also throws NullPointerException from the inner Hashtable.
            return h.containsKey(key2);
        }
        catch (ClassCastException e)
        // we are looking through the outer Hashtable
        // with key1 and key2, one of these values is not the same
        // type as what is stored in Hashtable, so we cant have matched... But
        // still return false instead of an exception.
        {
            return false;
        }
    }
    
    /**
     * This operation is currently not supported. Returns false.
     * 
     * Params: value – value whose presence in this hashtable is to be tested.
     * 
     * Returns: true if and only if this hashtable maps one or more keys to this value. FALSE will be returned.
     */
    public boolean containsValue(Object value)
    {
        // not supported...
        return false;
    }
    
    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     * 
     * Params: key1 – primary key of the value desired.
     * 
     * Returns: the value to which the primary key is mapped in this hashtable; null if the key is not mapped to any value in this hashtable.
     * 
     * @param key1 - primary key.
     * @return get the Hashtable that is under the primary key.
     */
    public Hashtable<Object, Object> get(Object key1)
    {
        try
        {
            // This returns the live inner table, not a copy, so changes made through it change
            // this map. Emptying it by hand leaves an empty entry behind, which isEmpty then
            // counts.
            return _outerHashtable.get(key1);
        }
        catch (ClassCastException e)
        // we are looking through the outer Hashtable
        // with key1 and key2, one of these values is not the same
        // type as what is stored in Hashtable, so we cant have matched... But
        // still return null instead of an exception.
        {
            return null;
        }
    }
    
    /**
     * Returns the value to which the specified keys are mapped in this hashtable.
     * 
     * Params: 
     *  key1 – primary key of the value desired.
     *  key2 – secondary key of the value desired.
     * 
     * Returns: the value to which the primary key is mapped in this hashtable; null if the key is not mapped to any value in this hashtable.
     * 
     * @param key1 - primary key.
     * @param key2 - secondary key.
     * @return get the value that is under the primary key and secondary key.
     */
    public Object get(Object key1, Object key2)
    {
        try
        {
            // get the inner hashtable of key1
            Hashtable<Object, Object> h = _outerHashtable.get(key1);
            if (h == null)
            {
                return null;
            }
            // This returns null both when the pair is absent and when the key types do not match.
            return h.get(key2);
        }
        catch (ClassCastException e)
        // we are looking through the outer Hashtable
        // with key1 and key2, one of these values is not the same
        // type as what is stored in Hashtable, so we cant have matched... But
        // still return null instead of an exception.
        {
            return null;
        }
    }
    
    /**
     * Maps the specified key and secondary key to the specified value in this hashtable.
     * 
     * Params: 
     *  key1 – primary key on the hashkable.
     *  key2 – secondary key on the given hashtable for the primary key.
     *  value – value that needs to be added at the primary and secondary key.
     * 
     * Returns: the previous value of the specified key in this hashtable, or null if it did not have one before.
     * 
     * Throws: NullPointerException – if the key or value is null.
     * 
     * See Also: Object.equals(Object)
     * 
     * @param key1 - primary key.
     * @param key2 - secondary key.
     * @param value - value to be added.
     * @return the previous value added into the double key hashtable.
     * @throws NullPointerException
     */
    public Object put(Object key1, Object key2, Object value)
        throws NullPointerException
    {
        try
        {
            // Nulls are rejected before any lookup, so a failed put never creates an empty inner
            // table.
            if ((key1 == null) || (key2 == null) || (value == null))
            {
                throw new NullPointerException();
            }
            // get the inner hashtable of key1
            Hashtable<Object, Object> h = _outerHashtable.get(key1);
            // The inner table for a primary key is created lazily on its first secondary key.
            if (h == null)
            {
                // this hashtable does not exist, so create it and put it into the
                // outer Hashtable
                h = new Hashtable<Object, Object>(_initialCapacity, _loadFactor);
                // put it on the outer...
                _outerHashtable.put(key1, h);
            }
            // The return value is the value previously stored for the same pair, or null if there
            // was none.
            return h.put(key2, value);
        }
        catch (ClassCastException e)
        // we are looking through the outer Hashtable
        // with key1 and key2, one of these values is not the same
        // type as what is stored in Hashtable, so we cant have matched... But
        // still return null instead of an exception.
        {
            return null;
        }
    }
    
    /**
     * Removes the key (and its corresponding value) from this hashtable.
     * 
     * Params: 
     *  key1 – primary key that needs to be removed.
     *  key2 – secondary key on the hashtable that holds the primary key, which needs to be removed.
     * 
     * Returns: the value to which the key had been mapped in this hashtable, or null if the key did not have a mapping.
     * 
     * @param key1
     * @param key2
     * @return object that was associated with primary key1 and secondary key2, which has been removed, null if non is associated.
     */
    public Object remove(Object key1, Object key2)
    {
        try
        {
            Hashtable<Object, Object> h = _outerHashtable.get(key1);
            if (h == null)
            {
                return null;
            }
            else
            {
                // The removal happens first, so the emptiness check below sees the result of it.
                Object ret = h.remove(key2);
                // lets check if h is now empty, and if
                // so, remove it from the outer hashtable...
                if (h.isEmpty())
                {
                    // Dropping empty inner tables keeps isEmpty and keys() limited to primary keys
                    // that still hold values.
                    _outerHashtable.remove(key1);
                }
                return ret;
            }
        }
        catch (ClassCastException e)
        // we are looking through the outer Hashtable
        // with key1 and key2, one of these values is not the same
        // type as what is stored in Hashtable, so we cant have matched... But
        // still return null instead of an exception.
        {
            return null;
        }
    }
    
    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear()
    {
        _outerHashtable.clear();
    }
    
    /**
     * Returns an enumeration of the primary keys in this hashtable.
     * 
     * Returns: an enumeration of the primary keys in this hashtable.
     * 
     * @return an enumeration of the primary keys in this hashtable.
     */
    public Enumeration<Object> keys()
    {
        // The enumeration covers primary keys only; use get(key1) to reach the secondary keys.
        return _outerHashtable.keys();
    }
}
