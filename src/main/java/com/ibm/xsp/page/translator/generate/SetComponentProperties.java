package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.UnknownComponentWrapper;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRendererDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates the property sets.
 */
public class SetComponentProperties {

	/**
	 * Generate the properties for the non-renderer components.
	 * 
	 * @param translator
	 * @param methodInfo
	 * @param componentElement
	 * @param component
	 */
	public static void generateComponentProperties(Translator translator, MethodCreationInfo methodInfo, ComponentElement componentElement, ValueWrapper component) {
		// For non-renderer component properties, the simple thing can be done:
		// compare values to the definition and write the statements.
		FacesInstance child = componentElement.getFacesInstance();
		
		
		// The twist in generating code from a definition is the renderer
		// specific properties.
		// We have to do something if the component has a property in a renderer
		// as well as in the base definition. If a property is defined in the
		// base, but NOT present in the child (it must be defined in another but
		// current, renderer) the base definition property is irrelevant.

		// Two sets. One is just the properties in the child. One is the set of
		// properties that are in the child, but are NOT in the base definition.
		// Process all the properties in the set of properties.
		
		FacesDefinition compositeDefinition = null;
		FacesDefinition compositeParentDefinition = null;
		boolean isCompositeComponent = false;
		ValueWrapper compositePropertyMap = null;
		// Composite components route properties through SetCompositeComponentProperties, with the
		// parent definition passed along.
		if( componentElement.getDefinition() instanceof FacesCompositeComponentDefinition ){
			isCompositeComponent = true;
			compositeDefinition = componentElement.getDefinition();
			compositeParentDefinition = compositeDefinition.getParent(); 
		}
		
		// Names handled in the loop below are removed from this set, so after it only
		// renderer-only properties remain.
		Set<String> rendererProperties = getPropertiesInSomeRenderer(componentElement);

		// get each kit id once
		List<String> kitIds = SetRendererTag.orderKitIds(translator, componentElement.getRenderKitTagKitIds());

		Collection<String> propertyNames = child.getAllPropertyNames();
		for (String propertyName : propertyNames) {
			// The "id" property for <unknown> components will become the namespace name
			// of the page, i.e. the variable name we're going to use for that component.
			// We could set it explicitly for these components, but for all other components
			// that would result in a lot of noise in the java file. (Also, the id will be
			// writen out as part of HTML).
			if("id".equals(propertyName) && component instanceof UnknownComponentWrapper) {
				continue;
			}
			// "loaded" and "binding" are never emitted as property sets;
			// getPropertiesInSomeRenderer drops them too.
			if("loaded".equals(propertyName)) {
				continue;
			}
			if("binding".equals(propertyName)) {
				continue;
			}
			
			// Properties that no renderer touches are set directly, with no kit checks around
			// them.
			if (!rendererProperties.contains(propertyName)) {
				// The property must be set, but making the setting is different for a composite or normal component.
				if (isCompositeComponent) {
					// compositePropertyMap is threaded through every call so later properties
					// reuse the map returned by earlier ones.
					compositePropertyMap = SetCompositeComponentProperties.generateCompositeProperty(translator, methodInfo, child, propertyName, component, compositePropertyMap,
						compositeParentDefinition,componentElement.getDefinition().getProperty(propertyName) );
				} else {
					SetComponentProperty.generateComponentProperty(translator, methodInfo, child, propertyName, component);
				}
				continue;
			}

			// don't need it in the pending rendererProperties since that will be used to see what values have not been set.
			rendererProperties.remove(propertyName);

			// The property is set in the child. So, the base definition value is irrelevant.
			// We have to generate if/elseif/else statements for each possible value 
			compositePropertyMap = generatePropertyForAllKits(translator, methodInfo, componentElement, propertyName, component, kitIds, compositePropertyMap, compositeParentDefinition, isCompositeComponent, true);
		}

		// At this point, we have generated code for all property values that
		// are both in the child and base definition but
		// have not yet been output the For properties that are ONLY in a
		// renderer, i.e in rendererProperties,
		// output code for each of the renderer kids. For a given key/value, we
		// don't worry about whether or not it is set
		// in the current renderer.
		for (String propertyName : rendererProperties) {
			// Renderer-only properties get one branch per kit but no final else, so when no kit
			// matches the property is not set.
			compositePropertyMap = generatePropertyForAllKits(translator, methodInfo, componentElement, propertyName, component, kitIds, compositePropertyMap, compositeParentDefinition, isCompositeComponent, false);
		}
	}

