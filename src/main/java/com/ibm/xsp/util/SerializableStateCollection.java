/*
 * Turns a Collection into an externalizable form: a type code for ArrayList or Vector, or the
 * class name for any other class, plus an array of the elements, each passed through
 * FacesUtil.objectToSerializable. restore reverses this by creating an empty collection of the
 * recorded kind, sized to the element count. It converts each stored element back, adds the
 * non-null ones, and then binds the component when the collection is a ComponentBindingObject.
 * writeExternal and readExternal must keep the byte, name, array order in step.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.binding.ComponentBindingObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

class SerializableStateCollection implements Externalizable {
  private static final long serialVersionUID = 5907389716279889637L;

  private static final int UNKNOWN = 0;
  private static final int ARRAY_LIST = 1;
  private static final int VECTOR = 2;

  private int _type;
  private String _listClass;
  private Object[] _data;
  
  @Override
public void writeExternal(ObjectOutput out) throws IOException {
      out.writeByte(_type);
      out.writeObject(_listClass);
      out.writeObject(_data);
  }

  @Override
public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      _type = in.readByte();
      _listClass = (String)in.readObject();
      _data = (Object[])in.readObject();
  }

  public SerializableStateCollection() {
  }
  
  protected SerializableStateCollection(FacesContext context, Collection collection) {
      storeType(collection);
      // An empty collection leaves _data null, which restore treats as no elements, so it returns
      // just the empty collection.
      if (collection.size() > 0) {
          _data = new Object[collection.size()];

          Iterator iterator = collection.iterator();
          int i = 0;
          while (iterator.hasNext()) {
              _data[i++] = FacesUtil.objectToSerializable(context, iterator.next());
          }
      }
  }
  
	private void storeType(Collection collection) {
		Class c = collection.getClass();
		// The comparison is on the exact class, so a subclass of ArrayList or Vector falls to the
		// UNKNOWN branch and is recreated by name.
		if (c == ArrayList.class) {
			_type = ARRAY_LIST;

		} else if (c == Vector.class) {
			_type = VECTOR;

		} else { // Unknown mapping
			_type = UNKNOWN;
			_listClass = c.getName();
		}
	}
    
	@SuppressWarnings("unchecked")
	private Collection restoreType(FacesContext context) {
		switch (_type) {
		case ARRAY_LIST: {
			return new ArrayList(getListSize());
		}

		case VECTOR: {
			return new Vector(getListSize());
		}

		default: {
			return (Collection) ClassLoaderUtil.createInstanceViaContextClassLoader(context, _listClass, getClass());
		}
		}
	}

  
	private int getListSize() {
		if (null == _data)
			return 0;

		return _data.length;
	}

	public Collection restore(FacesContext context, UIComponent component) {
		Collection collection = restoreType(context);
		if (null == _data)
			return collection;

		for (int i = 0; i < _data.length; i++) {
			Object object = FacesUtil.objectFromSerializable(context, component, _data[i]);
			// Elements that convert back to null are dropped, so the restored collection can be
			// shorter than the saved one.
			if (null != object) {
				collection.add(object);
			}
		}
    
        if (collection instanceof ComponentBindingObject) {
        	((ComponentBindingObject)collection).setComponent(component);
        }
    	
		return collection;
	}
}
