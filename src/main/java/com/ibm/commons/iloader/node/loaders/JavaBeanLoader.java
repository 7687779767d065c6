/*
 * Exposes plain Java bean classes to the node loader as class definitions whose members are the
 * readable bean properties, with every value passed as a string. loadNativeClass introspects a
 * class into a BeanClassDef, and the other lookups (getClassOf, loadClass) route through it,
 * building a new definition on every call with no cache in this loader. getValue calls a
 * property's getter and turns the result into text. setValue converts the text with convert to the
 * setter's parameter type and calls the setter. Both find the property descriptor through
 * descriptor. The only state shared by the definitions is the loader's namespace.
 */
package com.ibm.commons.iloader.node.loaders;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IPropertyEditor;
import com.ibm.commons.iloader.node.IScript;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.util.StringUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loader of plain Java beans: the members are the bean's properties (getter, optional setter),
 * values are converted to and from strings.
 */
public class JavaBeanLoader extends AbstractLoader {

	/**
	 * The namespace every class definition reports and the only one handleNamespace accepts; a
	 * null given to the constructor is stored as the empty string.
	 */
	private final String namespace;

	public JavaBeanLoader(String namespace) {
		this.namespace = namespace != null ? namespace : "";
	}

	/**
	 * An inner, non-static class, so getNamespaceURI and getLoader can reach the enclosing loader.
	 */
	private class BeanClassDef implements IClassDef {
		private final Class<?> beanClass;
		/**
		 * Readable properties keyed by name, in the order the introspector returned them; the
		 * LinkedHashMap keeps that order for getMembers.
		 */
		private final Map<String, BeanAttribute> members = new LinkedHashMap<String, BeanAttribute>();

		BeanClassDef(Class<?> beanClass) throws IntrospectionException {
			this.beanClass = beanClass;
			// Stopping the introspection at Object.class leaves out properties inherited from
			// Object, such as the "class" property of getClass.
			BeanInfo info = Introspector.getBeanInfo(beanClass, Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				// Properties with a setter but no getter are skipped, so every member can be read;
				// a property with a getter but no setter becomes a read-only member.
				if (pd.getReadMethod() != null) {
					members.put(pd.getName(), new BeanAttribute(this, pd));
				}
			}
		}

		public String getName() {
			return beanClass.getName();
		}

		public String getDisplayName() {
			return beanClass.getSimpleName();
		}

		public String getNamespaceURI() {
			return namespace;
		}

		public ILoader getLoader() {
			return JavaBeanLoader.this;
		}

		public Object getNativeClass() {
			return beanClass;
		}

