/*
 * Builds a designer extension object from an XML registry element by collecting parsed values into
 * an Object array, whose slots are handed out by getNewArrayIndex during construction.
 * createDesignerExtension first reads the element's own description, display-name and icon
 * children. It then reads the children of each matching designer-extension element, which
 * subclasses handle by overriding parseDesignerExtensionElement. Once any child was recognized,
 * createExtension makes the result object and updateCreated copies the non-null slots into it.
 * Localized strings may be literal text, a %bundle key% or a %/definition(/property)/(name|descr)%
 * reference to another node's label.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XspEditorLogger;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionFactory;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.Icon;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BaseDesignerExtensionFactory extends DesignerExtensionFactory {

	private final String _extensionName;
	/**
	 * Set by the first createDesignerExtension call; after that no new slot can be reserved, so
	 * every slot index stays below the array size used for values.
	 */
	private boolean _finishedInit;
	/**
	 * Number of slots reserved so far, and the length of each values array. The base constructor
	 * reserves six, indexes 0 to 5, and subclass constructors continue from there.
	 */
	private int _arraySize=0;

	/**
	 * Slots come in pairs: the value slot holds the parsed string or Icon, and the matching
	 * IsLang/Type slot holds Boolean.TRUE once a value in the default locale's language was
	 * stored, which locks the value.
	 */
	private final int _descrsIndex;
	private final int _descrsIsLangIndex;
	private final int _namesIndex;
	private final int _namesIsLangIndex;
	private final int _iconsIndex;
	private final int _iconsTypeIndex;

	public BaseDesignerExtensionFactory(String extensionName) {
		_extensionName = extensionName;
		_descrsIndex=getNewArrayIndex();
		_descrsIsLangIndex=getNewArrayIndex();
		_namesIndex=getNewArrayIndex();
		_namesIsLangIndex=getNewArrayIndex();
		_iconsIndex=getNewArrayIndex();
		_iconsTypeIndex=getNewArrayIndex();
	}
	
	/**
	 * Returns the next free slot index and counts it. Throws UnsupportedOperationException once
	 * creation has started, because arrays sized before then would be too short for a new slot.
	 */
	protected int getNewArrayIndex() {
		if(_finishedInit) {
			String message = StringUtil.format(ResourceHandler.getString("BaseDesignerExtensionFactory.Cannotaddanarrayindexafterthemeth"), //$NON-NLS-1$
					"createDesignerExtension"); //$NON-NLS-1$
			throw new UnsupportedOperationException(message);
		}
		return _arraySize++;
	}

	@Override
	public DesignerExtension createDesignerExtension(RegistryAnnotaterInfo	info, FacesExtensibleNode node, Element element) {
		
		_finishedInit = true;
		
		boolean found=false;
		Object[] values=new Object[_arraySize];
		// Look at the child elements
		for(Element child : ElementUtil.getChildren(element)) {
			// The parse call sits before || so it runs for every child; with found first,
			// short-circuiting would skip parsing once anything had been found.
			found=parseChildElement(info,values,child) || found;
		}
		// Look at the designer extensions
		for(Element e : ElementUtil.getExtensions(element,_extensionName)) {
            if("designer-extension".equals(e.getTagName())) { //$NON-NLS-1$
        		for(Element child : ElementUtil.getChildren(e)) {
            		found=parseDesignerExtensionElement(info,values,child) || found;
        		}
            }
		}
		// If nothing was recognized, no extension object is built and the caller gets null.
		if(!found) {
			return null;
		}
		// So, at least one thing has been found
		// Create a base implementation object
		DesignerExtensionImpl extImpl = createExtension();
		// Create an updated implementation according to the parsed values
		updateCreated(extImpl,values);
		return extImpl;
	}
	
	protected DesignerExtensionImpl createExtension() {
		return new DesignerExtensionImpl();
	}

	/**
	 * Copies description, display name and icon onto the new object, calling no setter for a slot
	 * that stayed null.
	 */
	protected void updateCreated(DesignerExtensionImpl impl, Object[] values) {
		String descrs= (String)values[_descrsIndex];
		if(descrs!=null) {
			impl.setDescription(descrs);
		}
		String names= (String)values[_namesIndex];
		if(names!=null) {
			impl.setDisplayName(names);
		}
		Icon icon = (Icon)values[_iconsIndex];
		if(icon!=null) {
			impl.setIcon(icon);
		}
	}
	
	/**
	 * Hook for subclasses; returning true marks the element as recognized, which makes
	 * createDesignerExtension build an object.
	 */
	protected boolean parseDesignerExtensionElement(RegistryAnnotaterInfo info, Object[] values, Element element) {
		// Are ignored here    	
		return false;
	}
	
	/**
	 * Handles the elements shared by every definition; returns false for any other tag so it does
	 * not count as found.
	 */
	protected boolean parseChildElement(RegistryAnnotaterInfo info, Object[] values, Element	element) {
		String localName = element.getTagName();
		if("description".equals(localName)) { //$NON-NLS-1$
			updateLocalizedString(info, values, element,_descrsIndex,_descrsIsLangIndex);
		} else if("display-name".equals(localName)) { //$NON-NLS-1$
			updateLocalizedString(info, values, element,_namesIndex,_namesIsLangIndex);
		} else if("icon".equals(localName)) { //$NON-NLS-1$
			updateLocalizedIcon(info, values, element);
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Stores an Icon built from the small-icon and large-icon children, resolving each path with
	 * info.getDesignIconUrl. An icon tagged with the default locale's language locks the slot, an
	 * untagged one is kept until a later one replaces it, and one tagged with another language is
	 * skipped.
	 */
	private void updateLocalizedIcon(RegistryAnnotaterInfo info, Object[] values,
			Element element) {
		if(isLangValueAlreadyParsed(values, _iconsTypeIndex)) {
			return;
		}
		String language = getLanguage(element);
		boolean localLang = isLocalLang(language);
		// Non current language do not count here
		if(!localLang && !StringUtil.isEmpty(language)) {
			return;
		}
		String smallIcon=null;
		Element iconElement = ElementUtil.getFirstChildElement(element,"small-icon"); //$NON-NLS-1$
		if(iconElement!=null) {
			smallIcon = ElementUtil.getValue(iconElement);
		}
		String largeIcon=null;
		iconElement = ElementUtil.getFirstChildElement(element,"large-icon"); //$NON-NLS-1$
		if(iconElement!=null) {
			largeIcon = ElementUtil.getValue(iconElement);
		}
		// An icon element with neither child leaves the slot untouched.
		if(smallIcon!=null || largeIcon!=null) {
			URL sUrl=null;
			if(smallIcon!=null) {
				sUrl = info.getDesignIconUrl(smallIcon);
			}
			URL lUrl=null;
			if(largeIcon!=null) {
				lUrl = info.getDesignIconUrl(largeIcon);
			}
			Icon icon = new Icon(language,largeIcon,lUrl,smallIcon,sUrl);
			values[_iconsIndex]=icon;
			if(localLang) {
				values[_iconsTypeIndex]=Boolean.TRUE;
			}
		}
	}

    /**
     * Example with default language fr: an untagged <description>Hello</description> is stored but
     * not locked. A following <description xml:lang="fr">Bonjour</description> replaces it and
     * locks the slot, and any later description is ignored; xml:lang="de" would be skipped.
     */
    private void updateLocalizedString(final RegistryAnnotaterInfo info, final Object[] values, final Element element, final int valueIndex, final int isLangIndex) {
		if (isLangValueAlreadyParsed(values, isLangIndex)) {
			return;
		}
        final String language = getLanguage(element);
		final boolean localLang = isLocalLang(language);
		// Non current language do not count here
		if (!localLang && !StringUtil.isEmpty(language)) {
			return;
		}
		String contents = getContents(element);
		if (StringUtil.isEmpty(contents)) {
			return;
		}
		// For text not wrapped in percent signs bundleKey is null and getBundleMessage returns
		// null, so the literal text is kept.
		final String bundleKey = getBundleKey(contents);
		// A key starting with a slash is a label reference, such as %/myDef/descr% or
		// %/myDef/myProp/name%; any other key is looked up in the resource bundle. If either
		// lookup gives null, the raw text is stored with its percent signs.
		if (!StringUtil.isEmpty(bundleKey) && '/'== bundleKey.charAt(0)) {
			final String referenceLabel = getReferenceLabel(info, bundleKey);
			if (referenceLabel!=null) {
				contents = referenceLabel;
			}
		} else {
			final String bundleMessage = getBundleMessage(info, bundleKey);
			if (bundleMessage!=null) {
				contents = bundleMessage;
			}
		}
        values[valueIndex]=contents;
        if(localLang) {
            values[isLangIndex]=Boolean.TRUE;
        }
    }

    /**
     * Return the designer extension label according to a key
     * such as:
     *   displayNameKey="%/definition/(name|descr)%
     *   displayNameKey="%/definition/property/(name|descr)%
	 */
    private String getReferenceLabel(final RegistryAnnotaterInfo info, final String key) {
    	String def = null;
    	String prop = null;
    	boolean isProp = false;
    	String label = null;
    	boolean found = false;
    	// The leading slash is dropped before splitting, so "/myDef/myProp/name" yields three
    	// parts and "/myDef/descr" yields two.
    	final String[] value = StringUtil.splitString(key.substring(1), '/');
		if (value.length==2 || value.length==3) {
			// "definition/(name|descr)" or
			// "definition/property/(name|descr)"
			label = value[value.length-1];
			if ("name".equals(label) || "descr".equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				def = value[0];
				isProp = (value.length==3);
				// For a two-part key this picks up the label part, but prop is only used when
				// isProp is true.
				prop = value[1];
				if (!StringUtil.isEmpty(def)) {
					if (!isProp || !StringUtil.isEmpty(prop)) {
				    	found = true;
					}
				}
			}
		}
    	if (!found) {
			// Invalid label reference format
    		logInvalidLabelReferenceFormat(key);
    		return null;
    	}
    	// Each failure from here on logs a warning and returns null, so the caller keeps the raw
    	// text.
    	final FacesDefinition definition = info.getRegistry().findDef(def);
        if (definition==null) {
			// Can't resolve definition reference to get the label.
    		logCannotResolveLabelReferenceDefinition(key,def);
    		return null;
        }
    	final FacesExtensibleNode node;
    	if (!isProp) {
    		// Definition based reference
    		node = definition;
    	} else {
    		// Property based reference
	    	// Try to resolve the property name (according to the definition name)
	    	final FacesProperty property = definition.getProperty(prop);
	    	if (property==null) {
    			// Can't resolve property reference to get the label.
	    		logCannotResolveLabelReferenceProperty(key,prop);
	    		return null;
	    	}
	    	node = property;
    	}
        // At this stage a property or a definition has been resolved
        // according to the key reference
        // Now let's get the label now
        String rLabel=null;
        // The label comes from the designer extension that DesignerExtensionUtil gives for the
        // resolved node; if there is none, or it lacks the label, a warning is logged and null is
        // returned.
        DesignerExtension dExt = DesignerExtensionUtil.getExtension(node);
        if(dExt!=null) {
	        // Checking the first letter is enough because the label was limited to name or descr:
	        // 'd' gives the description, otherwise the display name.
	        final char labelType = label.charAt(0);
	        if ('d'==labelType) {
	        	rLabel = dExt.getDescription();
	        } else {
	        	rLabel = dExt.getDisplayName();
	        }
        }
    	if (rLabel==null) {
			// Can't resolve label reference.
    		logCannotResolveLabelReferenceLabel(key, label);
    		return null;
    	}
    	return rLabel;
	}
	/**
	 * Cannot resolve the label in a label reference.
	 */
	private void logCannotResolveLabelReferenceLabel(final String reference, final String label) {
		// This message is just for the component extension parsing... 
		// Therefore the stack trace is not relevant
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			final String message = ResourceHandler.getLoggingString("warn.BaseDesignerExtensionFactory.CannotResolveLabelInLabelReference"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "logCannotResolveLabelReferenceLabel", message, label, reference); //$NON-NLS-1$
		}
	}

	/**
	 * Cannot resolve property reference to get the label.
	 */
	private void logCannotResolveLabelReferenceProperty(final String reference, final String property) {
		// This message is just for the component extension parsing... 
		// Therefore the stack trace is not relevant
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			final String message = ResourceHandler.getLoggingString("warn.BaseDesignerExtensionFactory.CannotResolvePropertyInLabelReference"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "logCannotResolveLabelReferenceProperty", message, property, reference); //$NON-NLS-1$
		}
	}

	/**
	 * Cannot resolve definition reference to get the label.
	 */
	private void logCannotResolveLabelReferenceDefinition(final String reference, final String definition) {
		// This message is just for the component extension parsing... 
		// Therefore the stack trace is not relevant
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			final String message = ResourceHandler.getLoggingString("warn.BaseDesignerExtensionFactory.CannotResolveDefinitionInLabelReference"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "logCannotResolveLabelReferenceDefinition", message, definition, reference); //$NON-NLS-1$
		}
	}
	
	/**
	 * Invalid label reference format
	 */
	private void logInvalidLabelReferenceFormat(final String reference) {
		// This message is just for the component extension parsing... 
		// Therefore the stack trace is not relevant
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			final String message = ResourceHandler.getLoggingString("warn.BaseDesignerExtensionFactory.InvalidLabelReferenceFormat"); //$NON-NLS-1$
			// Wraps the reference in percent signs again so the warning shows it as written.
			final String prefix = '%' + reference + '%';
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "logInvalidLabelReferenceFormat", message, prefix, "%/definition(/property)?/(name|descr)%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Looks up key in the bundle from info. Returns null for a null key, a missing bundle or a
	 * missing key, and a missing key also logs a warning.
	 */
	public static String getBundleMessage(RegistryAnnotaterInfo	info, String key) {
		if(key==null) {
			return null;
		}
		ResourceBundle resourceBundle = info.getResourceBundle();
        if (resourceBundle == null) {
			return null;
        }
		String message = null;
		try {
			message = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
	    	if(XspEditorLogger.EDITOR.isWarnEnabled()) {
				String msg = ResourceHandler.getLoggingString("warn.BaseDesignerExtensionFactory.Nolocalizedmessageforthekey0refer"); //$NON-NLS-1$
				XspEditorLogger.EDITOR.warnp(BaseDesignerExtensionFactory.class, "getBundleMessage", msg,new Object[]{key, ".xsp-config"}); //$NON-NLS-1$ //$NON-NLS-2$
	        }
		}
		return message;
	}

	/**
	 * Strips one percent sign from each end: "%app.title%" gives "app.title". "%%", "%x" and null
	 * give null, because at least three characters with a percent sign at both ends are needed.
	 */
	public static String getBundleKey(String value) {
		if(value!=null && value.length()>2 && '%'==value.charAt(0) && '%'==value.charAt(value.length()-1)) {
			return value.substring(1, value.length()-1);
		}
		return null;		
	}
	
	private String getLanguage(Element element) {
		// Reads xml:lang in the XML namespace; under DOM an absent attribute comes back as an
		// empty string, which counts as no language.
		return element.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Callers pass the IsLang/Type slot, so only a value in the local language blocks later ones.
	 */
	private boolean isLangValueAlreadyParsed(Object[] values, int index) {
		if(values[index]!=null) {
			// Something has already been found for this language, ignore the new data
			return true;
		}
		return false;
	}

	/**
	 * Compares only the language part with the JVM default locale, so "fr" matches a default of
	 * fr_CA; an empty language never matches.
	 */
	private boolean isLocalLang(String language) {
		if(StringUtil.isEmpty(language)) {
			return false;
		} else {
			Locale l = new Locale(language,"",""); //$NON-NLS-1$ //$NON-NLS-2$
	        Locale defaultLocale = Locale.getDefault();
	        return defaultLocale.getLanguage().equals(l.getLanguage());		
		}
	}

	/**
	 * Concatenates all text and CDATA below the element in document order, descending into nested
	 * elements: <description>a<b>c</b>d</description> gives "acd".
	 */
	private String getContents(Element element) {
		StringBuffer buffer = new StringBuffer();
		appendChildren(element, buffer);
		return buffer.toString();
	}

	private void appendChildren(Element element, StringBuffer buffer) {
		NodeList children = element.getChildNodes();
		for(int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if(child instanceof CDATASection || child instanceof Text) {
				String data=((CharacterData)child).getData();
				buffer.append(data);
			}
			if(child instanceof Element) {
				appendChildren((Element)child,buffer);
			}
		}
	}

	protected String getExtensionName() {
		return _extensionName;
	}

	/**
	 * The first value wins; a repeated element keeps the earlier value and only logs a warning
	 * naming both values.
	 */
	protected void parseSingleString(Object[] values, final Element element, String name, int index) {
		String value = ElementUtil.getValue(element);
		String previous = (String)values[index];
		if(previous!=null) {
			// Already specified
			if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                Object[] args = new Object[] { name, previous, value };
	            String message = ResourceHandler.getLoggingString("warn.PropertyExtensionFactory.The0wasspecifiedmorethanonceUsing.1"); //$NON-NLS-1$
	            DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
	        }
		} else {
			values[index]=value;
		}
	}

	/**
	 * Parses the element text with defaultValue as the fallback for ParseUtil.getBoolean and
	 * stores the boxed result. On a repeat the first value stays; an equal repeat logs at trace
	 * level and a different one logs a warning.
	 */
	protected void parseSingleBoolean(Object[] values, final Element element, String name, int index, boolean defaultValue) {
		String attributeValue = ElementUtil.getValue(element);
		boolean value = ParseUtil.getBoolean(attributeValue, defaultValue);
		Boolean previous = (Boolean)values[index];
		if(previous!=null) {
			if(previous.booleanValue()==value) {
				// Just a trace - same value
				if(DesignerLoggerAdapter.XPAGES_LOG.isTraceDebugEnabled()) {
					String message = StringUtil.format("The value {0} was specified more than once in the {1}. Both have the value {2}. Ignoring the value {3}.",
							new Object[] { name, "designer-extension", previous}); //$NON-NLS-1$
	                DesignerLoggerAdapter.XPAGES_LOG.traceDebugp(this, "parseSingleBoolean", message); //$NON-NLS-1$
		        }
			} else {
				// Already specified
				if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
	                Object[] args = new Object[] { name, "designer-extension", previous, Boolean.toString(value)}; //$NON-NLS-1$
		            String message = ResourceHandler.getLoggingString("warn.ComponentExtensionFactory.Thevalue0wasspecifiedmorethanonce"); //$NON-NLS-1$
		            DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
		        }
			}
		} else {
			values[index]=value;
		}
	}

	/**
	 * Accepts the element only when its content is exactly one item of type 2, read as text. Empty
	 * or other content logs a warning and returns false, while a duplicate still returns true but
	 * keeps the first text.
	 */
	protected boolean parseMarkupElement(Element element, Object[] values, int index, String name) {
		FacesReader.Tag t = new FacesReader.Tag(element);
		Iterator<?> contents = t.getChildren();
		if(!contents.hasNext()) {
			// No content at all
			if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
	            Object[] args = new Object[] { name , "designer-extension"}; //$NON-NLS-1$
		        String message = ResourceHandler.getLoggingString("warn.ComplexExtensionFactory.Ignoringthe0inthe1becauseithasnoc"); //$NON-NLS-1$
		        DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
	        }
			return false;
		}
		// Only a single text content (type 2) is accepted
		FacesReader.ReaderContent content = (FacesReader.ReaderContent)contents.next();
		if(content.getType()==2 && !contents.hasNext()) {
			String text = ((FacesReader.TextContent)content).getText();
			String previous = (String)values[index];
			if(previous!=null) {
				// Already specified
				if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
		            Object[] args = new Object[] { name , "designer-extension"}; //$NON-NLS-1$
			        String message = ResourceHandler.getLoggingString("warn.ComplexExtensionFactory.The0wasspecifiedmorethanonceinthe.2"); //$NON-NLS-1$
			        DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
		        }
			} else {
				values[index]=text;
			}
			return true;
		}
		// Bad element
		if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
            Object[] args = new Object[] { name , "designer-extension"}; //$NON-NLS-1$
	        String message = ResourceHandler.getLoggingString("warn.ComplexExtensionFactory.Ignoringthe0inthe1becauseitdoesno"); //$NON-NLS-1$
	        DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
        }
		return false;
	}
}
