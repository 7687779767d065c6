package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.page.parse.SerializationUtil;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.PassThroughAttribute;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

public class SetObjectProperties {
	
	/**
	 * Assign the properties to the given object.
	 *
	 * @param translator
	 * 
	 * @param codeInfo 
	 * 
	 * @param source
	 *            The instance that holds the property data
	 * @param object
	 *            The object to figure out the properties of
	 * @param parent
	 *            An optional value for the parent to pass to the item
	 *            generators
	 */
	public static void generate(Translator translator, MethodCreationInfo codeInfo, FacesInstance source, ValueWrapper object,
			ValueWrapper parent) {
		FacesRegistry registry = translator.getRegistry();
		// Every property name on the source is visited. Only names with a registry definition
		// generate code.
		for( String propertyName: source.getAllPropertyNames() ) {
			FacesProperty prop = source.getFacesProperty(propertyName);
			// Consider here the simple items - those that get applied to any
			// fields that exist
			if("loaded".equals(propertyName)){
				// This is a reserved property name
				continue;
			}
			// Unknown names never generate code. They only produce trace output, so the branch is
			// skipped unless debug tracing is on.
			if(null != prop) {
				SetObjectProperty.generateObjectProperty(translator, codeInfo, source, object, prop, parent);
			}else if(CoreLogger.get().isTraceDebugEnabled()) {
				PassThroughAttribute passThrough = source.getPassThroughAttribute(propertyName);
				// Serialization keys are ignored
				boolean isData = null!=codeInfo && null!=passThrough && SerializationUtil.isKey(passThrough.getNamespaceUri(), passThrough.getLocalName());
				if(isData) {
					continue;
				}
				// Not a known property
				if(passThrough != null && registry.isNamespaceUri(passThrough.getNamespaceUri())) {
					handleInvalidAttribute(source, propertyName);
				} else {
					handleUnknownAttribute(source, propertyName);
				}
			}
		}
	}

	/**
	 * An invalid attribute is from a namespace the renderer understands, therefore it is not
	 * recommended the attribute be added to the complex-type.
	 */
	private static void handleInvalidAttribute(FacesInstance source, String propertyName) {
		if(CoreLogger.get().isTraceDebugEnabled()) {
			CoreLogger.get().traceDebugp(SetObjectProperties.class, "generate", "Cannot add the unknown property " + propertyName
					+ " from a known namespace to the complex-type " + source, new Object[0]);
		}
	}

	private static void handleUnknownAttribute(FacesInstance source, String propertyName) {
		if(CoreLogger.get().isTraceDebugEnabled()) {
			CoreLogger.get().traceDebugp(SetObjectProperties.class, "generate", "Cannot add the unknown attribute " + propertyName
					+ " from an unknown namespace to the complex-type " + source, new Object[0]);
		}
	}
}
