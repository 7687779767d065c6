/*
 * Declares the callbacks a page deserializer can invoke while matching content read through
 * FacesReader against registry definitions, with one method for each kind of mismatch its name
 * describes. Each method receives the FacesReader.Tag or TextContent involved, whose source
 * reference id locates it in the page. It also gets whatever definition, instance or element the
 * check was made against. Every method returns void and declares no checked exceptions, so an
 * implementation can only record the problem, throw an unchecked exception to stop reading, or
 * ignore it and let reading continue.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;

public interface DeserialHandler {
    /**
     * Gets the definition that was matched for the tag, so a message can name the found kind
     * alongside the element.
     */
    public abstract void handleComplexNotRenderer(FacesReader.Tag tag,FacesDefinition def);
	
	public abstract void handleComplexTypeNotMarkup(FacesReader.Tag tag,FacesDefinition def);	
	public abstract void handleComplexTypeNotNonProperty(FacesReader.Tag tag,FacesDefinition def);	
	/**
	 * Gets both the property name and the raw id text, plus the component carrying them; with no
	 * return value, the handler cannot reject or rename the id.
	 */
	public abstract void handleComponentIdDuplicate(FacesReader.Tag tag,String propertyName,String idValue,ComponentElement component);	
	public abstract void handleComponentIdInvalid(FacesReader.Tag tag,String propertyName,String idValue,ComponentElement component);	
	public abstract void handleComponentNotComplex(FacesReader.Tag tag);
	
	/**
	 * The key arrives as TextContent, so its source location is kept, while current is the
	 * component already stored under that key.
	 */
	public abstract void handleFacetKeyDuplicate(ComponentElement component,FacesReader.TextContent key,ComponentElement current);	
	public abstract void handleFacetNoKey(FacesReader.Tag tag,ComponentElement component,FacesInstance instance);	
	public abstract void handleFacetsNotNonComponentTag(FacesReader.Tag tag,FacesDefinition def);	
	public abstract void handleFacetsNotText(FacesReader.TextContent textContent,FacesInstance instance);
	
	public abstract void handlePrimitiveNotComplex(FacesReader.Tag tag,String propertyName,FacesDefinition def);
	
	/**
	 * newValue is ReaderContent, so it may be a Tag or a TextContent and getType tells them apart;
	 * value is the item already held under name.
	 */
	public abstract void handlePropertyAlreadySet(String name,FacesItemInstance value,FacesInstance instance,FacesReader.ReaderContent newValue);	
	public abstract void handlePropertyBadTypeTag(String propertyName,String typeAttr,FacesInstance instance,FacesReader.Tag foundTag);	
	public abstract void handlePropertyKeyDuplicate(FacesInstance instance,String propertyName,FacesValueMap map,String key,FacesItemInstance current);	
	public abstract void handlePropertyMapExpected(FacesInstance instance,String name,FacesItemInstance value,FacesReader.ReaderContent newValue);		
	public abstract void handlePropertyNotLoadTime(String name,FacesItemInstance value,FacesInstance instance,FacesReader.TextContent textContent);
	public abstract void handlePropertyNotMap(FacesInstance instance,String name,FacesItemInstance value,FacesReader.ReaderContent newValue);
	public abstract void handlePropertyNotMarkupTag(FacesReader.Tag tag,FacesInstance instance,String name);
	public abstract void handlePropertyNotPrimitive(String name,FacesItemInstance value,FacesInstance instance,FacesReader.TextContent newValue);	
	public abstract void handlePrimitiveObjectNotValid(String name,FacesItemInstance value,FacesInstance instance,FacesReader.TextContent textContent,String type);	
	public abstract void handlePropertyNotPropertyTag(FacesReader.Tag tag,String propertyName,FacesDefinition def);	
	public abstract void handlePropertyNotRunTime(String name,FacesItemInstance value,FacesInstance instance,FacesReader.TextContent textContent);
	public abstract void handlePropertyNotRenderer(FacesReader.Tag tag,FacesInstance instance,String name);	
	public abstract void handlePropertyTagNotAllowed(FacesInstance instance,String name,FacesItemInstance value,FacesReader.Tag newValue);	
	public abstract void handlePropertyTypeNotManyTypeTags(FacesReader.Tag tag,String propertyName,FacesDefinition def);	
	public abstract void handlePropertyTypeNotTypeTag(FacesReader.Tag tag,String propertyName,FacesDefinition def);	
	
	/**
	 * These three get the renderer type as a string rather than as a definition, together with the
	 * property name and the id text.
	 */
	public abstract void handleRendererNotMarkup(FacesReader.Tag tag,String propertyName,String idValue,String rendererType);	
	public abstract void handleRendererNotNonProperty(FacesReader.Tag tag,String propertyName,String idValue,String rendererType);	
	public abstract void handleRendererNotRenderer(FacesReader.Tag tag,String propertyName,String idValue,String rendererType);	
	
	public abstract void handleRootIsMarkup(FacesReader.Tag tag,MarkupTagElement markupElement);	
	public abstract void handleRootIsNonView(FacesReader.Tag tag,ComponentElement complexElement,FacesDefinition ComplexDefinition);
	
	public abstract void handleUnknownComplexTypeTag(FacesReader.Tag tag);
	public abstract void handleUnknownComponentFFacet(FacesReader.Tag tag);	
	public abstract void handleUnknownComponentTag(FacesReader.Tag tag);
	public abstract void handleUnknownComponentXpValue(FacesReader.Tag tag);
	/**
	 * Gets the attribute's namespace URI apart from its name, since one local name can occur under
	 * several namespaces.
	 */
	public abstract void handleUnknownPropertyAttribute(FacesReader.Tag tag,String name,String namespaceUri,FacesReader.TextContent value);	
	public abstract void handleUnknownPropertyTag(FacesReader.Tag tag,String name);
	public abstract void handleMarkupNotNonComponent(MarkupTagElement parentElement,FacesReader.Tag tag);

	
	public abstract void handleRendererAlreadySet(FacesReader.Tag tag,ComponentElement component,String rendererName);			
	public abstract void handleRendererTagName(FacesReader.Tag tag,FacesComponentDefinition def);
	
	
	/**
	 * These two get no tag, so any location has to come from textContent's source reference id.
	 */
	public abstract void handleComplexNotMarkupText(FacesReader.TextContent textContent,FacesComplexDefinition complexDef);
	public abstract void handleRendererNotMarkupText(FacesReader.TextContent textContent,FacesComponentDefinition def,String rendererName);
	
	
	public abstract void handleRenderKitNotKnown(FacesReader.Tag tag,String renderKitId);
	public abstract void handleUnknownTagNamespace(FacesElement parentComponer,FacesReader.Tag tag);
	
	/**
	 * The two required-property callbacks differ only in whether the owner is a component element
	 * or a complex instance.
	 */
	public abstract void handleComponentRequiredProperty(FacesReader.Tag tag,ComponentElement component,String name);
	public abstract void handleComplexRequiredProperty(FacesReader.Tag tag,FacesInstance instance,String name);
	
}
