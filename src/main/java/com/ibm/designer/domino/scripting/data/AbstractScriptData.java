/*
 * Base script data that publishes a fixed set of implicit objects for expression editing: scope
 * and request maps, the faces and XSP contexts, the view, the current document, and any objects
 * listed by implicit-object factories of XSP contributors. The set is built once in a static
 * initializer, and each getPublishedObjects call copies it into a new name-keyed map through
 * addObjectsToMap, which subclasses may override. Prototypes come only from the subclass's
 * addPrototypesToMap, also into a new map per call. DesignerObject answers property lookups by
 * key, and its subclasses preset a JavaScript type or a schema.
 */
package com.ibm.designer.domino.scripting.data;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.types.FBSType;
import com.ibm.xsp.el.ImplicitObjectFactory;
import com.ibm.xsp.javascript.XSPFunctions;
import com.ibm.xsp.library.XspContributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This exists to provide the common implicit objects, such as the scopes and the current document.
 */
public abstract class AbstractScriptData implements IScriptData {
	
	public static final String DIRECTORY_LIB = "Directory"; //$NON-NLS-1$
	public static final String MAIL_LIB = "Mail"; //$NON-NLS-1$
	public static final String DOCDB_LIB = "DocDB"; //$NON-NLS-1$
	public static final String DOM_LIB = "DOM"; //$NON-NLS-1$
	public static final String RUNTIME_LIB = "Runtime"; //$NON-NLS-1$
	public static final String STANDARD_LIB = "Standard"; //$NON-NLS-1$
	public static final String WEBSERVICES_LIB = "WebServices"; //$NON-NLS-1$
	public static final String XSP_LIB = "XSP"; //$NON-NLS-1$
	
	/**
	 * Filled once at class initialization, so the contributor list is read only then and the same
	 * objects are shared by every instance and subclass.
	 */
	private static PublishedObject[] xspStaticObjects;
	
	static {
		// This list is fairly static.
		List<PublishedObject> objects = new ArrayList<PublishedObject>();
		// The String constructor resolves each type name to an FBSType through the designer
		// runtime's JavaScript context when the object is created.
		objects.add(new JavaScriptObject("applicationScope","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("cookie","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("currentDocument","NotesXspDocument")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("facesContext","javax.faces.context.FacesContext")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("header","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("headerValues","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("initParam","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("param","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("paramValues","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("requestScope","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("sessionScope","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("view","com.ibm.xsp.component.UIViewRootEx2")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("viewScope","java.util.Map")); //$NON-NLS-1$ //$NON-NLS-2$
		objects.add(new JavaScriptObject("context","XSPContext")); //$NON-NLS-1$ //$NON-NLS-2$
		
		List<XspContributor> contributors = XspContributor.getContributors();
		for (XspContributor contributor : contributors) {
			Object[][] factories = contributor.getFactories();
			if (null != factories) {
				for (int i = 0; i < factories.length; i++) {
					// The second entry of each factory row is taken as a class; only classes
					// implementing ImplicitObjectFactory are instantiated, through their
					// no-argument constructor.
					Class factoryClass = (Class) factories[i][1];
					if (ImplicitObjectFactory.class.isAssignableFrom(factoryClass)) {
						try {
							ImplicitObjectFactory factory = (ImplicitObjectFactory) factoryClass.newInstance();
							String[][] impObjs = factory.getImplicitObjectList();
							if (null != impObjs) {
								for (int j = 0; j < impObjs.length; j++) {
									String[] impObj = impObjs[j];
									// Each row gives a name then a type name, the same form as the
									// built-in entries above; a repeated name stays in the array,
									// and the map later keeps the last one.
									objects.add(new JavaScriptObject(impObj[0], impObj[1]));
								}
							}
						} catch (Exception e) {
							// A failing factory is only printed, so the built-ins and the other
							// factories still load.
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		xspStaticObjects = objects.toArray(new PublishedObject[objects.size()]);
	}
	
	public static class DesignerObject implements PublishedObject {

		private String name;
		private XSDSchemaSet schema;
		private FBSType type;
		private Class javaClass;
		private boolean advanced;
		
		public DesignerObject(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		/**
		 * An unknown key returns null, which PublishedObject allows for settings it does not know.
		 */
		public Object getProperty(String key) {
			if (StringUtil.equals(key, JAVA_CLASS)) {
				return javaClass;
			} else if (StringUtil.equals(key, JAVASCRIPT_TYPE)) {
				return type;
			} else if (StringUtil.equals(key, XML_DOCUMENT)) {
				return schema;
			} else if (StringUtil.equals(key, HAS_XML_DOCUMENT)) {
				// TRUE when a schema has been set.
				return Boolean.valueOf(schema != null);
			} else {
				return null;
			}
		}

		public void setSchema(XSDSchemaSet schema) {
			this.schema = schema;
		}

		public void setFBSType(FBSType type) {
			this.type = type;
		}

		public void setJavaClass(Class clazz) {
			this.javaClass = clazz;
		}

		public boolean isAdvanced() {
			return advanced;
		}

		public void setAdvanced(boolean advanced) {
			this.advanced = advanced;
		}
	}
	
	/**
	 * Presets only the JavaScript type, either given directly or looked up by type name.
	 */
	public static class JavaScriptObject extends DesignerObject {
		public JavaScriptObject(String name, FBSType type) {
			super(name);
			setFBSType(type);
		}
		public JavaScriptObject(String name, String baseType) {
			super(name);
			setFBSType(FBSType.getType(DesignerRuntime.getJSContext(), baseType));
		}
	}
	
	/**
	 * Presets the schema, so HAS_XML_DOCUMENT answers TRUE whenever a non-null schema is given.
	 */
	public static class DataSourceObject extends DesignerObject {
		public DataSourceObject(String name, XSDSchemaSet schema) {
			super(name);
			setSchema(schema);
		}
		public DataSourceObject(String name, XSDSchemaSet schema, FBSType type) {
			super(name);
			setSchema(schema);
			setFBSType(type);
		}
		public DataSourceObject(String name, XSDSchemaSet schema, Class clazz) {
			super(name);
			setSchema(schema);
			setJavaClass(clazz);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.scripting.api.IScriptData#getPublishedObjects()
	 */
	public final Map<String, PublishedObject> getPublishedObjects() {
		// A new map per call, so callers can add or remove entries without affecting other calls,
		// though the objects inside are shared.
		Map<String, PublishedObject> m = new HashMap<String, PublishedObject>();
		addObjectsToMap(m);
		return m;
	}
	
	/**
	 * Every library name is accepted here; subclasses may narrow this, as EmptyData does by
	 * rejecting all.
	 */
	public boolean isLibraryValid(String library) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.scripting.api.IScriptData#getPrototypes()
	 */
	public final Map<String, XSPFunctions> getPrototypes() {
		Map<String,XSPFunctions> m = new HashMap<String,XSPFunctions>();
		addPrototypesToMap(m);
		return m;
	}
	
	protected void addObjectsToMap(Map<String, PublishedObject> m) {
		// Puts each static object under its own name; with a repeated name the later entry
		// overwrites the earlier one.
		for (int i = 0; i < xspStaticObjects.length; i++) {
			PublishedObject obj = xspStaticObjects[i];
			m.put(obj.getName(), obj);
		}
	}
	
	/**
	 * Subclasses supply every prototype; the map passed in is new and empty on each getPrototypes
	 * call.
	 */
	protected abstract void addPrototypesToMap(Map<String,XSPFunctions> m);

	public boolean isPageData() {
		return false;
	}
}