		public Object newInstance(Object objectContainer) throws NodeException {
			try {
				// objectContainer is not used; any failure, such as no no-argument constructor or
				// an exception thrown inside it, is wrapped in a NodeException.
				return beanClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new NodeException(e, "Cannot create {0}", beanClass.getName());
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Iterator<IMember> getMembers() {
			// The raw cast is needed because an Iterator of BeanAttribute is not an Iterator of
			// IMember in Java generics.
			return (Iterator) members.values().iterator();
		}

		public IMember getMember(String name) {
			return members.get(name);
		}
	}

	/**
	 * A static nested class, so it holds its owning definition in parent; descriptor is read
	 * directly by the loader's descriptor method.
	 */
	private static class BeanAttribute implements IAttribute {
		private final BeanClassDef parent;
		private final PropertyDescriptor descriptor;

		BeanAttribute(BeanClassDef parent, PropertyDescriptor descriptor) {
			this.parent = parent;
			this.descriptor = descriptor;
		}

		public IClassDef getParent() {
			return parent;
		}

		public String getName() {
			return descriptor.getName();
		}

		public String getDisplayName() {
			return descriptor.getDisplayName();
		}

		public String getDescription() {
			return descriptor.getShortDescription();
		}

		public String getCategory() {
			return null;
		}

		/**
		 * Integral types up to int map to TYPE_INTEGER, while long joins float and double in
		 * TYPE_NUMBER; char and every other type fall through to TYPE_STRING.
		 */
		public int getType() {
			Class<?> t = descriptor.getPropertyType();
			if (t == boolean.class || t == Boolean.class) {
				return TYPE_BOOLEAN;
			}
			if (t == int.class || t == Integer.class || t == short.class || t == Short.class || t == byte.class || t == Byte.class) {
				return TYPE_INTEGER;
			}
			if (t == long.class || t == Long.class || t == float.class || t == Float.class || t == double.class || t == Double.class) {
				return TYPE_NUMBER;
			}
			return TYPE_STRING;
		}

		public IClassDef getTypeDef() {
			return null;
		}

		public boolean isReadOnly() {
			// Without a setter the member is read-only, and setValue rejects it before any
			// conversion.
			return descriptor.getWriteMethod() == null;
		}

		public boolean isVisible(Object instance) {
			return true;
		}

		public String getDefaultValue() {
			return null;
		}

		public IPropertyEditor getEditor() {
			return null;
		}

		public boolean isScriptable(IScript script) {
			return false;
		}

		public ILookup getLookup() {
			return null;
		}

		public IValidator getScriptValidator(Object instance) {
			return null;
		}
	}

	/** The class definition of a bean class. */
	public IClassDef loadNativeClass(Class<?> beanClass) throws NodeException {
		try {
			// Introspects anew on each call, so two calls for one class give two distinct
			// definitions.
			return new BeanClassDef(beanClass);
		} catch (IntrospectionException e) {
			throw new NodeException(e, "Cannot read bean class {0}", beanClass.getName());
		}
	}

	public boolean handleNamespace(String namespaceUri) {
		// A null namespace URI is compared as the empty string, so it matches a loader built with
		// null or "".
		return StringUtil.equals(namespace, namespaceUri == null ? "" : namespaceUri);
	}

	public String[] getNamespaces() {
		return new String[] { namespace };
	}

	public boolean isNativeClass(Object nativeClass) {
		return nativeClass instanceof Class;
	}

	public IClassDef getClassOf(Object object) throws NodeException {
		if (object == null) {
			throw new NodeException(null, "No class for a null object");
		}
		return loadNativeClass(object.getClass());
	}

	public IClassDef loadClass(String namespaceUri, String name) throws NodeException {
		try {
			// The namespace is ignored; name must be a binary class name that Class.forName can
			// load, for example "java.util.Date".
			return loadNativeClass(Class.forName(name));
		} catch (ClassNotFoundException e) {
			throw new NodeException(e, "Unknown bean class {0}", name);
		}
	}

	public boolean isNativeObject(Object object) {
		// Any non-null object counts as a bean.
		return object != null;
	}

	public String getValue(Object object, IAttribute attribute) throws NodeException {
		PropertyDescriptor pd = descriptor(object, attribute);
		try {
			// A null property value gives null rather than "null"; otherwise toString is used, so
			// an int property holding 5 gives "5".
			Object value = pd.getReadMethod().invoke(object);
			return value != null ? value.toString() : null;
		} catch (Exception e) {
			throw new NodeException(e, "Cannot read {0}", attribute.getName());
		}
	}

	public void setValue(Object object, IAttribute attribute, String value, DataChangeNotifier notifier) throws NodeException {
		PropertyDescriptor pd = descriptor(object, attribute);
		Method setter = pd.getWriteMethod();
		// The setter is checked before conversion, so a read-only property reports that rather
		// than a conversion error.
		if (setter == null) {
			throw new NodeException(null, "{0} is read only", attribute.getName());
		}
		try {
			setter.invoke(object, convert(value, pd.getPropertyType()));
		} catch (NodeException e) {
			throw e;
		} catch (Exception e) {
			throw new NodeException(e, "Cannot write {0}", attribute.getName());
		}
	}

	private PropertyDescriptor descriptor(Object object, IAttribute attribute) throws NodeException {
		// Attributes built by this loader carry their descriptor; any other attribute is matched
		// by name against the object's own class, which throws when object is null.
		if (attribute instanceof BeanAttribute) {
			return ((BeanAttribute) attribute).descriptor;
		}
		IMember m = getClassOf(object).getMember(attribute.getName());
		if (m instanceof BeanAttribute) {
			return ((BeanAttribute) m).descriptor;
		}
		throw new NodeException(null, "No bean property {0}", attribute.getName());
	}

	private static Object convert(String value, Class<?> type) throws NodeException {
		// String and Object properties take the value unchanged, including null and the empty
		// string.
		if (type == String.class || type == Object.class) {
			return value;
		}
		boolean empty = StringUtil.isEmpty(value);
		try {
			if (type == boolean.class || type == Boolean.class) {
				// An empty value gives false for a primitive boolean and null for Boolean; any
				// other text is true only when it is "true" ignoring case, so "yes" gives false.
				return empty ? (type == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(value.trim());
			}
			if (empty) {
				// An empty value cannot fill a primitive such as int, so it is an error; a wrapper
				// such as Integer receives null.
				if (type.isPrimitive()) {
					throw new NodeException(null, "A value is required");
				}
				return null;
			}
			String v = value.trim();
			if (type == int.class || type == Integer.class) return Integer.valueOf(v);
			if (type == long.class || type == Long.class) return Long.valueOf(v);
			if (type == short.class || type == Short.class) return Short.valueOf(v);
			if (type == byte.class || type == Byte.class) return Byte.valueOf(v);
			if (type == double.class || type == Double.class) return Double.valueOf(v);
			if (type == float.class || type == Float.class) return Float.valueOf(v);
			// A char takes the first character of the trimmed text, so "abc" gives 'a'.
			if (type == char.class || type == Character.class) return Character.valueOf(v.charAt(0));
		} catch (NumberFormatException e) {
			throw new NodeException(e, "Invalid value {0}", value);
		}
		// Any other property type, for example an enum or Date, reaches here and cannot be set
		// from text.
		throw new NodeException(null, "Cannot convert to {0}", type.getName());
	}
}