	/**
	 * The property is overridden in a renderer.
	 * @param translator
	 * @param methodInfo
	 * @param componentElement
	 * @param propertyName
	 * @param component
	 * @param kitIds
	 * @param compositePropertyMap
	 * @param compositeParentDefinition
	 * @param isCompositeComponent
	 * @param usePropertyInBase
	 */
	public static ValueWrapper generatePropertyForAllKits(Translator translator, MethodCreationInfo methodInfo,
			ComponentElement componentElement, String propertyName, ValueWrapper component, List<String> kitIds,
			ValueWrapper compositePropertyMap, FacesDefinition compositeParentDefinition, boolean isCompositeComponent, boolean usePropertyInBase) {
		
		FacesInstance child = componentElement.getFacesInstance();

		// Get the current kit into a variable for each kit that sets the property.
		for (String kitId : kitIds) {
			// First pass only emits the current-kit lookup for kits that set the property, before
			// any if block opens.
			RendererPropertyInfo rendererInfo = componentElement.getRendererInfo(kitId);
			if (!componentElement.getRendererValue(kitId).isSet(propertyName)) {
				continue;
			}
			SetRendererTag.getCurrentKitInVar(translator, methodInfo, rendererInfo);
		}

		// A property not known to the composite parent definition goes into the property map.
		if (isCompositeComponent && compositeParentDefinition.getProperty(propertyName) == null) {
			compositePropertyMap = SetCompositeComponentProperties.getPropertyMap(methodInfo, component, compositePropertyMap);
		}

		// Each kit, except the first, will go in the else part of an if then
		// else block.
		boolean isElsePart = false;
		// The order of kitIds fixes branch precedence: the first kit that sets the property opens
		// "if", later ones "else if".
		for (String kitId : kitIds) {
			RendererPropertyInfo rendererInfo = componentElement.getRendererInfo(kitId);
			FacesInstance rendererElement = componentElement.getRendererValue(kitId);
			if (!rendererElement.isSet(propertyName)) {
				continue;
			}

			// put the if or else if around code to determine the current kit
			// id: "if( 10 <= curKit && curKit <= 100){"
			SetRendererTag.openIfCurrentKit(translator, methodInfo, rendererInfo, isElsePart);

			// Generate the code for the property.
			if (isCompositeComponent) {
				// The renderer's own property definition wins; the component definition is the
				// fallback.
				FacesProperty originalItemProperty = null;
				FacesRendererDefinition rendererDef = rendererInfo.getRendererDefinition();
				if (rendererDef != null) {
					originalItemProperty = rendererDef.getProperty(propertyName);
				}
				if (originalItemProperty == null) {
					originalItemProperty = componentElement.getDefinition().getProperty(propertyName);
				}
				SetCompositeComponentProperties.generateCompositeProperty(translator, methodInfo, rendererElement, propertyName, component, compositePropertyMap,
						compositeParentDefinition, originalItemProperty);
			} else {
				SetComponentProperty.generateRendererProperty(translator, methodInfo, rendererElement, child, propertyName, component);
			}
			// close off that "if"
			methodInfo.closeBlock();
			isElsePart = true;
		}

		// taken care of all the kits -- the base value goes into the "else" clause.
		if (usePropertyInBase) {
			// Callers pass true only for properties some kit sets, so an "if" always precedes this
			// "else".
			methodInfo.openBlock("else {");
			if (isCompositeComponent) {
				SetCompositeComponentProperties.generateCompositeProperty(translator, methodInfo, child, propertyName, component, compositePropertyMap,
						compositeParentDefinition,componentElement.getDefinition().getProperty(propertyName));
			} else {
				SetComponentProperty.generateComponentProperty(translator, methodInfo, child, propertyName, component);
			}
			// close of the else block
			methodInfo.closeBlock();
		}

		return compositePropertyMap;
	}
	
	/**
	 * Return a set of all properties in the current set of renderers.
	 * Renderers may be of the elements in the child or in a renderer for
	 * another component in the same family.
	 * 
	 * @param componentElement
	 */
	public static Set<String> getPropertiesInSomeRenderer(ComponentElement componentElement) {
		// List of properties (that are also in base definitions) that are in a renderer.
		Set<String> rendererProperties = null;
		for( String kitId : componentElement.getRenderKitTagKitIds() ){
			FacesInstance rendererElement = componentElement.getRendererValue(kitId);
			if( rendererProperties == null ){
				rendererProperties = new HashSet<String>();
			}
			rendererProperties.addAll(rendererElement.getAllPropertyNames());
		}
		// Without render kit tags an immutable empty set is returned; the caller removes only
		// names the set contains, so it is never modified.
		if( rendererProperties == null ){
			rendererProperties = Collections.emptySet();
		}else {
			// The caller skips these two names, so they must not be left behind as renderer-only
			// properties.
			rendererProperties.remove("loaded");
			rendererProperties.remove("binding");
		}
		return rendererProperties;		
	}
}
