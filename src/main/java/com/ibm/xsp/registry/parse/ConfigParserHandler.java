/*
 * Receives the problems found while configuration elements are parsed into registry objects and,
 * by default, only logs them. Each reporting method first checks whether its logger level is
 * enabled. It then builds an argument array that fills the numbered placeholders of a message,
 * looked up by key or given inline, and logs it. Finally it calls handled(), whether or not
 * anything was logged. The class holds no state, so subclasses can override single report methods
 * or handled() to change how problems are treated.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.parse.property.IPropertyDetails;

public class ConfigParserHandler {
	
	/**
	 * Empty in the base class: it neither logs nor calls handled(), so a subclass that overrides
	 * only handled() is not told about problems reported through this method.
	 */
	public void handle() {
		// problems are not thrown by default
	}

	/**
	 * The base class ignores the throwable entirely, so an exception passed here goes nowhere
	 * unless a subclass overrides this method.
	 */
	public void handle(Throwable t) {
		// problems are not thrown by default
	}

	/**
	 * Details and its definition are dereferenced only when warnings are enabled, so a null value
	 * fails only at that log level.
	 */
	public void handleNonStringOrObjectLocalizable(IPropertyDetails details) {
		if(CoreLogger.get().isWarnEnabled()) {
			FacesDefinition def = details.getDefinition();
			// Eight arguments in placeholder order: type constant, property name, the attribute
			// name, the two allowed class names, then the definition id and the namespace
			// attribute name with its value.
			Object[] units = new Object[] {details.getTypeConstant(),details.getPropertyName(),"localizable",String.class.getName(),Object.class.getName(),def.getId(),"namespace-uri",def.getNamespaceUri()};
			String msg = ResourceHandler.getLoggingString("warn.SimplePropertyParser.The01cannotspecify2asisnotoftype3");
			CoreLogger.get().warnp(this,"handleNonStringOrObjectLocalizable",msg,units);
		}
		handled();
	}

	/**
	 * The message takes the outer definition's id but the inner type's namespace URI.
	 */
	public void handlePropertyTypeInTypeNoName(FacesDefinition type, FacesDefinition outerDef) {
		if(CoreLogger.get().isWarnEnabled()) {
			Object[] units = new Object[] {"property-name","property-type","composite-component",outerDef.getId(),"namespace-uri",type.getNamespaceUri()};
			String msg = ResourceHandler.getLoggingString("warn.PropertyTypeDetails.Therequired0isnotspecifiedfora1de");
			CoreLogger.get().warnp(this,"handlePropertyTypeInTypeNoName",msg,units);
		}
		handled();
	}

	public void handlePropertyTypeInRootNoName(FacesDefinition def) {
		if(CoreLogger.get().isWarnEnabled()) {
			Object[] units = new Object[] {"property-name","property-type","composite-component",def.getId(),"namespace-uri",def.getNamespaceUri()};
			String msg = ResourceHandler.getLoggingString("warn.PropertyTypeDetails.Therequired0isnotspecifiedfora1de.1");
			CoreLogger.get().warnp(this,"handlePropertyTypeInRootNoName",msg,units);
		}
		handled();
	}

	public void handleGroupNoGroupType() {
		if(CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.GroupParser.Therequired0wasnotspecifiedfora.1");
			CoreLogger.get().warnp(this,"handleGroupNoGroupType",msg,new Object[] {"group-type","group"});
		}
		handled();
	}

	/**
	 * The supplied group-type value goes into the second placeholder, between the attribute name
	 * and the element name.
	 */
	public void handleGroupTypeRefNotExist(String groupType) {
		if(CoreLogger.get().isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ConfigParserHandler.The01refersto2thatdoesnotexist");			
			CoreLogger.get().warnp(this,"handleGroupTypeRefNotExist",msg,new Object[] {"group-type",groupType,"group"});
		}
		handled();
	}

	public void handleConverterIdAndForClassNotPresent(String converterClass) {
		if(CoreLogger.get().isWarnEnabled()) {
			Object[] units = new Object[] { "converter-id","converter-for-class","converter","converter-class",converterClass };
			String msg = ResourceHandler.getLoggingString("warn.ConverterParser.Neither0nor1wasspecifiedforthe2wi");
			CoreLogger.get().warnp(this,"handleConverterIdAndForClassNotPresent",msg,units);
		}		
		handled();
	}

	public void handleConverterForClassPresent(String converterClass) {
		// Logged only at debug trace level on the CONFIG logger, unlike the warnings. With the
		// units filled in, the message reads, for example, "The converter with converter-for-class
		// MyConverter will be ignored, as only converter-id definitions are registered."
		if(CoreLogger.CONFIG.isTraceDebugEnabled()) {
			Object[] units = new Object[] { "converter","converter-for-class",converterClass,"converter-id" };
			String msg = "The {0} with {1} {2} will be ignored, as only {3} definitions are registered."; // $NON-NLS-1$
			CoreLogger.CONFIG.traceDebugp(this,"handleConverterForClassPresent",msg,units);
		}		
		handled();
	}

	public void handleComplexIdNotPresent(String complexClass) {
		if(CoreLogger.CONFIG.isWarnEnabled()) {
			Object[] units = new Object[] { "complex-id","complex-type","complex-class",complexClass };
			String msg = ResourceHandler.getLoggingString("warn.ConfigParserHandler.ComplexIdNotPresent");
			CoreLogger.CONFIG.warnp(this,"handleComplexIdNotPresent",msg,units);
		}
		handled();
	}
	
	public void handlePropertyExtensionNotPublished(String definitionId, String extension) {
		if(CoreLogger.CONFIG.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ConfigParserHandler.PropertyExtensionNotPublished");
			CoreLogger.CONFIG.warnp(this,"handlePropertyExtensionNotPublished",msg,new Object[] {definitionId,extension});
		}
		handled();
	}

	/**
	 * Only the property name is taken from details; the other two arguments are fixed element
	 * names.
	 */
	public void handleCollectionNoPropertyAddMethod(IPropertyDetails details) {
		if(CoreLogger.CONFIG.isWarnEnabled()) {
			String msg = ResourceHandler.getLoggingString("warn.ConfigParserHandler.PropertyAddMethodNotPresent");
			CoreLogger.CONFIG.warnp(this,"handleCollectionNoPropertyAddMethod",msg,new Object[] {details.getPropertyName(),"collection-property","property-add-method"});
		}
		handled();
	}

	public void handleCompositeAddMethod(IPropertyDetails details, String addMethod) {
		if(CoreLogger.CONFIG.isWarnEnabled()) {
			FacesDefinition def = details.getDefinition();
			String parent;
			// The parent element name is chosen from the definition's runtime type: a
			// FacesPropertyType gives property-type, and any other definition gives
			// composite-component.
			if(def instanceof FacesPropertyType) {
				parent="property-type";
			} else {
				parent="composite-component";
			}
			
			String msg = ResourceHandler.getLoggingString("warn.ConfigParserHandler.CompositeAddMethodPresent");
			CoreLogger.CONFIG.warnp(this,"handleCompositeAddMethod",msg,new Object[] {"property-add-method",addMethod,"collection-property",parent});
		}
		handled();
	}
	
	// Called after each problem has been reported; hook for subclasses
	protected void handled() {}
	

}
