/*
 * Describes a property of a simple type. It holds the Java class, an int type code, a localizable
 * flag, three binding permissions and an optional reference to a complex type definition. The
 * three-argument constructor derives the type code from the Java class through FacesSimpleTypes.
 * The no-argument constructor leaves the name, fragment and class null and the type at 0.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.registry.ref.ComplexDefinitionRef;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

public class SimplePropertyImpl extends AbstractFacesProperty implements FacesSimpleProperty, FacesReferenceContainer {
	private int _type;
	private boolean _localizable;
	private Class<?> _javaClass;
	private ComplexDefinitionRef _complexTypeRef;
	private boolean _allowNonBinding;
	private boolean _allowLoadTimeBinding;
	private boolean _allowRunTimeBinding;
	
	public SimplePropertyImpl() {
		super(null, null);
		this._type = 0;
		// All three kinds of binding are allowed by default; the setters below can switch each one
		// off.
		this._allowNonBinding = true;
		this._allowLoadTimeBinding = true;
		this._allowRunTimeBinding = true;
	}
	
	public SimplePropertyImpl(FacesLibraryFragment disp, String name, Class<?> javaClass) {
		super(disp, name);
		this._type = 0;
		this._allowNonBinding = true;
		this._allowLoadTimeBinding = true;
		this._allowRunTimeBinding = true;
		// The class is set first, then the type code derived from it. A later setType overrides
		// that code.
		this.setJavaClass(javaClass);
		this.setType(FacesSimpleTypes.getType(javaClass));
	}
	
	public int getType() {
		return this._type;
	}
	
	public boolean isLocalizable() {
		return this._localizable;
	}
	
	public void setLocalizable(boolean local) {
		this._localizable = local;
	}
	
	public void setType(int type) {
		this._type = type;
	}
	
	public Class<?> getJavaClass() {
		return this._javaClass;
	}
	
	public void setJavaClass(Class<?> javaClass) {
		this._javaClass = javaClass;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(this.getName());
		buf.append(" ");
		buf.append(this.getJavaClass().getName());
		buf.append("(@");
		// The hash code makes the output tell apart two instances with the same name and class.
		buf.append(this.hashCode());
		buf.append(")");
		return buf.toString();
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void setComplexDefinitionRef(ComplexDefinitionRef ref) {
		this._complexTypeRef = ref;
	}
	public FacesDefinition getTypeDefinition() {
		// Resolves through the reference on each call. Returns null when no complex type reference
		// has been set.
		return (null != this._complexTypeRef) ? this._complexTypeRef.getComplexDefinition() : null;
	}
	public void refreshReferences() {
		// Does nothing when no complex type reference is set.
		if (null != this._complexTypeRef) {
			this._complexTypeRef.refreshReferences();
		}
	}
	
    public boolean isAllowLoadTimeBinding() {
    	return this._allowLoadTimeBinding;
    }
    public boolean isAllowNonBinding() {
    	return this._allowNonBinding;
    }
    public boolean isAllowRunTimeBinding() {
    	return this._allowRunTimeBinding;
    }
    public void setAllowLoadTimeBinding(boolean allow) {
    	this._allowLoadTimeBinding = allow;
    }
    public void setAllowNonBinding(boolean allow) {
    	this._allowNonBinding = allow;
    }
    public void setAllowRunTimeBinding(boolean allow) {
    	this._allowRunTimeBinding = allow;
    }

}
