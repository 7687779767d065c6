/*
 * Stores a Map for externalization as a type code (HashMap, Hashtable or PropertyMap) or, for any
 * other class, its name, plus a flat array of converted keys and values. restore builds an empty
 * map of the recorded kind, converts the pairs back and puts them in. It then attaches the
 * component if the map is a ComponentBindingObject. The read and write methods handle the type
 * byte, class name and array in the same order.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.binding.PropertyMap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

class SerializableStateMap implements Externalizable {
    private static final int UNKNOWN = 0;
    private static final int HASHMAP = 1;
    private static final int HASHTABLE = 2;
    private static final int PROPERTYMAP = 3;

    private int _type;
    private String _mapClass;
    private Object[] _data;

    @Override
	public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(_type);
        out.writeObject(_mapClass);
        out.writeObject(_data);
    }

    @Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        _type = in.readByte();
        _mapClass = (String)in.readObject();
        _data = (Object[])in.readObject();
    }

    public SerializableStateMap() {
    }
    
    protected SerializableStateMap(FacesContext context, Map map) {
        storeType(map);
        
        if (!map.isEmpty()) {
            // Keys and values are stored alternately
            _data = new Object[map.size() * 2];
            
            int i = 0;
            Iterator<Map.Entry> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                _data[i++] = FacesUtil.objectToSerializable(context, entry.getKey());
                _data[i++] = FacesUtil.objectToSerializable(context, entry.getValue());
            }
        }
    }
    
	private void storeType(Map map) {
		Class c = map.getClass();
		if (c == HashMap.class) {
			_type = HASHMAP;

		} else if (c == Hashtable.class) {
			_type = HASHTABLE;

		} else if (c == PropertyMap.class) {
			_type = PROPERTYMAP;

		} else { // Unknown mapping
			_type = UNKNOWN;
			_mapClass = c.getName();
		}
	}
    
	@SuppressWarnings("unchecked")
	private Map restoreType(FacesContext context) {
		switch (_type) {
		case HASHMAP: {
			return new HashMap(getMapSize());
		}

		case HASHTABLE: {
			return new Hashtable(getMapSize());
		}

		case PROPERTYMAP: {
			return new PropertyMap(getMapSize());
		}

		default: {
			return (Map) ClassLoaderUtil.createInstanceViaContextClassLoader(context, _mapClass, getClass());
		}
		}
	}

  
	private int getMapSize() {
		if (null == _data)
			return 0;

		return _data.length;
	}

	@SuppressWarnings("unchecked")
	public Map restore(FacesContext context, UIComponent component) {
		Map map = restoreType(context);
		if (null == _data)
			return map;

		// The index advances by two on each pass inside the body, one step for the key and one for
		// the value, which keeps the pairs aligned.
		for (int i = 0; i < _data.length;) {
			Object key = FacesUtil.objectFromSerializable(context, component, _data[i++]);
			Object value = FacesUtil.objectFromSerializable(context, component, _data[i++]);
			// Entries whose value converts back to null are skipped and never put into the map.
			if (null == value)
				continue;

			map.put(key, value);
		}

		if (map instanceof ComponentBindingObject) {
			((ComponentBindingObject) map).setComponent(component);
		}

		return map;
	}
}
