package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

public class SerializationUtil {

	public static final String XMLNS_PREFIX = "xmlns"; // $NON-NLS-1$
	public static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/"; // $NON-NLS-1$
	
	// Value tag namespace and name.
	public final static String VALUE_TAG_NAMESPACE = "http://www.ibm.com/xsp/core"; // $NON-NLS-1$
	public final static String VALUE_TAG_NAME = "value"; // $NON-NLS-1$
	
	// Key attribute namespace and name.
	public static final String KEY_NAMESPACE = "http://www.ibm.com/xsp/core"; // $NON-NLS-1$
	public static final String KEY_TAG_NAME = "key"; // $NON-NLS-1$

	// Special tag name
	private static final String THIS_CHILDREN = "this.children"; // $NON-NLS-1$

	// Special tag name
	public static final String THIS_FACETS = "this.facets"; // $NON-NLS-1$
	
	// Prefixed form of the key attribute.
	public final static String XP_KEY = "xp:"+KEY_TAG_NAME; // $NON-NLS-1$

	public static String getPropertyName(FacesReader.Tag tag) {
		// The tags for is of the form property.name, so strip off everything before the
		// 1st ".". Worry about validating property name elsewhere (i.e. yeah it could be 
		// a typo, or a bad prefix, that is validated during the parse). 
		final String tagName = tag.getName();
		// With no dot, indexOf gives -1 and the whole name is returned; "this.value" gives
		// "value".
		final int start = tagName.indexOf(".")+1;
		return tagName.substring(start);
	}
	
	// Get the key associated with a particular tag.
	public static String getKey(FacesReader.Tag tag) {
		String key = tag.getAttributeValue(KEY_NAMESPACE, KEY_TAG_NAME);
		// The unqualified key attribute is read only when the tag itself is in the core namespace,
		// as in a core value tag written key="a".
		if (StringUtil.isEmpty(key) && KEY_NAMESPACE.equals(tag.getNamespaceURI())) {
			key = tag.getAttributeValue(KEY_TAG_NAME);
		}
		return key;
	}
	
	public static boolean isKey(String uri, String localName) {
		if( KEY_NAMESPACE.equals(uri) && KEY_TAG_NAME.equals(localName)) {
			return true;
		}
		return false;
	}
	
	public static boolean isXmlnsNamespace(String uri) {
		return StringUtil.equals(XMLNS_NAMESPACE, uri);
	}
	
	public static boolean isTag(Object o) {
		return (o instanceof FacesReader.Tag);
	}
	
	public static boolean isTag(FacesReader.ReaderContent content) {
		// type 1 is a tag
		if(content!=null && 1 == content.getType()) {
			return true;
		}
		return false;
	}
	
	public static boolean isValueTag(FacesReader.Tag tag) {
		if (VALUE_TAG_NAMESPACE.equals(tag.getNamespaceURI())) {
			String tagName = tag.getName();
			// Strips any prefix: "xp:value" gives "value". With no colon, lastIndexOf gives -1 and
			// the whole name is kept.
			int p = tagName.lastIndexOf(':');
			tagName = tagName.substring(p+1);
			if(VALUE_TAG_NAME.equals(tagName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty string counts as whitespace; null throws NullPointerException.
	 */
	public static boolean isWhitespace(String s) {
		for (int i=0; i<s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isFacetsTag(FacesReader.Tag tag) {
		return THIS_FACETS.equals(tag.getName());
	}
				
	public static boolean isPropertyTag(FacesReader.Tag tag) {
		// "this.children" counts as a property tag here; only "this.facets" is excluded.
		return tag.getName().startsWith("this.") && !isFacetsTag(tag);
	}
				
	public static boolean isChildrenTag(FacesReader.Tag tag) {
		return THIS_CHILDREN.equals(tag.getName());
	}

	public static boolean isRendererTag(FacesReader.Tag tag, FacesRegistry registry) {
		return isRendererTag(registry, tag.getName(), tag.getNamespaceURI());
	}

	public static boolean isRendererTag(FacesRegistry registry, String tag, String uri) {
		// A renderer tag must be namespaced, have a dot in its name, not start with "this.", and
		// be in a namespace the registry knows.
		if (uri==null) {
			return false; // plain xml
		}
		if (tag==null) {
			return false;
		}
		if (tag.indexOf(".")<0) {
			return false;
		}
		if (tag.startsWith("this.")) {
			return false;
		}
		if (!registry.isNamespaceUri(uri)) {
			return false;
		}
		return true;
	}

	/**
	 * Whether the property is the value property of the core "text" component
	 * (the computed field).
	 * @param def the definition owning the property
	 * @param prop the property
	 */
	public static boolean isComputedFieldValue(FacesDefinition def, FacesProperty prop) {
		// Matched by tag name and namespace, so a component definition with tag "text" in any
		// other namespace does not count.
		if (def instanceof FacesComponentDefinition  && "value".equals(prop.getName()) && "text".equals(def.getTagName()) && "http://www.ibm.com/xsp/core".equals(def.getNamespaceUri())) {
			return true;
		}
		return false;
	}
}
