/*
 * Captures a StateHolder as its class name plus the object returned by its saveState, so the pair
 * can be written by Java externalization and later turned back into a new instance. The protected
 * constructor does the capture. writeExternal and readExternal move both fields in the same order.
 * restore rebuilds the holder through the context class loader, replays the saved data and, for
 * component bindings, attaches the given component.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.binding.ComponentBindingObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

class SerializableState implements Externalizable {
    private String _className;
    private Object _data;

    @Override
	public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_className);
        out.writeObject(_data);
    }

    @Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        _className = (String)in.readObject();
        _data = in.readObject();
    }
    
    public SerializableState() {
    }
    
    protected SerializableState(FacesContext context, StateHolder stateHolder) {
        if (null == context || null == stateHolder) throw new NullPointerException();

        _className = stateHolder.getClass().getName();
        _data = stateHolder.saveState(context);
    }
    
    public StateHolder restore(FacesContext context, UIComponent component) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Null saved data means there is nothing to rebuild, so restore returns null without
        // loading the class.
        if (null == _data) return null;
        
        ClassLoader loader = ClassLoaderUtil.getContextClassLoader(context, getClass());
        StateHolder stateHolder = (StateHolder)loader.loadClass(_className).newInstance();
        stateHolder.restoreState(context, _data);
        
        if (stateHolder instanceof ComponentBindingObject) {
        	((ComponentBindingObject)stateHolder).setComponent(component);
        }

        return stateHolder;
    }
}
