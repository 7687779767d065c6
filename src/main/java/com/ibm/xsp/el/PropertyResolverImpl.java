/*
 * Resolves EL property and index access for the XPages runtime. Property-keyed calls handle
 * ResourceBundle, ViewRowData and DataObject bases directly (not every method covers all three);
 * other bases go to each registered PropertyResolverFactory in turn, and the first non-null
 * resolver returned handles the call. When no factory claims the base, the wrapped default
 * resolver answers. Index-keyed calls skip the direct type checks and start with the factories.
 * The factory list is fetched through the current FacesContextEx on every call, so a current
 * context must exist whenever a factory lookup is reached.
 */
package com.ibm.xsp.el;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.model.DataObject;
import com.ibm.xsp.model.ViewRowData;
import com.ibm.xsp.util.Delegation;

import java.util.Iterator;
import java.util.ResourceBundle;

import javax.faces.FacesException;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.PropertyResolver;

public class PropertyResolverImpl extends PropertyResolver {

	/**
	 * Looked up afresh on each call rather than cached, so it depends on
	 * FacesContextEx.getCurrentInstance() returning the context of the request being served.
	 */
	private ApplicationEx getApplicationEx() {
		return FacesContextEx.getCurrentInstance().getApplicationEx();
	}
	
    // The default PropertyResolver
    private PropertyResolver 	_resolver;

    // Construct a default property manager
    public PropertyResolverImpl() {
        try {
        	// Gets the fallback resolver through the "property-resolver" delegation key; any
        	// failure other than a FacesException is wrapped in one, so callers only ever see
        	// FacesException from this constructor.
        	_resolver = (PropertyResolver)Delegation.getImplementation("property-resolver");
        }catch(Exception ex){
        	if(ex instanceof FacesException) {
        		throw (FacesException)ex;
        	}
        	throw new FacesException(ex);
        }
    }
    
    /**
     * Uses the given resolver as the fallback for bases that neither the direct cases nor any
     * factory handle.
     */
    public PropertyResolverImpl(PropertyResolver rslv) {
    	_resolver = rslv;
    }

    public Class getType(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
        // Handle some known data types directly
        if( base instanceof ResourceBundle ) {
            // The type is the class of the looked-up object, found by the string form of the
            // property.
            Object o = ((ResourceBundle)base).getObject( property.toString() );
            return o.getClass();
        }else
        if( base instanceof ViewRowData ) {
            Object v = ((ViewRowData)base).getValue( property.toString() );
            return v==null ? null : v.getClass();
        }else
        if( base instanceof DataObject ) {
        	// The DataObject's declared type wins; only when it reports null is the class of the
        	// current value used. For example, a value of "abc" yields String, while a null value
        	// leaves the result null.
        	Class type = ((DataObject)base).getType(property);
        	if( type==null ) {
            	Object v = ((DataObject)base).getValue(property);
            	if( v!=null ) {
            		type = v.getClass();
            	}
        	}
        	return type;
        }
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	// Factories are asked in lookup order, and the first non-null resolver ends the
        	// search, so later factories and the default resolver never see this base.
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.getType(base,property);
        	}
        }
        // Else default
    	return _resolver.getType(base, property);
    }

    /**
     * No direct cases exist for index access, so ResourceBundle, ViewRowData and DataObject bases
     * also go through the factories first.
     */
    public Class getType(Object base, int index) throws EvaluationException, PropertyNotFoundException {
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.getType(base,index);
        	}
        }
        // Else default
    	return _resolver.getType(base, index);
    }

    public Object getValue(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
        // Handle some known data types directly
        if( base instanceof ResourceBundle ) {
            // Each direct case calls toString on the property, so a non-null property is expected
            // here.
            return ((ResourceBundle)base).getObject( property.toString() );
        }else
        if( base instanceof ViewRowData ) {
            return ((ViewRowData)base).getValue( property.toString() );
        }else
        if( base instanceof DataObject ) {
            return ((DataObject)base).getValue(property);
        }
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.getValue(base,property);
        	}
        }
        // Else default
    	return _resolver.getValue(base, property);
    }

    /**
     * Same order as the other index methods: the first factory resolver that claims the base,
     * otherwise the default.
     */
    public Object getValue(Object base, int index) throws EvaluationException, PropertyNotFoundException {
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.getValue(base,index);
        	}
        }
        // Else default
    	return _resolver.getValue(base, index);
    }

    /**
     * ResourceBundle has no direct case here, so read-only checks on bundles go to the factories
     * or the default resolver.
     */
    public boolean isReadOnly(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
        // Handle some known data types directly
        if( base instanceof ViewRowData ) {
            return ((ViewRowData)base).isReadOnly( property.toString() );
        }else
        if( base instanceof DataObject ) {
            return ((DataObject)base).isReadOnly(property);
        }
        // Give a chance to custom resolvers first
        // A null property is never read-only
        if( property==null ) {
        	// Reached only for bases other than ViewRowData and DataObject. A null property
        	// returns false here, before any factory or the default resolver is asked.
        	return false;
        }
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.isReadOnly(base,property);
        	}
        }
        // Else default
    	return _resolver.isReadOnly(base, property);
    }

    public boolean isReadOnly(Object base, int index) throws EvaluationException, PropertyNotFoundException {
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		return rslv.isReadOnly(base,index);
        	}
        }
        // Else default
    	return _resolver.isReadOnly(base, index);
    }

    /**
     * ViewRowData writes go through setColumnValue, keyed by the property's string form; a
     * ResourceBundle base falls through to the factories.
     */
    public void setValue(Object base, Object property, Object value) throws EvaluationException, PropertyNotFoundException {
        // Handle some known data types directly
        if( base instanceof ViewRowData ) {
            ((ViewRowData)base).setColumnValue( property.toString(), value );
            return;
        }else
        if( base instanceof DataObject ) {
            ((DataObject)base).setValue(property,value);
            return;
        }
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		rslv.setValue(base,property,value);
        		// Returns right after the first claiming resolver writes, so the value is written
        		// once.
        		return;
        	}
        }
        // Else default
    	_resolver.setValue(base, property, value);
    }

    /**
     * Index writes skip the direct cases and follow the same first-claiming-factory-then-default
     * order.
     */
    public void setValue(Object base, int index, Object value) throws EvaluationException, PropertyNotFoundException {
        // Give a chance to custom resolvers first
        for( Iterator it=getApplicationEx().getFactoryLookup().getFactories(PropertyResolverFactory.class); it.hasNext(); ) {
        	PropertyResolver rslv = ((PropertyResolverFactory)it.next()).getPropertyResolver(base);
        	if( rslv!=null ) {
        		rslv.setValue(base,index,value);
        		return;
        	}
        }
        // Else default
    	_resolver.setValue(base, index, value);
    }
}
